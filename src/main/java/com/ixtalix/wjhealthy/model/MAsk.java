/*
 * A consultation question record built from JSON. The single-object builder also turns a type of 2
 * into a status of 4 or 5, depending on the score. The array builder maps each object through it,
 * and copyMask makes a field copy.
 */
package com.ixtalix.wjhealthy.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MAsk {

	public int id;
	public int status;
	public String content;
	public String title;
	public int score;
	public Boolean ispaid;
	public String latestTime;
	public int isRead;
	public String createTime;
	public int waitNum;
	
	public MAsk() {

	}

	public MAsk(Integer id, String content, String title, Boolean ispaid, Integer score, 
			Integer status, String latestTime) {
		this.id = id;
		this.content = content;
		this.title = title;
		this.ispaid = ispaid;
		this.score = score;
		this.status = status;
		this.latestTime = latestTime;
	}

	/**
	 * Fields are filled in key order, and an exception stops reading. The error is printed and the
	 * partly filled object is still returned.
	 */
	public static MAsk fromJson(JSONObject obj) {
		MAsk ask = new MAsk();
		try {

			if (!obj.isNull("id")) {
				ask.id = obj.getInt("id");
			}

			if (!obj.isNull("title")) {
				ask.title = obj.getString("title");
			}

			if (!obj.isNull("content")) {
				ask.content = obj.getString("content");
			}

			if (!obj.isNull("ispaid")) {
				ask.ispaid = obj.getBoolean("ispaid");
			}

			if (!obj.isNull("score")) {
				ask.score = obj.getInt("score");
			}
			// The JSON key "type" is stored in status.
			if (!obj.isNull("type")) {
				ask.status = obj.getInt("type");
			}

			if (!obj.isNull("latestTime")) {
				ask.latestTime = obj.getString("latestTime");
			}
			if (!obj.isNull("is_read")) {
				ask.isRead = obj.getInt("is_read");;
			}
			if (!obj.isNull("createTime")) {
				ask.createTime = obj.getString("createTime");
			}
			
			// Runs after score is read, so a missing score counts as 0. For example, type 2 with
			// score 0 gives status 4, and type 2 with score 3 gives status 5.
			if(ask.status==2){
				if(ask.score==0)
					ask.status =4;
				else
					ask.status=5;
			}
			if (!obj.isNull("waitNum")) {
				ask.waitNum = obj.getInt("waitNum");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ask;
	}

	/**
	 * An element that is not a JSON object is printed and skipped.
	 */
	public static List<MAsk> fromJson(JSONArray jArray) {
		List<MAsk> list = new ArrayList<MAsk>();

		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject obj = jArray.getJSONObject(i);

				MAsk ask = MAsk.fromJson(obj);
				list.add(ask);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Copies every field except waitNum, which stays 0 in the copy.
	 */
	public static MAsk copyMask(MAsk ask){
		MAsk mAsk = new MAsk();
		
		mAsk.content = ask.content;
		mAsk.id = ask.id;
		mAsk.ispaid = ask.ispaid;
		mAsk.latestTime = ask.latestTime;
		mAsk.score = ask.score;
		mAsk.status = ask.status;
		mAsk.title = ask.title;
		mAsk.isRead= ask.isRead;
		mAsk.createTime = ask.createTime;
		return mAsk;
	};
}
