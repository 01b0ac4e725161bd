/*
 * Plain holder for one chat message row. Defaults are type 1, an empty openid and isFail 0; the
 * stored row's content, ref, time and duration come straight from these fields.
 */
package com.caltaren.data;

/**
 * 一条聊天消息：对方或自己的文字、语音、图片，保存在 message 表中
 */
public class MessageItem {

	private String content;
	/**
	 * Tests build voice messages as type 2, with ref as the audio file path and a duration;
	 * default items show their content as text.
	 */
	private Integer type = 1;
	private String ref;
	private String openid = "";
	private String time;
	/**
	 * 0 means not failed; the history test sets it to 1 through the database update.
	 */
	private Integer isFail = 0;
	private Integer duration;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Integer getIsFail() {
		return isFail;
	}

	public void setIsFail(Integer isFail) {
		this.isFail = isFail;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}
}
