/*
 * Renders a list of strings, one TextView per pre_book_list_two_adapter row, reusing recycled rows
 * through a holder kept in the view tag. When the subslug given to the constructor is "帮我选", every
 * row shows empty text instead of its string.
 */
package com.syvivo.zhihuiyuan.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvivo.zhihuiyuan.R;

import java.util.ArrayList;

/**
 * 适配器
 */
public class Pre_booking_list_two_Adapter extends BaseAdapter {

	private ArrayList<String> list;
	private Context con;
	private String subslug;//用于判断之前是在哪个页面申请的服务
	
	public Pre_booking_list_two_Adapter(Context con,ArrayList<String> list,String subslug)
	{
		this.list = list;
		this.con = con;
		this.subslug=subslug;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int pos, View contentView, ViewGroup arg2) {
		HoldView hv;
		if (contentView == null) {
			hv = new HoldView();
			contentView = LayoutInflater.from(con).inflate(R.layout.pre_book_list_two_adapter, null);
			hv.title = (TextView) contentView.findViewById(R.id.title);//显示名称
            contentView.setTag(hv);    
        }else{
        	hv = (HoldView) contentView.getTag();
        }

		//如果是帮我选，则显示为空
		if (subslug.equals("帮我选")) {
			hv.title.setText("");
		}else{
			hv.title.setText(list.get(pos).toString());//显示名称
		}
		
		
		return contentView;
	}

	private class HoldView {
		TextView title;
	}
}
