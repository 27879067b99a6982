/*
 * VK reply whose whole value is a single int count.
 */
package mobi.zenraria.ru.serverapi.vk.response;

import com.google.gson.stream.JsonReader;

import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

public class CountResponse extends BaseResponse {

    protected int count;

	public CountResponse() {
		super();
	}

	public CountResponse(JsonReader jsonReader) {
		super(jsonReader);

		try {
            // Reads a bare number, not an object. Any other token throws, and the error is logged
            // and then rethrown as an AppException with error type 5.
            this.count = jsonReader.nextInt();

		} catch (Exception e) {
			TraceLog.logException(4096, e);
			AppException ex = new AppException(e);
			ex.setErrorType(5);
			throw ex;
		}
	}

    public int getCount() {
        return count;
    }
}
