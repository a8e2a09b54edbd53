/*
 * Holds one home configuration entry exactly as received, every field a string, orders included;
 * nothing is parsed or checked.
 */
package com.syvivo.zhihuiyuan.home;

/**
 * 首页配置项(getOption的一条)
 */
public class HomeModel {
	String id;
	String name;
	String value;
	String type;
	String orders;
	String note;

	public HomeModel(String id, String name, String value, String type, String orders, String note) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.type = type;
		this.orders = orders;
		this.note = note;
	}
}
