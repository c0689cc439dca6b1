package com.dratevex.callback;

import com.dratevex.DratevexException;

/**
 * Implement this to be told which uri an error relates to.
 */
public abstract class ToyxErrorCallback {
    /**
     * Called when an error occurs.
     * @param uri the uri the error refers to
     * @param exception the error
     */
    public abstract void onError (String uri, DratevexException exception);
}
