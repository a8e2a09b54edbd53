/*
 * Binds Pre_booking_service_model items to pre_book_adapter rows: the slug, the date part of
 * create_time, a confirmed or unconfirmed label, the subslug, and a text block built from the
 * item's name and value lists. The delete icon opens a confirmation dialog; on confirm, the row's
 * id goes into myid and a worker thread calls the delete-service request. handler then runs on the
 * UI thread and shows a toast. On success it starts Pre_booking_service again and finishes the
 * hosting activity, so the list is fetched afresh.
 */
package com.syvivo.zhihuiyuan.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvivo.zhihuiyuan.R;

import java.util.ArrayList;

import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

/**
 * 适配器
 */
@SuppressLint("ResourceAsColor")
public class Pre_booking_Adapter extends BaseAdapter {


	private ArrayList<Pre_booking_service_model> list;
	private Context con;
	/**
	 * Shared between the dialog's confirm click and runnable; it is set just before the thread
	 * starts, so it carries the most recently confirmed row's id.
	 */
	private int myid;
	private Activity myActivity;

	public Pre_booking_Adapter(Context con,ArrayList<Pre_booking_service_model> list,Activity activity)
	{
		this.list = list;
		this.con = con;
		this.myActivity=activity;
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
		// View-holder reuse: a recycled row keeps its looked-up views in its tag, so findViewById
		// runs only when a row is first inflated.
		HoldView hv;
		if (contentView == null) {
			hv = new HoldView();
			contentView = LayoutInflater.from(con).inflate(R.layout.pre_book_adapter, null);
			hv.title = (TextView) contentView.findViewById(R.id.title);
			hv.time = (TextView) contentView.findViewById(R.id.time);
			hv.corporate_name=(TextView) contentView.findViewById(R.id.corporate_name);
			hv.deletbtn=(ImageView) contentView.findViewById(R.id.act_deletbtn);
			hv.status_read=(TextView) contentView.findViewById(R.id.status_read);
			hv.name=(TextView) contentView.findViewById(R.id.name);

			contentView.setTag(hv);
		}else{
			hv = (HoldView) contentView.getTag();
		}

		hv.title.setText(list.get(pos).getSlug());//标题
		// Keeps only the text before the first space, e.g. "A B" shows "A"; a value with no space
		// is shown whole.
		hv.time.setText(list.get(pos).getCreate_time().split(" ")[0]);//时间，只取日期部分

		//判断该服务是否查看过，若没查看过就显示相应布局
		if(list.get(pos).getStatus_read().equals("unread")){
			hv.status_read.setText("未确认");
		}else{
			hv.status_read.setText("已确认");
		}

		//取出name数组
		ArrayList<String> list_name = list.get(pos).getName();//["公司名称", "注册资本", "电子邮箱"]
		ArrayList<String> list_value = list.get(pos).getValue();//与name一一对应的值
		StringBuffer sb=new StringBuffer();
		// For these subslug values each line pairs name and value, with a unit suffix for three
		// fields, e.g. name 注册资本 and value 100 give "注册资本:100 万; " plus a newline; other subslugs
		// list only the names joined by "; ".
		if (list.get(pos).getSubslug().equals("帮我选")||list.get(pos).getSubslug().equals("帮我推荐")
				||list.get(pos).getSubslug().equals("股权融资-帮我选")||list.get(pos).getSubslug().equals("债权融资-帮我选")
				||list.get(pos).getSubslug().equals("挂牌上市-帮我选")) {
			// Reads list_value at the same index as list_name, so the two lists must be the same
			// length.
			for (int i = 0; i < list_name.size(); i++) {
				if (list_name.get(i).equals("注册资本")) {
					sb.append(list_name.get(i)+":"+list_value.get(i)+" 万"+"; "+"\n");
				} else if (list_name.get(i).equals("注册时间")) {
					sb.append(list_name.get(i)+":"+list_value.get(i)+" 年"+"; "+"\n");
				} else if (list_name.get(i).equals("公司人数")) {
					sb.append(list_name.get(i)+":"+list_value.get(i)+" 人"+"; "+"\n");
				} else{
					sb.append(list_name.get(i)+":"+list_value.get(i)+"; "+"\n");
				}
			}
		} else{
			for (int i = 0; i < list_name.size(); i++) {
				sb.append(list_name.get(i)+"; ");
			}
		}

		hv.name.setText(sb.toString().trim());//相关数据
		hv.name.setText(sb.toString());

		hv.corporate_name.setText(list.get(pos).getSubslug());//子标题

		hv.deletbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(con)
				.setTitle("删除申请的服务")
				.setMessage("请确认是否要删除该条服务信息！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// pos is a final parameter captured per row, so myid takes the id of the
						// row whose button was pressed.
						myid = list.get(pos).getId();
						// 进行提交，返回后由handler提示并刷新
						new Thread(runnable).start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

			}
		});

		return contentView;
	}


	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			NetWork net =new NetWork();
			JSONObject jsonOut = net.SubmitDeleteService(Constants.DeleteService_url,myid);
			// Status 0 maps to what 1; a null response, a missing status (defaulting to -1) or any
			// other status maps to 2.
			handler.sendEmptyMessage(jsonOut != null && jsonOut.optInt("status", -1) == 0 ? 1 : 2);
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(con, "删除成功，刷新数据...", Toast.LENGTH_SHORT).show();
				//启动新的activity，刷新list
				Intent intent = new Intent(myActivity,Pre_booking_service.class);
				myActivity.startActivity(intent);
				myActivity.finish();
			} else {
				Toast.makeText(con, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	};



	private class HoldView {
		TextView title;
		TextView time;
		TextView corporate_name;
		ImageView deletbtn;
		TextView status_read;
		TextView name;
	}

}
