package com.dratevex.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>*DEVELOPER NOTICE*</b> <br/>
 * This class is for internal functionality included in the SDK and should
 * not be used by developers.
 * <br/>
 * @exclude
 */
public class Company implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private Long id;
	
	private String name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Both keys are required: getLong and getString throw JSONException when "id" or "name" is
	 * missing or won't convert, and id stays set if only "name" fails.
	 */
	public void parse(JSONObject jCompany) throws JSONException {
		id = jCompany.getLong("id");
		name = jCompany.getString("name");
	}
	
	 @Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("\n-Company- \n");
			builder.append("id: ").append(id).append("\n name: ").append(name);
			
			return builder.toString();
		}
}
