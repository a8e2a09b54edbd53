/*
 * Adapts the fragment's Message_Model list to rows that show the title, the content and the date
 * part of create_time, with unread rows in black and read rows in gray. Each row's delete icon
 * asks for confirmation, then sends the delete request for that row's id on a worker thread.
 * handler reports the outcome on the main thread and, on success, starts MainActivity and finishes
 * the activity given to the constructor. The list is used by reference, so changes the caller
 * makes to it show the next time rows are drawn.
 */
package com.syvivo.zhihuiyuan.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvivo.zhihuiyuan.R;
import com.syvivo.zhihuiyuan.main.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

/**
 * @description 我的消息适配器
 */
public class Message_Adapter extends BaseAdapter {
	private ArrayList<Message_Model> model_list;
	private Context con;
	private int myid;//传ID
	private Activity msgActivity;
	public Message_Adapter(Context con,ArrayList<Message_Model> model_list,Activity activity){
		// con inflates rows and shows toasts and the confirm dialog, which needs an Activity
		// context to display. msgActivity is the activity started from and finished after a
		// delete.
		this.model_list=model_list;
		this.con=con;
		this.msgActivity = activity;
	}
	@Override
	public int getCount() {
		return model_list.size();
	}
	@Override
	public Object getItem(int position) {
		return model_list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Row ids are positions, not message ids; the message id is read from the model when it is
		// needed.
		return position;
	}
	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
			HoldView hv;
			// Rows are recycled: a view is inflated only when none is supplied, and its HoldView
			// tag saves repeated findViewById lookups.
			if(contentView==null){
				hv=new HoldView();
				contentView=LayoutInflater.from(con).inflate(R.layout.message_adapter, null);
				hv.content=(TextView) contentView.findViewById(R.id.content);
				hv.stutas=(TextView) contentView.findViewById(R.id.stutas);
				hv.time=(TextView) contentView.findViewById(R.id.time);
				hv.msgdelete=(ImageView) contentView.findViewById(R.id.msg_delete);
				contentView.setTag(hv);
			}else{
				hv=(HoldView) contentView.getTag();
			}
			if(model_list.get(position).getTitle()==null){
				hv.content.setText("文章未设置标题");
			}else{
				hv.content.setText(model_list.get(position).getTitle());
			}
			// is_read "0" means unread; any other value, such as "1", draws the row in gray. Both
			// branches set all three colors, because a recycled row may keep the other state's
			// colors.
			if(model_list.get(position).getIs_read().equals("0")){
				hv.stutas.setTextColor(Color.BLACK);
				hv.content.setTextColor(Color.BLACK);
				hv.time.setTextColor(Color.BLACK);
				Spanned mySpanned=Html.fromHtml(model_list.get(position).getContent());
				hv.stutas.setText(mySpanned);
			}else{
				hv.stutas.setTextColor(Color.GRAY);
				hv.content.setTextColor(Color.GRAY);
				hv.time.setTextColor(Color.GRAY);
				Spanned mySpanned=Html.fromHtml(model_list.get(position).getContent());
				hv.stutas.setText(mySpanned);
			}
			// Keeps the text before the first space: a value "day time" shows "day", and a value
			// with no space shows whole.
			String now_time=model_list.get(position).getCreate_time().split(" ")[0];
			hv.time.setText(now_time);
			// A new listener is set on each bind, so a recycled row deletes the message now at
			// this position, not the one it first showed.
			hv.msgdelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete Message Service
					new AlertDialog.Builder(con)  
			        .setTitle("删除消息")  
			        .setMessage("请确认是否要删除该条消息！")  
			        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			            @Override  
			            public void onClick(DialogInterface dialog, int which) {  
			            	myid = model_list.get(position).getId(); 
			            	// handler reports the result once the delete request has returned.
			            	new Thread(runnable).start();
			            }  
			        })  
			        .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {  
			                dialog.dismiss();  
			            }  
			        })  
			        .show();
				}
				
			});
		
		return contentView;
	}
	private class HoldView{
		TextView content;
		TextView stutas;
		TextView time;
		ImageView  msgdelete;
	}
	
	//*******删除  消息
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				NetWork net = new NetWork();
				JSONObject jsonOut = net.SubmitDeleteService(Constants.DeleteMessage_url, myid);
				// Success needs a non-null response whose status is 0; a missing status reads as
				// -1 and counts as failure.
				handler.sendEmptyMessage(jsonOut != null && jsonOut.optInt("status", -1) == 0 ? 1 : 2);
			}
		};
		/**
		 * A no-argument Handler binds to the looper of the thread that builds the adapter, the
		 * main thread in the fragment, so the toasts and activity calls run there.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(con, "删除成功，刷新数据...", Toast.LENGTH_SHORT).show();
					// Restarting reloads the list.
					Intent intent = new Intent(msgActivity,MainActivity.class);
					msgActivity.startActivity(intent);
					msgActivity.finish();
				} else {
					Toast.makeText(con, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
}
