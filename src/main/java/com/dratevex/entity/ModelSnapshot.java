package com.dratevex.entity;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The representation of a ModelSnapshot in the backend.
 *<br/><br/>
 * <b>*DEVELOPER NOTICE*</b> <br/>
 * This class is for internal functionality included in the SDK and should
 * not be used by developers.
 * <br/>
 * @exclude
 */
public class ModelSnapshot implements Serializable{

	private static final long serialVersionUID = 1L;

	private Long id;
	
	private Date time;
	
	private String environment;
	
	private Model model = new Model();

	public Long getId() {
		return id;
	}

	public Date getTime() {
		return time;
	}

	public String getEnvironment() {
		return environment;
	}

	public Model getModel() {
		return model;
	}
	
	public void parse(JSONObject jModelsnapshot) throws JSONException{
		id = jModelsnapshot.getLong("id");
		environment = jModelsnapshot.getString("environment");
		time = new Date(jModelsnapshot.getLong("time"));
		// The model is parsed into the existing instance rather than replaced.
		JSONObject jmodel = jModelsnapshot.getJSONObject("model");
		model.parse(jmodel);
	}
	
	 @Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("\n-ModelSnapshot-\n ");
			builder.append("id: ").append(id).append("\n");
			builder.append("environment: ").append(environment).append("\n ");
			// time must be set, as it is after parse, or this call fails.
			builder.append("time: ").append(time.toString());
			builder.append(model.toString());
			
			return builder.toString();
		}
}
