// Stands in for the hospital's server: doctors, departments, uploads and the online
// consultations with their messages and status.
package com.ixtalix.wjhealthy.server;

import static com.ixtalix.wjhealthy.server.HospitalServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * register maps each request path to a handler, marked LOGIN or OPEN, that reads the request's
 * parameters and user and returns the reply data. Consultations live in the shared consults map,
 * keyed by ids from the shared nextId counter, which also numbers messages and attachments. mine
 * looks a consultation up and refuses one of another user. record appends a message and stamps
 * latestTime. doctorReply adds a doctor's message, moves a new or re-assigned consultation to
 * answered and marks it unread, which is what getCosultNumber counts.
 */
class ConsultApi {
	/** Statuses (the list's "type"): 0 new, 1 answered, 2 ended, 3 queued, 10 doctor changed, -2 refunding. */
	static class Consult {
		int id, userId, status, score, isRead = 1;
		boolean paid;
		double fee;
		String doctorId, doctorName, title, content, createTime, latestTime, idRows;
		final List<JSONObject> records = new ArrayList<>();
	}

	static void register() {
		on("/healthy/consult/consult_getDisAndDeptInfo.action", LOGIN, r -> obj("diseaseList", data.optJSONArray("diseases"),
				"departmentList", data.optJSONArray("departments")));
		on("/healthy/consult/consult_getDeptInfo.action", LOGIN, r -> obj("departmentList", data.optJSONArray("departments")));
		on("/healthy/consult/consult_getPicTypeInfo.action", LOGIN, r -> obj("picTypeList", data.optJSONArray("picTypes")));
		on("/healthy/consult/consult_getHospitals.action", OPEN, r -> rows(list("hospitals")));
		on("/healthy/consult2/consult2_getDoctorLevelByHospId.action", OPEN, r -> rows(list("doctorLevels")));
		on("/healthy/consult2/consult2_getDoctorList.action", LOGIN, r -> rows(doctors(r, false)));
		on("/healthy/consult2/consult2_getDoctorListForMore.action", LOGIN, r -> rows(doctors(r, true)));
		on("/healthy/consult2/consult2_getDoctorInfo.action", LOGIN, r -> doctor(need(find(list("doctors"), "id", r.s("id")), "医生"), r));
		on("/healthy/file/uploadList.action", LOGIN, r -> rows(store(r, "files")));

		on("/healthy/consult2/consult2_addConsult.action", LOGIN, r -> {
			JSONObject d = find(list("doctors"), "userId", r.s("forwardedId"));
			Consult c = new Consult();
			c.id = ++nextId;
			c.userId = r.user.id;
			setDoctor(c, d, r.s("forwardedName", "待分配医生"));
			c.paid = r.user.member || c.fee == 0;
			c.title = r.s("title", "向" + c.doctorName + "医生咨询");
			c.content = r.s("content", "");
			c.idRows = r.s("idRows");
			c.createTime = now();
			JSONArray atts = new JSONArray();
			for (JSONObject pic : list(new JSONArray(r.s("pictures", "[]")))) {
				JSONObject type = find(list("picTypes"), "id", pic.optString("id"));
				for (int i = 0; pic.optJSONArray("url") != null && i < pic.optJSONArray("url").length(); i++) {
					atts.put(obj("id", ++nextId, "type", 1, "typeName", type == null ? "图片" : type.optString("name"),
							"path", pic.optJSONArray("url").optString(i), "description", pic.optString("description"),
							"isRead", true));
				}
			}
			record(c, 1, c.content, atts);
			consults.put(c.id, c);
			return obj("consultId", c.id, "isPaid", c.paid ? 1 : 0, "isMember", r.user.member ? 1 : 0,
					"message", c.paid ? "提交成功" : "请支付咨询费用");
		});
		on("/healthy/consult2/consult2_getConsultListNew.action", LOGIN, r -> {
			boolean ended = "2".equals(r.s("type"));
			List<JSONObject> rows = new ArrayList<>();
			for (Consult c : consults.values()) {
				if (c.userId == r.user.id && ended == (c.status == 2 || c.status == 6 || c.status == -3)) {
					rows.add(obj("id", c.id, "title", c.title, "content", c.content, "ispaid", c.paid, "score", c.score,
							"type", c.status, "latestTime", c.latestTime, "is_read", c.isRead, "createTime", c.createTime,
							"waitNum", 0));
				}
			}
			Collections.reverse(rows);
			return rows(page(rows, r.i("page", 1), r.i("limit", 10)));
		});
		on("/healthy/consult2/consult2_getConsultInfoNew.action", LOGIN, r -> {
			Consult c = mine(r);
			int after = r.i("id", 0), limit = r.i("limit", 10);
			JSONArray rows = new JSONArray();
			for (JSONObject rec : c.records) {
				if (rec.optInt("recordId") > after && rows.length() < limit) {
					JSONObject row = new JSONObject(rec.toString());
					put(row, "content", URLEncoder.encode(rec.optString("content"), "UTF-8"));
					rows.put(row);
					put(rec, "isRead", true);
				}
			}
			c.isRead = 1;
			return obj("rows", rows, "idRows", new JSONArray(InfoApi.archives(r.user, c.idRows)),
					"doctorName", c.doctorName, "doctorId", c.doctorId);
		});
		on("/healthy/consult2/consult2_addConsultRecord.action", LOGIN, r -> {
			Consult c = mine(r);
			if (c.status == 2 || c.status == 6 || c.status == -3) {
				throw new Fail("咨询已结束");
			}
			boolean voice = r.i("type", 0) == 2;
			JSONArray atts = new JSONArray();
			List<String> paths = store(r, "files");
			for (String path : paths) {
				atts.put(obj("id", ++nextId, "type", voice ? 2 : 1, "typeName", voice ? "语音" : "图片", "path", path,
						"length", voice ? r.i("length", 0) : null, "isRead", true));
			}
			record(c, 1, r.s("content", ""), atts);
			return obj("paths", new JSONArray(paths));
		});
		on("/healthy/consult2/consult2_updateConsultRecordAttr.action", LOGIN, r -> {
			for (Consult c : consults.values()) {
				for (JSONObject rec : c.records) {
					JSONObject att = c.userId == r.user.id ? find(list(rec.optJSONArray("consultAtts")), "id", r.s("id")) : null;
					if (att != null) {
						put(att, "isRead", true);
						return null;
					}
				}
			}
			throw new Fail("附件不存在");
		});
		on("/healthy/consult2/consult2_getCosultNumber.action", LOGIN, r -> {
			int n = 0;
			for (Consult c : consults.values()) {
				n += c.userId == r.user.id && c.isRead == 0 ? 1 : 0;
			}
			return obj("number", n);
		});
		on("/healthy/consult2/consult2_getQueueByConsult.action", LOGIN, r -> {
			Consult c = mine(r);
			if (c.status == 3) {
				c.status = 1; // taken from the queue by the time the user asks
			}
			return obj("waitNum", 0, "status", c.status, "consultFee", c.fee);
		});
		on("/healthy/consult2/consult2_updateConsultStatus.action", LOGIN, r -> {
			Consult c = mine(r);
			c.status = 2;
			record(c, 4, "咨询已结束，请为本次服务评分", null);
			return null;
		});
		on("/healthy/consult/consult_score.action", LOGIN, r -> {
			Consult c = mine(r);
			if (c.status != 2) {
				throw new Fail("咨询尚未结束");
			}
			c.score = r.i("score", 0);
			return null;
		});
		on("/healthy/consult/consult_refundOrChangeDoctor.action", LOGIN, r -> {
			Consult c = mine(r);
			if ("0".equals(r.s("type"))) {
				c.status = -2;
				return obj("message", "已申请退款");
			}
			c.status = 10;
			return obj("message", "请重新选择医生");
		});
		on("/healthy/consult2/consult2_changeDoctor.action", LOGIN, r -> {
			Consult c = mine(r);
			JSONObject d = need(find(list("doctors"), "id", r.s("forwardedId")), "医生");
			setDoctor(c, d, null);
			c.paid = c.paid || c.fee == 0;
			c.status = 10;
			return obj("message", "已为您更换为" + c.doctorName + "医生");
		});
		on("/healthy/consult2/consult2_continuePay1.action", LOGIN, r -> {
			Consult c = mine(r);
			if (c.paid) {
				throw new Fail("该咨询已支付");
			}
			String number = UserApi.order(r.user, "4", "健康咨询", c.fee, c.id);
			return obj("orderInfo", "out_trade_no=" + number + "&subject=健康咨询&total_amount=" + String.format("%.2f", c.fee));
		});
	}

	static Consult mine(Req r) {
		Consult c = consults.get(r.i("consultId", 0));
		if (c == null || c.userId != r.user.id) {
			throw new Fail("咨询不存在");
		}
		return c;
	}

	static void setDoctor(Consult c, JSONObject d, String name) {
		c.doctorId = d == null ? null : d.optString("userId");
		c.doctorName = d == null ? name : d.optString("realname");
		c.fee = d == null ? 0 : d.optDouble("consultFee", 0);
	}

	static void record(Consult c, int type, String content, JSONArray atts) {
		c.latestTime = now();
		c.records.add(obj("recordId", ++nextId, "type", type, "content", content, "createTime", c.latestTime,
				"isRead", type == 1, "consultAtts", atts));
	}

	/** The doctor's answer; gives the user to tell. */
	static int doctorReply(Consult c, String content) {
		record(c, 2, content, null);
		if (c.status == 0 || c.status == 10) {
			c.status = 1;
		}
		c.isRead = 0;
		return c.userId;
	}

	static JSONObject doctor(JSONObject d, Req r) throws Exception {
		JSONObject o = new JSONObject(d.toString());
		put(o, "icon", r.base() + "/healthy/image/doctor/" + d.optString("id") + ".png");
		return o;
	}

	/** Doctors for the filters sent; teams (type 3) only in the first list. */
	static List<JSONObject> doctors(Req r, boolean team) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		int tab = r.i("type", 0);
		String current = r.s("forwardedId", "");
		for (JSONObject d : list("doctors")) {
			if (match(r, "hospitalId", d, "hospitalId") && match(r, "deptId", d, "deptId")
					&& match(r, "subspecialtyId", d, "subId") && match(r, "levelId", d, "levelId")
					&& (team ? d.optInt("type") != 3 : tab != 2 && tab != 3 || d.optInt("tab") == tab)
					&& !current.equals(d.optString("id")) && !current.equals(d.optString("userId"))) {
				list.add(doctor(d, r));
			}
		}
		return page(list, r.i("page", 1), r.i("limit", 10));
	}

	private static boolean match(Req r, String field, JSONObject d, String key) {
		int v = r.i(field, -1);
		return v == -1 || d.optInt(key) == v;
	}
}
