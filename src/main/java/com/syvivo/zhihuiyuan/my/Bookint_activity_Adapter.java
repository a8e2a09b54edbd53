/*
 * Renders each booked activity as a row with text labels and a QR image built from its code, and
 * offers a delete button. Rows reuse inflated views through a HoldView stored in the view tag.
 * Deleting asks for confirmation, stores the row's id in myid, and calls the server on a new
 * thread. The handler then either restarts the hosting Booking_activity so the list reloads, or
 * shows a failure toast.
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
import lantavia.fame.famecommunity.Utils.Util;

@SuppressLint("ResourceAsColor")
public class Bookint_activity_Adapter extends BaseAdapter {
	private Context con;
	private ArrayList<Book_activity_model> list;

	/**
	 * Shared by all rows. It holds the id of the last confirmed delete, and the runnable reads it
	 * when it runs.
	 */
	private int myid;
	private Activity actActivity;

	public Bookint_activity_Adapter(Context con,
			ArrayList<Book_activity_model> mlist, Activity activity) {
		list = mlist;
		this.con = con;
		actActivity = activity;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(final int pos, View contentview, ViewGroup parent) {
		final HoldView hv;
		// Inflates and looks up views only when no recycled view is offered. Otherwise it takes
		// the cached holder from the tag.
		if (contentview == null) {
			hv = new HoldView();
			contentview = LayoutInflater.from(con).inflate(R.layout.booking_activity_adapter, null);

			hv.corporate_name = (TextView) contentview
					.findViewById(R.id.corporate_name);

			hv.deletbtn = (ImageView) contentview
					.findViewById(R.id.act_deletbtn);
			hv.activity_name = (TextView) contentview
					.findViewById(R.id.activity_name);

			hv.people_num = (TextView) contentview
					.findViewById(R.id.people_num);
			hv.activity_address = (TextView) contentview
					.findViewById(R.id.activity_address);
			hv.time = (TextView) contentview.findViewById(R.id.time);

			hv.phone_num = (TextView) contentview.findViewById(R.id.phone_num);
			hv.code_image = (ImageView) contentview
					.findViewById(R.id.code_image);

			contentview.setTag(hv);
		} else {
			hv = (HoldView) contentview.getTag();
		}

		hv.corporate_name.setText("公司姓名:"
				+ list.get(pos).getCorporate_name());
		
		hv.activity_name.setText("活动名称:"+list.get(pos).getActivity_name());
		hv.people_num.setText("预约人数:"+list.get(pos).getPeople_num());
		hv.activity_address.setText("活动地点:"+list.get(pos).getActivity_address());
		hv.time.setText("预约时间:"+list.get(pos).getTime());
		hv.phone_num.setText("手机号码:"+list.get(pos).getPhone_num());
		// The QR bitmap is rebuilt on every bind from the row's code_image string, with 130 and
		// 130 passed as its size.
		hv.code_image.setImageBitmap(Util.createQRImage(list.get(pos)
				.getCode_image(), 130, 130));

		// A new listener is set on each bind and captures the current pos, so a recycled view
		// deletes the row it now shows.
		hv.deletbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(con).setTitle("删除预约的活动")
						.setMessage("请确认是否要删除该条服务信息！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {// 积极


									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										myid = list.get(pos).getId();
										// handler reports the result once the delete call has
										// returned; on success Booking_activity is restarted and
										// loads the list again.
										new Thread(runnable).start();
									}

								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

									}

								}).show();
			}

		});

		return contentview;
	}

	Runnable runnable = new Runnable() {
		public void run() {
			NetWork net = new NetWork();
			JSONObject jsonOut = net.SubmitDeleteService(Constants.DeleteActivity_url, myid);// 自己的id，用于删除自己关注的服务
			// Message 1 is sent only for a non-null response whose status is 0. A null response or
			// a missing status gives -1, which sends message 2.
			handler.sendEmptyMessage(jsonOut != null && jsonOut.optInt("status", -1) == 0 ? 1 : 2);
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(con, "删除成功，刷新数据...",
						Toast.LENGTH_SHORT).show();
				// Starts a fresh Booking_activity and finishes the current one, so the list is
				// fetched again from the server.
				Intent intent = new Intent(
						actActivity,
						Booking_activity.class);
				actActivity.startActivity(intent);
				actActivity.finish();
			} else {
				Toast.makeText(con, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * actActivity is the activity restarted after a successful delete. Replacing it here changes
	 * which one is restarted.
	 */
	public Activity getActActivity() {
		return actActivity;
	}

	public void setActActivity(Activity actActivity) {
		this.actActivity = actActivity;
	}

	/**
	 * Caches the row's views so getView does not look them up again on reuse.
	 */
	private class HoldView {

		TextView corporate_name;
		ImageView deletbtn;

		TextView activity_name;
		TextView people_num;
		TextView activity_address;
		TextView time;

		TextView phone_num;
		ImageView code_image;

	}

}
