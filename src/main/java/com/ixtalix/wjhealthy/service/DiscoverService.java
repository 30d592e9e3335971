/*
 * Fetches the discovery content: news articles, health Q&A categories and answers, the knowledge
 * base, checkup packages and the process list. Each method sends a GET or POST through
 * RequestManager without user credentials and checks the "success" flag of the JSON envelope. It
 * then converts the array under "result", usually "rows", into MNews objects or lists of
 * string-keyed maps before calling onSuccess. getAllNews, getHealthyAnswer, getAskAnswer,
 * getAllKnowledge, getMedicalType and searchKnowledge report to the listener stored by
 * setResultListener, while getKnowledgeByType, getCommendNews and getAllMedicalProcess use the
 * listener passed in. getAllKnowledge and getKnowledgeByType share getTypeData to flatten the
 * nested typeData arrays.
 */
package com.ixtalix.wjhealthy.service;

import com.android.volley.VolleyError;
import com.ixtalix.wjhealthy.commontools.volley.HandleVolleyError;
import com.ixtalix.wjhealthy.commontools.volley.RequestListener;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.commontools.volley.RequestParams;
import com.ixtalix.wjhealthy.model.MNews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverService {
	/**
	 * Shared by every method that takes no listener argument; it must be set before their
	 * responses arrive.
	 */
	private OnResultListener listener;

	public void setResultListener(OnResultListener listener) {
		this.listener = listener;
	}

	//1. 获取全部文章
	public void getAllNews (int page, int limit) {
		String url = "http://203.0.113.10:8082/healthy/news/news_getAllNews.action";
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(limit));
		// Uses the same request tag as getHealthyAnswer.
		RequestManager.post(url, "HealthyAnswer", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject jobj = jo.getJSONObject("result");
						JSONArray ja = jobj.getJSONArray("rows");
						int len = ja.length();
						List<MNews> newsList = new ArrayList<MNews>();
						for (int i = 0; i < len; i++) {
							// Each row is handed whole to the MNews constructor; any exception
							// there drops the entire page into the parse-error branch.
							MNews news = new MNews(ja.getJSONObject(i));
							newsList.add(news);
						}
						listener.onSuccess(newsList);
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

	//2. 健康问答
	public void getHealthyAnswer() {
		String url = "http://203.0.113.10:8082/healthy/discover/ask_category.action";
		// Plain GET with no parameters; the category list is not paged.
		RequestManager.get(url, "HealthyAnswer", new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject jobj = jo.getJSONObject("result");
						JSONArray ja = jobj.getJSONArray("rows");
						int len = ja.length();
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						for (int i = 0; i < len; i++) {
							JSONObject jb = ja.getJSONObject(i);
							// Each category is reduced to its id and name only.
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", jb.getString("id"));
							map.put("name", jb.getString("name"));
							list.add(map);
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
			public void requestError(VolleyError error) {
				listener.onError(HandleVolleyError.handlerError(error));
			}
		});
	}

	//3. 健康问答详情
	public void getAskAnswer(String id, int page, int limit) {//id:健康问答项Id
		String url = "http://203.0.113.10:8082/healthy/discover/ask_answer.action";
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("page", String.valueOf(page));
		params.put("limit", String.valueOf(limit));
		RequestManager.post(url, "HealthyAnswerDetail", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject jobj = jo.getJSONObject("result");
						JSONArray ja = jobj.getJSONArray("rows");
						List<Map<String, String>> resultMap = new ArrayList<Map<String, String>>();//记录返回的json数据
						int len = ja.length();
						for (int i = 0; i < len; i++) {
							JSONObject jb = ja.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							// Every answer is prefixed with four tab characters, so "Drink water"
							// is delivered as "\t\t\t\tDrink water"; the question text is left
							// unchanged.
							map.put("answer", "\t\t\t\t" + jb.getString("answer"));
							map.put("ask", jb.getString("ask"));
							resultMap.add(map);
						}
						listener.onSuccess(resultMap);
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

	//4. 获取全部知识库
	public void getAllKnowledge () {
		String url = "http://203.0.113.10:8082/healthy/knowledge/knowledge_getAllKnowledge.action";
		RequestManager.get(url, "KnowledgeBase", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success")) {
						JSONObject jobj = jo.getJSONObject("result");
						JSONArray ja = jobj.getJSONArray("rows");
						int len = ja.length();
						List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < len; i++) {
							JSONObject jobj1 = ja.getJSONObject(i);
							// type and typeName are read outside the inner try, so if either is
							// missing the outer catch reports the generic parse error instead.
							String type = jobj1.getString("type");
							String typeName = jobj1.getString("typeName");
							// A failure in one category's typeData, including a missing typeData
							// array, reports a distinct message and returns at once, so no partial
							// list is ever delivered.
							try {
								List<Map<String, Object>> typeDataMaplist = getTypeData(jobj1.getJSONArray("typeData"));
								Map<String, Object> map = new HashMap<String, Object>();
								// The server's "type" field is exposed as "typeId" in the category
								// map.
								map.put("typeId", type);
								map.put("typeName", typeName);
								map.put("typeData", typeDataMaplist);
								result.add(map);
							} catch (Exception e) {
								e.printStackTrace();
								listener.onError("json解析发生错误");
								return;
							}
						}
						listener.onSuccess(result);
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

	//5. 按类型获取知识库
	public void getKnowledgeByType(String type, final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/knowledge/knowledge_getKnowledge.action";
		RequestParams params = new RequestParams();
		params.put("type", type);
		RequestManager.post(url, "Knowledge", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						JSONObject jo = jsonObject.getJSONObject("result");
						// This endpoint returns typeData directly under result rather than inside
						// a rows array, so only the inner list is delivered.
						JSONArray ja = jo.getJSONArray("typeData");
						List<Map<String, Object>> typeDataMaplist = getTypeData(ja);
						listener.onSuccess(typeDataMaplist);
					} else {
						listener.onError(jsonObject.getString("result"));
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

	//解析得到科室列表
	private List<Map<String, Object>> getTypeData(JSONArray ja) throws Exception{
		int len = ja.length();
		List<Map<String, Object>> typeDataMaplist = new ArrayList<Map<String, Object>>();
		for (int j = 0; j < len; j++) {
			JSONObject jo = ja.getJSONObject(j);
			Map<String, Object> map = new HashMap<String, Object>();
			if (!jo.isNull("belong")){
				String departName = jo.getString("belong");
				map.put("belong", departName);
			}
			if (!jo.isNull("data")) {
				JSONArray jab = jo.getJSONArray("data");
				List<Map<String, String>> departMapList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jab.length(); i++) {
					JSONObject job = jab.getJSONObject(i);
					Map<String, String> departData = new HashMap<String, String>();
					departData.put("id", job.getString("id"));
					departData.put("name", job.getString("name"));
					departMapList.add(departData);
				}
				map.put("data", departMapList);
			}
			typeDataMaplist.add(map);
		}
		return typeDataMaplist;
	}

	//6. 获取基本检查列表:种类
	public void getMedicalType (int type) {
		String url = "http://203.0.113.10:8082/healthy/medicalPackage/medicalPackage_getMedicalType.action";
		RequestParams params = new RequestParams();
		// The int type is sent as its decimal string.
		params.put("type", String.valueOf(type));
		RequestManager.post(url, "ExaminationPackage", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject jobj = jo.getJSONObject("result");
						JSONArray ja = jobj.getJSONArray("rows");
						List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jobj1 = ja.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("comboName", jobj1.getString("comboName"));
							// Female and male package totals are kept as the server's strings,
							// with no numeric parsing.
							map.put("comboPriceTotalFemale", jobj1.getString("comboPriceTotalFemale"));
							map.put("comboPriceTotalMale", jobj1.getString("comboPriceTotalMale"));
							map.put("medicalPackageId", jobj1.getString("medicalPackageId"));
							mapList.add(map);
						}
						listener.onSuccess(mapList);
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

	//7. 知识库搜索
	public void searchKnowledge(String keyword) {
		String url = "http://203.0.113.10:8082/healthy/knowledge/knowledge_searchKnowledge.action";
		RequestParams params = new RequestParams();
		// The keyword is sent under the parameter name "key".
		params.put("key", keyword);
		RequestManager.post(url, "KnowledgeBaseSearch", params, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject jobj = jo.getJSONObject("result");
						JSONArray ja = jobj.getJSONArray("rows");
						List<Map<String, String>> modelList = new ArrayList<Map<String, String>>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject o = ja.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", o.getString("name"));
							map.put("id", o.getString("id"));
							// type is kept with each hit so callers can tell which knowledge
							// category it belongs to.
							map.put("type", o.getString("type"));
							modelList.add(map);
						}
						listener.onSuccess(modelList);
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

	//8. 获取推荐文章
	public void getCommendNews(final OnResultListener listener) {
		String url = "http://203.0.113.10:8082/healthy/news/getCommendNews.action";
		// Posted with null parameters; the endpoint needs no input.
		RequestManager.post(url, "CommendNews", null, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success")) {
						JSONObject jobj = jo.getJSONObject("result");
						JSONArray ja = jobj.getJSONArray("rows");
						int len = ja.length();
						List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < len; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject jobj1 = ja.getJSONObject(i);
							String newsId = jobj1.getString("newsId");
							String path = jobj1.getString("path");
							map.put("newsId", newsId);
							map.put("path", path);
							lst.add(map);
						}
						listener.onSuccess(lst);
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
	//9获取流程图列表
	public void getAllMedicalProcess(final OnResultListener listener)
	{
		String url="http://203.0.113.10:8082/healthy/medicalProcess/medicalProcess_getAllMedicalProcess.action";
		// Uses the post overload without a parameter argument, with an empty tag.
		RequestManager.post(url, "", new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success"))
					{ 
								JSONArray rows = jo.getJSONObject("result").getJSONArray("rows");
								List<Map<String, String>> list = new ArrayList<Map<String, String>>();
								for (int i = 0; i < rows.length(); i++) {
									JSONObject o = rows.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									// The server's "title" is stored under "name", matching the
									// name key used by the other lists. A row with neither title
									// nor id still adds an empty map.
									if (!o.isNull("title"))
										map.put("name", o.getString("title"));
									if (!o.isNull("id"))
										map.put("id", o.getString("id"));
									list.add(map);
								}
								listener.onSuccess(list);
					}
					else {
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

}
