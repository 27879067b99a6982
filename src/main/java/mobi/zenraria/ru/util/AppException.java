package mobi.zenraria.ru.util;

import android.text.TextUtils;

/**
 * The app-wide unchecked error. Its type is the category (1 network, 2 HTTP status, 3 storage,
 * 4 database, 5 parse, 8 config or critical update, 12 server error envelope, 13 web auth,
 * 14 message in details, 16 VK captcha or cancel, 17 no external storage); its code is a numeric
 * detail such as the HTTP status; its status is the server's error type string.
 */
public class AppException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private int type;
    /**
     * -1 means no code was set.
     */
    private int code = -1;
    private int prefixCode = -1;
    private String status;
    private String message;
    private String description;
    private String details;
    private Object[] params;

    public AppException() {
    }

    public AppException(Throwable cause) {
        super(cause);
    }

    /**
     * setError, setErrorType, withCode and withErrorCode all land here and set the category type.
     */
    public AppException setType(int type) {
        this.type = type;
        return this;
    }

    public AppException setError(int type) {
        return setType(type);
    }

    public AppException setErrorType(int type) {
        return setType(type);
    }

    /**
     * Despite the name, this sets the type, not the code.
     */
    public AppException withCode(int type) {
        return setType(type);
    }

    public AppException withErrorCode(int type) {
        return setType(type);
    }

    public int getType() {
        return type;
    }

    public int getError() {
        return type;
    }

    public int getErrorType() {
        return type;
    }

    public AppException setCode(int code) {
        this.code = code;
        return this;
    }

    public AppException setErrorCode(int code) {
        return setCode(code);
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public int getPrefixCode() {
        return prefixCode;
    }

    /** The server's error type, e.g. NOT_ENOUGH_MONEY. */
    public AppException setType(String status) {
        this.status = status;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public String getErrorName() {
        return status;
    }

    public AppException setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String getMessage() {
        // Falls back to Throwable's message, which for the cause constructor is the cause's
        // toString.
        return message != null ? message : super.getMessage();
    }

    public AppException setDescription(String description) {
        this.description = description;
        return this;
    }

    public boolean hasErrorText() {
        // The description counts as error text, though getMessage never returns it.
        return !TextUtils.isEmpty(message) || !TextUtils.isEmpty(description);
    }

    public AppException setDetails(String details) {
        this.details = details;
        return this;
    }

    public String getDetails() {
        return details;
    }

    public Throwable getThrowable() {
        return getCause();
    }

    public AppException addParam(Object param) {
        // Grows the array by one on each call and keeps the order of adding.
        Object[] list = new Object[params == null ? 1 : params.length + 1];
        if (params != null) {
            System.arraycopy(params, 0, list, 0, params.length);
        }
        list[list.length - 1] = param;
        params = list;
        return this;
    }

    public AppException setParams(String[] params) {
        // Replaces all earlier parameters, including any added one at a time.
        this.params = params;
        return this;
    }

    /**
     * Returns the parameter array, not a message text; null when none were set.
     */
    public Object getErrorMessage() {
        return params;
    }

    /** True when the server refused the token: HTTP 401. */
    public boolean isAuthError() {
        // Only an HTTP status error (type 2) with code 401 counts.
        return type == 2 && code == 401;
    }

    @Override
    public String toString() {
        return "AppException type=" + type + " code=" + code + " status=" + status + " message="
                + getMessage();
    }
}
