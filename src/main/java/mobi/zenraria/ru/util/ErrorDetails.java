/*
 * Serializable bean carrying an error code, type and message; errorCode starts at -1 so an unset
 * code differs from 0, while errorType defaults to 0.
 */
package mobi.zenraria.ru.util;

import java.io.Serializable;

public class ErrorDetails implements Serializable {
	
	private int errorCode = -1;
	private int errorType;
	private String errorMessage;
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public int getErrorType() {
		return errorType;
	}
	
	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
