/*
 * Value holder for one message row; the constructor stores all eleven fields as given, but only
 * id, is_read, create_time, content and title have getters, so the rest are reachable only within
 * this package. is_read stays a string rather than a boolean.
 */
package com.syvivo.zhihuiyuan.message;

/**
 * 一条消息
 */
public class Message_Model {
	int id;
	String is_read;
	String to_uid;
	String content_id;
	String from_uid;
	String create_time;
	String last_toast;
	String content;
	String title;
	String from_id;
	String args;

	public Message_Model(int id, String is_read, String to_uid, String content_id, String from_uid,
			String create_time, String last_toast, String content, String title, String from_id, String args) {
		this.id = id;
		this.is_read = is_read;
		this.to_uid = to_uid;
		this.content_id = content_id;
		this.from_uid = from_uid;
		this.create_time = create_time;
		this.last_toast = last_toast;
		this.content = content;
		this.title = title;
		this.from_id = from_id;
		this.args = args;
	}

	public int getId() {
		return id;
	}

	public String getIs_read() {
		return is_read;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}
}
