/*
 * Holds one event's details as loaded by id, storing all nineteen values as strings in declaration
 * order. Times, counts such as limitcount and signcount, and the status are not parsed, so any
 * arithmetic or comparison on them needs a conversion first. The fields have no getters and are
 * read within the package.
 */
package com.syvivo.zhihuiyuan.plans;

/**
 * 活动详情(getEventById的一条)
 */
public class PlanDetailModel {
	String id, title, explain, stime, etime, display, address, create_time, limitcount, deadline, attentioncount,
			status, update_time, view_count, type_id, signcount, slug, comname, mobile;

	public PlanDetailModel(String id, String title, String explain, String stime, String etime, String display,
			String address, String create_time, String limitcount, String deadline, String attentioncount,
			String status, String update_time, String view_count, String type_id, String signcount, String slug,
			String comname, String mobile) {
		this.id = id;
		this.title = title;
		this.explain = explain;
		this.stime = stime;
		this.etime = etime;
		this.display = display;
		this.address = address;
		this.create_time = create_time;
		this.limitcount = limitcount;
		this.deadline = deadline;
		this.attentioncount = attentioncount;
		this.status = status;
		this.update_time = update_time;
		this.view_count = view_count;
		this.type_id = type_id;
		this.signcount = signcount;
		this.slug = slug;
		this.comname = comname;
		this.mobile = mobile;
	}
}
