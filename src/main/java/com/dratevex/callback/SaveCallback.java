package com.dratevex.callback;

import com.dratevex.DratevexException;

/**
 * Implement this to receive the result of Toyx.saveInBackground. The exception is null on success.
 */
public abstract class SaveCallback {
	/**
	 * This is called when the Toyx has been saved.
     * If successful this call passes null, otherwise it
     * passes a DratevexException that suggests the type of error thrown.
     * @param exception If not null, this exception denotes an error encountered while saving the Toyx
	 */
	public abstract void onSave (DratevexException exception);
	
}
