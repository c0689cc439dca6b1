package com.dratevex.entity;

import com.dratevex.DratevexException;
import com.dratevex.ToyxData;
import com.dratevex.api.Session;
import com.dratevex.api.ToyxInfo;
import com.dratevex.api.ToyxSaver;
import com.dratevex.callback.CreateSessionCallback;
import com.dratevex.callback.GetCallback;
import com.dratevex.callback.SaveCallback;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable so that ToyxCacheManager can write it to a file. All state lives in toyxData.
 */
public class Toyx implements Serializable{
	private static final long serialVersionUID = 1L;
	private ToyxData toyxData;
		
	/**
	 * Only the id is set here. Attribute data arrives later through fetch or the JSON parse
	 * methods.
	 */
	public Toyx(String toyxId){
		// new toyxData with toyxId
		toyxData = new ToyxData(toyxId);
	}
		
	public String getToyxId() {
		return toyxData.getToyxId();
	}
	
	public ModelSnapshot getModelSnapshot() {
		return toyxData.getModelSnapshot();
	}

	/**
	 * Creates a session for this Toyx. Synchronous.
	 * @throws DratevexException If not null, this exception denotes an error encountered while creating the Session
	 */
	public final void createSession() throws DratevexException{
		// Blocking call. Use createSessionInBackground from threads that must not wait.
		Session.createSession(getToyxId());
	}
	
	/**
	 * Creates a session for this Toyx in the background.
	 * 
	 * @param callback
	 *            the callback to notify
	 */
	
	public final void createSessionInBackground(CreateSessionCallback callback){
		Session.createSession(getToyxId(), callback);
	}
	
	/**
	 * This method ensures the current Toyx is in sync with the server.
	 * Synchronous.
	 */
	public final Toyx fetch() throws DratevexException{
		// Returns the result of ToyxInfo.fetch, which the caller should use rather than assuming
		// this instance was updated.
		return ToyxInfo.fetch(this);	
	}
	
	/**
	 * This method ensures the current Toyx is in sync with the server.
	 * 
	 * @param callback
	 *            the callback to notify
	 */
	public final void fetchInBackground(GetCallback callback){	
		ToyxInfo.fetch(this, callback);
	}
	
	/**
	 * Fetches this Toyx if needed. Synchronous.
	 * @return the Toyx
	 * @throws DratevexException
	 */
	public final Toyx fetchIfNeeded() throws DratevexException{
		// Returns the result of ToyxInfo.getOrFetch, which may skip the server when data is
		// already present.
		return ToyxInfo.getOrFetch(this);
	}
	
	/**
	 * Fetches this Toyx in the background if needed.
	 * @param callback
	 *            the callback to notify
	 */
	public final void fetchIfNeededInBackground(GetCallback callback){	
		ToyxInfo.getOrFetch(this, callback);
	}
	
	/**
	 * This method saves the current Toyx to the server.
	 * Synchronous.
	 * @throws DratevexException
	 */
	public final void save() throws DratevexException{	
		// Blocking call. SaveScheduler calls this on its handler thread for every dirty cached
		// Toyx.
		ToyxSaver.save(this);
	}
	
	/**
	 * This method saves the current Toyx to the server in the background.
	 * 
	 * @param callback
	 *            the callback to notify
	 */
	public final void saveInBackground(SaveCallback callback){
		ToyxSaver.save(this, callback);
	}
	
	public final void saveInBackground(){
		// Passing a null callback means the outcome is not reported to anyone.
		ToyxSaver.save(this, null);
	}

	/**
	 * <p>
	 * Stores the Toyx locally so that it is saved to the server later.
	 * </p>
	 * |<code  class = "prettyprint"> try {
	 *         toyx.saveEventually();
	 * } catch (DratevexException e) {
	 *        e.printStackTrace();
	 * }
	 * </code>|
	 * 
	 * @throws DratevexException
	 */
	public final void saveEventually() throws DratevexException{ 
		// Stores the Toyx locally. SaveScheduler later finds dirty cached entries and calls save
		// on them.
		ToyxSaver.saveLocal(this);
	}

	/**
	 * This call checks to see if the data is available for use locally.
	 */
    public boolean isDataAvailable(){
    	// Reports whether attribute data is present locally, without contacting the server.
    	return toyxData.isDataLoaded();
    }
    
    /**
     * This call checks to see if the data is dirty or not.
     * 
     * @throws DratevexException
     */
    public boolean isDirty() throws DratevexException{
    // The answer comes from the cache manager's entry; no separate dirty flag is kept here.
    return toyxData.isDirty();
    }
    public Set<String> attrNameSet() throws DratevexException{	
		return toyxData.getAttributeNames();
	}
	
	/**
	 * This method checks to see if the Toyx contains Attribute of 
	 * the given attrName. 
	 * 
	 * @param attrName
	 * @return boolean
	 * @throws DratevexException
	 */
	public boolean containsAttr(String attrName) throws DratevexException{
		return toyxData.hasAttribute(attrName);
	}
	
	/**
	 * This checks to see whether the attribute has been set or not.
	 * 
	 * @param attrName
	 * @return boolean
	 * @throws DratevexException
	 */
	public boolean has(String attrName) throws DratevexException{
		return toyxData.isAttributeSet(attrName);
	}
	
	/**
	 * <p>
	 * This method will increment an already existing numeric Attribute by one.
	 * </p>
	 * |<code  class = "prettyprint"> toyx.increment(attrName);</code>|
	 * 
	 * @param attrName
	 * @throws DratevexException
	 */
	public void increment (String attrName) throws DratevexException{
		// The attribute must already exist and be numeric.
		toyxData.incrementAttribute(attrName);
	}
	
	/**
	 * <p>
	 * This method will increase an already existing attribute by 
	 * a certain given amount. 
	 * </p>
	 * |<code  class = "prettyprint"> toyx.increment(attrName, 2.45);</code>|
	 * @param attrName
	 * @param amount
	 * @throws DratevexException
	 */
	public void increment (String attrName, double amount) throws DratevexException{
		// The double overload goes to addDouble, and the int overload goes to addInt, so the
		// argument's type picks the path.
		toyxData.addDouble(attrName, amount);
	}
	
	/**
	 * <p>
	 * This method will increase an already existing attribute by 
	 * a certain given amount. 
	 * </p>
	 * |<code  class = "prettyprint"> toyx.increment(attrName,2);</code>|
	 * @param attrName
	 * @param amount
	 * @throws DratevexException
	 */
	public void increment (String attrName, int amount) throws DratevexException{
		toyxData.addInt(attrName, amount);
	}
	
	/**
	 * Returns the raw attribute value. The typed getters below return specific types.
	 */
	public Object get(String attrName) throws DratevexException{
		return toyxData.getAttribute(attrName);
	}
	
	/**
	 * This method retrieves the boolean value with the name attrName associated with the Toyx. 
	 * 
	 * @param attrName
	 * @return a boolean
	 * @throws DratevexException
	 */
	public boolean getBoolean(String attrName) throws DratevexException{
		return toyxData.getBooleanAttribute(attrName);
	}
	
	/**
	 * This method retrieves the Date value with the name attrName associated with the Toyx. 
	 * 
	 * @param attrName
	 * @return a Date object
	 * @throws DratevexException
	 */
	public Date getDate(String attrName) throws DratevexException{
		return toyxData.getDateAttribute(attrName);
	}
	
	/**
	 * This method retrieves the double value with the name attrName associated with the Toyx. 
	 * 
	 * @param attrName
	 * @return a double
	 * @throws DratevexException
	 */
	public double getDouble(String attrName) throws DratevexException{
		return toyxData.getDoubleAttribute(attrName);
	}
	
	/**
	 * This method retrieves the int value with the name attrName associated with the Toyx. 
	 * 
	 * @param attrName
	 * @return an integer
	 * @throws DratevexException
	 */
	public int getInt(String attrName) throws DratevexException{
		return toyxData.getIntAttribute(attrName);
	}
	
	/**
	 * This method retrieves the byte[] value with the name attrName associated with the Toyx. 
	 * 
	 * @param attrName
	 * @return a byte array
	 * @throws DratevexException
	 */
	public byte[] getByte(String attrName) throws DratevexException{
		return toyxData.getBytesAttribute(attrName);
	}
	
	/**
	 * This method retrieves the JSONArray with the name attrName associated with the Toyx. 
	 * 
	 * @param attrName
	 * @return JSONArray
	 * @throws DratevexException
	 */
	public JSONArray getJSONArray(String attrName) throws DratevexException{
		return toyxData.getJsonArrayAttribute(attrName);
	}
	
	/**
	 * This method retrieves the JSONObject with the name attrName associated with the Toyx. 
	 * 
	 * @param attrName
	 * @return a JSONObject
	 * @throws DratevexException
	 */
	public JSONObject getJSONObject(String attrName) throws DratevexException{
		return toyxData.getJsonObjectAttribute(attrName);
	}
	
	/**
	 * This method retrieves the long value with the name attrName associated with the Toyx. 
	 * 
	 * @param attrName
	 * @return long
	 * @throws DratevexException
	 */
	public long getLong(String attrName) throws DratevexException{
		return toyxData.getLongAttribute(attrName);
	}
	
	/**
	 * This method retrieves the number value with the name attrName associated with the Toyx. 
	 * 
	 * @param attrName
	 * @return Number
	 * @throws DratevexException
	 */
	public Number getNumber(String attrName) throws DratevexException{
		return toyxData.getNumberAttribute(attrName);
	}
	
	/**
	 * This method retrieves the string value with the name attrName associated with the Toyx. 
	 * 
	 * @param attrName
	 * @return a String
	 * @throws DratevexException
	 */
	public String getString(String attrName) throws DratevexException{
		return toyxData.getStringAttribute(attrName);
	}
	
	/**
	 * This method sets the String attribute value with key attrName.
	 * 
	 * @param attrName
	 * @param value
	 * @throws DratevexException
	 */
	public void put(String attrName, String value) throws DratevexException{
		// Same target as putString but through setAttribute rather than setStringAttribute.
		toyxData.setAttribute(attrName, value);
	}
	
	/**
	 * This method sets the boolean attribute value with key attrName. 
	 * 
	 * @param attrName
	 * @param value
	 * @throws DratevexException
	 */
	public void putBoolean(String attrName, boolean value) throws DratevexException{
		toyxData.setBooleanAttribute(attrName, value);
	}
	
	/**
	 * This method sets the Date attribute value with key attrName. 
	 * 
	 * @param attrName
	 * @param value
	 * @throws DratevexException
	 */
	public void putDate(String attrName, Date value) throws DratevexException{
		toyxData.setDateAttribute(attrName, value);
	}

	/**
	 * This method sets the double attribute value with key attrName. 
	 * 
	 * @param attrName
	 * @param value
	 * @throws DratevexException
	 */
	public void putDouble(String attrName, double value) throws DratevexException{
		toyxData.setDoubleAttribute(attrName, value);
	}
		
	/**
	 * This method sets the int attribute value with key attrName. 
	 * 
	 * @param attrName
	 * @param value
	 * @throws DratevexException
	 */
	public void putInt(String attrName, int value) throws DratevexException{
		toyxData.setIntAttribute(attrName, value);
	}
	
	/**
	 * This method sets the JSONArray attribute value with key attrName. 
	 * 
	 * @param attrName
	 * @param value
	 * @throws DratevexException
	 */
	public void putJSONArray(String attrName, JSONArray value) throws DratevexException{
		toyxData.setJsonArrayAttribute(attrName, value);
	}
	
	/**
	 * This method sets the JSONObject attribute value with key attrName. 
	 * 
	 * @param attrName
	 * @param value
	 * @throws DratevexException
	 */
	public void putJSONObject(String attrName, JSONObject value) throws DratevexException{
		toyxData.setJsonObjectAttribute(attrName, value);
	}
	
	/**
	 * This method sets the long attribute value with key attrName. 
	 * 
	 * @param attrName
	 * @param value
	 * @throws DratevexException
	 */
	public void putLong(String attrName, long value) throws DratevexException{
		toyxData.setLongAttribute(attrName, value);
	}
	
	/**
	 * This method sets the Number attribute value with key attrName. 
	 * 
	 * @param attrName
	 * @param value
	 * @throws DratevexException
	 */
	public void putNumber(String attrName, Number value) throws DratevexException{
		toyxData.setNumberAttribute(attrName, value);
	}
	
	/**
	 * This method sets the String attribute value with key attrName. 
	 * 
	 * @param attrName
	 * @param value
	 * @throws DratevexException
	 */
	public void putString(String attrName, String value) throws DratevexException{
		toyxData.setStringAttribute(attrName, value);
	}
	
	/**
	 * This method sets the byte[] attribute value with key attrName. 
	 * 
	 * @param attrName
	 * @param value
	 * @throws DratevexException
	 */
	public void putByte(String attrName, byte[] value) throws DratevexException{
		toyxData.setBytesAttribute(attrName, value);
	}
	
	/**
	 * This method deserializes incoming Json data directly into the toyx object.
	 * 
	 * @param jsonAttributes
	 *            The incoming Json data in a String format.
	 * @return A DratevexException containing an error represetative of any problems
	 */
	public DratevexException fromAttributeJson(String jsonAttributes){
		// Errors are returned rather than thrown, so callers must check the result.
		return toyxData.parseAttributesJson(jsonAttributes);
	}
	
	
	public DratevexException fromInfoJson(String jsonInfo){
		// Parses the Toyx info JSON, as opposed to the attribute JSON. Errors are returned, not
		// thrown.
		return toyxData.parseToyxJson(jsonInfo);
	}
	/**
	 * This method serializes the Toyx attributes.
	 * 
	 * @return a String containing all of the Toyx attributes in JSON format
	 * @throws DratevexException
	 */
	public String getJSONAttributes() throws DratevexException{
		// Produces the attribute JSON that fromAttributeJson reads back.
		return toyxData.serializeAttributes();
	}
	
	@Override
	public String toString(){
		return toyxData.toString();
	}
}
