/*
 * Parses a VK error object into its code, message, captcha sid and image, and the list of request
 * parameters sent back with it. The constructor walks the object's keys and hands request_params
 * to parseRequestParams. Any parsing failure is logged and rethrown as an AppException with error
 * type 5. toString renders the code, message and parameters for logs.
 */
package mobi.zenraria.ru.serverapi.vk.response;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

public class ErrorResponse extends BaseResponse {
    /**
     * Stays -1 when the reply has no error_code.
     */
    private int errorCode = -1;
    private String errorMsg;

    /**
     * The captcha fields stay null unless the error carries them.
     */
    private String captchaSid;
    private String captchaImg;
    private ArrayList<RequestParam> requestParams;

	public ErrorResponse(JsonReader jsonReader) {
		super(jsonReader);
        try {

			jsonReader.beginObject();
            while (jsonReader.hasNext()){
                // Keys are matched in any order, and unknown ones are skipped, so extra fields do
                // not break parsing.
                String n = jsonReader.nextName();
                if(n.equals("error_code")){
                    errorCode = jsonReader.nextInt();
                } else if(n.equals("error_msg")){
                    errorMsg = jsonReader.nextString();
                } else if(n.equals("captcha_sid")){
                    captchaSid = jsonReader.nextString();
                } else if(n.equals("captcha_img")){
                    captchaImg = jsonReader.nextString();
                } else if(n.equals("request_params")){
                    requestParams = parseRequestParams(jsonReader);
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

    public String getCaptchaSid() {
        return captchaSid;
    }

    public String getCaptchaImg() {
        return captchaImg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // For code 5, message x and one parameter a=b, the result is
        // error_code=5;error_msg=x;[a=b]. Without request_params, the last part prints as null.
        buf.append("error_code=").append(errorCode)
                .append(";error_msg=").append(errorMsg)
                .append(";").append(requestParams);
        return buf.toString();
    }

    /**
     * Reads an array of objects, each with key and value strings, into RequestParam entries in
     * order. Other keys inside an entry are skipped, and an empty array gives an empty list.
     */
    private ArrayList<RequestParam> parseRequestParams(JsonReader jsonReader){
        try {
            ArrayList<RequestParam> result = new ArrayList<RequestParam>();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                jsonReader.beginObject();
                RequestParam rp = new RequestParam();
                while (jsonReader.hasNext()){
                    String n2 = jsonReader.nextName();
                    if(n2.equals("key")){
                        rp.setKey(jsonReader.nextString());
                    } else if(n2.equals("value")){
                        rp.setValue(jsonReader.nextString());
                    } else {
                        jsonReader.skipValue();
                    }
                }
                // The entry is added even when key or value was missing, and that part stays null.
                result.add(rp);
                jsonReader.endObject();
            }
            jsonReader.endArray();
            return result;
        } catch (Exception e) {
            TraceLog.logException(4096, e);
            AppException ex = new AppException(e);
            ex.setErrorType(5);
            throw ex;
        }
    }
}
