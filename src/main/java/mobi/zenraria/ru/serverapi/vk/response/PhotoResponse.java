/*
 * Parses a VK photo object into its ids, owner, caption text, creation time, image URLs at each
 * size, and a nested LikesInfo. The constructor walks the keys in any order and skips unknown
 * ones. A failure anywhere, including inside the nested likes, is logged and rethrown as an
 * AppException with error type 5.
 */
package mobi.zenraria.ru.serverapi.vk.response;

import com.google.gson.stream.JsonReader;

import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppUtils;
import mobi.zenraria.ru.util.TraceLog;

public class PhotoResponse extends BaseResponse {
    private String pid; // photo id
    private String aid; // album id
    private String ownerId;
    private String text;
    /**
     * Stays -1 when the reply has no created field.
     */
    private long created = -1l;

    private String src;
    private String srcSmall;
    private String srcBig;
    private String srcXBig;
    private String srcXXBig;

    private LikesInfo likes;


	public PhotoResponse() {
		super();
	}
	public PhotoResponse(JsonReader jsonReader) {
		super(jsonReader);

		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String n = jsonReader.nextName();
                if(n.equals("pid")){
                    // nextString accepts numbers too, so numeric ids are stored as text.
                    pid = jsonReader.nextString();
                } else if(n.equals("aid")){
                    aid = jsonReader.nextString();
                } else if(n.equals("owner_id")){
                    ownerId = jsonReader.nextString();
                } else if(n.equals("text")){
                    // The caption passes through AppUtils.stripHtml before it is stored.
                    text = AppUtils.stripHtml(jsonReader.nextString());
                } else if(n.equals("created")){
                    created = jsonReader.nextLong();
                } else if(n.equals("src")){
                    src = jsonReader.nextString();
                } else if(n.equals("src_small")){
                    srcSmall = jsonReader.nextString();
                } else if(n.equals("src_big")){
                    srcBig = jsonReader.nextString();
                } else if(n.equals("src_xbig")){
                    srcXBig = jsonReader.nextString();
                } else if(n.equals("src_xxbig")){
                    srcXXBig = jsonReader.nextString();
                } else if(n.equals("likes")){
                    // LikesInfo consumes the whole nested object and leaves the reader at the
                    // photo's next key.
                    likes = new LikesInfo(jsonReader);
                }else {
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();

		} catch (Exception e) {
			TraceLog.logException(4096, e);
			AppException ex = new AppException(e);
			ex.setErrorType(5);
			throw ex;
		}
	}

    public String getPid() {
        return pid;
    }

    public String getOwnerId() {
        return ownerId;
    }
}
