/*
 * Holds one event from the list response, with every field as a string. PlanFragment fills it from
 * a "detail" entry, Plan_Adapter reads it to draw a row, and the click handler copies its id, type
 * id and status into PlanDetail's extras.
 */
package com.syvivo.zhihuiyuan.plans;

public class PlanModel {
	String signcount;
	/**
	 * stime and etime are shown by Plan_Adapter only up to their first space.
	 */
	String stime;
	/**
	 * Comes from the entry's "status" key. Plan_Adapter labels "0" and "1", and it travels as the
	 * "status" extra, where "0" disables PlanDetail's submit button.
	 */
	String status_two;
	/**
	 * PlanFragment keeps the event as a row only when this is "1".
	 */
	String display;
	/**
	 * The values "0" to "6" each pick one image; any other value picks none.
	 */
	String type_id;
	String limitcount;
	/**
	 * Sent to PlanDetail as the "id" extra, which the detail request is keyed on.
	 */
	String id;
	String title;
	String update_time;
	String address;
	String etime;
	String create_time;
	String attentioncount;
	String view_count;
	String explain;
	String deadline;

	/**
	 * All sixteen arguments are strings in positional order, so two swapped arguments still
	 * compile. PlanFragment passes them in this declared order.
	 */
	public PlanModel(String signcount, String stime, String status_two,
			String display, String type_id, String limitcount, String id,
			String title, String update_time, String address, String etime,
			String create_time, String attentioncount, String view_count,
			String explain, String deadline) {
		super();
		this.signcount = signcount;
		this.stime = stime;
		this.status_two = status_two;
		this.display = display;
		this.type_id = type_id;
		this.limitcount = limitcount;
		this.id = id;
		this.title = title;
		this.update_time = update_time;
		this.address = address;
		this.etime = etime;
		this.create_time = create_time;
		this.attentioncount = attentioncount;
		this.view_count = view_count;
		this.explain = explain;
		this.deadline = deadline;
	}

	public String getSigncount() {
		return signcount;
	}

	public void setSigncount(String signcount) {
		this.signcount = signcount;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getStatus_two() {
		return status_two;
	}

	public void setStatus_two(String status_two) {
		this.status_two = status_two;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getLimitcount() {
		return limitcount;
	}

	public void setLimitcount(String limitcount) {
		this.limitcount = limitcount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getAttentioncount() {
		return attentioncount;
	}

	public void setAttentioncount(String attentioncount) {
		this.attentioncount = attentioncount;
	}

	public String getView_count() {
		return view_count;
	}

	public void setView_count(String view_count) {
		this.view_count = view_count;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

}
