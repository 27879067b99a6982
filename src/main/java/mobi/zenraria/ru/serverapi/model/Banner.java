/*
 * Serializable holder for an image URL and a link URL; only the image URL has a getter.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

public class Banner implements Serializable {

	private String imageUrl;
	private String linkUrl;
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String mImageUrl) {
		this.imageUrl = mImageUrl;
	}
	
	public void setLinkUrl(String mLinkUrl) {
		this.linkUrl = mLinkUrl;
	}
}
