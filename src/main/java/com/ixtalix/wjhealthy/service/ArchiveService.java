/*
 * Loads a user's exam archive records, trend-analysis categories and the hospitals the user has
 * records at, by posting to the health server and parsing the JSON envelope. The three no-argument
 * archive methods report to a listener stored in a field by setResultListener, while
 * trendAnalysisList and findUserHospitals take their own listener. Each response is checked for
 * "success", then either mapped to models and passed to onSuccess or passed as its "result" text
 * to onError.
 */
package com.ixtalix.wjhealthy.service;

import com.android.volley.VolleyError;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.utils.JSONUtils;
import com.ixtalix.wjhealthy.commontools.volley.HandleVolleyError;
import com.ixtalix.wjhealthy.commontools.volley.RequestListener;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.commontools.volley.RequestParams;
import com.ixtalix.wjhealthy.model.Hospital;
import com.ixtalix.wjhealthy.model.MArchive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveService {

	/**
	 * Shared by the three no-argument archive methods and read only when a response arrives. It
	 * must be set before those calls, and replacing it while a request is in flight sends that
	 * request's result to the new listener.
	 */
	private OnResultListener listener;

	public void setResultListener(OnResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取历史档案列表
	 */
	public void getArchiveList() {
		String url = "http://203.0.113.10:8082/healthy/exam2/exam_findAllExamRecords.action";
		RequestParams params = new RequestParams();
		params.put("token", Consts.token);
		params.put("userId", Consts.userId);
		RequestManager.post(url, "Archive", params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject json = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(json, listener)) {
							JSONArray rows = json.getJSONArray("rows");
							List<MArchive> mlst = MArchive.fromJson(rows);
							listener.onSuccess(mlst);
						}
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError error) {
				listener.onError(HandleVolleyError.handlerError(error));
			}
		});
	}

	/**
	 * 获取历史档案列表
	 */
	public void getArchiveListByHopitalId(String hospitalId) {
		String url = "http://203.0.113.10:8082/healthy/exam2/exam_findExamRecordsByHospital.action";
		RequestParams params = new RequestParams();
		params.put("token", Consts.token);
		params.put("userId", Consts.userId);
		params.put("hospitalId", hospitalId);
		RequestManager.post(url, "Archive", params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject json = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(json, listener)) {
							JSONArray rows = json.getJSONArray("rows");
							List<MArchive> mlst = MArchive.fromJson(rows);
							listener.onSuccess(mlst);
						}
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError error) {
				listener.onError(HandleVolleyError.handlerError(error));
			}
		});
	}

	/**
	 * 咨询活动获取历史档案列表
	 */
	public void getConsultArchiveList() {
		String url = "http://203.0.113.10:8082/healthy/exam2/exam_findAllExamRecords.action";
		RequestParams params = new RequestParams();
		// When no user ID is set, UserService.replace() runs before the credentials are read into
		// the parameters. Reading them first would send the empty values.
		if (Consts.userId == null) {
			UserService.replace();
		}
		params.put("token", Consts.token);
		params.put("userId", Consts.userId);
		RequestManager.post(url, "Archive", params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject json = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(json, listener)) {
							JSONArray rows = json.getJSONArray("rows");
							List<MArchive> mlst = MArchive.fromJson(rows);
							listener.onSuccess(mlst);
						}
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError error) {
				listener.onError(HandleVolleyError.handlerError(error));
			}
		});
	}

	// 获取病历分析档案类型列表
	public void trendAnalysisList(String hospitalId,
			final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/exam2/exam_trendAnalysisList.action";
		RequestParams params = new RequestParams();
		params.put("hospitalId", hospitalId);
		params.put("userId", Consts.userId);
		RequestManager.post(url, "ReportAnalysisList", params,
				new RequestListener() {

					@Override
					public void requestSuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getBoolean("success")) {
								List<Map<String, String>> list = new ArrayList<Map<String, String>>();
								JSONObject res = jo.getJSONObject("result");
								JSONArray rows = res.getJSONArray("rows");
								for (int i = 0; i < rows.length(); i++) {
									JSONObject job = rows.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									// Each key is added only when its field is present and
									// non-null, so the maps can hold fewer than four entries.
									if (!job.isNull("description")) {
										map.put("name",
												job.getString("description"));
									}
									if (!job.isNull("name")) {
										map.put("type", job.getString("name"));
									}
									if (!job.isNull("icon")) {
										map.put("show_pic",
												job.getString("icon"));
									}
									if (!job.isNull("id")) {
										map.put("id", job.getString("id"));
									}
									list.add(map);
								}
								listener.onSuccess(list);
							} else {
								listener.onError(jo.getString("result"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onError("解析出错");
						}
					}

					@Override
					public void requestError(VolleyError error) {
						listener.onError(HandleVolleyError.handlerError(error));
					}
				});

	}

	// 获取所有提交过档案医院列表
	public void findUserHospitals(final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/exam2/exam_findUserHospitals.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "ReportAnalysis", params,
				new RequestListener() {

					@Override
					public void requestSuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getBoolean("success")) {
								JSONObject json = jo.getJSONObject("result");
								if (LoginUnuseHandle
										.isLoginUser(json, listener)) {
									JSONArray rows = json.getJSONArray("rows");
									List<Object> list = JSONUtils.toJSONArray(
											rows, Hospital.class);
									listener.onSuccess(list);
								}
							} else {
								listener.onError(jo.getString("result"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							listener.onError("解析出错");
						}
					}

					@Override
					public void requestError(VolleyError error) {
						listener.onError(HandleVolleyError.handlerError(error));
					}
				});
	}

}
