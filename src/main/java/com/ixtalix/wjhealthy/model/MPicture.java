package com.ixtalix.wjhealthy.model;

import java.io.Serializable;

/**
 * 图片推送
 */
public class MPicture implements Serializable{
	/**
	 * A plain holder with no parser. All fields start at their defaults (0, null, false) until the
	 * caller sets them.
	 */
	public int id;/*编号*/
	public int type;/*跳转行为id*/
	public String typeName;/*类型名称*/
	public String path;/*图片的返回地址 */
	public String description;/*描述*/
	public int length;/*播放时长*/
	public String name;/*名称*/
	public boolean isRead;
}
