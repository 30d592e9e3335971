/*
 * Builds user details from JSON, reading each key only when it is present and not null.
 */
package com.ixtalix.wjhealthy.model;

import org.json.JSONObject;

/**
 * 用户信息实体类
 */
public class MUser {
	/**
	 * 用户编号
	 */
	public String userId;
	/**
	 * 登录验证码
	 */
	public String securityCode;
	/**
	 * 手机号码
	 */
	public String mobile;
	/**
	 * 用户名
	 */
	public String userName;
	/**
	 * 真实姓名
	 */
	public String realName;
	/**
	 * 身份证号
	 */
	public String idCard;
	/**
	 * 病历档案号
	 */
	public String idPatientArchive;
	/**
	 * 邮政地址
	 */
	public String address;
	/**
	 * 邮编
	 */
	public String addressCode;

	/**
	 * Several JSON keys differ from the field names: "verificationCode" fills securityCode,
	 * "username" and "realname" fill userName and realName, "postalAddress" fills address, and
	 * "postCode" fills addressCode. Keys are case-sensitive, so "userName" would not match.
	 */
	public MUser(JSONObject jo) throws Exception {
		if (!jo.isNull("userId")) {
			userId = jo.getString("userId");
		}
		if (!jo.isNull("verificationCode")) {
			securityCode = jo.getString("verificationCode");
		}
		if (!jo.isNull("mobile")) {
			mobile = jo.getString("mobile");
		}
		if (!jo.isNull("username")) {
			userName = jo.getString("username");
		}
		if (!jo.isNull("realname")) {
			realName = jo.getString("realname");
		}
		if (!jo.isNull("idPatientArchive")) {
			idPatientArchive = jo.getString("idPatientArchive");
		}
		if (!jo.isNull("idCard")) {
			idCard = jo.getString("idCard");
		}
		if (!jo.isNull("postalAddress")) {
			address = jo.getString("postalAddress");
		}
		if (!jo.isNull("postCode")) {
			addressCode = jo.getString("postCode");
		}
	}
}
