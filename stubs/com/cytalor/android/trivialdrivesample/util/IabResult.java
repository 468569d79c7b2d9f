/*
 * Part of the billing stand-in (see IabHelper): a billing response code and its message.
 */
package com.cytalor.android.trivialdrivesample.util;

import java.io.Serializable;

public class IabResult implements Serializable {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Stores the message unchanged; the sample's IabResult appends the response description.
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
