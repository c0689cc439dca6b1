/*
 * Serializable per-key cache record: last access in epoch milliseconds, file size, unsaved flag.
 */
package com.dratevex.cache;

import java.io.Serializable;

public class CacheEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	public double lastAccessTime;
	public float size;
	public boolean dirty = false;
}
