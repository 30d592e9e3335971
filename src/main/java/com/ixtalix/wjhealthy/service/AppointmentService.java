/*
 * Fetches appointment data from the health server over HTTP POST: medical packages, exam
 * locations, package details, remaining slots, the user's appointment list and appointment
 * details, and it also submits new appointments. Each method builds form parameters and posts them
 * through RequestManager, then parses the response asynchronously in an anonymous RequestListener.
 * Every response is read as an envelope whose boolean "success" chooses between handing parsed
 * models to OnResultListener.onSuccess and passing the "result" string to onError. Calls that need
 * the signed-in user read Consts.userId and Consts.token at call time, and most of them let
 * LoginUnuseHandle.isLoginUser decide whether the payload is delivered.
 */
package com.ixtalix.wjhealthy.service;

import com.android.volley.VolleyError;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.utils.JSONUtils;
import com.ixtalix.wjhealthy.commontools.volley.HandleVolleyError;
import com.ixtalix.wjhealthy.commontools.volley.RequestListener;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.commontools.volley.RequestParams;
import com.ixtalix.wjhealthy.model.MAppointNum;
import com.ixtalix.wjhealthy.model.MAppointentDetailItem;
import com.ixtalix.wjhealthy.model.MAppointment;
import com.ixtalix.wjhealthy.model.MAppointmentDetail;
import com.ixtalix.wjhealthy.model.MSimpleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentService {

	// 获取套餐
	public void getMedicalList(String hospitalId, final String typeId,
			final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/appointment/appointment_getMedicalType1.action";
		RequestParams params = new RequestParams();
		params.put("addr", hospitalId);
		RequestManager.post(url, "MedicalAppointment", params,
				new RequestListener() {

					@Override
					public void requestSuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getBoolean("success")) {
								JSONObject joo = new JSONObject(result);
								// The response is parsed a second time into joo and its "success"
								// is checked again. The outer check has already passed, so this
								// branch is always taken.
								if (joo.getBoolean("success")) {
									JSONObject joobj = joo
											.getJSONObject("result");

									JSONArray rows = joobj.getJSONArray("rows");
									List<Object> list = JSONUtils.toJSONArray(
											rows, MAppointment.class);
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
						// Any transport failure gives this one fixed message, unlike the later
						// methods, which ask HandleVolleyError for the text.
						listener.onError("内部服务器错误");
					}
				});
	}

	// 获取体检机构
	public void getExamAddr(final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/appointment/appointment_getExamAddr.action";
		RequestManager.post(url, "MedicalAppointment", new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jobj = new JSONObject(result);
					if (jobj.getBoolean("success")) {
						JSONObject jo = jobj.getJSONObject("result");
						JSONArray rows = jo.getJSONArray("rows");
						List<Object> list = JSONUtils.toJSONArray(rows,
								MSimpleModel.class);
						listener.onSuccess(list);
					} else {
						listener.onError(jobj.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError arg0) {
				listener.onError("内部服务器错误");
			}
		});
	}

	// 预约体检
	// 产品描息
	public void getAppointDetail(String id, String name,
			final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/appointment/appointment_getMedicalDetail1.action";
		RequestParams params = new RequestParams();
		params.put("addr", id);
		params.put("packageName", name);
		RequestManager.post(url, "", params, new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				// This map maps a sex value to that group's fields. For example, a group {sex:"男",
				// total:"300", packageId:5, rows:[…]} becomes the entry "男" → {sex:"男",
				// price:"300", packageId:5, list:[details]}.
				HashMap<String, Map<String, Object>> resultMap = new HashMap<String, Map<String, Object>>();
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getBoolean("success")) {
						JSONArray results = jsonObject.getJSONArray("result");
						for (int j = 0; j < results.length(); j++) {
							JSONObject result = results.getJSONObject(j);
							JSONArray rows = result.getJSONArray("rows");
							List<MAppointmentDetail> list = new ArrayList<MAppointmentDetail>();
							for (int i = 0; i < rows.length(); i++) {
								JSONObject jobj = rows.getJSONObject(i);
								// Each row is built inside its own try, so one malformed row is
								// logged and skipped while the rest of the group still loads.
								try {
									MAppointmentDetail obj = new MAppointmentDetail(
											jobj);
									list.add(obj);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							Map<String, Object> map = new HashMap<String, Object>();
							// The optional fields are copied only when present and non-null.
							// getInt throws on a value that is not numeric, and that exception
							// reaches the outer catch, so the whole call fails.
							if (!result.isNull("isAppointmentable")) {
								map.put("isAppointmentable",
										result.getInt("isAppointmentable"));
							}
							if (!result.isNull("packageId")) {
								map.put("packageId", result.getInt("packageId"));
							}
							if (!result.isNull("sex")) {
								map.put("sex", result.getString("sex"));
							}
							if (!result.isNull("total")) {
								// The server's "total" is stored under the key "price", so callers
								// must read "price".
								map.put("price", result.getString("total"));
							}
							map.put("list", list);
							// "sex" is read again without a null check, so a group that lacks it
							// makes the whole call report a parse error. Two groups with the same
							// sex value overwrite each other, and the last one wins.
							resultMap.put(result.getString("sex"), map);
						}
						listener.onSuccess(resultMap);
					} else {
						listener.onError(jsonObject.getString("result"));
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
	 * 获取剩余预约数量
	 * 
	 * @param id
	 *            医院ID
	 * */
	public void getAppointmentNumber(String id, String packageId,
			String detailId, String sex, final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/appointment/appointment_getAppointmentNumber.action";
		// The hospital ID is sent as the "id" parameter, and the three selectors are added next to
		// it. The rows come back as MAppointNum items.
		RequestParams params = new RequestParams("id", id);
		params.put("packageId", packageId);
		params.put("detailId", detailId);
		params.put("sex", sex);
		RequestManager.post(url, "", params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject joobj = jo.getJSONObject("result");

						JSONArray rows = joobj.getJSONArray("rows");
						List<Object> list = JSONUtils.toJSONArray(rows,
								MAppointNum.class);
						listener.onSuccess(list);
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

	// 添加预约
	public void addAppointment(String packageName, String sex, String examDate,
			String idCard, String mobile, String realname, String total,
			boolean isPrement, boolean isMesure, int packageId,
			final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/appointment/appointment_addAppointment.action";
		RequestParams params = new RequestParams();
		params.put("examDate", examDate);
		params.put("idCard", idCard);
		params.put("mobile", mobile);
		params.put("packageId", packageId);
		params.put("packageName", packageName);
		params.put("sex", sex);
		params.put("realname", realname);
		params.put("total", total);
		params.put("type", 1);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("isCancelableMenstrual", String.valueOf(isMesure));
		params.put("isCancelablePregnancy", String.valueOf(isPrement));
		// On success no payload is returned, and onSuccess receives null.
		RequestManager.postHttp(url, "", params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject json = jo.getJSONObject("result");
						// onSuccess is called only when isLoginUser returns true. Otherwise this
						// method makes no further callback, and the listener it passed in is left
						// to that helper.
						if (LoginUnuseHandle.isLoginUser(json, listener)) {
							listener.onSuccess(null);
						}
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

	// 获取预约列表
	public void getAppointmentList(final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/user/user_getAppointmentList.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "ReservationList", params,
				new RequestListener() {

					@Override
					public void requestSuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getBoolean("success")) {
								JSONObject json = jo.getJSONObject("result");
								if (LoginUnuseHandle.isLoginUser(json, listener)) {
									JSONArray rows = json.getJSONArray("rows");
									List<Object> list = JSONUtils.toJSONArray(
											rows, MAppointment.class);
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

	// 获取预约信息
	public void getAppointmentInfo(String id, final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/user/user_getAppointmentInfo.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("id", id);
		RequestManager.post(url, "", params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject json = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(json, listener)) {
							// obj.rows must already be a list for the appends below to work. If it
							// is not, the exception is caught by the outer catch and reported as a
							// parse error.
							MAppointment obj = (MAppointment) JSONUtils.toObject(json,
									MAppointment.class);
							JSONArray rows = json.getJSONArray("rows");
							for (int i = 0; i < rows.length(); i++) {
								JSONObject jobj = rows.getJSONObject(i);
								// A row that fails to build is logged and dropped, and the
								// remaining details are still added.
								try {
									MAppointmentDetail detail = new MAppointmentDetail(
											jobj);
									obj.rows.add(detail);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							listener.onSuccess(obj);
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

	/**
	 * 获取套餐项目
	 * 
	 * @param id
	 *            预约ID
	 * */
	public void getAttachExamItemsAfterQuestionnaire(String id,
			final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/appointment/appointment_getAttachExamItemsAfterQuestionnaire.action";
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject joobj = jo.getJSONObject("result");

						JSONArray rows = joobj.getJSONArray("rows");
						List<Object> list = JSONUtils.toJSONArray(rows,
								MAppointentDetailItem.class);
						listener.onSuccess(list);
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
