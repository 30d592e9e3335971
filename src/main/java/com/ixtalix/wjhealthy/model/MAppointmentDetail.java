/*
 * Serializable group of appointment items under one department name, built from a JSON object with
 * an "items" array.
 */
package com.ixtalix.wjhealthy.model;

import com.ixtalix.wjhealthy.commontools.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MAppointmentDetail  implements Serializable{
	
	public List<Object> items = new ArrayList<Object>();
	
	public String departmentName;
	
	public  MAppointmentDetail(){
		
	}

	/**
	 * getJSONArray throws when "items" is missing or not an array, so no object is built in that
	 * case.
	 */
	public MAppointmentDetail(JSONObject jobj) throws Exception {
		JSONArray jarr = jobj.getJSONArray("items");

		// departmentName is taken from a temporary object that JSONUtils converts from the whole
		// JSON, while items are converted on their own into MAppointentDetailItem elements.
		MAppointmentDetail detail = (MAppointmentDetail)JSONUtils.toObject(jobj, MAppointmentDetail.class);
		this.items = JSONUtils.toJSONArray(jarr,MAppointentDetailItem.class);
		this.departmentName = detail.departmentName;
	}
}
