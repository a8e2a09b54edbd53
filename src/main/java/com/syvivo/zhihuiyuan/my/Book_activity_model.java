/*
 * Plain data holder for one booked activity row. Booking_activity fills it from the server
 * response, and the adapter reads it for display and for the delete call. Every value is stored as
 * given, without checks.
 */
package com.syvivo.zhihuiyuan.my;

public class Book_activity_model {
	String code_image;
	String corporate_name;
	
	String activity_name;
	String people_num;
	String activity_address;
	String time;
	String phone_num;
	
	/**
	 * Server id of the booking. The adapter sends it to the delete call.
	 */
	int id;
	
	
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCode_image() {
		return code_image;
	}
	public void setCode_image(String code_image) {
		this.code_image = code_image;
	}
	public String getCorporate_name() {
		return corporate_name;
	}
	public void setCorporate_name(String corporate_name) {
		this.corporate_name = corporate_name;
	}
	public String getActivity_name() {
		return activity_name;
	}
	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}
	public String getPeople_num() {
		return people_num;
	}
	public void setPeople_num(String people_num) {
		this.people_num = people_num;
	}
	public String getActivity_address() {
		return activity_address;
	}
	public void setActivity_address(String activity_address) {
		this.activity_address = activity_address;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	/**
	 * The third argument, activity_id, is stored in id. The other string arguments map one-to-one
	 * to their fields.
	 */
	public Book_activity_model(String code_image,String corporate_name,int activity_id,String activity_name,String people_num,String activity_address,String time,String phone_num){
		this.code_image=code_image;this.corporate_name=corporate_name;
		this.activity_name=activity_name;this.people_num=people_num;this.activity_address=activity_address;this.time=time;this.phone_num=phone_num;
		this.id=activity_id;
		
	}

}
