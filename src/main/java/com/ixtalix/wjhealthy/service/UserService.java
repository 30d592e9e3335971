/*
 * Wraps the app's account, feedback, news, message and captcha server calls, each posting form
 * parameters through RequestManager and answering through an OnResultListener. Replies share one
 * envelope: a boolean success, with the payload or an error text under result, and each handled
 * reply ends in onSuccess or onError. Login state lives in static Consts fields: login,
 * registration and authentication write them, and insert() copies them to the user_info preference
 * store. replace() reads that store back into Consts at a later start, and clearUserInfo() wipes
 * both. Methods with no listener parameter report to the field set by setResultListener, so that
 * setter must be called first.
 */
package com.ixtalix.wjhealthy.service;

import android.util.Log;

import com.android.volley.VolleyError;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.utils.JSONUtils;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.commontools.volley.HandleVolleyError;
import com.ixtalix.wjhealthy.commontools.volley.RequestListener;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.commontools.volley.RequestParams;
import com.ixtalix.wjhealthy.model.Country;
import com.ixtalix.wjhealthy.model.Hospital;
import com.ixtalix.wjhealthy.model.MCity;
import com.ixtalix.wjhealthy.model.MMessage;
import com.ixtalix.wjhealthy.model.MNews;
import com.ixtalix.wjhealthy.model.MSimpleModel;
import com.ixtalix.wjhealthy.model.MSuggestion;
import com.ixtalix.wjhealthy.model.MUser;
import com.ixtalix.wjhealthy.model.MemberGrade;
import com.ixtalix.wjhealthy.sqlite.MessageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService {

    /**
     * Target for every method here that takes no listener argument. getSecurityCode null-checks
     * it, and the error callback of authentication does too; the other callbacks that use it call
     * it directly. Methods that take a listener parameter shadow it and never read it.
     */
    private OnResultListener listener;

    public void setResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    /**
     * Logs in by phone and password. On success it either hands back a captcha image address or
     * fills Consts with the new session and saves it.
     */
    public void userLogin(String phone, String password, String securityCode) {
        String url = "http://203.0.113.10:8082/healthy/user/user_dologin.action";
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("password", password);
        // A null code leaves the authenticode key out of the request entirely, rather than sending
        // an empty value.
        if (securityCode != null) {
            params.put("authenticode", securityCode);
        }

        RequestManager.post(url, "Login", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                // Any exception while parsing, including a required key missing from result, ends
                // in onError with the fixed parse-error text.
                try {
                    JSONObject jo = new JSONObject(json);
                    // When success is false, result holds the error text as a string. When it is
                    // true, result is an object.
                    if (jo.getBoolean("success")) {
                        JSONObject jobj = jo.getJSONObject("result");
                        // 需要图形验证码时，返回验证码图片地址
                        if (!jobj.isNull("authenticodeUrl")) {
                            // The captcha address goes through onSuccess as a String, while a
                            // finished login passes null. A message that comes with the captcha
                            // follows through onError, so one reply can fire both callbacks on the
                            // same listener.
                            listener.onSuccess(jobj.getString("authenticodeUrl"));
                            if (!jobj.isNull("message")) {
                                listener.onError(jobj.getString("message"));
                            }
                        } else {
                            // Optional fields are assigned only when present and non-null, so a
                            // missing userKind, hospitalCodes or sex keeps the value Consts
                            // already held.
                            if (!jobj.isNull("userKind")) {
                                Consts.userKind = jobj.getInt("userKind");
                            }
                            if (!jobj.isNull("hospitalCodes")) {
                                Consts.hospitalCode = jobj.getString("hospitalCodes");
                            }
                            // getString and getInt throw when the key is absent. A reply without
                            // token, userId, authenticationFlag or name therefore reaches the
                            // catch after the fields above may already have changed.
                            Consts.token = jobj.getString("token");
                            Consts.userId = jobj.getString("userId");
                            Consts.authenticationFlag = jobj.getInt("authenticationFlag");
                            // idPatientArchive is taken only when the flag is 1. For any other
                            // flag the previous value stays in Consts.
                            if (Consts.authenticationFlag == 1 && !jobj.isNull("idPatientArchive")) {
                                Consts.idPatientArchive = jobj.getString("idPatientArchive");
                            }
                            Consts.realName = jobj.getString("name");
                            // The stored phone is the number the caller passed in, not a value
                            // read from the reply.
                            Consts.phone = phone;
                            if (!jobj.isNull("sex")) {
                                Consts.sex = jobj.getInt("sex");
                            }

                            // Saving first lets replace() restore this session at the next start.
                            // The gesture store is then reset, so after a login the gesture lock
                            // is off and no pattern is kept.
                            UserService.insert();
                            UserService.clearGesturePswInfo();
                            // Null here marks a completed login, as opposed to the captcha case
                            // above, which passes a String.
                            listener.onSuccess(null);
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
                // HandleVolleyError turns the network or HTTP failure into display text before it
                // reaches the listener. The other methods handle requestError the same way.
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * userId is final because the callback captures it: the server sends back only token and
     * mobile, so the id Consts keeps is the one passed in.
     */
    public void userRegister(final String userId, String password, String confirmPassword, String securityCode) {
        String url = "http://203.0.113.10:8082/healthy/user/user_addUser.action";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("password", password);
        params.put("confirmPassword", confirmPassword);
        params.put("verificationCode", securityCode);

        RequestManager.post(url, "RegisterPassword", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject jobj = jo.getJSONObject("result");
                        Consts.userId = userId;
                        Consts.token = jobj.getString("token");
                        Consts.phone = jobj.getString("mobile");
                        // A new account starts at flag 0. realName, sex, hospitalCode and userKind
                        // are not touched, so whatever Consts held before is saved with it.
                        Consts.authenticationFlag = 0;

                        // onSuccess runs before insert(), so a listener that reads the preference
                        // store synchronously still sees the old saved values, although Consts is
                        // already updated.
                        listener.onSuccess(null);

                        UserService.insert();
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
     * 保存user info
     */
    public static void insert() {
        // Copies the session fields of Consts into user_info under the key names that replace()
        // reads, so the two lists must change together. idPatientArchive is not among them and is
        // not restored by replace().
        PreferenceUtils shared = PreferenceUtils.getInstance("user_info");
        shared.setPrefString("userId", Consts.userId);
        shared.setPrefString("token", Consts.token);
        shared.setPrefString("phone", Consts.phone);
        shared.setPrefInt("authenticationFlag", Consts.authenticationFlag);
        shared.setPrefString("realName", Consts.realName);
        shared.setPrefInt("sex", Consts.sex);
        shared.setPrefString("hospitalCode", Consts.hospitalCode);
        shared.setPrefInt("userKind", Consts.userKind);
    }

    public static void clearGesturePswInfo() {
        // Uses the separate gesture store and only turns the lock off and blanks the pattern.
        // Among the methods here only userLogin calls it, after a successful login.
        PreferenceUtils shared = PreferenceUtils.getInstance("gesture");
        shared.setPrefBoolean("isOpen", false);
        shared.setPrefString("gesturePsw", "");
    }

    /**
     * 文件里获取保存user info
     */
    public static boolean replace() {
        // Reads back each key that insert() writes, using null for missing strings and 0 for
        // missing ints, and overwrites Consts with the results. It returns true only when both
        // userId and token were found. For example, right after clearUserInfo() both are null, so
        // the result is false.
        PreferenceUtils shared = PreferenceUtils.getInstance("user_info");
        Consts.userId = shared.getPrefString("userId", null);
        Consts.token = shared.getPrefString("token", null);
        Consts.phone = shared.getPrefString("phone", null);
        Consts.authenticationFlag = shared.getPrefInt("authenticationFlag", 0);
        Consts.realName = shared.getPrefString("realName", null);
        Consts.sex = shared.getPrefInt("sex", 0);
        Consts.hospitalCode = shared.getPrefString("hospitalCode", null);
        Consts.userKind = shared.getPrefInt("userKind", 0);

        return (Consts.userId != null && Consts.token != null);
    }

    /**
     * Clearing the store and then calling replace() also resets the in-memory Consts fields to
     * those null and 0 defaults, so memory and storage agree. The gesture store is left as it is.
     */
    public static void clearUserInfo() {
        PreferenceUtils shared = PreferenceUtils.getInstance("user_info");
        shared.clearPreference();
        replace();
    }

    /**
     * 获取验证码
     */
    public void getSecurityCode(String phone, int flag, int userType, String authenticode, String uuid) {
        // flag is sent as type. userType is added only when non-zero, so passing 0 leaves that key
        // out. roleType is always 1, and Consts.userId is sent as it stands, which may be null
        // before any login.
        String url = "http://203.0.113.10:8082/healthy/user/user_getPhoneCode.action";
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("type", String.valueOf(flag));
        params.put("userId", Consts.userId);
        params.put("roleType", 1);
        if (userType != 0) {
            params.put("userType", String.valueOf(userType));
        }
        params.put("authenticode", authenticode);
        params.put("uuid", uuid);

        RequestManager.post(url, "RegisterSecurityCode", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject jobj = jo.getJSONObject("result");
                        // On success, the result object is wrapped in an MUser and handed to
                        // onSuccess.
                        MUser user = new MUser(jobj);
                        // Every listener call in this method is null-checked, so it can run
                        // without setResultListener having been called; the reply is then dropped.
                        if (listener != null) {
                            listener.onSuccess(user);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(jo.getString("result"));
                        }
                    }
                } catch (Exception e) {
                	// Any exception, including one thrown by the MUser constructor, is printed and
                	// then reported as the parse-error text.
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

    public void checkSecurityCode(String userId, String securityCode) {

    }

    /**
     * 完善个人信息（即认证）
     */
    public void authentication(String realName, String itemNo, String idCard, String hospitalCode, int hospitalId) {
        // Posts the real name, ID card and hospital identifiers together with the current
        // session's userId and token.
        String url = "http://203.0.113.10:8082/healthy/user2/user_authentication.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("realname", realName);
        params.put("idCard", idCard);
        params.put("token", Consts.token);
        params.put("hospitalCode", hospitalCode);
        // hospitalId is sent as its decimal text; for example, 12 becomes "12".
        params.put("hospitalId", String.valueOf(hospitalId));

        RequestManager.post(url, "CompletePersonalInfo", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject job = jo.getJSONObject("result");
                        // LoginUnuseHandle.isLoginUser receives the listener and gates everything
                        // below. When it returns false, neither Consts nor the store is changed
                        // here.
                        if (LoginUnuseHandle.isLoginUser(job, listener)) {
                            String message = null;
                            if (!job.isNull("message")) {
                                message = job.getString("message");
                            }
                            // A successful reply marks the user as authenticated locally straight
                            // away. The name and sex are replaced only when the reply carries
                            // them.
                            Consts.authenticationFlag = 1;
                            if (!job.isNull("realname")) {
                                Consts.realName = job.getString("realname");
                            }
                            // The hospital code comes from the method argument, which the callback
                            // can read because it is never reassigned.
                            Consts.hospitalCode = hospitalCode;
                            if (!job.isNull("sex")) {
                                Consts.sex = job.getInt("sex");
                            }
                            // The new flag, name, sex and hospital code are saved before the
                            // listener hears of it, the reverse of the order in userRegister.
                            insert();
                            // message stays null when the reply has none, so the listener must
                            // accept a null success value.
                            listener.onSuccess(message);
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
                if (listener != null) {
                    listener.onError(HandleVolleyError.handlerError(e));
                }
            }
        });
    }

    /**
     * 意见反馈
     * @param type 问题类型
     */
    public void submitSuggestion(String suggestion, String type) {
        // userId and token are added only while a user id is set, so feedback sent without a login
        // carries just the content and type.
        String url = "http://203.0.113.10:8082/healthy/feedback/feedback_doFeedback.action";
        RequestParams params = new RequestParams();
        params.put("feedbackContent", suggestion);
        params.put("type", type);
        if (Consts.userId != null) {
            params.put("userId", Consts.userId);
            params.put("token", Consts.token);
        }

        RequestManager.post(url, "Suggestion", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        // Nothing is returned to the caller; success is signalled with null.
                        listener.onSuccess(null);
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
     * 个人信息
     */
    public void getUserInfoById(String userId) {
        // The userId argument is sent as given, while the token always comes from the current
        // session in Consts.
        String url = "http://203.0.113.10:8082/healthy/user/user_getUserInfoById.action";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("token", Consts.token);

        RequestManager.post(url, "PersonalInfo", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject job = jo.getJSONObject("result");
                        // The result object itself is the user record. It becomes an MUser only
                        // after the login check passes.
                        if (LoginUnuseHandle.isLoginUser(job, listener)) {
                            MUser user = new MUser(job);

                            listener.onSuccess(user);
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
     * 最新资讯
     */
    public void getMessage(int page, int limit) {
        // page and limit are sent as text. The reply's result.rows array is turned into MNews
        // items, one per row and in the same order.
        String url = "http://203.0.113.10:8082/healthy/news/news_getAllNews.action";
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));

        RequestManager.post(url, "Message", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray ja = jo.getJSONObject("result").getJSONArray("rows");
                        int length = ja.length();
                        List<MNews> newsList = new ArrayList<>();
                        // An empty rows array gives an empty list, which is still passed to
                        // onSuccess. A row that makes the MNews constructor throw aborts the whole
                        // page with the parse-error text.
                        for (int i = 0; i < length; i++) {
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
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    /**
     * 完善个人信息
     */
    public void submitPersonalInfo(String postalAddress, String postCode, String nickName) {
        // The nickname is sent under the username key, along with the postal address and post
        // code, plus the session's userId and token.
        String url = "http://203.0.113.10:8082/healthy/user/user_setPostalAddress.action";
        RequestParams params = new RequestParams();
        params.put("postalAddress", postalAddress);
        params.put("postCode", postCode);
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("username", nickName);

        RequestManager.post(url, "PersonalInfo", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject job = jo.getJSONObject("result");
                        // The login check gates only the success callback: the Consts and store
                        // updates below run whenever success is true, even when isLoginUser
                        // returns false.
                        if (LoginUnuseHandle.isLoginUser(job, listener)) {
                            listener.onSuccess(null);
                        }
                        // The nickname is kept as realName, so insert() saves it under the
                        // realName key and later screens read it from there.
                        Consts.realName = nickName;
                        UserService.insert();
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
     * 更换手机号码
     */
    public void changeMobile(String newMobile, String verificationCode) {
        // Sends the new number with its verification code and the session credentials. On success
        // neither Consts.phone nor the store is changed here.
        String url = "http://203.0.113.10:8082/healthy/user/user_changeMobile.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("newMobile", newMobile);
        params.put("verificationCode", verificationCode);

        RequestManager.post(url, "RegisterSecurityCode", params, new RequestListener() {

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
     * 未读消息，同时存入本地数据库
     */
    public void getUnreaderMessage(String userId, int type) {
        // Posts type as text with the session's userId and token taken from Consts.
        String url = "http://203.0.113.10:8082/healthy/push/getUnreaderMessage.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("type", String.valueOf(type));
        params.put("token", Consts.token);

        RequestManager.post(url, "Message", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject job = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(job, listener)) {
                            JSONArray ja = job.getJSONArray("rows");

                            List<MMessage> messageList = new ArrayList<>();
                            // One MessageHelper is opened per reply, and each message is saved to
                            // the local database as it is added to the list. Rows parsed before a
                            // failing row therefore stay stored even though the listener gets only
                            // the error.
                            MessageHelper helper = new MessageHelper(App.getContext());

                            for (int i = 0; i < ja.length(); i++) {
                                MMessage message = new MMessage(ja.getJSONObject(i));
                                messageList.add(message);
                                helper.insert(message);
                            }

                            // The listener receives the same list that was written to the
                            // database, in the server's order.
                            listener.onSuccess(messageList);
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
     * 会员等级类型
     */
    public void getMemberGradeList(final OnResultListener listener) {
        // Uses its own listener argument, so setResultListener is not needed. No parameters are
        // posted; this calls the RequestManager.post form without RequestParams.
        String url = "http://203.0.113.10:8082/healthy/consult/consult_getMemberGradeList.action";

        RequestManager.post(url, "PayMember", new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray rows = jo.getJSONObject("result").getJSONArray("rows");
                        // JSONUtils.toJSONArray maps each row to a MemberGrade. The list is
                        // declared as List<Object>, so callers must cast its elements.
                        List<Object> list = JSONUtils.toJSONArray(rows, MemberGrade.class);
                        listener.onSuccess(list);
                    } else {
                        listener.onError(jo.getString("result"));
                    }
                } catch (Exception e) {
                	// The catch takes any Exception, so a mapping failure inside JSONUtils is also
                	// reported as the parse-error text.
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
     * 获取验证码图片
     */
    public void getAuthenticodeById(String mobile, final OnResultListener listener) {
        // Fetches a captcha image address for one phone number, for its own listener. Only the
        // address string is passed on.
        String url = "http://203.0.113.10:8082/healthy/user/getAuthenticodeById.action";
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);

        RequestManager.post(url, "Login", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        String authenticodeUrl = jo.getJSONObject("result").getString("authenticodeUrl");
                        listener.onSuccess(authenticodeUrl);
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
     * 获取最新版本信息
     */
    public void getLatestVersionUrl() {
        // Posts an empty parameter set and reports to the field listener.
        String url = "http://203.0.113.10:8082/healthy/version/version_getLastestVersion.action";
        RequestParams params = new RequestParams();

        RequestManager.post(url, "LatestVersion", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        // The whole result object is passed on as its JSON text, leaving the
                        // caller to read the version fields.
                        listener.onSuccess(result.toString());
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
     * 获取地区和医院信息
     */
    public void getHospitalInfo(final OnResultListener listener) {
        // Loads the region and hospital tree for its own listener, with no parameters posted.
        String url = "http://203.0.113.10:8082/healthy/area/getHospitalInfo.action";

        RequestManager.post(url, "", new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        JSONArray ja = result.getJSONArray("rows");

                        // Builds three levels: each row becomes an MCity with a name, its list
                        // holds Country entries, and each country's list holds hospitals parsed by
                        // the Hospital constructor.
                        List<MCity> cityList = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject job = ja.getJSONObject(i);
                            MCity city = new MCity();
                            // name and both nested list keys are read with throwing getters. One
                            // malformed entry anywhere therefore discards the whole tree and
                            // yields the parse-error text.
                            city.name = job.getString("name");

                            JSONArray jaCountry = job.getJSONArray("list");
                            for (int j = 0; j < jaCountry.length(); j++) {
                                JSONObject jobj = jaCountry.getJSONObject(j);
                                Country country = new Country();
                                country.name = jobj.getString("name");
                                // The country joins its city before its hospitals are parsed. The
                                // same object is filled afterwards, so the city ends up holding
                                // the complete list.
                                city.list.add(country);

                                JSONArray jaHospital = jobj.getJSONArray("list");
                                for (int x = 0; x < jaHospital.length(); x++) {
                                    JSONObject joHospital = jaHospital.getJSONObject(x);
                                    Hospital hospital = new Hospital(joHospital);
                                    country.list.add(hospital);
                                }
                            }

                            // A city is added only after all of its countries and hospitals
                            // parsed, so cityList never holds a partly built city.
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
     * Submits an appeal: the text, a File built from filePath and the hospital identifiers, sent
     * with the session credentials. Success carries no data and is reported only after the login
     * check passes.
     */
    public void uploadAddAppeal(String content, String filePath, String hospitalCode, String hospitalId, final OnResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        File file = new File(filePath);
        params.put("file", file);
        params.put("content", content);
        params.put("hospitalCode", hospitalCode);
        params.put("hospitalId", hospitalId);

        String url = "http://203.0.113.10:8082/healthy/user/user_addAppeal.action";

        RequestManager.post(url, "AddAppeal", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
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
            public void requestError(VolleyError e) {
                listener.onError(HandleVolleyError.handlerError(e));
            }
        });
    }

    public void pushMsg() {
        // Sends only the session credentials. The reply is written to the error log and never
        // parsed, failures are ignored, and no listener is called.
        String url = "http://203.0.113.10:8082/healthy/user2/user_pushMsg.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);

        RequestManager.post(url, "CompletePersonalInfo", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                Log.e("json", json);
            }

            @Override
            public void requestError(VolleyError e) {

            }
        });
    }

    /**
     * Loads the feedback categories as MSimpleModel entries for its own listener, posting an empty
     * parameter set.
     */
    public void getFeedbackType(final OnResultListener listener) {
        String url = "http://203.0.113.10:8082/healthy/feedback/feedback_getFeedbackType.action";

        RequestParams params = new RequestParams();

        RequestManager.post(url, "Suggestion", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONArray ja = jo.getJSONObject("result").getJSONArray("rows");

                        List<MSimpleModel> typeList = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject job = ja.getJSONObject(i);
                            MSimpleModel type = new MSimpleModel();
                            // A row without a type still adds an entry whose name is left unset,
                            // so positions in the list match the server's rows.
                            if (!job.isNull("type")) {
                                type.name = job.getString("type");
                            }
                            typeList.add(type);
                        }

                        listener.onSuccess(typeList);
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
     * Pages through the current user's feedback ten entries at a time. page and limit are passed
     * as ints here, not as text.
     */
    public void getSuggestionList(int page, final OnResultListener listener) {
        String url = "http://203.0.113.10:8082/healthy/feedback/feedback_getFeedbackList.action";
        RequestParams params = new RequestParams();
        params.put("userId", Consts.userId);
        params.put("token", Consts.token);
        params.put("page", page);
        params.put("limit", 10);

        RequestManager.post(url, "", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            JSONArray ja = result.getJSONArray("rows");
                                // The inner catch covers failures from JSONUtils.toJSONArray that
                                // may not be JSONException, which the outer catch would not
                                // handle. Both paths report the same parse-error text.
                                try {
                                    List<Object> list = JSONUtils.toJSONArray(ja, MSuggestion.class);
                                    listener.onSuccess(list);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.onError("解析出错");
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
     * 查看意见反馈详细
     */
    public void getSuggestionDetail(String id, final OnResultListener listener) {
        // Only the feedback id is sent, with no userId or token, yet the reply still goes through
        // the login check before it is mapped.
        String url = "http://203.0.113.10:8082/healthy/feedback/feedback_getFeedbackInfo.action";
        RequestParams params = new RequestParams();
        params.put("id", id);

        RequestManager.post(url, "", params, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (LoginUnuseHandle.isLoginUser(result, listener)) {
                            // The cast assumes JSONUtils.toObject produced an MSuggestion. Any
                            // failure here, a ClassCastException included, lands in the catch
                            // below as the parse-error text.
                            MSuggestion suggstion = (MSuggestion) JSONUtils.toObject(result, MSuggestion.class);
                            listener.onSuccess(suggstion);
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
     * 随机获取图形验证码的uuid和图片
     */
    public void getAuthenticodeRandom(final OnResultListener listener) {
        // Fetches a random captcha image together with its uuid, for its own listener.
        String url = "http://203.0.113.10:8082/healthy/user/user_getAuthenticodeRandom.action";

        RequestManager.post(url, "", new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getBoolean("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        // Both values go back in a map under the keys url and uuid.
                        // getSecurityCode takes an authenticode and uuid pair, which the caller
                        // can fill from this map and the user's answer.
                        Map<String, String> map = new HashMap<>();
                        map.put("url", result.getString("authenticodeUrl"));
                        map.put("uuid", result.getString("uuid"));
                        listener.onSuccess(map);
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

}
