/*
 * News item parsed from JSON, each field taken from the key of the same name only when present and
 * not null, and otherwise left null.
 */
package com.ixtalix.wjhealthy.model;

import org.json.JSONObject;

/**
 * 新闻
 */
public class MNews {
	public String newsId;/* 新闻编号 */
	public String title;/* 标题 */
	public String content;/* 内容 */
	public String newsType;/* 新闻类型 */
	public String writeTime;/* 发布时间 */

	public MNews(JSONObject job) throws Exception {
		if (!job.isNull("newsId")) {
			newsId = job.getString("newsId");
		}
		if (!job.isNull("newsType")) {
			newsType = job.getString("newsType");
		}
		if (!job.isNull("title")) {
			title = job.getString("title");
		}
		if (!job.isNull("writeTime")) {
			writeTime = job.getString("writeTime");
		}
		if (!job.isNull("content")) {
			content = job.getString("content");
		}
	}
}
