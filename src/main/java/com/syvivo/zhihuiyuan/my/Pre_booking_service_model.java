/*
 * Holds one service request the user has applied for, as shown on the applied-services list. The
 * name and value lists are stored by reference, so later changes to them show through the getters,
 * which return those same lists.
 */
package com.syvivo.zhihuiyuan.my;

import java.util.ArrayList;

/**
 * 一条申请过的服务
 */
public class Pre_booking_service_model {
	String slug;
	String create_time;
	int id;
	String status_read;
	ArrayList<String> name;
	String subslug;
	ArrayList<String> value;

	public Pre_booking_service_model(String slug, String create_time, int id, String status_read,
			ArrayList<String> name, String subslug, ArrayList<String> value) {
		this.slug = slug;
		this.create_time = create_time;
		this.id = id;
		this.status_read = status_read;
		this.name = name;
		this.subslug = subslug;
		this.value = value;
	}

	public String getSlug() {
		return slug;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getId() {
		return id;
	}

	public String getStatus_read() {
		return status_read;
	}

	public ArrayList<String> getName() {
		return name;
	}

	public String getSubslug() {
		return subslug;
	}

	public ArrayList<String> getValue() {
		return value;
	}
}
