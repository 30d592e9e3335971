/*
 * Data holder for a doctor's profile. The constants give the values for type and online, and a
 * separate set of choose-type codes.
 */
package com.ixtalix.wjhealthy.model;

public class MDoctor {

	/**
	 * Values for the type field.
	 */
	public static final int TYPE_TEAM = 3; // 团队
	public static final int TYPE_SPECIALIST = 1; // 专家
	public static final int TYPE_GENERAL = 2; // 普通

	/**
	 * Choose-type codes; no field in this class holds them.
	 */
	public static final int CHOOSE_TYPE_APPOINTMENT = 1; // 预约
	public static final int CHOOSE_TYPE_READ = 2; // 读报告
	public static final int CHOOSE_TYPE_SPECIAL = 3; // 专病

	/**
	 * Values for the online field.
	 */
	public static final int OFFLINE = 0; // 离线
	public static final int ONLINE = 1; // 在线
	
	public String icon;
	public String userId;
	public String id;
	public String realname;
	public String position;
	public int type;
	public String depart;
	public String consultFee;
	public String skilled;
	public String academic;
	public String intro;
	public String assignment;
	public String expertLevel;
	public String searchAchievements;
	public String tel;
	public int online;
	public int waitNum;
}
