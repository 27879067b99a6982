// Stand-in for the Facebook Android SDK 3 FacebookRequestError: not the real SDK (see Request).
package com.facebook;

public class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // The SDK's toString also lists status and error codes; this gives only the message.
        return errorMessage;
    }
}
