/*
 * Posts an extracted image to the VK wall with a like link: it extracts the image, gets an upload
 * URL, uploads and saves the photo, then publishes a post attaching the photo and the vk_like_url
 * resource, with text from the type 3 payment entry. A missing image or any null response returns
 * false; true means the post got a response, and AppException is rethrown unchanged.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.database.PaymentTable;
import mobi.zenraria.ru.serverapi.vk.requests.ApiResponse;
import mobi.zenraria.ru.serverapi.vk.requests.PhotoUploadRequest;
import mobi.zenraria.ru.serverapi.vk.requests.SaveWallPhotoRequest;
import mobi.zenraria.ru.serverapi.vk.requests.WallPostRequest;
import mobi.zenraria.ru.serverapi.vk.requests.WallUploadServerRequest;
import mobi.zenraria.ru.serverapi.vk.response.PhotoResponse;
import mobi.zenraria.ru.serverapi.vk.response.UploadServerResponse;
import mobi.zenraria.ru.serverapi.vk.response.UploadUrlResponse;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.PoliceImageExtractor;
import mobi.zenraria.ru.util.TraceLog;

public class VkLikeTask extends CallableTask {

	@Override
	public Object call() {
		return postLike();
	}

	public Boolean postLike() {
		TraceLog.trace(0x80);

		try {
			String policeImage = PoliceImageExtractor.extractPoliceImage();
			// Without an image nothing is sent to VK.
			if (policeImage == null) {
				return false;
			}

			ApiResponse response = new WallUploadServerRequest().execute();
			if (response == null) {
				return false;
			}
			UploadUrlResponse firstresponse = (UploadUrlResponse) response.item;
			String pu = firstresponse.getUploadUrl();
			response = new PhotoUploadRequest(pu, policeImage).execute();

			if (response == null) {
				return false;
			}

			response = new SaveWallPhotoRequest(((UploadServerResponse) response.item).getServer(),
					((UploadServerResponse) response.item).getPhoto(), ((UploadServerResponse) response.item).getHash())
					.execute();

			if (response == null) {
				return false;
			}
			// The first saved photo supplies both the attachment ids and the post owner.
			PhotoResponse photos = (PhotoResponse) response.items.get(0);
			WallPostRequest wallPostRequest = new WallPostRequest();

			// The attachment lists the photo and the link separated by a comma, for example
			// photo5_42,<link text>.
			StringBuilder attach = new StringBuilder().append("photo").append(photos.getOwnerId()).append('_');
			attach.append(photos.getPid()).append(',');
			attach.append(AssistantApplication.getAppContext().getString(R.string.vk_like_url));
			wallPostRequest.setAttachment(attach.toString());
			// the wall post text comes from the payment entry of type 3
			wallPostRequest.setMessage(PaymentTable.findByType(3).getMessage());
			wallPostRequest.setOwnerId(photos.getOwnerId());

			ApiResponse answer = wallPostRequest.execute();

			if (answer == null) {
				return false;
			}
		} catch (AppException e) {
			throw e;
		}

		return true;
	}
}
