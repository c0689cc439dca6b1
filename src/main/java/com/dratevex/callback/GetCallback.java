package com.dratevex.callback;

import com.dratevex.DratevexException;
import com.dratevex.entity.Toyx;

/**
 * Implement this to receive the result of the background fetch calls on Toyx. Check the exception
 * before using the Toyx.
 */
public abstract class GetCallback {

    /**
     * This is called when the Toyx Object has been fetched.
     * If successful this call passes Toyx, otherwise it
     * passes a DratevexException that suggests the type of error thrown.
     * @param toyx the fetched Toyx
     * @param exception If not null, this exception denotes an error encountered while fetching the Toyx
     */
    public abstract void onFetch (Toyx toyx, DratevexException exception);
}
