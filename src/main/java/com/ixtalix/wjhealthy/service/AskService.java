/*
 * Wraps the consultation HTTP endpoints. Each public method builds request parameters, most of
 * them carrying the shared Consts.userId and Consts.token, and posts them through RequestManager.
 * Its callback then parses a JSON envelope whose boolean "success" decides the outcome: on success
 * a value taken from "result" goes to onSuccess, otherwise the "result" string goes to onError.
 * getAskList reports to the listener stored by setResultListener, so that must be set before its
 * response arrives. The other methods report to the listener passed in, which shadows the field.
 */
package com.ixtalix.wjhealthy.service;

import com.android.volley.VolleyError;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.volley.HandleVolleyError;
import com.ixtalix.wjhealthy.commontools.volley.RequestListener;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.commontools.volley.RequestParams;
import com.ixtalix.wjhealthy.model.MAsk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskService {
	private OnResultListener listener;
	private static String url_getAskList = "http://203.0.113.10:8082/healthy/exam/exam_findAllExamRecords.action?idPatientAsk=1088121";//问诊列表url

	//1. 获取问诊列表
	public void getAskList (int page, int type) {
		String url = "http://203.0.113.10:8082/healthy/consult2/consult2_getConsultListNew.action";
		RequestParams params = new RequestParams();
		params.put("token", Consts.token);
		params.put("userId", Consts.userId);
		params.put("page", String.valueOf(page));
		// Page size is fixed at 10 rows; only page and type vary per call.
		params.put("limit", String.valueOf(10));
		params.put("type", String.valueOf(type));
		RequestManager.post(url, "AskList", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject jobj = jo.getJSONObject("result");
						// When isLoginUser returns false no list is delivered; for an explicit
						// isLogin=false it has already sent onError("unLogin") to the same
						// listener.
						if (LoginUnuseHandle.isLoginUser(jobj, listener)) {
							JSONArray ja = jobj.getJSONArray("rows");
							// The "rows" array is converted in one call, so a bad row fails the
							// whole page.
							List<MAsk> mlst = MAsk.fromJson(ja);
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

	//3. 修改问诊记录的状态
	public void updateConsultStatus (String consultId, final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/consult2/consult2_updateConsultStatus.action";
		RequestParams params = new RequestParams();
		params.put("consultId", consultId);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "AskDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						// Success carries a null payload; callers learn only that the status
						// change was accepted.
						listener.onSuccess(null);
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

	//4. 对问诊进行评分
	public void score (String consultId, String score, final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/consult/consult_score.action";
		RequestParams params = new RequestParams();
		params.put("consultId", consultId);
		params.put("score", score);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "AskDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						// As with the status update, a successful score yields null, so callers
						// must not read the payload.
						listener.onSuccess(null);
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

	//5. 退款或者更换医生
	public void refundOrChangeDoctor (String consultId, String type, final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/consult/consult_refundOrChangeDoctor.action";
		RequestParams params = new RequestParams();
		params.put("consultId", consultId);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("type", type);
		RequestManager.post(url, "AskDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject jb = jo.getJSONObject("result");
						// Unlike the other update calls, success here delivers the "message"
						// string from inside the result object, e.g.
						// {"success":true,"result":{"message":"ok"}} yields "ok".
						listener.onSuccess(jb.getString("message"));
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

	//6.根据consultId 获取咨询队列情况
	public void getQueueByConsult(String consultId, final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/consult2/consult2_getQueueByConsult.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("consultId", consultId);
		// This request is posted with an empty tag, unlike the other calls here, which use
		// "AskList" or "AskDetail".
		RequestManager.post(url, "", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject jobj = jo.getJSONObject("result");
						// The payload is a map with Integer and Double values, so consumers must
						// cast per key.
						Map<String, Object> map = new HashMap<String, Object>();
						// The server field "waitNum" is exposed under the key "waitingNum"; it is
						// mandatory, so a missing value throws and ends in onError.
						map.put("waitingNum", jobj.getInt("waitNum"));
						// status and consultFee are optional: a null or absent field leaves the
						// key out entirely, e.g. {"waitNum":3,"status":null} gives the map
						// {waitingNum=3}, so readers must check containsKey.
						if (!jobj.isNull("status")) {
							map.put("status", jobj.getInt("status"));
						}
						if (!jobj.isNull("consultFee")) {
							map.put("consultFee", jobj.getDouble("consultFee"));
						}
						listener.onSuccess(map);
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

	/**
	 * Sets the listener used by getAskList; the other methods ignore this field.
	 */
	public void setResultListener(OnResultListener listener) {
		this.listener = listener;
	}
}
