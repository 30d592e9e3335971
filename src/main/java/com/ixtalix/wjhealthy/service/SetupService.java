/*
 * Sends user-settings requests to the backend over Volley and reports each outcome through an
 * OnResultListener. Every method builds RequestParams and posts them, then parses the JSON reply.
 * A true "success" flag leads to onSuccess with a method-specific payload; otherwise the server's
 * "result" text goes to onError. Parse failures and network errors also end in onError.
 * setMessageFlag and checkUpdate report to the listener stored by setResultListener, so it must be
 * set before they are called, while getMessageFlag and ChangePassword use the listener passed to
 * them.
 */
package com.ixtalix.wjhealthy.service;

import com.android.volley.VolleyError;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.volley.HandleVolleyError;
import com.ixtalix.wjhealthy.commontools.volley.RequestListener;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.commontools.volley.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupService
{

	/**
	 * Receiver for setMessageFlag and checkUpdate only; getMessageFlag and ChangePassword shadow
	 * it with their own parameter.
	 */
	private OnResultListener listener;

	public void setResultListener(OnResultListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 修改消息开关状态
	 * 
	 * @param userId
	 * @param flag
	 *            开关标记
	 * @param type
	 *            开关类型
	 */
	public void setMessageFlag(String userId, int flag, int type)
	{
		String url = "http://203.0.113.10:8082/healthy/user/user_setMessageFlag.action";
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("flag", String.valueOf(flag));
		// The session token is read from Consts when the request is built, not when the reply
		// arrives.
		params.put("token", Consts.token);
		params.put("type", String.valueOf(type));
		RequestManager.post(url, "Setup", params, new RequestListener()
		{

			@Override
			public void requestSuccess(String json)
			{
				try
				{
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success"))
					{
						JSONObject job = jo.getJSONObject("result");
						// onSuccess(null) is reached only when LoginUnuseHandle.isLoginUser
						// returns true for the result object; otherwise this callback reports
						// nothing itself.
						if (LoginUnuseHandle.isLoginUser(job, listener))
						{
							listener.onSuccess(null);
						}
					} else
					{
						// On a false "success" flag the "result" field is taken as the error text;
						// if it is missing, getString throws and the catch sends the fixed
						// parse-error message instead.
						listener.onError(jo.getString("result"));
					}

				} catch (JSONException e)
				{
					listener.onError("解析出错");
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError e)
			{
				// HandleVolleyError turns the transport failure into the message text passed on.
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	public void checkUpdate(String versionCode)
	{
		String url = "http://203.0.113.10:8082/healthy/version/version_checkUpdate.action";
		RequestParams params = new RequestParams();
		params.put("versionCode", versionCode);
		params.put("type", String.valueOf(2));
		RequestManager.post(url, "Setup", params, new RequestListener()
		{

			@Override
			public void requestSuccess(String json)
			{
				try
				{
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success"))
					{
						// The payload is a map with exactly the keys "apkUrl" and "updateMessage";
						// a reply lacking either throws and ends in onError.
						Map<String, String> map = new HashMap<String, String>();
						JSONObject jobj = jo.getJSONObject("result");
						map.put("apkUrl", jobj.getString("apkUrl"));
						map.put("updateMessage", jobj.getString("updateMessage"));
						listener.onSuccess(map);
					} else
					{
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e)
			{
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 获取用户个人消息的开关状态
	 */
	public void getMessageFlag(final OnResultListener listener)
	{
		String url = "http://203.0.113.10:8082/healthy/user/user_getSetFlagInfo.action";
		RequestParams params = new RequestParams();
		// Unlike setMessageFlag, the user id comes from Consts rather than from a caller argument.
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "Setup", params, new RequestListener()
		{

			@Override
			public void requestSuccess(String json)
			{
				try
				{
					JSONObject jo = new JSONObject(json);
					if (jo.getBoolean("success"))
					{
						JSONObject result = jo.getJSONObject("result");
						// Each of the three flag names maps to its integer value as sent; a
						// missing or non-integer flag sends the parse-error message instead of a
						// partial map.
						Map<String, Integer> map = new HashMap<String, Integer>();
						map.put("receiveMessageFlag", result.getInt("receiveMessageFlag"));
						map.put("followUpMessageFlag", result.getInt("followUpMessageFlag"));
						map.put("motionMonitorFlag", result.getInt("motionMonitorFlag"));
						listener.onSuccess(map);
					} else
					{
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e)
			{
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}

	/**
	 * 
	 * @param oldPassword
	 *            旧密码
	 * @param password
	 *            新密码
	 * @param confirmPassword
	 *            确认新密码
	 */
	public void ChangePassword(String oldPassword, String password, String confirmPassword,
			final OnResultListener listener)
	{
		String url = "http://203.0.113.10:8082/healthy/user/user_changePassword.action";
		RequestParams params = new RequestParams();
		// The old password goes out under "password" and the new one under "newPassword".
		params.put("password", oldPassword);
		params.put("newPassword", password);
		params.put("userId", Consts.userId);
		params.put("token", Consts.token);
		RequestManager.post(url, "ChangePassword", params, new RequestListener()
		{

			@Override
			public void requestSuccess(String result)
			{
				try
				{
					JSONObject jo = new JSONObject(result);
					if (jo.getBoolean("success"))
					{
						// Success needs both the envelope's "success" flag and a "result" string
						// equal to "true"; any other result text becomes a fixed failure message
						// rather than the server's text.
						String status = jo.getString("result");
						if ("true".equals(status))
						{
							listener.onSuccess(null);
						} else
						{
							listener.onError("修改失败");
						}
					} else
					{
						listener.onError(jo.getString("result"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					listener.onError("解析出错");
				}
			}

			@Override
			public void requestError(VolleyError e)
			{
				listener.onError(HandleVolleyError.handlerError(e));
			}
		});
	}
}
