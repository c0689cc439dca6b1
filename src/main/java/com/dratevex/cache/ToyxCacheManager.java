package com.dratevex.cache;

import com.dratevex.DratevexException;
import com.dratevex.entity.Toyx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * This class represents a simple local cache that stores Toyx objects in encrypted
 * files and keeps a CacheEntry for each of them in a HashMap. A CacheEntry holds the
 * size of the file, the time of its last access and a dirty flag that marks entries
 * which still have to be saved to the backend.
 *<br/>
 * The cache is limited in both size (in bytes) and age of individual 
 * entries (measured in seconds).
 */
public class ToyxCacheManager {
	/**
	 * Name of the file that holds the entry map. It shares the flat files directory with the Toyx
	 * files, which are named by id.
	 */
	public static final String META_DATA_FILE_NAME = "TOYX_CACHE_META_DATA";
	private static ToyxCacheManager instance = null;
	private static long maxEntryAgeSeconds, maxTotalSize;
	private HashMap<String, CacheEntry> entries;
	
	
	/**
	 * This method retrieves the current instance of the ToyxCacheManager
	 * @return the instance of the ToyxCacheManager
	 */
	public static ToyxCacheManager getInstance(){
		// Created lazily. The constructor reads the metadata file, so DeviceInfo's context and app
		// token must already be set.
		if (instance == null){
			instance = new ToyxCacheManager();
		}
		return instance;
	}

	protected ToyxCacheManager() {
		loadMetaData();
	}

	/**
	 * This method sets the limits of the cache.
	 * 
	 * @param maxEntryAgeSeconds
	 *            age in seconds after which an entry may be evicted
	 * @param maxMemorySize
	 *            maximum total size of the cached files
	 */
	public void setLimits(long maxEntryAgeSeconds, long maxMemorySize) {
		// These are static, so they apply to the single instance. Until they are set, both limits
		// are zero.
		ToyxCacheManager.maxEntryAgeSeconds = maxEntryAgeSeconds;
		ToyxCacheManager.maxTotalSize = maxMemorySize;
	}

	private void loadMetaData() {
		// readFromFile returns null for a missing or unreadable file, so the cache then starts
		// with an empty map.
		entries = (HashMap<String, CacheEntry>) readFromFile(META_DATA_FILE_NAME);
		if (entries == null)
			entries = new HashMap<String, CacheEntry>();
	}

	private void saveMetaData() {
		writeToFile(META_DATA_FILE_NAME, entries);
	}

	private long writeToFile(String fileName, Object instance) {
		long retSize = 0;
		String path = DeviceInfo.getContext().getFilesDir().getAbsolutePath();
		File file = new File(path + '/' + fileName);
		DratevexLog.logInfo("CacheManager: Trying to save file " + fileName);
		// Passing false truncates any earlier content of the file.
		try (FileOutputStream fileOutputStream = new FileOutputStream(file, false)) {
			Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
			// Create an cipher output stream
			CipherOutputStream cos = new CipherOutputStream(fileOutputStream, cipher);
			ObjectOutputStream out = new ObjectOutputStream(cos);
			out.writeObject(instance);
			out.close();
			retSize = file.length();
		} catch (Exception e) {
			// Any failure makes this method return 0, which cacheToyx treats as a failed write.
			DratevexLog.logInfo("CacheManager: Exception " + e);
			e.printStackTrace();
		}
		return retSize;
	}

	private Object readFromFile(String fileName) {
		String path = DeviceInfo.getContext().getFilesDir().getAbsolutePath();
		File file = new File(path + '/' + fileName);
		DratevexLog.logInfo("CacheManager: Trying to load file " );
		try (FileInputStream fis = new FileInputStream(file)) {
			Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
			CipherInputStream cis = new CipherInputStream(fis, cipher);
			ObjectInputStream in = new ObjectInputStream(cis);
			Object retInstance = in.readObject();
			in.close();
			return retInstance;
		} catch (Exception e) {
			// Errors are only logged. The caller sees null, the same as for a missing file.
			DratevexLog.logInfo("CacheManager: Exception " + e);
		}
		return null;
	}
	
	private void deleteFile(String fileName){
		if(!DeviceInfo.getContext().deleteFile(fileName)){
			DratevexLog.logInfo("CacheManager: Delete: deletion failed for file " + fileName);
		}
	}

	private Cipher createCipher(int mode) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException {
		// The key is built from the app token, so files can only be read back under the same token
		// they were written with.
		DESKeySpec keySpec = new DESKeySpec(DeviceInfo.getAppToken().getBytes());
		SecretKey key = SecretKeyFactory.getInstance("DES")
				.generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES");

		cipher.init(mode, key);
		return cipher;
	}

	/**
	 * Sums the sizes recorded by writeToFile for every entry.
	 */
	private float getTotalSize() {
		float size = 0;
		for (Map.Entry<String, CacheEntry> entry : entries.entrySet()) {
			size = size + entry.getValue().size;
		}
		return size;
	}

	/**
	 * Returns the least recently accessed entry older than maxEntryAgeSeconds, or "" if there is
	 * none. Times are in milliseconds, so 90000 ms with a limit of 60 s qualifies.
	 */
	private String findExpiredKey() {
		String key = "";
		double currentTime = new Date().getTime();
		double lastTime = new Date().getTime();       
		for (Map.Entry<String, CacheEntry> entry : entries.entrySet()) {
			String accessKey = entry.getKey();
			CacheEntry cEntry = entry.getValue();
			double diff = currentTime - cEntry.lastAccessTime;
			if (diff / 1000 >= maxEntryAgeSeconds
					&& cEntry.lastAccessTime < lastTime) {
				key = accessKey;
				lastTime = cEntry.lastAccessTime;
			}
		}
		return key;
	}

	/**
	 * Returns the least recently accessed entry whose dirty flag matches, or "" if there is none.
	 * Only access times strictly before now are picked.
	 */
	private  String findOldestKeyByFlag(boolean dirtyFlag) {
		String key = "";
		double lastTime = new Date().getTime();       
		for (Map.Entry<String, CacheEntry> entry : entries.entrySet()) {
			String accessKey = entry.getKey();
			CacheEntry cEntry = entry.getValue();
           if ((cEntry.dirty == dirtyFlag) && (cEntry.lastAccessTime < lastTime )) {
				key = accessKey; 
				lastTime = cEntry.lastAccessTime;
			}
		}
		return key; 
	}
           
	/**
	 * Deletes cached entries while the total size exceeds the limit.
	 * 
	 * @param safeKey
	 *            key of the entry that must not be deleted
	 */
	private void evictUntilUnderLimit(String safeKey) {
		// Eviction order is expired entries first, then the oldest clean entry, then the oldest
		// dirty one, so unsaved changes are dropped last.
		float size = getTotalSize();
		boolean downsized = false;
		
		while(size>=maxTotalSize && !downsized){
			DratevexLog.logInfo("CacheManager: Cache limit exceeded, cleaning...");
				// The comparisons with "" rely on the finders returning that same literal
				// instance.
				String key = findExpiredKey();
				if (key == ""){
					key = findOldestKeyByFlag(false);
				}
				
				if (key == ""){
					key = findOldestKeyByFlag(true);
				}
				// If the chosen key is the safe key, the loop stops, even if other entries could
				// still be removed.
				if (key != "" && !key.equals(safeKey)){ 
				deleteFile(key);
				size = size - entries.get(key).size;
				entries.remove(key);
				// The metadata is saved after every removal, so the stored map matches the files
				// on disk.
				saveMetaData();
				}else{
					DratevexLog.logInfo("CacheManager: Cache is high, but nothing to delete!?");
					downsized = true;
				}
			}
	}

	/**
	 * <p>
	 * This method stores a Toyx object in the cache.
	 * </p>
	 * 
	 * @param toyx
	 *            the Toyx to cache
	 */
	public void cacheToyx(Toyx toyx) throws DratevexException {
		String key = toyx.getToyxId();
		// writeToFile returns 0 on failure, which falls through to the exception below.
		long size = writeToFile(key, toyx); // can fail
		if (size > 0) { // success
			CacheEntry entry = entries.get(key);
			if (entry == null) {
				entry = new CacheEntry();
				// New entries start clean. An existing entry keeps its dirty flag.
				entry.dirty = false;
			}
			entry.lastAccessTime = new Date().getTime();
			entry.size = size;
			entries.put(key, entry);
			saveMetaData();
			// Passing this key keeps the Toyx just written from being evicted by its own
			// insertion.
			evictUntilUnderLimit(key);
			return;
		}
		throw new DratevexException(DratevexException.TOYX_NOT_FOUND,
				new Throwable("Could not save Toyx data for Toyx with id "
						+ key));
	}

	/**
	 * This method deserializes the Toyx cached under the given key. Throws an 
	 * exception if no Toyx could be read for the key.
	 * 
	 * @param key the id of the cached Toyx
	 * @return the Toyx read from the cache
	 */
	public Toyx getCachedToyx(String key) throws DratevexException {
		Toyx toyx = (Toyx) readFromFile(key);
		if (toyx == null) {
			throw new DratevexException(DratevexException.TOYX_NOT_FOUND,
					new Throwable("No Toyx is being cached with id " + key));
		}
		return toyx;
	}

	/**
	 * Sets the dirty flag of a certain cached toyx
	 * @param key the id of the cached Toyx
	 * @param flag the new value of the dirty flag
	 * @throws DratevexException if no Toyx is cached with the given id
	 */
	public void setDirty(String key, boolean flag) throws DratevexException {
		if (entries.containsKey(key)) {
			CacheEntry entry = entries.get(key);
			entry.dirty = flag;
			saveMetaData();
			return;
		}
		throw new DratevexException(DratevexException.TOYX_NOT_FOUND,
				new Throwable("No Toyx is being cached with id " + key));
	
	}

	/**
	 * Checks if the Toyx is dirty
	 * @param key the id of the cached Toyx
	 * @return boolean
	 * @throws DratevexException if no Toyx is cached with the given id
	 */
	public boolean isDirty(String key) throws DratevexException {
		if (entries.containsKey(key)) {
			CacheEntry entry = entries.get(key);
			return entry.dirty;
		}
		throw new DratevexException(DratevexException.TOYX_NOT_FOUND,
				new Throwable("No Toyx is being cached with id " + key));
	}

	/**
	 * Traverse through the dirty list, excluding certain ids.
	 * @param excludeIds ids to skip
	 * @return the first dirty Toyx found, or null if there is none
	 */
	public Toyx findDirtyToyx(ArrayList<String> excludeIds) {
		// Returns the first match in HashMap order, which is unspecified. A dirty entry whose file
		// cannot be read is skipped.
		Toyx retToyx = null;
		boolean retFound = false;
		Iterator<Map.Entry<String, CacheEntry>> iterator = entries.entrySet()
				.iterator();

		while (iterator.hasNext() && retFound == false) {
			Map.Entry<String, CacheEntry> entry = iterator.next();
			String id = entry.getKey();
			CacheEntry cEntry = entry.getValue();
			if (cEntry.dirty && !excludeIds.contains(id)) {
				try {
					retToyx = getCachedToyx(id);
					retFound = true;
				} catch (DratevexException e) {
					e.printStackTrace();
				}
			}
		}
		return retToyx;
	}

}
