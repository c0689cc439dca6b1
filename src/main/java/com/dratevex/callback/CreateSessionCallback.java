package com.dratevex.callback;

import com.dratevex.DratevexException;

/**
 * Implement this to receive the result of Toyx.createSessionInBackground. The exception is null on
 * success.
 */
public abstract class CreateSessionCallback{

    /**
     * This is called when the session has been created.
     * If successful this call passes null to the exception, otherwise
     * the DratevexException suggests the type of error thrown.
     * @param exception If not null, this exception denotes an error encountered while creating the Session
     */
    public abstract void onCreateSession (DratevexException exception);
}
