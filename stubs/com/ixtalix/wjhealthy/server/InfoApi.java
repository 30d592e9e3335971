// Stands in for the hospital's server: news, health Q&A, knowledge, check-up process and
// packages, and the exam records of users bound to a hospital.
package com.ixtalix.wjhealthy.server;

import static com.ixtalix.wjhealthy.server.HospitalServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class InfoApi {
	static void register() {
		on("/healthy/area/getHospitalInfo.action", OPEN, r -> rows(list("hospitals")));
		on("/healthy/news/news_getAllNews.action", OPEN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject n : list("news")) {
				rows.add(pick(n, "newsId", "newsType", "title", "writeTime", "content"));
			}
			return rows(page(rows, r.i("page", 1), r.i("limit", 10)));
		});
		on("/healthy/news/getCommendNews.action", OPEN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject n : list("news")) {
				if (n.optBoolean("commend")) {
					rows.add(obj("newsId", n.optString("newsId"), "path", r.base() + "/healthy/image/banner/" + n.optString("newsId") + ".png"));
				}
			}
			return rows(rows);
		});
		on("/healthy/discover/ask_category.action", OPEN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : list("askCategories")) {
				rows.add(pick(c, "id", "name"));
			}
			return rows(rows);
		});
		on("/healthy/discover/ask_answer.action", OPEN, r -> rows(page(list(need(find(list("askCategories"), "id", r.s("id")),
				"分类").optJSONArray("answers")), r.i("page", 1), r.i("limit", 10))));
		on("/healthy/knowledge/knowledge_getAllKnowledge.action", OPEN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject k : list("knowledge")) {
				rows.add(obj("type", k.optString("type"), "typeName", k.optString("typeName"), "typeData", typeData(k)));
			}
			return rows(rows);
		});
		on("/healthy/knowledge/knowledge_getKnowledge.action", OPEN, r ->
				obj("typeData", typeData(need(find(list("knowledge"), "type", r.s("type")), "分类"))));
		on("/healthy/knowledge/knowledge_searchKnowledge.action", OPEN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject[] k : knowledge()) {
				if (r.s("key") != null && k[1].optString("name").contains(r.s("key"))) {
					rows.add(obj("name", k[1].optString("name"), "id", k[1].optString("id"), "type", k[0].optString("type")));
				}
			}
			return rows(rows);
		});
		on("/healthy/medicalProcess/medicalProcess_getAllMedicalProcess.action", OPEN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : list("processes")) {
				rows.add(pick(p, "id", "title"));
			}
			return rows(rows);
		});
		on("/healthy/medicalPackage/medicalPackage_getMedicalType.action", OPEN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : list("packages")) {
				if (p.optBoolean("team") == "1".equals(r.s("type"))) {
					rows.add(obj("comboName", p.optString("name"), "comboPriceTotalMale", p.optString("priceForMale"),
							"comboPriceTotalFemale", p.optString("priceForFemale"), "medicalPackageId", p.optString("id")));
				}
			}
			return rows(rows);
		});

		on("/healthy/exam2/exam_findAllExamRecords.action", LOGIN, r -> rows(archives(r.user, "all")));
		on("/healthy/exam2/exam_findExamRecordsByHospital.action", LOGIN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject e : exams(r.user)) {
				if (r.s("hospitalId", "").equals(e.optString("hospitalId"))) {
					rows.add(archive(e));
				}
			}
			return rows(rows);
		});
		on("/healthy/exam2/exam_findUserHospitals.action", LOGIN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject e : exams(r.user)) {
				JSONObject h = UserApi.hospital(e.optInt("hospitalId"));
				if (find(rows, "id", h.optString("id")) == null) {
					rows.add(h);
				}
			}
			return rows(rows);
		});
		on("/healthy/exam2/exam_trendAnalysisList.action", OPEN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject i : list("indicators")) {
				rows.add(obj("id", i.optInt("id"), "name", i.optString("name"), "description", i.optString("description"),
						"icon", "/healthy/image/trend/" + i.optInt("id") + ".png"));
			}
			return rows(rows);
		});
	}

	private static JSONArray typeData(JSONObject k) {
		JSONArray out = new JSONArray();
		for (JSONObject group : list(k.optJSONArray("typeData"))) {
			JSONArray items = new JSONArray();
			for (JSONObject item : list(group.optJSONArray("data"))) {
				items.put(pick(item, "id", "name"));
			}
			out.put(obj("belong", group.optString("belong"), "data", items));
		}
		return out;
	}

	/** Every knowledge item, as {its type, the item}. */
	static List<JSONObject[]> knowledge() {
		List<JSONObject[]> all = new ArrayList<>();
		for (JSONObject k : list("knowledge")) {
			for (JSONObject group : list(k.optJSONArray("typeData"))) {
				for (JSONObject item : list(group.optJSONArray("data"))) {
					all.add(new JSONObject[] {k, item});
				}
			}
		}
		return all;
	}

	/** The exam records of a user bound to a hospital (the data's records other than the demo ones). */
	static List<JSONObject> exams(User u) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject e : list("exams")) {
			if (u != null && u.authFlag == 1 && !e.optBoolean("demo")) {
				list.add(e);
			}
		}
		return list;
	}

	static JSONObject archive(JSONObject e) {
		JSONObject a = pick(e, "idRow", "hospitalName", "dateFinalExamed", "sex", "age");
		put(a, "thumbnailPath", "/healthy/image/report/" + e.optInt("idRow") + ".png");
		return a;
	}

	/** A user's records among idRows ("all", or ids separated by commas). */
	static List<JSONObject> archives(User u, String idRows) {
		List<String> ids = Arrays.asList(String.valueOf(idRows).split(","));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject e : exams(u)) {
			if ("all".equals(idRows) || ids.contains(e.optString("idRow"))) {
				list.add(archive(e));
			}
		}
		return list;
	}
}
