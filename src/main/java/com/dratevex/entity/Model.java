package com.dratevex.entity;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>*DEVELOPER NOTICE*</b> <br/>
 * This class is for internal functionality included in the SDK and should
 * not be used by developers.
 * <br/>
 * @exclude
 */
public class Model implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private Long id;
	
	private String name;
	
	private String description;
	
	private Date creationtime;
	
	private Company company =  new Company();

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Date getCreationTime() {
		return creationtime;
	}

	public Company getCompany() {
		return company;
	}
	
	/**
	 * getLong and getString throw JSONException when a key is missing, and fields assigned before
	 * that point keep their new values.
	 */
	public void parse(JSONObject jModel) throws JSONException {
		creationtime = new Date(jModel.getLong("creationtime"));
		description = jModel.getString("description");
		id = jModel.getLong("id");
		name = jModel.getString("name");
		// The company is parsed into the existing instance rather than replaced.
		JSONObject jCompany = (JSONObject) jModel.get("company");
		company.parse(jCompany);
	}
	
	 @Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("\n-ToyxModel- \n");
			
			
			// Calls toString on id and creationtime, so both must be set, as they are after
			// parse.
			builder.append("id: ").append(id.toString()).append("\n");
			builder.append("creationTime: ").append(creationtime.toString()).append("\n");
			builder.append("description: ").append(description).append("\n name: ").append(name);
			
			builder.append(company.toString());
			
			return builder.toString();
		}
}
