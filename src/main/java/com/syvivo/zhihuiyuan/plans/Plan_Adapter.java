/*
 * Turns the list of PlanModel into list rows. The count and items come straight from the given
 * list, and each item id is its position. getView inflates the plan_adapter layout only when no
 * recycled row is offered and caches its views in a HoldView set as the row's tag. It then fills
 * the title, the address, a start-to-end date range, a status label and a type image. The adapter
 * keeps the list reference it was given rather than a copy.
 */
package com.syvivo.zhihuiyuan.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivo.zhihuiyuan.R;
import com.yeku.common.bitmap.YKuBitmapUtils;

import java.util.ArrayList;

/**
 * 此类起到适配器的功能
 */
public class Plan_Adapter extends BaseAdapter {

	private ArrayList<PlanModel> list;
	private ArrayList<Integer> imagelist;
	private Context con;
	private YKuBitmapUtils bitmapUtils;

	public Plan_Adapter(Context con, ArrayList<PlanModel> list,
			ArrayList<Integer> imagelist) {
		this.list = list;
		this.con = con;
		this.imagelist = imagelist;
		bitmapUtils = YKuBitmapUtils.create(con);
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
		// The position serves as the id, so ids do not follow an event when a reload reorders
		// rows.
		return position;
	}

	/*
	 * 
	 * 下面的内容是利用holdview进行引入和进行赋值
	 */
	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		HoldView hv;
		// A recycled row arrives with its HoldView in the tag, which skips inflation and
		// findViewById.
		if (contentView == null) {
			hv = new HoldView();
			contentView = LayoutInflater.from(con).inflate(
					R.layout.plan_adapter, null);
			hv.title = (TextView) contentView.findViewById(R.id.title);
			hv.image = (ImageView) contentView.findViewById(R.id.image);
			hv.status = (TextView) contentView.findViewById(R.id.status);
			hv.detail = (TextView) contentView.findViewById(R.id.detail);
			hv.time = (TextView) contentView.findViewById(R.id.time);
			contentView.setTag(hv);
		} else {
			hv = (HoldView) contentView.getTag();
		}
		hv.title.setText(list.get(position).getTitle());
		hv.detail.setText("地点:  " + list.get(position).getAddress());

		// Only the part before the first space is kept. For example, stime "a b" and etime "c d"
		// make the row read "a ---- c", and a value with no space is shown whole.
		String start_time = list.get(position).getStime().split(" ")[0];

		String end_time = list.get(position).getEtime().split(" ")[0];

		String time_total = start_time + " ---- " + end_time;
		hv.time.setText(time_total);
		// Status "0" and "1" get their own background and label, and any other value clears the
		// background. Every branch sets both, so nothing carries over from a recycled row.
		if (list.get(position).getStatus_two().equals("0")) {
			hv.status.setBackgroundResource(R.drawable.button_plan);
			hv.status.setText("已结束");
		} else if (list.get(position).getStatus_two().equals("1")) {
			hv.status.setBackgroundResource(R.drawable.button);
			hv.status.setText("预约中");
		} else {
			hv.status.setBackgroundResource(0);
			hv.status.setText("还没值");
		}
		// A type_id outside "0" to "6" sets no image, so a recycled row keeps the image it last
		// showed.
		if (list.get(position).getType_id().equals("0")) {
			hv.image.setBackgroundResource(R.drawable.plan_one);
		} else if (list.get(position).getType_id().equals("1")) {
			hv.image.setBackgroundResource(R.drawable.plan_two);
		} else if (list.get(position).getType_id().equals("2")) {
			hv.image.setBackgroundResource(R.drawable.plan_three);
		} else if (list.get(position).getType_id().equals("3")) {
			hv.image.setBackgroundResource(R.drawable.plan_four);
		} else if (list.get(position).getType_id().equals("4")) {
			hv.image.setBackgroundResource(R.drawable.plan_five);
		} else if (list.get(position).getType_id().equals("5")) {
			hv.image.setBackgroundResource(R.drawable.plan_six);
		} else if (list.get(position).getType_id().equals("6")) {
			hv.image.setBackgroundResource(R.drawable.plan_seven);
		}

		return contentView;
	}

	/**
	 * One instance is made for each inflated row and stored as that row's tag.
	 */
	private class HoldView {
		// ListView条目的布局控件
		TextView title, detail, time, content, status;
		ImageView image;
		Button Attend;

	}

}
