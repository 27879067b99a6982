/*
 * Parses a VK likes object into counts and flags, with -1 marking any field the reply did not
 * carry. The count and likes keys both fill the same count, and a JSON null count becomes 0. The
 * users list is read only when it arrives as an array. Any failure is logged and rethrown as an
 * AppException with error type 5.
 */
package mobi.zenraria.ru.serverapi.vk.response;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.util.ArrayList;

import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

public class LikesInfo extends BaseResponse {
    private int  count = -1;
    private int  reposts = -1;
    private int  userLikes = -1;
    private int  canLike = -1;
    private int  canPublish = -1;
    private ArrayList<String> users;


    public LikesInfo() {
		super();
	}
	public LikesInfo(JsonReader jsonReader) {
		super(jsonReader);

		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String n = jsonReader.nextName();
                // If both keys appear, the one that comes later in the reply wins.
                if(n.equals("count") || n.equals("likes")){
                    if (JsonToken.NULL == jsonReader.peek()) {
                        jsonReader.skipValue();
                        count = 0;
                    }else{
                        count = jsonReader.nextInt();
                    }
                } else if(n.equals("user_likes")){
                    userLikes = jsonReader.nextInt();
                } else if(n.equals("reposts")){
                    reposts = jsonReader.nextInt();
                } else if(n.equals("can_like")){
                    canLike = jsonReader.nextInt();
                } else if(n.equals("can_publish")){
                    canPublish = jsonReader.nextInt();
                } else if(n.equals("users")){
					if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
						// users stays null unless an array arrives; an empty array gives an empty
						// list.
						users = new ArrayList<String>();
						jsonReader.beginArray();
						while (jsonReader.hasNext()) {
                            // nextString also accepts numbers, so numeric user ids are kept as
                            // their text.
                            users.add(jsonReader.nextString());
						}
						jsonReader.endArray();
					}else if(jsonReader.peek() == JsonToken.BEGIN_OBJECT){
                        // an empty object may stand in for the user list
                        jsonReader.beginObject();
                        // Only an empty object passes here: if it has any member, endObject fails
                        // and the whole parse throws.
                        jsonReader.endObject();
                    } else {
						jsonReader.skipValue();
					}
                } else {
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
}
