package com.dratevex.callback;

import com.dratevex.DratevexException;

/**
 * Implement this to receive the response body of a request and its error, which is null on success.
 */
public abstract class ToyxErrorCallback {
    /**
     * Called when the request has finished.
     * @param result the response body, or null if no response was read
     * @param exception the error
     */
    public abstract void onError (String result, DratevexException exception);
}
