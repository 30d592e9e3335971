// Stands in for the hospital's server: accounts, picture and SMS codes, login, personal settings,
// feedback, messages, membership grades and orders (which are never paid).
package com.ixtalix.wjhealthy.server;

import static com.ixtalix.wjhealthy.server.HospitalServer.*;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class UserApi {
	/** Failed logins after which the picture code is asked for. */
	static final int MAX_FAILURES = 3;

	static void register() {
		on("/healthy/user/user_getAuthenticodeRandom.action", OPEN, r -> {
			String uuid = UUID.randomUUID().toString();
			pictureCodes.put(uuid, newCode(4));
			return obj("authenticodeUrl", "/healthy/user/getAuthenticodeRandom.action?uuid=" + uuid, "uuid", uuid);
		});
		on("/healthy/user/getAuthenticodeRandom.action", OPEN, r -> Pages.code(pictureCodes.get(r.s("uuid", ""))));
		on("/healthy/user/getAuthenticodeById.action", OPEN, r -> {
			String mobile = r.s("mobile", "");
			if (!pictureCodes.containsKey(mobile)) {
				pictureCodes.put(mobile, newCode(4));
			}
			if ("GET".equals(r.method)) {
				return Pages.code(pictureCodes.get(mobile));
			}
			return obj("authenticodeUrl", codeUrl(mobile));
		});
		on("/healthy/user/user_getPhoneCode.action", OPEN, r -> {
			String mobile = r.s("mobile", "");
			String code = pictureCodes.get(r.s("uuid", ""));
			String sent = decrypt(r.s("authenticode", ""));
			if (code == null || mobile.length() < 4 || !(code + mobile.substring(mobile.length() - 4)).equals(sent)) {
				throw new Fail("图形验证码错误");
			}
			User u = byMobile(mobile);
			String type = r.s("type", "1");
			int userId;
			if ("3".equals(type)) {
				if (u == null) {
					throw new Fail("该手机号未注册");
				}
				userId = u.id;
			} else if ("2".equals(type)) {
				if (u == null || !String.valueOf(u.id).equals(r.s("userId"))) {
					throw new Fail("请输入您已绑定的手机号");
				}
				userId = u.id;
			} else if (u != null) {
				throw new Fail("该手机号已注册");
			} else if ("4".equals(type)) {
				userId = r.i("userId", 0);
			} else {
				String[] old = smsCodes.get(mobile);
				userId = old != null ? Integer.parseInt(old[1]) : ++nextId;
			}
			String sms = newCode(6);
			smsCodes.put(mobile, new String[] {sms, String.valueOf(userId)});
			return obj("userId", String.valueOf(userId), "mobile", mobile, "verificationCode", sms);
		});
		on("/healthy/user/user_addUser.action", OPEN, r -> {
			String userId = r.s("userId", "");
			String mobile = null;
			for (String m : smsCodes.keySet()) {
				String[] sms = smsCodes.get(m);
				if (sms[1].equals(userId) && sms[0].equals(r.s("verificationCode"))) {
					mobile = m;
				}
			}
			if (mobile == null) {
				throw new Fail("验证码错误");
			}
			String password = r.s("password", "");
			if (password.length() < 6 || password.length() > 16 || !password.equals(r.s("confirmPassword"))) {
				throw new Fail("密码须为6-16位且两次输入一致");
			}
			smsCodes.remove(mobile);
			User u = users.get(Integer.valueOf(userId));
			if (u == null) {
				u = newUser(Integer.parseInt(userId), mobile, password);
			}
			u.password = password;
			u.token = newToken();
			u.loginFailures = 0;
			return obj("token", u.token, "mobile", u.mobile);
		});
		on("/healthy/user/user_dologin.action", OPEN, r -> {
			String mobile = r.s("mobile", "");
			User u = byMobile(mobile);
			if (u == null) {
				throw new Fail("该手机号未注册");
			}
			if (u.loginFailures >= MAX_FAILURES) {
				String code = r.s("authenticode");
				if (code == null || !code.trim().equals(pictureCodes.get(mobile))) {
					pictureCodes.put(mobile, newCode(4));
					return obj("authenticodeUrl", codeUrl(mobile), "message", code == null ? "请输入图形验证码" : "图形验证码错误");
				}
			}
			if (!u.password.equals(r.s("password"))) {
				if (++u.loginFailures >= MAX_FAILURES) {
					pictureCodes.put(mobile, newCode(4));
					return obj("authenticodeUrl", codeUrl(mobile), "message", "用户名或密码错误");
				}
				throw new Fail("用户名或密码错误");
			}
			u.loginFailures = 0;
			u.token = newToken();
			return obj("token", u.token, "userId", String.valueOf(u.id), "authenticationFlag", u.authFlag,
					"name", u.realname == null ? "" : u.realname, "userKind", 1, "hospitalCodes", u.hospitalCode,
					"idPatientArchive", u.idPatientArchive, "sex", u.sex == 0 ? null : u.sex);
		});
		on("/healthy/user2/user_authentication.action", LOGIN, r -> {
			JSONObject h = hospital(r.i("hospitalId", 0));
			if (h == null || !h.optBoolean("status")) {
				throw new Fail("该医院暂时未与本平台合作");
			}
			User u = r.user;
			u.realname = r.s("realname");
			u.idCard = r.s("idCard");
			if (u.realname == null || u.idCard == null) {
				throw new Fail("请填写姓名和一卡通号");
			}
			u.hospitalId = h.optInt("id");
			u.hospitalCode = r.s("hospitalCode", h.optString("code"));
			u.idPatientArchive = "P" + u.idCard;
			u.sex = u.sex == 0 ? 2 : u.sex;
			u.authFlag = 1;
			return obj("message", "认证成功", "realname", u.realname, "sex", u.sex);
		});
		on("/healthy/user2/user_pushMsg.action", LOGIN, r -> {
			if (!r.user.welcomed) {
				r.user.welcomed = true;
				push(r.user.id, "欢迎使用健康管家，绑定医院后可查看体检报告", "system");
			}
			return null;
		});
		on("/healthy/user/user_getUserInfoById.action", LOGIN, r -> {
			User u = r.user;
			return obj("userId", String.valueOf(u.id), "mobile", u.mobile, "username", u.username, "realname", u.realname,
					"idPatientArchive", u.idPatientArchive, "idCard", u.idCard, "postalAddress", u.postalAddress,
					"postCode", u.postCode);
		});
		on("/healthy/user/user_setPostalAddress.action", LOGIN, r -> {
			r.user.postalAddress = r.s("postalAddress");
			r.user.postCode = r.s("postCode");
			r.user.username = r.s("username");
			return null;
		});
		on("/healthy/user/user_changeMobile.action", LOGIN, r -> {
			String mobile = r.s("newMobile", "");
			String[] sms = smsCodes.get(mobile);
			if (sms == null || !sms[1].equals(String.valueOf(r.user.id)) || !sms[0].equals(r.s("verificationCode"))) {
				throw new Fail("验证码错误");
			}
			if (byMobile(mobile) != null) {
				throw new Fail("该手机号已注册");
			}
			smsCodes.remove(mobile);
			r.user.mobile = mobile;
			return null;
		});
		on("/healthy/user/user_changePassword.action", LOGIN, r -> {
			if (!r.user.password.equals(r.s("password"))) {
				throw new Fail("原密码错误");
			}
			String password = r.s("newPassword", "");
			if (password.length() < 6 || password.length() > 16) {
				throw new Fail("密码须为6-16位");
			}
			r.user.password = password;
			return "true";
		});
		on("/healthy/user/user_setMessageFlag.action", LOGIN, r -> {
			int type = r.i("type", 0);
			if (type < 1 || type > 3) {
				throw new Fail("参数错误");
			}
			r.user.flags[type - 1] = r.i("flag", 0);
			return null;
		});
		on("/healthy/user/user_getSetFlagInfo.action", LOGIN, r -> obj("receiveMessageFlag", r.user.flags[0],
				"motionMonitorFlag", r.user.flags[1], "followUpMessageFlag", r.user.flags[2]));
		on("/healthy/user/user_addAppeal.action", LOGIN, r -> {
			if (store(r, "file").isEmpty()) {
				throw new Fail("请上传照片");
			}
			return null;
		});
		on("/healthy/push/getUnreaderMessage.action", LOGIN, r -> {
			JSONObject rows = rows(r.user.messages);
			r.user.messages.clear();
			return rows;
		});
		on("/healthy/version/version_checkUpdate.action", OPEN, r -> {
			if (update == null || r.i("versionCode", 0) >= 2) {
				throw new Fail("已是最新版本");
			}
			return obj("apkUrl", "/healthy/download/huaxi.apk", "updateMessage", update);
		});
		on("/healthy/download/huaxi.apk", OPEN, r -> new Raw("application/vnd.android.package-archive", APK));
		on("/healthy/version/version_getLastestVersion.action", OPEN, r -> obj("versionCode", 1, "versionName", "1.0"));

		on("/healthy/feedback/feedback_getFeedbackType.action", OPEN, r -> {
			List<JSONObject> types = new ArrayList<>();
			for (int i = 0; i < data.optJSONArray("feedbackTypes").length(); i++) {
				types.add(obj("type", data.optJSONArray("feedbackTypes").optString(i)));
			}
			return rows(types);
		});
		on("/healthy/feedback/feedback_doFeedback.action", USER, r -> {
			if (r.s("feedbackContent") == null) {
				throw new Fail("请输入反馈内容");
			}
			feedback.add(0, obj("id", ++nextId, "userId", r.user == null ? null : r.user.id, "type", r.s("type", "其他"),
					"time", now(), "content", r.s("feedbackContent"), "dealFlag", false, "statusStr", "未回复"));
			return null;
		});
		on("/healthy/feedback/feedback_getFeedbackList.action", LOGIN, r -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject f : feedback) {
				if (f.optInt("userId") == r.user.id) {
					mine.add(pick(f, "id", "type", "time", "content", "dealFlag", "statusStr"));
				}
			}
			return rows(page(mine, r.i("page", 1), r.i("limit", 10)));
		});
		on("/healthy/feedback/feedback_getFeedbackInfo.action", OPEN, r -> pick(need(find(feedback, "id", r.s("id")), "反馈"),
				"id", "type", "time", "content", "dealFlag", "statusStr", "answer", "answerTime", "answerContent"));

		on("/healthy/consult/consult_getMemberGradeList.action", OPEN, r -> rows(list("memberGrades")));
		on("/healthy/user/user_isVip.action", LOGIN, r -> obj("isVip", r.user.member));
		on("/healthy/orders/orders_addOrder.action", LOGIN, r -> {
			double amount;
			String subject;
			if ("1".equals(r.s("type"))) {
				JSONObject grade = need(find(list("memberGrades"), "id", r.s("memberGradeId")), "会员等级");
				String month = r.s("month", "1");
				if (grade.optJSONObject("discount").isNull(month)) {
					throw new Fail("会员时长错误");
				}
				amount = grade.optInt("monthPrice") * Integer.parseInt(month)
						* grade.optJSONObject("discount").optDouble(month) / 100;
				subject = grade.optString("name") + month + "个月";
			} else {
				ConsultApi.Consult c = consults.get(r.i("sid", 0));
				if (c == null || c.userId != r.user.id) {
					throw new Fail("咨询不存在");
				}
				amount = c.fee;
				subject = "健康咨询";
			}
			return obj("orderNumber", order(r.user, r.s("type"), subject, amount, r.i("sid", 0)));
		});
	}

	/** A new unpaid order; gives its number. */
	static String order(User u, String type, String subject, double amount, int sid) {
		String number = "WJ" + System.currentTimeMillis() + (++nextId);
		orders.put(number, obj("orderNumber", number, "userId", u.id, "type", type, "subject", subject,
				"amount", String.format("%.2f", amount), "sid", sid, "paid", false, "time", now()));
		return number;
	}

	static String codeUrl(String mobile) {
		return "/healthy/user/getAuthenticodeById.action?mobile=" + mobile;
	}

	static JSONObject hospital(int id) {
		for (JSONObject city : list("hospitals")) {
			for (JSONObject county : list(city.optJSONArray("list"))) {
				JSONObject h = find(list(county.optJSONArray("list")), "id", id);
				if (h != null) {
					return h;
				}
			}
		}
		return null;
	}
}
