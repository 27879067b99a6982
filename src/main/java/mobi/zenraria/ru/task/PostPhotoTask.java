/*
 * Posts a photo to the VK wall in four steps: request an upload URL, upload query to that URL,
 * save the uploaded photo with the returned server, photo and hash, then publish a wall post with
 * that photo attached and a message built from string resources. A null response at any step ends
 * the call with false; true means the wall post itself returned a response. AppException is
 * rethrown unchanged.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.vk.requests.ApiResponse;
import mobi.zenraria.ru.serverapi.vk.requests.PhotoUploadRequest;
import mobi.zenraria.ru.serverapi.vk.requests.SaveWallPhotoRequest;
import mobi.zenraria.ru.serverapi.vk.requests.WallPostRequest;
import mobi.zenraria.ru.serverapi.vk.requests.WallUploadServerRequest;
import mobi.zenraria.ru.serverapi.vk.response.PhotoResponse;
import mobi.zenraria.ru.serverapi.vk.response.UploadServerResponse;
import mobi.zenraria.ru.serverapi.vk.response.UploadUrlResponse;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

public class PostPhotoTask extends CallableTask {

	@Override
	public Object call() {
		return postPhoto();
	}

	private String query;

	public PostPhotoTask(String query) {
		this.query = query;
	}

	public Boolean postPhoto() {
		TraceLog.trace(0x80);

		try {
			WallPostRequest wallPostRequest = new WallPostRequest();

			ApiResponse response = new WallUploadServerRequest().execute();
			if (response == null) {
				return false;
			}
			UploadUrlResponse fresponse = (UploadUrlResponse) response.item;
			String pu = fresponse.getUploadUrl();
			response = new PhotoUploadRequest(pu, query).execute();

			if (response == null) {
				return false;
			}

			response = new SaveWallPhotoRequest(((UploadServerResponse) response.item).getServer(),
					((UploadServerResponse) response.item).getPhoto(), ((UploadServerResponse) response.item).getHash())
					.execute();

			if (response == null) {
				return false;
			}
			// Only the first saved photo is used, and its owner id also becomes the owner of the
			// wall post.
			PhotoResponse photos = (PhotoResponse) response.items.get(0);

			// The attachment has the form photo<ownerId>_<pid>; for example owner 5 and pid 42
			// give photo5_42.
			StringBuilder attach = new StringBuilder().append("photo").append(photos.getOwnerId()).append('_');
			attach.append(photos.getPid());
			wallPostRequest.setAttachment(attach.toString());

			// The message is the social text, a space, the URL text and a final period.
			StringBuilder message = new StringBuilder(AssistantApplication.getAppContext().getString(
					R.string.game_post_social)).append(" ");
			message.append(AssistantApplication.getAppContext().getString(R.string.game_post_url)).append(".");
			wallPostRequest.setMessage(message.toString());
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
