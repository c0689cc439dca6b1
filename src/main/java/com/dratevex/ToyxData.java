/*
 * Holds one toyx's model snapshot and a map from attribute name to string value. parseToyxJson or
 * parseAttributesJson fills the map from server JSON, and serializeAttributes writes it back as a
 * name/value JSON array. Typed getters and setters convert between those strings and Java types,
 * Base64 bytes, epoch-second dates and org.json values, going through requireAttribute so they act
 * only on names already present. Conversion failures surface as DratevexException with
 * DRATEVEX_ATTR_CAST_ERROR, while the parse methods return their error instead of throwing.
 * Whether local changes are unsynced is asked of ToyxCacheManager by toyx id.
 */
package com.dratevex;

import android.util.Base64;

import com.dratevex.cache.ToyxCacheManager;
import com.dratevex.cache.DratevexLog;
import com.dratevex.entity.ModelSnapshot;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attribute values are all kept as strings and converted on read or write. Most accessors throw
 * DRATEVEX_NO_DATA_AVAILABLE until dataLoaded is true, which parseToyxJson sets.
 */
public class ToyxData implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Key passed to ToyxCacheManager.isDirty, so setToyxId changes which cache entry isDirty asks
	 * about.
	 */
	private String toyxId = null;
	private ModelSnapshot modelSnapshot = null;
	private HashMap<String, String> attributes = null;
	/**
	 * False after construction; only a fully successful parseToyxJson or a call to setDataLoaded
	 * sets it true.
	 */
	private boolean dataLoaded = false;
	
	/**
	 * Starts with an empty map and a fresh ModelSnapshot so parseToyxJson can fill both in place.
	 */
	public ToyxData(String toyxId ){
		this.attributes = new HashMap<String, String>();
		this.toyxId = toyxId;
		this.modelSnapshot = new ModelSnapshot();
		
	}
	

	public String getToyxId() {
		return toyxId;
	}
	
	public void setToyxId(String toyxId) {
		this.toyxId = toyxId;
	}
	
	public ModelSnapshot getModelSnapshot() {
		return modelSnapshot;
	}
	public void setModelSnapshot(ModelSnapshot modelSnapshot) {
		this.modelSnapshot = modelSnapshot;
	}
	public void setDataLoaded(boolean loaded){
		this.dataLoaded = loaded;
	}
	/**
	 * Returns the live map, so edits made through it skip the loaded and existing-name checks that
	 * the typed setters apply.
	 */
	public HashMap<String, String> getAttributes() {
		return attributes;
	}
	/**
	 * Replaces the map reference wholesale and leaves dataLoaded as it was.
	 */
	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	public boolean isDataLoaded(){
		return this.dataLoaded;
	}
	public boolean isDirty() throws DratevexException{
		if (this.dataLoaded){
			return ToyxCacheManager.getInstance().isDirty(this.toyxId);
		}else{
			throw new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, 
					new Exception("No Data Available"));
		}
	}
	
	/**
	 * Copies the keys into a TreeSet, so the result is in natural string order and changing it
	 * does not touch the attributes.
	 */
	public Set<String> getAttributeNames() throws DratevexException {
		if (this.dataLoaded){
			Set<String> attrNames = new TreeSet<String>();
			Iterator<String> aIt = this.attributes.keySet().iterator();
			while(aIt.hasNext()){
				attrNames.add(aIt.next());
			}
			return attrNames;	
		}else{
			throw new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, 
					new Exception("No Data Available"));
		}
	}
	
	public boolean hasAttribute(String attrName) throws DratevexException {
		if (this.dataLoaded){
			return this.attributes.containsKey(attrName);
		}else{
			throw new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, 
					new Exception("No Data Available"));
		}
	}

	/**
	 * Same test as hasAttribute: true for any present name, even one whose stored value is null.
	 */
	public boolean isAttributeSet(String attrName) throws DratevexException{
		if (this.dataLoaded){
			return this.attributes.containsKey(attrName);
		}else{
			throw new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, 
					new Exception("No Data Available"));
		}
	}
	
	/**
	 * Returns true or throws, never false, so the callers' if-blocks always run once reached. The
	 * loaded check comes first, so an unloaded object reports DRATEVEX_NO_DATA_AVAILABLE even for
	 * an unknown name.
	 */
	private boolean requireAttribute(String attrName) throws DratevexException{
		if (this.dataLoaded){
			if (this.attributes.containsKey(attrName)){
				return true;
			}else{
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_NOT_FOUND, 
						new Exception("Attribute Not Found"));
			}
		}else{
			throw new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, 
					new Exception("No Data Available"));
		}
	}
	
	//Increment Methods
	public void incrementAttribute(String attrName) throws DratevexException{
		if (requireAttribute(attrName)){
			try {
				// Integer.parseInt rejects decimals and null, so "2.5" throws
				// DRATEVEX_ATTR_CAST_ERROR; "2147483647" wraps to "-2147483648" because the
				// addition is plain int arithmetic.
				int i = Integer.parseInt(this.attributes.get(attrName));
				String value = String.valueOf(i + 1);
				this.attributes.put(attrName, value);
			}catch(Exception e) {
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
	}

	public void addDouble(String attrName, double plus) throws DratevexException{
		if (requireAttribute(attrName)){
			try {
				// The sum is written in Double's string form, so "3" plus 1.0 stores "4.0", after
				// which getIntAttribute and incrementAttribute on that name throw
				// DRATEVEX_ATTR_CAST_ERROR.
				double i = Double.parseDouble(this.attributes.get(attrName));
				i += plus;
				String value = String.valueOf(i);
				this.attributes.put(attrName, value);
			}catch(Exception e) {
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
	}

	public void addInt(String attrName, int plus) throws DratevexException{
		if (requireAttribute(attrName)){
			try {
				// As in incrementAttribute, the int sum can wrap on overflow; "10" plus -3 stores
				// "7".
				int i = Integer.parseInt(this.attributes.get(attrName));
				i += plus;
				String value = String.valueOf(i);
				this.attributes.put(attrName, value);
			}catch(Exception e) {
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
	}
	
	//Getter Methods
	public Object getAttribute(String attrName) throws DratevexException{
		// The value can be null if null was stored through setAttribute or the live map; the typed
		// getters below treat that as no value and return their defaults.
		if (requireAttribute(attrName)){
			return this.attributes.get(attrName);
		}
		// Not reached, because requireAttribute either returns true or throws.
		return null;
	}


	public boolean getBooleanAttribute(String attrName) throws DratevexException {
		boolean bool = false;
		
		if (getAttribute(attrName)!=null){
			// Accepts only true, false, 1 and 0, ignoring case: "TRUE" gives true, "yes" throws
			// DRATEVEX_ATTR_CAST_ERROR, and a null stored value yields false.
			if (this.attributes.get(attrName).equalsIgnoreCase("true") || this.attributes.get(attrName).equalsIgnoreCase("1")){
				bool = true;
			}else if (this.attributes.get(attrName).equalsIgnoreCase("false") || this.attributes.get(attrName).equalsIgnoreCase("0")){
				bool = false;
			}else{
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
		return bool;
	}

	public double getDoubleAttribute(String attrName) throws DratevexException {
		// As in getIntAttribute, -1 is returned when the stored value is null.
		double d = -1;
		if (getAttribute(attrName)!=null){
			try {
				d = Double.parseDouble(this.attributes.get(attrName));
			}catch(Exception e){
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
		return d;
	}
	
	public int getIntAttribute(String attrName) throws DratevexException {
		// A null stored value returns -1, which a caller cannot tell apart from a stored "-1".
		int d = -1;
		
		if (getAttribute(attrName)!=null){
			try {
				d = Integer.parseInt(this.attributes.get(attrName));
			}catch(Exception e){
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
		return d;
	}

	/**
	 * Builds a new JSONArray from the stored text on each call, so changing the result does not
	 * change the attribute until it is written back with setJsonArrayAttribute.
	 */
	public JSONArray getJsonArrayAttribute(String attrName) throws DratevexException {
		JSONArray jsonArray = null;
		if (getAttribute(attrName)!=null){
			String jsonString = this.attributes.get(attrName);
			try {
				jsonArray = new JSONArray(jsonString);
			}catch(JSONException e){
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
		return jsonArray;
	}

	/**
	 * Also parses fresh from the stored text; an array string such as "[1]" throws
	 * DRATEVEX_ATTR_CAST_ERROR.
	 */
	public JSONObject getJsonObjectAttribute(String attrName) throws DratevexException {
		JSONObject jsonObject = null;
		
		if (getAttribute(attrName)!=null){
			String jsonString = this.attributes.get(attrName);
			try {
				jsonObject = new JSONObject(jsonString);
			}catch(JSONException e){
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
		return jsonObject;
	}

	public long getLongAttribute(String attrName) throws DratevexException {
		// As with ints and doubles, -1 is returned when the stored value is null.
		long l = -1; 
		
		if (getAttribute(attrName)!=null){
			try {
				l = Long.parseLong(this.attributes.get(attrName));	
			}catch(Exception e){
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
		return l;
	}


	public String getStringAttribute(String attrName) throws DratevexException {
		String s = null;
		
		if (getAttribute(attrName)!=null){
			s = this.attributes.get(attrName);
		}
		return s;
	}

	public byte[] getBytesAttribute(String attrName) throws DratevexException {
		byte[] bytes = null;
		
		if (getAttribute(attrName)!=null){
			String byteString = this.attributes.get(attrName);
			try {
				// Uses the same flags as setBytesAttribute; malformed Base64 makes decode throw,
				// which becomes DRATEVEX_ATTR_CAST_ERROR.
				bytes = Base64.decode(byteString, Base64.DEFAULT);
			}catch(Exception e){
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
	    return bytes;
	}

	/**
	 * Always parses as a double, so "7" comes back as the Double 7.0, not an Integer.
	 */
	public Number getNumberAttribute(String attrName) throws DratevexException {
		Double d = null;
		
		if (getAttribute(attrName)!=null){
			try {
				d = Double.parseDouble(this.attributes.get(attrName));
			}catch(Exception e){
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
		return d;
	}


	public Date getDateAttribute(String attrName) throws DratevexException {
		Date d = null;
		
		if (getAttribute(attrName)!=null){
			try {
				// The stored value is whole seconds since the epoch; "1500" becomes 1,500,000 ms,
				// 25 minutes after the epoch.
				long sec = Long.parseLong(this.attributes.get(attrName));
				long msec = sec * 1000;
				d = new Date(msec);
			}catch(Exception e){
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
		return d;
	}
	
	//setter methods
	public void setAttribute(String attrName, String value) throws DratevexException {
		// Setters only overwrite existing names; a new name throws DRATEVEX_ATTR_NOT_FOUND, so
		// names come only from parsing.
		if (requireAttribute(attrName)){
			try {
				this.attributes.put(attrName, value);
			}catch(Exception e) {
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}		
	}
	
	public void setBooleanAttribute(String attrName, boolean value) throws DratevexException {
		setAttribute(attrName, String.valueOf(value));
	}

	public void setDateAttribute(String attrName, Date value) throws DratevexException {
		// Integer division drops milliseconds, so a Date at 1,500,999 ms stores "1500" and reads
		// back as 1,500,000 ms; value must be non-null.
		setAttribute(attrName, String.valueOf(value.getTime()/1000));
	}

	public void setDoubleAttribute(String attrName, double value) throws DratevexException {
		setAttribute(attrName, String.valueOf(value));
	}

	public void setIntAttribute(String attrName, int value) throws DratevexException {
		setAttribute(attrName, String.valueOf(value));		
	}

	/**
	 * value must be non-null, since toString runs before setAttribute checks the name.
	 */
	public void setJsonArrayAttribute(String attrName, JSONArray value) throws DratevexException {
		setAttribute(attrName, value.toString());
	}

	public void setJsonObjectAttribute(String attrName, JSONObject value) throws DratevexException {
		setAttribute(attrName, value.toString());
	}

	public void setLongAttribute(String attrName, long value) throws DratevexException {
		setAttribute(attrName, String.valueOf(value));
	}

	/**
	 * A Double 7.0 is stored as "7.0", which getIntAttribute then rejects.
	 */
	public void setNumberAttribute(String attrName, Number value) throws DratevexException {
		setAttribute(attrName, value.toString());
	}

	public void setStringAttribute(String attrName, String value) throws DratevexException {
		setAttribute(attrName, value);
		
	}

	/**
	 * Base64.DEFAULT output contains line breaks for longer inputs; getBytesAttribute decodes with
	 * the same flags.
	 */
	public void setBytesAttribute(String attrName, byte[] value) throws DratevexException {
		if (requireAttribute(attrName)){
			try {
				String encodedBytes = Base64.encodeToString(value, Base64.DEFAULT);
				this.attributes.put(attrName, encodedBytes);
			}catch(Exception e) {
				throw new DratevexException(DratevexException.DRATEVEX_ATTR_CAST_ERROR, 
						new Exception("Attribute Cast Error"));
			}
		}
	}


	//Parsing Methods for attribute.
	public DratevexException parseAttributesJson(String json){
		// Expects an array of objects with "name" and "value", the shape serializeAttributes
		// writes. Entries merge into the existing map, later duplicates win, and dataLoaded is
		// left unchanged. Returns null on success; entries put before a failing element stay in
		// the map.
		DratevexException parseException = null;
		String name = null;
		String value = null;
		JSONObject jsonNode = null;
		try{
			JSONArray jsonAttributes = new JSONArray(json);
			int nodesCount = jsonAttributes.length();
			for (int i = 0; i < nodesCount; i++) {
				jsonNode = (JSONObject)jsonAttributes.get(i);
				name = jsonNode.getString("name");
				value = jsonNode.getString("value");
				this.attributes.put(name, value);
			}
		}catch(JSONException e){
			e.printStackTrace();
			DratevexLog.logError("TOYX_DATA: fromAttributeJson() "+e.toString());
			parseException = new DratevexException(DratevexException.DRATEVEX_PARSER_ERROR, 
					new Exception("Attribute Parse Error"));
		}
		return parseException;
	}

	/**
	 * Needs a "modelsnapshot" object and a "toyxattributes" array. The snapshot is parsed first,
	 * and dataLoaded is set only after every attribute is stored, so a JSON error leaves
	 * dataLoaded as it was, though earlier entries may already be in the map.
	 */
	public DratevexException parseToyxJson(String json){

		DratevexException parseException = null;
		String name = null;
		String value = null;
		JSONObject jsonNode = null;
		JSONArray jsonAttributes = null;
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonModel = jsonObject.getJSONObject("modelsnapshot");
			this.modelSnapshot.parse(jsonModel);
			jsonAttributes = jsonObject.getJSONArray("toyxattributes");
			int nodesCount = jsonAttributes.length();
			for (int i = 0; i < nodesCount; i++) {
				jsonNode = (JSONObject)jsonAttributes.get(i);
				name = jsonNode.getString("name");
				value = jsonNode.getString("value");
				this.attributes.put(name, value);
			}
			this.setDataLoaded(true);
		}catch(JSONException e){
			e.printStackTrace();
			DratevexLog.logError("TOYX_DATA: "+e.toString());
			parseException = new DratevexException(DratevexException.DRATEVEX_PARSER_ERROR, 
					new Exception("Attribute Parse Error"));
		}
		return parseException;
	}
	
	/**
	 * Does not check dataLoaded, so a fresh object yields "[]"; element order follows HashMap
	 * iteration and is not fixed.
	 */
	public String serializeAttributes() throws DratevexException{
		HashMap<String, String> attributes = this.getAttributes();
		Set<String> keys = attributes.keySet();
		
		JSONObject jsonNode = null;
		JSONArray jsonAttributes = new JSONArray();
		for(String key : keys){
			jsonNode = new JSONObject();
			try {
				jsonNode.put("name", key);
				jsonNode.put("value", attributes.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
				DratevexLog.logError("TOYX_DATA: "+e.toString());
				throw new DratevexException(DratevexException.DRATEVEX_PARSER_ERROR, 
						new Exception("Attribute Parse Error"));
			}
			jsonAttributes.put(jsonNode);
		}

		return jsonAttributes.toString();
	}
	

	@Override
	public String toString(){
		// Stays empty until data is loaded, so an unloaded object prints as an empty string.
		String s ="";
		if (this.isDataLoaded()){
			s  ="-Toyx-\n id:"+this.toyxId;
			s += this.modelSnapshot.toString();
			for(String key : this.attributes.keySet()){
				s +="\n"+key+": "+this.attributes.get(key);
			}
		}
		return s;
	}

	
}
