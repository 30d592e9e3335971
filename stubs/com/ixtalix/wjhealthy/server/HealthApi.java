// Stands in for the hospital's server: questionnaires and their answers, medication and
// follow-up records, daily steps, feature flags and check-up booking.
package com.ixtalix.wjhealthy.server;

import static com.ixtalix.wjhealthy.server.HospitalServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * register maps paths to handlers that read and change the user's own answers, medications,
 * follow-ups and steps, and the shared appointments list, with fixed catalogues read through list
 * and data. Follow-ups keep their dates as text. day parses them strictly, and nextDate steps from
 * the start by the frequency until it reaches today, giving "已结束" once past the end date. rest
 * counts a package's bookings on a day against its quota, so addAppointment refuses a full day.
 * detail splits a package into item lists for each sex, each with its summed price. Step rows
 * derive distance as steps × 0.7 and calories as steps × 0.04, rounded to one decimal: 1000 steps
 * give 700.0 and 40.0.
 */
class HealthApi {
	static void register() {
		on("/healthy/module/moduleDetails.action", OPEN, r -> rows(list("modules")));

		Handler questions = r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject q : list("questionnaires")) {
				rows.add(pick(q, "id", "name", "type", "startTime", "endTime"));
			}
			return rows(rows);
		};
		on("/healthy/question/question_getQuestionList.action", LOGIN, questions);
		on("/healthy/question/question_getQuestionList1.action", LOGIN, questions);
		on("/healthy/question/question_getQuestionDetail.action", LOGIN, r -> {
			JSONObject q = pick(need(find(list("questionnaires"), "id", r.s("id")), "问卷"), "id", "name", "type", "content");
			put(q, "answer", r.user.answers.get(q.optString("id")));
			return q;
		});
		on("/healthy/question/question_saveQuestionAnswer.action", LOGIN, r -> {
			String answer = r.s("answer", "{}");
			r.user.answers.put(new JSONObject(answer).optString("id"), answer);
			return null;
		});
		on("/healthy/questionnaire/questionnaire_getBaselineQuestionnaire.action", LOGIN, r -> {
			JSONObject b = data.optJSONObject(baseline);
			JSONObject q = pick(b, "id", "name", "hospitalCode", "state");
			put(q, "introduce", b.optJSONObject("introduce").toString());
			put(q, "content", b.optJSONObject("content").toString());
			put(q, "hasAnswered", r.user.baselineAnswers.containsKey(String.valueOf(r.i("appointmentId", 0))));
			return q;
		});
		on("/healthy/questionnaire/questionnaire_saveAnswer.action", LOGIN, r -> {
			r.user.baselineAnswers.put(String.valueOf(r.i("appointmentId", 0)), new JSONArray(r.s("answerJson", "[]")).toString());
			r.user.baselineSaved = new HashMap<>(r.p);
			return "保存成功";
		});

		on("/healthy/user/user_addMedicationRecord.action", LOGIN, r -> {
			if (r.s("typeName") == null || r.s("time") == null) {
				throw new Fail("请填写药品和时间");
			}
			List<JSONObject> list = r.user.medications;
			list.add(0, obj("courseTreatment", String.valueOf(list.size() + 1), "typeName", r.s("typeName"),
					"medicationName", r.s("medicationName", ""), "time", r.s("time")));
			return null;
		});
		on("/healthy/user/user_getMedicationRecord.action", LOGIN, r ->
				rows(page(r.user.medications, r.i("start", 1), r.i("end", 10))));

		on("/healthy/followUp/follow_getDepartmentList.action", LOGIN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : list("departments")) {
				rows.add(obj("id", d.optInt("deptId"), "name", d.optString("deptName")));
			}
			return rows(rows);
		});
		on("/healthy/followUp/follow_addFollowUp.action", LOGIN, r -> {
			int freq = r.i("frequencyNum", 0);
			Date start = day(r.s("startDate")), end = day(r.s("endDate"));
			String unit = r.s("frequencyUnit", "");
			if (r.s("disease") == null || start == null || end == null || freq <= 0 || unit.length() != 1 || !"日周月年".contains(unit)) {
				throw new Fail("请完整填写随访信息");
			}
			r.user.follows.add(0, obj("id", ++nextId, "name", r.s("disease") + "随访", "disease", r.s("disease"),
					"deptId", r.i("deptId", 0), "deptName", r.s("deptName", ""), "doctor", r.s("doctor", ""),
					"startDate", r.s("startDate"), "endDate", r.s("endDate"), "freq", String.valueOf(freq),
					"freqUnit", unit));
			return null;
		});
		on("/healthy/followUp/follow_getFollowUpList.action", LOGIN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject f : page(r.user.follows, r.i("start", 1), r.i("end", 10))) {
				JSONObject row = new JSONObject(f.toString());
				put(row, "nextDate", nextDate(f));
				rows.add(row);
			}
			return rows(rows);
		});
		on("/healthy/followUp/follow_getFollowUpDetail.action", LOGIN, r -> {
			JSONObject f = new JSONObject(need(find(r.user.follows, "id", r.s("id")), "随访").toString());
			put(f, "nextDate", nextDate(f));
			return f;
		});
		on("/healthy/followUp/follow_deleteFollowUp.action", LOGIN, r -> {
			r.user.follows.remove(need(find(r.user.follows, "id", r.s("id")), "随访"));
			return null;
		});

		on("/healthy/physicalSign/physicalSign_addgetwalkData.action", LOGIN, r -> {
			JSONObject json = new JSONObject(r.s("json", "{}"));
			SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd"), out = new SimpleDateFormat("yyyy-MM-dd");
			for (JSONObject w : list(json.optJSONArray("walkData"))) {
				r.user.steps.put(out.format(in.parse(w.optString("measureTime"))), w.optInt("steps"));
			}
			List<JSONObject> rows = new ArrayList<>();
			Calendar c = Calendar.getInstance();
			c.setTime(out.parse(r.s("start")));
			for (Date end = out.parse(r.s("end")); !c.getTime().after(end); c.add(Calendar.DATE, 1)) {
				String date = out.format(c.getTime());
				int steps = r.user.steps.containsKey(date) ? r.user.steps.get(date) : 0;
				rows.add(obj("id", rows.size() + 1, "date", date, "userid", String.valueOf(r.user.id), "steps", steps,
						"distance", steps * 7 / 10.0, "calorie", Math.round(steps * 0.4) / 10.0));
			}
			return rows(rows);
		});

		on("/healthy/appointment/appointment_getExamAddr.action", OPEN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : list("examAddrs")) {
				rows.add(pick(a, "id", "name"));
			}
			return rows(rows);
		});
		on("/healthy/appointment/appointment_getMedicalType1.action", OPEN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : list("packages")) {
				if (r.s("addr") == null || r.s("addr").equals(p.optString("site"))) {
					JSONObject site = find(list("examAddrs"), "id", p.optString("site"));
					rows.add(obj("id", p.optInt("id"), "name", p.optString("name"), "priceForMale", p.optString("priceForMale"),
							"priceForFemale", p.optString("priceForFemale"), "addr", site.optString("name"),
							"addrId", p.optString("id"), "coordinate", site.optString("coordinate")));
				}
			}
			return rows(rows);
		});
		on("/healthy/appointment/appointment_getMedicalDetail1.action", OPEN, r ->
				detail(need(find(list("packages"), "id", r.s("addr")), "套餐")));
		on("/healthy/appointment/appointment_getAppointmentNumber.action", OPEN, r -> {
			// Without a package, the days of the site (id) are its first package's.
			JSONObject p = need(r.s("packageId") != null ? find(list("packages"), "id", r.s("packageId"))
					: find(list("packages"), "site", r.s("id")), "套餐");
			List<JSONObject> rows = new ArrayList<>();
			Calendar c = Calendar.getInstance();
			for (int i = 1; i <= 14; i++) {
				c.add(Calendar.DATE, 1);
				String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
				rows.add(obj("id", i, "scheduleDay", day, "total", p.optInt("quota"), "rest", rest(p, day)));
			}
			return rows(rows);
		});
		on("/healthy/appointment/appointment_addAppointment.action", LOGIN, r -> {
			JSONObject p = need(find(list("packages"), "id", r.s("packageId")), "套餐");
			String day = r.s("examDate");
			if (day == null || r.s("realname") == null || r.s("idCard") == null || r.s("mobile") == null) {
				throw new Fail("请完整填写预约信息");
			}
			if (rest(p, day) <= 0) {
				throw new Fail("该日期已约满");
			}
			JSONObject site = find(list("examAddrs"), "id", p.optString("site"));
			int id = ++nextId;
			String total = r.s("total", "0");
			appointments.add(0, obj("id", id, "appointmentId", String.valueOf(id), "userId", r.user.id,
					"name", p.optString("name"), "packageId", p.optInt("id"), "examDate", day,
					"sex", "女".equals(r.s("sex")) ? 1 : 2, "sexName", r.s("sex", "男"), "realname", r.s("realname"),
					"idCard", r.s("idCard"), "mobile", r.s("mobile"), "addr", site.optString("name"),
					"addrId", p.optString("id"), "coordinate", site.optString("coordinate"), "totalPrice", total,
					"orderNumber", UserApi.order(r.user, "3", p.optString("name"), Double.parseDouble(total), id),
					"alipayNumber", "", "paidTime", "未支付"));
			return obj("id", id);
		});
		on("/healthy/user/user_getAppointmentList.action", LOGIN, r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : appointments) {
				if (a.optInt("userId") == r.user.id) {
					rows.add(appointment(r.user, a));
				}
			}
			return rows(rows);
		});
		on("/healthy/user/user_getAppointmentInfo.action", LOGIN, r -> {
			JSONObject a = find(appointments, "id", r.s("id"));
			if (a == null || a.optInt("userId") != r.user.id) {
				throw new Fail("预约不存在");
			}
			JSONObject o = appointment(r.user, a);
			JSONObject p = find(list("packages"), "id", a.optString("packageId"));
			put(o, "rows", find(list(detail(p)), "sex", a.optString("sexName")).optJSONArray("rows"));
			return o;
		});
		on("/healthy/appointment/appointment_getAttachExamItemsAfterQuestionnaire.action", LOGIN, r -> {
			String answers = r.user.baselineAnswers.get(String.valueOf(Math.max(0, r.i("id", 0))));
			List<String> chosen = new ArrayList<>();
			for (JSONObject a : list(new JSONArray(answers == null ? "[]" : answers))) {
				chosen.addAll(Arrays.asList(a.optString("itemId").split(",")));
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject item : list("addonItems")) {
				if (chosen.contains(item.optString("whenItem"))) {
					rows.add(pick(item, "id", "itemName", "price", "title"));
				}
			}
			return rows(rows);
		});
	}

	/** A package's items and price, one entry for each sex it is offered to ("男", "女"; not for a price "无"). */
	static JSONArray detail(JSONObject p) {
		JSONArray result = new JSONArray();
		for (String sex : Arrays.asList("男", "女")) {
			if ("无".equals(p.optString("男".equals(sex) ? "priceForMale" : "priceForFemale"))) {
				continue;
			}
			double total = 0;
			JSONArray rows = new JSONArray();
			for (JSONObject dept : list(p.optJSONArray("rows"))) {
				JSONArray items = new JSONArray();
				for (JSONObject item : list(dept.optJSONArray("items"))) {
					if (item.isNull("sex") || sex.equals(item.optString("sex"))) {
						items.put(item);
						total += item.optDouble("price", 0);
					}
				}
				rows.put(obj("departmentName", dept.optString("departmentName"), "items", items));
			}
			result.put(obj("sex", sex, "isAppointmentable", 1, "packageId", p.optInt("id"),
					"total", String.format("%.2f", total), "rows", rows));
		}
		return result;
	}

	static JSONObject appointment(User u, JSONObject a) {
		JSONObject o = pick(a, "id", "appointmentId", "name", "examDate", "sex", "addr", "addrId", "coordinate",
				"totalPrice", "orderNumber", "alipayNumber", "paidTime");
		put(o, "isAnswered", u.baselineAnswers.containsKey(a.optString("id")) ? 1 : 0);
		return o;
	}

	static int rest(JSONObject p, String day) {
		int booked = 0;
		for (JSONObject a : appointments) {
			booked += a.optInt("packageId") == p.optInt("id") && day.equals(a.optString("examDate")) ? 1 : 0;
		}
		return p.optInt("quota") - booked;
	}

	/** "Y-M-D" (padded or not), or null. */
	static Date day(String s) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
			f.setLenient(false);
			return f.parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	/** The first follow-up day from today on, by the record's frequency; "已结束" after its end. */
	static String nextDate(JSONObject f) {
		Calendar c = Calendar.getInstance();
		c.setTime(day(f.optString("startDate")));
		Date today = day(new SimpleDateFormat("yyyy-M-d").format(new Date()));
		int field = Arrays.asList(Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR)
				.get("日周月年".indexOf(f.optString("freqUnit")));
		while (c.getTime().before(today)) {
			c.add(field, f.optInt("freq"));
		}
		return c.getTime().after(day(f.optString("endDate"))) ? "已结束" : new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
