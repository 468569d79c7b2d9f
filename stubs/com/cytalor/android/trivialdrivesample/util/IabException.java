/*
 * Part of the billing stand-in (see IabHelper): a failed inventory query.
 */
package com.cytalor.android.trivialdrivesample.util;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
