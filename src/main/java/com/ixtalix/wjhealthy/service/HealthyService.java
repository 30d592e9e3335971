/*
 * Wraps each backend action of the health app in a method that fills RequestParams, posts it
 * through RequestManager and turns the JSON reply into models, maps or lists handed to an
 * OnResultListener. Most calls send the global Consts.userId and Consts.token plus call-specific
 * fields. Each reply handler reads a boolean "success": when true it parses the "result" object,
 * when false it passes the "result" text to onError, and Volley failures mostly go through
 * HandleVolleyError.handlerError. Some methods report to the listener stored by setResultListener,
 * so it must be set before their replies arrive; the others take their own listener, whose
 * parameter hides that field. Results come back only through callbacks, never as return values.
 */
package com.ixtalix.wjhealthy.service;

import com.android.volley.VolleyError;
import com.ixtalix.wjhealthy.adapter.AskDetailAdapter;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.utils.CompressImgUtil;
import com.ixtalix.wjhealthy.commontools.utils.JSONUtils;
import com.ixtalix.wjhealthy.commontools.volley.HandleVolleyError;
import com.ixtalix.wjhealthy.commontools.volley.RequestListener;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.commontools.volley.RequestParams;
import com.ixtalix.wjhealthy.model.Country;
import com.ixtalix.wjhealthy.model.Hospital;
import com.ixtalix.wjhealthy.model.MArchive;
import com.ixtalix.wjhealthy.model.MCity;
import com.ixtalix.wjhealthy.model.MConsult;
import com.ixtalix.wjhealthy.model.MConsultResult;
import com.ixtalix.wjhealthy.model.MDepartment;
import com.ixtalix.wjhealthy.model.MDepartmentSub;
import com.ixtalix.wjhealthy.model.MDisease;
import com.ixtalix.wjhealthy.model.MDoctor;
import com.ixtalix.wjhealthy.model.MFollow;
import com.ixtalix.wjhealthy.model.MMedication;
import com.ixtalix.wjhealthy.model.MNormalResearch;
import com.ixtalix.wjhealthy.model.MPicture;
import com.ixtalix.wjhealthy.model.MQuestion;
import com.ixtalix.wjhealthy.model.MSimpleModel;
import com.ixtalix.wjhealthy.model.MStatisfactionResearch;
import com.ixtalix.wjhealthy.model.MStep;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthyService {

	/**
	 * Shared listener for the methods without a listener parameter: both question-detail calls and
	 * getQuestionList, getQuestionDetailDefault, addWalkData, getMedicationList, addMedication,
	 * getFollowList and addFollow. Their handlers read this field when the reply arrives, not when
	 * the request is made, and call it without a null check, so it must be non-null by then.
	 */
	private OnResultListener listener;

	/**
	 * Replaces the shared listener. Callbacks read the field at reply time, so a listener set here
	 * also receives replies to requests that were sent before the change.
	 */
	public void setResultListener(OnResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取问卷列表
	 *
	 * @param type
	 *            为2时获取另一类问卷列表
	 */
	public void getQuestionList(int type) {
		// type 2 picks the "List1" action; every other value, including 0 and negatives, picks the
		// default list action.
		String url = "";
		if (type == 2) {
			url = "http://203.0.113.1:8082/healthy/question/question_getQuestionList1.action";
		} else {
			url = "http://203.0.113.1:8082/healthy/question/question_getQuestionList.action";
		}
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// Replies go to the shared field listener, since this method has no listener parameter.
		RequestManager.post(url, "HealthyQuestions", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject job = jo.getJSONObject("result");
						// Rows are parsed only when LoginUnuseHandle.isLoginUser returns true for
						// the result. It also receives the listener, and when it returns false
						// this handler reports nothing more itself.
						if (LoginUnuseHandle.isLoginUser(job, listener)) {
							JSONArray ja = job.getJSONArray("rows");
							// Each row becomes a map of five string fields. getString on Android's
							// org.json coerces numbers, so an id of 7 is stored as "7"; a missing
							// field throws JSONException, which drops the whole list and reports
							// the parse-error message instead.
							List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jobj = ja.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("endTime", jobj.getString("endTime"));
								map.put("id", jobj.getString("id"));
								map.put("name", jobj.getString("name"));
								map.put("type", jobj.getString("type"));
								map.put("startTime", jobj.getString("startTime"));
								mapList.add(map);
							}
							// An empty "rows" array gives an empty list, not an error.
							listener.onSuccess(mapList);
						}
					} else {
						// When "success" is false the server's "result" value is used as the error
						// text shown to the caller.
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e) {
					// Any JSONException in the envelope or the rows ends here with one fixed
					// parse-error message, so the caller cannot tell which field failed.
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取问卷详情
	 *
	 * @param id
	 * @param type
	 *            1年度随访; 2满意度; 其他读取 content 作为问卷
	 */
	public void getQuestionDetailById_Old(String id, int type) {
		// Uses the same action and parameters as getQuestionDetailById. The two differ only in the
		// default branch, which here builds MQuestion from the nested "content" object rather than
		// from "result" itself.
		String url = "http://203.0.113.1:8082/healthy/question/question_getQuestionDetail.action";
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "HealthyQuestionDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject job = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(job, listener)) {
							// type is chosen by the caller: 1 gives MNormalResearch and 2 gives
							// MStatisfactionResearch, both built from the whole result; any other
							// value gives MQuestion.
							if (type == 1) {// 年度随访
								MNormalResearch nr = new MNormalResearch(job);
								listener.onSuccess(nr);
							} else if (type == 2) {// 满意度
								MStatisfactionResearch research = new MStatisfactionResearch(job);
								listener.onSuccess(research);
							} else {
								// getJSONObject throws when "content" is absent or not an object,
								// which ends in the parse-error message rather than a partial
								// MQuestion.
								JSONObject content = job.getJSONObject("content");
								listener.onSuccess(new MQuestion(content));
							}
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * Fetches one questionnaire by id and builds a model chosen by type: 1 gives MNormalResearch,
	 * 2 gives MStatisfactionResearch, and any other value gives MQuestion built directly from
	 * "result". Only the login-accepted result is parsed, and the outcome goes to the shared field
	 * listener.
	 */
	public void getQuestionDetailById(String id, int type) {
		String url = "http://203.0.113.1:8082/healthy/question/question_getQuestionDetail.action";
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "HealthyQuestionDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject job = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(job, listener)) {
							if (type == 1) {// 年度随访
								MNormalResearch nr = new MNormalResearch(job);
								listener.onSuccess(nr);
							} else if (type == 2) {// 满意度
								MStatisfactionResearch research = new MStatisfactionResearch(job);
								listener.onSuccess(research);
							} else {
								// The whole "result" object is handed to MQuestion, unlike
								// getQuestionDetailById_Old, which unwraps "content" first.
								listener.onSuccess(new MQuestion(job));
							}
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取健康信息保全的基础问卷
	 *
	 * @param appointmentId
	 */
	public void getQuestionDetailDefault(int appointmentId) {
		// Fetches the baseline questionnaire tied to an appointment and returns it as one
		// MQuestion to the shared field listener.
		String url = "http://203.0.113.1:8082/healthy/questionnaire/questionnaire_getBaselineQuestionnaire.action";
		RequestParams params = new RequestParams();
		// appointmentId is put as an int, while several other calls here convert numbers with
		// String.valueOf; the encoding depends on the RequestParams.put overload chosen.
		params.put("appointmentId", appointmentId);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "HealthyQuestionDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject job = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(job, listener)) {
							listener.onSuccess(new MQuestion(job));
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 保存或提交问卷答案
	 * 
	 * @param answerJson
	 * @param appointmentId
	 * @param endTime
	 * @param startTime
	 * @param hospitalCode
	 * @param id
	 * @param listener
	 */
	public void saveAnwsers(String answerJson, Integer appointmentId, String endTime, String startTime,
			String hospitalCode, Integer id, final OnResultListener listener) {
		// Submits questionnaire answers, reporting to the listener argument rather than the shared
		// field.
		String url = "http://203.0.113.1:8082/healthy/questionnaire/questionnaire_saveAnswer.action";
		RequestParams params = new RequestParams();
		// answerJson is passed through as given; this method neither builds nor checks it.
		params.put("answerJson", answerJson);
		params.put("appointmentId", appointmentId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("hospitalCode", hospitalCode);
		params.put("id", id);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "HealthyQuestionDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					// Success passes the raw "result" string to the caller. No login check is made
					// on this reply, unlike the question-fetch calls.
					if (jo.getBoolean("success")) {
						listener.onSuccess(jo.getString("result"));
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取用户疾病及科室信息
	 *
	 */
	public void getDisAndDeptInfo(final OnResultListener listener) {
		// Loads the user's disease list and department list in one request and returns both in a
		// map.
		String url = "http://203.0.113.1:8082/healthy/consult/consult_getDisAndDeptInfo.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "AskDetail", params, new RequestListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject job = jo.getJSONObject("result");
						// Both arrays must be present. A missing one throws, and because the catch
						// below takes any Exception, it ends as the parse-error message.
						JSONArray jaDisease = job.getJSONArray("diseaseList");
						JSONArray jaDepartment = job.getJSONArray("departmentList");
						List<Object> diseaseList = new ArrayList<Object>();
						List<Object> departmentList = new ArrayList<Object>();
						for (int i = 0; i < jaDisease.length(); i++) {
							JSONObject diseaseObj = jaDisease.getJSONObject(i);
							// JSONUtils.toObject maps the flat fields; the nested department list
							// is attached afterwards by hand.
							MDisease disease = (MDisease) JSONUtils.toObject(diseaseObj, MDisease.class);
							// deptList is attached only when the key exists and is not JSON null;
							// otherwise departmentList keeps whatever value MDisease gives it by
							// default.
							if (!diseaseObj.isNull("deptList")) {
								JSONArray ja = diseaseObj.getJSONArray("deptList");
								List<Object> deptList = JSONUtils.toJSONArray(ja, MDepartment.class);
								disease.departmentList = deptList;
							}
							diseaseList.add(disease);
						}

						for (int j = 0; j < jaDepartment.length(); j++) {
							JSONObject deptObj = jaDepartment.getJSONObject(j);
							MDepartment dept = (MDepartment) JSONUtils.toObject(deptObj, MDepartment.class);
							// Same rule for departments: subList is parsed into MDepartmentSub
							// items only when present and not null.
							if (!deptObj.isNull("subList")) {
								JSONArray ja = deptObj.getJSONArray("subList");
								List<Object> subList = JSONUtils.toJSONArray(ja, MDepartmentSub.class);
								dept.subList = subList;
							}
							departmentList.add(dept);
						}

						// The departments are stored under the key "deptList", not
						// "departmentList". For example, a reply with 2 diseases and 3 departments
						// gives {"diseaseList": [2 items], "deptList": [3 items]}.
						Map<String, List<Object>> map = new HashMap<String, List<Object>>();
						map.put("diseaseList", diseaseList);
						map.put("deptList", departmentList);
						listener.onSuccess(map);
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取图片类型列表
	 */
	public void getPicTypeInfo(final OnResultListener listener) {
		// Fetches the list of picture types as MSimpleModel items; the reply gets no login check.
		String url = "http://203.0.113.1:8082/healthy/consult/consult_getPicTypeInfo.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "AskDetail", params, new RequestListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						// The types sit in result.picTypeList; a missing key ends in the
						// parse-error message.
						JSONArray ja = jo.getJSONObject("result").getJSONArray("picTypeList");
						List<Object> resultList = JSONUtils.toJSONArray(ja, MSimpleModel.class);
						listener.onSuccess(resultList);
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 上传图片接口，返回 result->rows(图片地址)
	 *
	 * @param filesPath
	 * @param listener
	 */
	public void uploadPic(final List<String> filesPath, final OnResultListener listener) {
		// Runs on a new thread because each image is compressed to a file before the upload. The
		// listener can therefore be called from this worker thread when no file survives
		// compression.
		new Thread() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				List<File> files = new ArrayList<File>();
				for (int i = 0; i < filesPath.size(); i++) {
					String path = filesPath.get(i);
					// The output file name is the path's hashCode plus the loop index, using int
					// addition that wraps on overflow. For example, hash 1000 at index 2 gives
					// "1002.jpg", and a negative hash gives a name such as "-41.jpg".
					File file = CompressImgUtil.saveMyBitmap(path, String.valueOf((path.hashCode() + i)) + ".jpg");
					// Images that CompressImgUtil cannot save return null and are skipped
					// silently, so the upload may carry fewer files than paths given.
					if (file != null) {
						files.add(file);
					}
				}
				// If every image failed, or the path list was empty, no request is sent and the
				// caller gets the "choose valid pictures" message.
				if (files.isEmpty()) {
					listener.onError("请选择有效图片上传");
				} else {
					params.put("files", files);
					params.put("userId", Consts.userId);
					params.put("token", Consts.token);
					String url = "http://203.0.113.1:8082/healthy/file/uploadList.action";
					RequestManager.post(url, "AskDetail", params, new RequestListener() {
						@Override
						public void requestSuccess(String json) {
							try {
								JSONObject jo = new JSONObject(json);
								if (jo.getBoolean("success")) {
									// result.rows holds one string per uploaded file, taken as-is
									// into the returned list.
									JSONArray rows = jo.getJSONObject("result").getJSONArray("rows");
									List<String> list = new ArrayList<String>();
									for (int i = 0; i < rows.length(); i++) {
										String url = rows.getString(i);
										list.add(url);
									}
									listener.onSuccess(list);
								} else {
									listener.onError(jo.getString("result"));
								}

							} catch (Exception e) {
								listener.onError("解析出错");
							}
						}

						@Override
						public void requestError(VolleyError e) {
							listener.onError(HandleVolleyError.handlerError(e));
						}
					});
				}
			}
		}.start();
	}

	/**
	 * /healthy/consult2/consult2_addConsult.action 添加问诊
	 *
	 */
	public void addConsult(String doctorId, final String doctorName, int type, String title, String content,
			String diseaseId, String deptId, String subspecialtyId, String reportIds, String pictures, int typeDoctor,
			final OnResultListener listener) {
		// Creates a consultation and returns the server result as an MConsultResult, but only
		// after the login check accepts it.
		String url = "http://203.0.113.1:8082/healthy/consult2/consult2_addConsult.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("title", title);
		params.put("content", content);
		// The chosen doctor is sent as forwardedId and forwardedName.
		params.put("forwardedId", doctorId);
		params.put("forwardedName", doctorName);
		// type goes as a string while typeDoctor goes as an int, each through its own put
		// overload.
		params.put("type", String.valueOf(type));
		params.put("typeDoctor", typeDoctor);

		// The disease, department and subspecialty ids are optional and are left out of the
		// request when null. The disease id travels under the name "triageId".
		if (diseaseId != null) {
			params.put("triageId", String.valueOf(diseaseId));// 疾病
		}
		if (deptId != null) {
			params.put("deptId", String.valueOf(deptId));
		}
		if (subspecialtyId != null) {
			params.put("subspecialtyId", String.valueOf(subspecialtyId));
		}

		// reportIds and pictures are put even when null; the request's content then depends on how
		// RequestParams.put treats a null value.
		params.put("idRows", reportIds);
		params.put("pictures", pictures);

		// Sent with RequestManager.postHttp, while every other call here uses RequestManager.post.
		RequestManager.postHttp(url, "AskDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(result, listener)) {
							listener.onSuccess(JSONUtils.toObject(result, MConsultResult.class));
						}
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					// Reports the parse-error message before printing the stack trace, the reverse
					// of the order used in most other handlers.
					listener.onError("解析出错");
					e.printStackTrace();

				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取问诊详情信息,不加载更多则传0
	 * 
	 * @param consultId
	 * @param listener
	 */
	public void getConsultInfo(String consultId, int id, final OnResultListener listener) {
		// Loads one page of consultation records. An id of 0 asks for the first page, and a later
		// page passes a record id. The page size is fixed at 10.
		String url = "http://203.0.113.1:8082/healthy/consult2/consult2_getConsultInfoNew.action";
		RequestParams params = new RequestParams();
		params.put("consultId", consultId);
		params.put("id", String.valueOf(id));
		params.put("limit", String.valueOf(10));
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "AskDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					// Both lists are created before the success check, so a reply with no rows
					// still yields empty lists in the map.
					List<MConsult> mList = new ArrayList<MConsult>();
					List<Object> mArchiveList = new ArrayList<Object>();
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(result, listener)) {
							JSONArray rows = result.getJSONArray("rows");
							for (int i = 0; i < rows.length(); i++) {
								JSONObject job = rows.getJSONObject(i);
								MConsult consult = (MConsult) JSONUtils.toObject(job, MConsult.class);
								// Attachments are parsed into MPicture items only when
								// "consultAtts" is present and not null; otherwise attsList keeps
								// the MConsult default.
								if (!job.isNull("consultAtts")) {
									consult.attsList = JSONUtils.toJSONArray(job.getJSONArray("consultAtts"),
											MPicture.class);
								}

								mList.add(consult);
							}

							// Linked patient archives come from "idRows" and are added only when
							// that key is non-null.
							if (!result.isNull("idRows")) {
								JSONArray idPatients = result.getJSONArray("idRows");
								mArchiveList.addAll(JSONUtils.toJSONArray(idPatients, MArchive.class));
							}
							// consultList and archiveList are always present in the map. The next
							// five keys are added only when the server sends them non-null, so
							// callers must check for them. timeOut and consultDocTime are stored
							// as Integer and the others as String, e.g. {"consultList": [...],
							// "archiveList": [], "timeOut": 30}.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("consultList", mList);
							map.put("archiveList", mArchiveList);
							if (!result.isNull("doctorName")) {
								map.put("doctorName", result.getString("doctorName"));
							}
							if (!result.isNull("doctorId")) {
								map.put("doctorId", result.getString("doctorId"));
							}
							if (!result.isNull("paidTime")) {
								map.put("paidTime", result.getString("paidTime"));
							}
							if (!result.isNull("timeOut")) {
								map.put("timeOut", result.getInt("timeOut"));
							}
							if (!result.isNull("consultDocTime")) {
								map.put("consultDocTime", result.getInt("consultDocTime"));
							}
							listener.onSuccess(map);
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * /healthy/consult2/consult2_addConsultRecord.action
	 * 添加问诊记录，图片压缩后上传，语音直接上传文件，返回上传文件的地址
	 */
	public void addConsultRecord(String consultId, String content, List<String> filesPath, Integer length, Integer type,
			final OnResultListener listener) {
		// Runs on a new thread so that pictures can be compressed before posting. Images are
		// compressed, a voice record sends its file unchanged, and the reply gives the stored file
		// paths.
		new Thread() {
			public void run() {
				String url = "http://203.0.113.1:8082/healthy/consult2/consult2_addConsultRecord.action";
				RequestParams params = new RequestParams();
				params.put("userId", Consts.userId);
				params.put("token", Consts.token);
				params.put("consultId", consultId);
				params.put("content", content);
				// type and length are Integers and may be null; they are put as given.
				params.put("type", type);
				params.put("length", length);
				List<File> files = new ArrayList<File>();
				// Only picture records compress files, using the same hash-plus-index naming as
				// uploadPic. A picture that fails to compress is skipped without notice.
				if (type != null && type == AskDetailAdapter.TYPE_PICTURE) {
					// 压缩上传图片
					for (int i = 0; i < filesPath.size(); i++) {
						String path = filesPath.get(i);
						File file = CompressImgUtil.saveMyBitmap(path, String.valueOf((path.hashCode() + i)) + ".jpg");
						if (file != null) {
							files.add(file);
						}
					}
				} else if (type != null && type == AskDetailAdapter.TYPE_VOICE) {
					if (!filesPath.isEmpty()) {
						files.add(new File(filesPath.get(0)));
					}
				}
				// files is created above and never reassigned, so this always puts a list, which
				// is empty for text records or when every image failed.
				if (files != null) {
					params.put("files", files);
				}
				RequestManager.post(url, "AskAgain", params, new RequestListener() {
					@Override
					public void requestSuccess(String json) {
						try {
							JSONObject jo = new JSONObject(json);
							if (jo.getBoolean("success")) {
								JSONObject result = jo.getJSONObject("result");
								// Returns the list of stored paths when "paths" holds at least one
								// entry. A missing, null or empty "paths" gives onSuccess(null),
								// so callers must accept a null success value.
								if (!result.isNull("paths")) {
									JSONArray ja = result.getJSONArray("paths");
									if (ja.length() >= 1) {
										List<String> list = new ArrayList<String>();
										for (int i = 0; i < ja.length(); i++) {
											list.add(ja.getString(i));
										}
										listener.onSuccess(list);
									} else {
										listener.onSuccess(null);
									}
								} else {
									listener.onSuccess(null);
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
					public void requestError(VolleyError e) {
						listener.onError(HandleVolleyError.handlerError(e));
					}
				});

			}
		}.start();

	}

	/**
	 * 添加业务订单，成功返回订单号
	 * 
	 * @param type
	 * @param memberGradeId
	 *            可以为null
	 * @param month
	 *            可以为null
	 * @param sid
	 *            可以为null
	 * @param listener
	 */
	public void addOrder(int type, Integer memberGradeId, Integer month, Integer sid,
			final OnResultListener listener) {
		// Creates a business order and returns its order number.
		String url = "http://203.0.113.1:8082/healthy/orders/orders_addOrder.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("type", String.valueOf(type));
		// memberGradeId, month and sid are optional; each is left out of the request when null,
		// and numbers are sent as strings.
		if (memberGradeId != null) {
			params.put("memberGradeId", String.valueOf(memberGradeId));
		}
		if (month != null) {
			params.put("month", String.valueOf(month));
		}
		if (sid != null) {
			params.put("sid", String.valueOf(sid));
		}
		RequestManager.post(url, "AskBegin", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						// A success reply without result.orderNumber throws and ends in the
						// parse-error message.
						String orderNumber = jo.getJSONObject("result").getString("orderNumber");
						listener.onSuccess(orderNumber);
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 继续付款
	 * 
	 * @param consultId
	 * @param listener
	 */
	public void continuePay(String consultId, final OnResultListener listener) {
		// Resumes payment for an existing consultation and returns the "orderInfo" string from the
		// result.
		String url = "http://203.0.113.1:8082/healthy/consult2/consult2_continuePay1.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("consultId", consultId);
		RequestManager.post(url, "AskList", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						// The value read is "orderInfo", not "orderNumber" as in addOrder; it is
						// passed on unchanged.
						String orderNumber = jo.getJSONObject("result").getString("orderInfo");
						listener.onSuccess(orderNumber);
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 上传多天的步数（一天步数一个对象），返回 start 至 end 时间段的数据
	 * @param lststep
	 * @param start
	 * @param end
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addWalkData(List<MStep> lststep, String start, String end) {
		String url = "http://203.0.113.1:8082/healthy/physicalSign/physicalSign_addgetwalkData.action";
		RequestParams params = new RequestParams();
		// Builds {"walkData":[{"steps":…,"measureTime":…}, …]} with one entry per MStep. Two steps
		// give an array of two objects, and an empty list gives an empty array.
		JSONObject jo = new JSONObject();
		JSONArray ja = new JSONArray();
		try {
			for (MStep step : lststep) {
				JSONObject jobj = new JSONObject();
				jobj.put("steps", step.steps);
				jobj.put("measureTime", step.date);
				ja.put(jobj);
			}
			jo = new JSONObject();
			jo.put("walkData", ja);
		} catch (JSONException e1) {
			e1.printStackTrace();
			listener.onError("解析出错");
		}
		// The steps travel as one JSON string in the "json" parameter, while start and end go as
		// separate fields.
		params.put("json", jo.toString());
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		// start and end set the period of stored step data that the server returns, which may
		// differ from the days just uploaded.
		params.put("end", end);
		params.put("start", start);
		RequestManager.post(url, "StepTrend", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(result, listener)) {
							JSONArray rows = result.getJSONArray("rows");
							// The returned rows are parsed back into MStep items and go to the
							// shared field listener after the login check.
							List<Object> list = JSONUtils.toJSONArray(rows, MStep.class);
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 年度随访接口
	 * 
	 * @param answer
	 * @param listener
	 */
	public void saveAnswer(String answer, final OnResultListener listener) {
		// Saves annual follow-up answers, sent as one prepared "answer" string. Success reports
		// null, so the caller learns only that it worked.
		String url = "http://203.0.113.1:8082/healthy/question/question_saveQuestionAnswer.action";
		RequestParams params = new RequestParams();
		params.put("answer", answer);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "HealthyQuestionDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取用药管理列表
	 */
	public void getMedicationList(Integer start, Integer end) {
		// Loads medication records between start and end. Both Integers are turned into strings
		// here, so a null value throws NullPointerException before any request is made.
		String url = "http://203.0.113.1:8082/healthy/user/user_getMedicationRecord.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("end", end.toString());
		params.put("start", start.toString());
		RequestManager.post(url, "MedicationList", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						// Rows are parsed into MMedication items only after the login check;
						// results go to the shared field listener.
						if (LoginUnuseHandle.isLoginUser(result, listener)) {
							JSONArray rows = result.getJSONArray("rows");
							List<Object> list = JSONUtils.toJSONArray(rows, MMedication.class);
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 添加用药记录
	 * 
	 * @Params typeName：药物名称 medicationName：用药记录 time：日期
	 */
	public void addMedication(String typeName, String medicationName, String time) {
		// Adds one medication record with a drug name, a record text and a date string, and
		// reports success as null to the shared field listener.
		String url = "http://203.0.113.1:8082/healthy/user/user_addMedicationRecord.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("typeName", typeName);
		params.put("medicationName", medicationName);
		params.put("time", time);
		RequestManager.post(url, "MedicationAdd", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						listener.onSuccess(null);
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取随访列表
	 */
	public void getFollowList(Integer start, Integer end) {
		// Loads follow-up records between start and end, with the same non-null requirement on
		// both bounds as getMedicationList.
		String url = "http://203.0.113.1:8082/healthy/followUp/follow_getFollowUpList.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("end", end.toString());
		params.put("start", start.toString());
		RequestManager.post(url, "FollowList", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(result, listener)) {
							JSONArray rows = result.getJSONArray("rows");
							// Each row becomes an MFollow item, and the list goes to the shared
							// field listener.
							List<Object> list = JSONUtils.toJSONArray(rows, MFollow.class);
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 添加随访信息（疾病）
	 * 
	 */
	public void addFollow(MFollow model) {
		// Sends one follow-up record built from the model's fields and reports success as null to
		// the shared field listener.
		String url = "http://203.0.113.1:8082/healthy/followUp/follow_addFollowUp.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("disease", model.disease);
		// deptId is the only field that is checked for null and left out; it is sent as a string.
		// The other fields are put as they are.
		if (model.deptId != null) {
			params.put("deptId", model.deptId.toString());
		}
		params.put("deptName", model.deptName);
		params.put("doctor", model.doctor);
		params.put("startDate", model.startDate);
		params.put("endDate", model.endDate);
		// The model's freq and freqUnit travel as frequencyNum and frequencyUnit.
		params.put("frequencyNum", model.freq);
		params.put("frequencyUnit", model.freqUnit);
		RequestManager.post(url, "FollowAdd", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						listener.onSuccess(null);
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});

	}

	/**
	 * 获取随访详情
	 */
	public void getFollowUpDetail(String id, final OnResultListener listener) {
		// Fetches one follow-up by id and maps the whole result onto an MFollow. No login check is
		// made on this reply.
		String url = "http://203.0.113.1:8082/healthy/followUp/follow_getFollowUpDetail.action";
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "FollowDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						listener.onSuccess(JSONUtils.toObject(result, MFollow.class));
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取科室列表【用户随访】
	 */
	public void getDepartmentList(final OnResultListener listener) {
		// Loads the departments offered for follow-ups as MSimpleModel items. The reply gets no
		// login check.
		String url = "http://203.0.113.1:8082/healthy/followUp/follow_getDepartmentList.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "FollowAdd", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONArray rows = jo.getJSONObject("result").getJSONArray("rows");
						List<Object> list = JSONUtils.toJSONArray(rows, MSimpleModel.class);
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 删除随访信息
	 */
	public void deleteFollowUp(String id, final OnResultListener listener) {
		// Deletes one follow-up by id and reports success as null.
		String url = "http://203.0.113.1:8082/healthy/followUp/follow_deleteFollowUp.action";
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "FollowList", params, new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					// The error paths skip the call when listener is null, but success calls it
					// directly, so callers must pass a non-null listener.
					if (jo.getBoolean("success")) {
						listener.onSuccess(null);
					} else if (listener != null) {
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError("解析出错");
					}
				}
			}

			@Override
			public void requestError(VolleyError e) {
				if (listener != null) {
					listener.onError(HandleVolleyError.handlerError(e));
				}
			}
		});
	}

	/**
	 * 获取新模块状态
	 * 
	 * @param listener
	 */
	public void getmoduleDetails(final OnResultListener listener) {
		// Reads the on/off state of app modules. No user id or token is sent, so the params object
		// stays empty.
		String url = "http://203.0.113.1:8082/healthy/module/moduleDetails.action";
		RequestParams params = new RequestParams();
		RequestManager.post(url, "ModuleDetails", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						// Maps each row's "name" to its boolean "status". When two rows share a
						// name, the later row wins, e.g. rows (A,true) then (A,false) give
						// {A=false}.
						Map<String, Boolean> map = new HashMap<String, Boolean>();
						JSONArray ja = jo.getJSONObject("result").getJSONArray("rows");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jobj = ja.getJSONObject(i);
							map.put(jobj.getString("name"), jobj.getBoolean("status"));
						}
						listener.onSuccess(map);
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError("解析出错");
					}
				}
			}

			@Override
			public void requestError(VolleyError e) {
				if (listener != null) {
					listener.onError(HandleVolleyError.handlerError(e));
				}
			}
		});
	}

	/**
	 * 该用户是否为VIP
	 * 
	 * @param listener
	 */
	public void isVip(final OnResultListener listener) {
		// Asks whether the current user is a VIP; the boolean from result.isVip is passed on boxed
		// as a Boolean.
		String url = "http://203.0.113.1:8082/healthy/user/user_isVip.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "ActWelcome", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						boolean isVip = jo.getJSONObject("result").getBoolean("isVip");
						listener.onSuccess(isVip);
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取问诊首页的医生列表
	 * 
	 * @param hospitalId
	 * @param deptId
	 * @param subDeptId
	 * @param levelId
	 * @param page
	 * @param doctorId
	 *            可以为null
	 * @param type
	 * @param listener
	 */
	public void getDoctorList(int hospitalId, int deptId, int subDeptId, int levelId, int page, String doctorId,
			int type, final OnResultListener listener) {
		// Fetches one page of doctors, 10 per page, filtered by hospital, department, subspecialty
		// and level. forwardedId is sent only when doctorId is non-null.
		String url = "http://203.0.113.1:8082/healthy/consult2/consult2_getDoctorList.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("hospitalId", String.valueOf(hospitalId));
		params.put("deptId", String.valueOf(deptId));
		params.put("subspecialtyId", String.valueOf(subDeptId));
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(10));
		// levelId and type are put as ints, while the other filter ids are converted to strings
		// first.
		params.put("levelId", levelId);
		params.put("type", type);
		if (doctorId != null) {
			params.put("forwardedId", doctorId);
		}
		RequestManager.post(url, "ChooseDoctorList", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						// Doctors are parsed only after the login check.
						if (LoginUnuseHandle.isLoginUser(result, listener)) {
							JSONArray ja = result.getJSONArray("rows");
							List<Object> list = JSONUtils.toJSONArray(ja, MDoctor.class);
							Map<String, Object> map = new HashMap<String, Object>();
							// name and hospitalId are added only when "name" is non-null, and then
							// hospitalId must be present and numeric, or the reply fails as a
							// parse error. "list" is always present, e.g. {"name": "…",
							// "hospitalId": 3, "list": [10 MDoctor]}.
							if (!result.isNull("name")) {
								String name = result.getString("name");
								map.put("name", name);
								map.put("hospitalId", result.getInt("hospitalId"));
							}
							map.put("list", list);
							listener.onSuccess(map);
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});

	}

	/**
	 * 首页其他医院的团队医生列表
	 * 
	 * @param hospitalId
	 * @param deptId
	 * @param subDeptId
	 * @param levelId
	 * @param page
	 * @param listener
	 */
	public void getTeamDoctorList(int hospitalId, int deptId, int subDeptId, int levelId, int page,
			final OnResultListener listener) {
		// Same paging, filters and reply parsing as getDoctorList, but it calls the "for more"
		// action and sends no type or forwardedId.
		String url = "http://203.0.113.1:8082/healthy/consult2/consult2_getDoctorListForMore.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("hospitalId", String.valueOf(hospitalId));
		params.put("deptId", String.valueOf(deptId));
		params.put("subspecialtyId", String.valueOf(subDeptId));
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(10));
		params.put("levelId", levelId);
		RequestManager.post(url, "ChooseDoctorList", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(result, listener)) {
							JSONArray ja = result.getJSONArray("rows");
							List<Object> list = JSONUtils.toJSONArray(ja, MDoctor.class);
							Map<String, Object> map = new HashMap<String, Object>();
							if (!result.isNull("name")) {
								String name = result.getString("name");
								map.put("name", name);
								map.put("hospitalId", result.getInt("hospitalId"));
							}
							map.put("list", list);
							listener.onSuccess(map);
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取选择医生的科室信息
	 * 
	 * @param listener
	 */
	public void getConsultDepartment(final OnResultListener listener) {
		// Loads departments with their subspecialties for choosing a doctor, building each
		// MDepartment field by field instead of through JSONUtils.
		String url = "http://203.0.113.1:8082/healthy/consult/consult_getDeptInfo.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "ConsultDepartment", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(result, listener)) {
							JSONArray ja = result.getJSONArray("departmentList");
							List<MDepartment> deptList = new ArrayList<MDepartment>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject depart = ja.getJSONObject(i);
								MDepartment department = new MDepartment();
								// deptId, deptName and subList are all required here. A missing
								// one throws and the whole list is reported as the parse error,
								// unlike getDisAndDeptInfo, which accepts a missing subList.
								department.deptId = depart.getInt("deptId");
								department.deptName = depart.getString("deptName");
								department.subList = getSubListMap(depart.getJSONArray("subList"));
								deptList.add(department);
							}
							listener.onSuccess(deptList);
						}
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (Exception e) {
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * Turns an array of {subId, subName} objects into MDepartmentSub items. Each entry has its own
	 * try, so a bad entry is skipped and the rest are kept: three entries where the second lacks
	 * subId give a list of two.
	 */
	private List<Object> getSubListMap(JSONArray ja) {
		List<Object> subList = new ArrayList<Object>();
		for (int i = 0; i < ja.length(); i++) {
			try {
				MDepartmentSub sub = new MDepartmentSub();
				JSONObject jo = ja.getJSONObject(i);
				// The sub is added only after both fields have been read, so a half-filled item
				// never reaches the list.
				sub.subId = jo.getInt("subId");
				sub.subName = jo.getString("subName");
				subList.add(sub);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return subList;
	}

	/**
	 * 获取选择医生医院信息
	 * 
	 * @param listener
	 */
	public void getConsultHospitalList(final OnResultListener listener) {
		// Loads the hospital choices as a three-level tree of city, then a second level, then
		// hospitals. It uses the post overload without params, so no user id or token is sent.
		String url = "http://203.0.113.1:8082/healthy/consult/consult_getHospitals.action";
		RequestManager.post(url, "ChooseDoctorList", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						JSONArray ja = result.getJSONArray("rows");
						List<MCity> cityList = new ArrayList<MCity>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject job = ja.getJSONObject(i);
							MCity city = new MCity();
							city.name = job.getString("name");

							// Each city's "list" holds the second-level entries, each of which has
							// its own "list" of hospital objects.
							JSONArray jaCountry = job.getJSONArray("list");
							for (int j = 0; j < jaCountry.length(); j++) {
								JSONObject jobj = jaCountry.getJSONObject(j);
								Country country = new Country();
								country.name = jobj.getString("name");
								// The entry joins the city before its hospitals are read; this
								// works because the same Country object is filled afterwards.
								city.list.add(country);

								JSONArray jaHospital = jobj.getJSONArray("list");
								for (int x = 0; x < jaHospital.length(); x++) {
									JSONObject joHospital = jaHospital.getJSONObject(x);
									// Each hospital object is parsed by the Hospital constructor
									// rather than by JSONUtils.
									Hospital hospital = new Hospital(joHospital);
									country.list.add(hospital);
								}
							}
							cityList.add(city);
						}
						listener.onSuccess(cityList);
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取选择医生的详情信息
	 * 
	 * @param id
	 * @param type
	 * @param listener
	 */
	public void getDoctorInfo(String id, int type, final OnResultListener listener) {
		// Fetches a doctor's details by id and type and maps the login-checked result onto an
		// MDoctor.
		String url = "http://203.0.113.1:8082/healthy/consult2/consult2_getDoctorInfo.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("id", id);
		params.put("type", type);
		RequestManager.post(url, "ConsultDoctorDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(result, listener)) {
							listener.onSuccess(JSONUtils.toObject(result, MDoctor.class));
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 转接医生接口
	 * 
	 * @param consultId
	 * @param forwardedId
	 * @param listener
	 */
	public void changeDoctor(String consultId, String forwardedId, final OnResultListener listener) {
		// Transfers a consultation to another doctor and returns the server's "message" text after
		// the login check.
		String url = "http://203.0.113.1:8082/healthy/consult2/consult2_changeDoctor.action";
		RequestParams params = new RequestParams();
		params.put("consultId", consultId);
		params.put("forwardedId", forwardedId);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "ConsultChooseDoctorList", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						// 转移成功
						JSONObject result = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(result, listener)) {
							listener.onSuccess(result.getString("message"));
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
			public void requestError(VolleyError e) {
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取当前医院的医生等级
	 */
	public void getLevel(String hospitalId, final OnResultListener listener) {
		// Lists the doctor levels of a hospital. The params carry only hospitalId, with no user id
		// or token, and the second argument to post is an empty string.
		String url = "http://203.0.113.1:8082/healthy/consult2/consult2_getDoctorLevelByHospId.action";
		RequestParams params = new RequestParams("hospitalId", hospitalId);
		RequestManager.post(url, "", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getBoolean("success")) {
						JSONArray rows = jsonObject.getJSONObject("result").getJSONArray("rows");
						List<Object> list = JSONUtils.toJSONArray(rows, MSimpleModel.class);
						listener.onSuccess(list);
					} else {
						listener.onError(jsonObject.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				// A network failure reports a fixed internal-server-error message instead of the
				// text from HandleVolleyError.
				listener.onError("内部服务器错误");
			}
		});

	}

	/**
	 * 更新未读状态
	 */
	public void updateConsultRecordAttr(String id, final OnResultListener listener) {
		// Marks a consultation record as read and reports an empty string on success.
		String url = "http://203.0.113.1:8082/healthy/consult2/consult2_updateConsultRecordAttr.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		params.put("id", id);
		RequestManager.post(url, "", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						if (LoginUnuseHandle.isLoginUser(result, listener)) {
							listener.onSuccess("");
						}
					} else {
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			// On a network failure the result of handlerError is discarded and the listener is not
			// called.
			@Override
			public void requestError(VolleyError e) {
				HandleVolleyError.handlerError(e);
			}
		});
	}

	/**
	 * 获取问诊未读数量
	 */
	public void getCosultNumber(final OnResultListener listener) {
		// Fetches the unread consultation count as an int. The listener is called only when
		// success is true and "number" is present and non-null; a failed reply, a parse error or a
		// network failure leaves it uncalled.
		String url = "http://203.0.113.1:8082/healthy/consult2/consult2_getCosultNumber.action";
		RequestParams params = new RequestParams();
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "firstPage", params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject result = jo.getJSONObject("result");
						if (!result.isNull("number")) {
							listener.onSuccess(result.getInt("number"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestError(VolleyError e) {
				// The error text from handlerError is discarded here too, so callers must not wait
				// for a callback on failure.
				HandleVolleyError.handlerError(e);
			}
		});
	}

}
