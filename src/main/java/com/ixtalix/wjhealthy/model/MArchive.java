/*
 * Archive summary record built from JSON. One builder reads a single object, and a second one maps
 * an array element by element through it.
 */
package com.ixtalix.wjhealthy.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MArchive {

	public Integer idRow;
	public String hospitalName;
	public String dateFinalExamed;
	public String thumbnailPath;
	public String sex;
	public String age;
	public MArchive() {

	}

	public MArchive(Integer idRow, String hospitalName,
			String dateFinalExamed, String thumbnailPath) {
		this.idRow = idRow;
		this.hospitalName = hospitalName;
		this.dateFinalExamed = dateFinalExamed;
		this.thumbnailPath = thumbnailPath;
	}

	/**
	 * Keys are read in order, each only when present and not null. Any exception is printed and
	 * the partly filled archive is still returned, so fields after a failing key stay null.
	 */
	public static MArchive fromJson(JSONObject obj) {
		MArchive archive = new MArchive();
		try {
			// idRow is an Integer, so it stays null rather than 0 when absent.
			if (!obj.isNull("idRow")) {
				archive.idRow = obj.getInt("idRow");
			}

			if (!obj.isNull("hospitalName")) {
				archive.hospitalName = obj.getString("hospitalName");
			}

			if (!obj.isNull("dateFinalExamed")) {
				archive.dateFinalExamed = obj.getString("dateFinalExamed");
			}

			if (!obj.isNull("thumbnailPath")) {
				archive.thumbnailPath = obj.getString("thumbnailPath");
			}
			if (!obj.isNull("sex")) {
				archive.sex = obj.getString("sex");
			}
			if (!obj.isNull("age")) {
				archive.age = obj.getString("age");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return archive;
	}

	/**
	 * An element that is not a JSON object is printed and skipped, so the list can be shorter than
	 * the array.
	 */
	public static List<MArchive> fromJson(JSONArray jArray) {
		List<MArchive> list = new ArrayList<MArchive>();

		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject obj = jArray.getJSONObject(i);

				MArchive archive = MArchive.fromJson(obj);
				list.add(archive);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
}
