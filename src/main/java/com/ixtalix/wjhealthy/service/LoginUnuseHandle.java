/*
 * Detects an expired session in a parsed server result and sends the user back to login. Services
 * call isLoginUser before using a result; on an explicit isLogin=false it reports the "unLogin"
 * error, clears stored user data, shows a toast and stops PushService. Screens that receive that
 * error string pass it to handleUnLogin, which opens Login and finishes the current activity.
 */
package com.ixtalix.wjhealthy.service;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.common.PushService;
import com.ixtalix.wjhealthy.commontools.App;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUnuseHandle {

	//若session失效，则清除用户信息并停止推送服务
	public static boolean isLoginUser (JSONObject jsonObject, final OnResultListener listener) {
		boolean isLoginUser = false;
		try {
			// A null or absent isLogin counts as logged in; only an explicit false triggers the
			// logout path.
			if (!jsonObject.isNull("isLogin") && !jsonObject.getBoolean("isLogin")) {
				listener.onError("unLogin");
				UserService.clearUserInfo();
				Toast.makeText(App.getContext(), "登录失效请重新登录", Toast.LENGTH_SHORT).show();
				Intent service = new Intent(App.getContext(), PushService.class);
				App.getContext().stopService(service);
			} else {
				isLoginUser = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isLoginUser;
	}

	//session失效处理:跳到登录页面
	public static boolean handleUnLogin (Activity activity, String unLogin) {
		boolean isHandled = false;
		// Any other error text returns false, leaving the caller to handle it.
		if ("unLogin".equals(unLogin)) {
			Intent intent = new Intent(activity, Login.class);
			activity.startActivity(intent);
			activity.finish();
			isHandled = true;
		}
		return isHandled;
	}
}
