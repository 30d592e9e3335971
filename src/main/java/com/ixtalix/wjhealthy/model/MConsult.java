/*
 * One entry in a consultation thread. Its type is one of the TYPE_ constants, and it can also
 * carry attachments and audio details.
 */
package com.ixtalix.wjhealthy.model;

import java.util.List;

public class MConsult {

	/**
	 * Values for the type field, covering question, answer, doctor ending, scoring and
	 * accept-or-not entries.
	 */
	public static final int TYPE_QUESTION = 1;
	public static final int TYPE_ANSWER = 2;
	public static final int TYPE_DOCTOR_OVER = 3;
	public static final int TYPE_SCORE = 4;
	public static final int TYPE_ACCEPT_OR_NOT = 5;
	public List<Object> attsList;
	public String createTime;
	public String content;
	public int type;
	public String filePathString; // 音频文件路径
	public float time; // 音频播放时间
	public int recordId; // 音频播放id
	public boolean isRead;

}
