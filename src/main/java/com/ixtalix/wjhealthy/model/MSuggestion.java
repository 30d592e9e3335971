/*
 * Plain suggestion record with public fields; nothing here fills them, so callers set each value
 * directly.
 */
package com.ixtalix.wjhealthy.model;

public class MSuggestion {
	/**
	 * 建议编号
	 */
	public int id;
	/**
	 * 建议类型
	 */
	public String type;
	/**
	 * 建议日期
	 */
	public String time;
	/**
	 * 提交的建议内容
	 */
	public String content;
	/**
	 * 处理答复
	 */
	public String answer;

	public String answerTime;

	public String answerContent;
	/**
	 * 处理状态
	 */
	public String statusStr;
	public boolean dealFlag;
}
