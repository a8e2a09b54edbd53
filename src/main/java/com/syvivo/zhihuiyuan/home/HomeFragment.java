/*
 * Builds the home screen: a banner gallery with a dot indicator, five tiles that open pages in
 * JSAndroidActivity, and a left SlidingMenu whose entries open account screens. The view is
 * inflated and wired once in init, which also starts a background thread that fetches option data
 * from Constants.GetOption_url. That thread stores the JSON in jsonOut and posts a message to
 * handler, which parses banner entries into mTopBannerList and Web_urlList and passes them to
 * initAdapter. The gallery's change callback redraws the dot strip as the user scrolls, and
 * onResume and onPause report page start and end to MobclickAgent under mPageName.
 */
package com.syvivo.zhihuiyuan.home;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivo.zhihuiyuan.R;
import com.syvivo.zhihuiyuan.customhomegallery.CustomHomeGallery;
import com.syvivo.zhihuiyuan.customhomegallery.MainTopBannerAdapter;
import com.syvivo.zhihuiyuan.main.JSAndroidActivity;
import com.syvivo.zhihuiyuan.my.Bind_employee;
import com.syvivo.zhihuiyuan.my.Booking_activity;
import com.syvivo.zhihuiyuan.my.Change_password;
import com.syvivo.zhihuiyuan.my.Check_and_update;
import com.syvivo.zhihuiyuan.my.Enterprise_demands;
import com.syvivo.zhihuiyuan.my.Enterprise_integral;
import com.syvivo.zhihuiyuan.my.My_Message;
import com.syvivo.zhihuiyuan.my.Pre_booking_service;
import com.syvivo.zhihuiyuan.share.ShareActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;
import lantavia.fame.famecommunity.Utils.Util;

/**
 * 主页
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
public class HomeFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	private ImageView Financing_listing;
	private ImageView Declare_items;
	private ImageView Help_me_recommend;
	private ImageView Technical_service;
	private ImageView Talent_service;
	private LinearLayout phone_num;
	
	private LinearLayout	Pre_booking_service;
	private LinearLayout	Enterprise_data;
	private LinearLayout	Pre_booking_activities;
	private LinearLayout	Enterprise_integral;
	private LinearLayout	Enterprise_demands;
	private LinearLayout	Change_password;
	private LinearLayout	My_message;
	private LinearLayout	Check_and_update;
	private LinearLayout	Bind_employee;
	
	private TextView	Enterprise_tv;
	private TextView name;
	private SlidingMenu menu;
	private ImageView left_iv;										
	private ImageView right_iv;										
	private View home_view;
	// Image view that shows the bitmap of dots drawn by CustomHomeGallery.drawPoint, one dot per
	// banner, with the current one in a different drawable.
	private ImageView ponitView;
	private MainTopBannerAdapter bannerAdapter;
	// The handler refills these two lists in step, so index i of each belongs to the same banner
	// entry of the response.
	private ArrayList<String> mTopBannerList = new ArrayList<String>();
	private ArrayList<String> Web_urlList = new ArrayList<String>();
	private CustomHomeGallery home_gallery;
	private DisplayMetrics mDisplayMetrics = null;
	private String mPageName;
	// Holds every parsed detail entry as a HomeModel, banner or not; it is rebuilt only when the
	// response status is 0.
	private ArrayList<HomeModel> list=new ArrayList<HomeModel>();
	private double height;
	private double width;
	// Gallery height in units of a 640-pixel-wide screen; it stays 0 until init applies the
	// default.
	private int relativeHeight;
	private ImageView title_iv;
	// Receives the raw gallery position after the dots are redrawn; the call is skipped while this
	// is null.
	private OnItemChangeListener onItemChangeListener;
	// Written by the request thread before it posts its message, then read by handler when that
	// message arrives.
	private JSONObject jsonOut;
	public interface OnItemChangeListener {

		void onItemChanged(final int position);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in home_view and handed back on later calls. init runs only
		// with the first inflate, so one SlidingMenu is attached and one request thread started.
		if (home_view == null) {
			home_view = inflater.inflate(R.layout.home_activity, container, false);
			init(home_view);
		}
		return home_view;
	}
	
	private void init(View view) {
		mPageName = "HomeFragment";
		right_iv=(ImageView)view.findViewById(R.id.right_iv);
		left_iv=(ImageView)view.findViewById(R.id.left_iv);
		right_iv.setOnClickListener(this);
		left_iv.setOnClickListener(this);
		ponitView = (ImageView) view.findViewById(R.id.ponitView);
		DisplayMetrics dm = new DisplayMetrics(); 
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		width = dm.widthPixels;
		height = dm.heightPixels; 
		
		
		RelativeLayout main_top_rel=(RelativeLayout)view.findViewById(R.id.main_real2);
		main_top_rel.getLayoutParams(); 
		
	    
	    home_gallery = (CustomHomeGallery) view.findViewById(R.id.home_gallery);
		mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// The height given here, from widthPixels * 200 / 320, is overwritten a few lines below,
		// so only the full-width setting of these params takes effect.
		FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int) Math.ceil((mDisplayMetrics.widthPixels * 200) / 320));
		DisplayMetrics metrics = Util.getDisplayMetrics(getActivity());
		// This local width shadows the field of the same name; the field keeps the value read into
		// dm above.
		int width = metrics.widthPixels;
		// On a 1080-pixel-wide screen times is 1.6875, so the default 350 gives a gallery height
		// of (int) 590.625 = 590 pixels.
		final float times = width / 640F;
		// 未设置时使用默认高度
		if(relativeHeight==0) relativeHeight=350;
		layoutParams1.height = (int) (relativeHeight * times);
		home_gallery.setLayoutParams(layoutParams1);
		home_gallery.setOnItemChanged(bannerItemChange);
	
		// The request starts before the menu and tiles are wired, but its results only touch
		// home_gallery, ponitView and mDisplayMetrics, which are all set by this point.
		new Thread(runnable).start();	
		
		
		//--------- --------slidingmenu----------------
		menu = new SlidingMenu(getActivity());  
	      //设置滑动.  
	        menu.setMode(SlidingMenu.LEFT);  
	        // 设置触摸屏幕的模式
	        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);  
	        menu.setShadowDrawable(R.drawable.shadow);
	        // 设置滑动窗口的偏移量  
	        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	        //设置渐入渐出效果的值  
	        menu.setFadeDegree(0.35f);  
	        // SLIDING_CONTENT attaches the menu to the activity's content area, below its title.
	        menu.attachToActivity(getActivity(),SlidingMenu.SLIDING_CONTENT);  
	        menu.setMenu(R.layout.leftmenu);
	        // Touches on the banner gallery are ignored by the menu, so horizontal swipes scroll
	        // the banners instead of dragging the menu open.
	        menu.addIgnoredView(home_gallery);
	        // These lookups go through menu, not the home view, so they depend on setMenu having
	        // inflated the left menu layout first.
	        phone_num = (LinearLayout) menu.findViewById(R.id.phone_num);
	        phone_num.setOnClickListener(this);
			Pre_booking_service = (LinearLayout) menu.findViewById(R.id.Pre_booking_service);
			Enterprise_data = (LinearLayout) menu.findViewById(R.id.Enterprise_data);
			Pre_booking_activities = (LinearLayout) menu.findViewById(R.id.Pre_booking_activities);
			Enterprise_integral = (LinearLayout) menu.findViewById(R.id.Enterprise_integral);
	
			Enterprise_demands = (LinearLayout) menu.findViewById(R.id.Enterprise_demands);
			Change_password = (LinearLayout) menu.findViewById(R.id.Change_password);
			My_message = (LinearLayout) menu.findViewById(R.id.My_message);
			Check_and_update = (LinearLayout) menu.findViewById(R.id.Check_and_update);
			Bind_employee = (LinearLayout) menu.findViewById(R.id.Bind_employee);
			 //企业通讯录前面企业名称
	        Enterprise_tv = (TextView) menu.findViewById(R.id.Enterprise_tv);
	        
	        
			Enterprise_data.setOnClickListener(this);
			Pre_booking_activities.setOnClickListener(this);
			
			Enterprise_integral.setOnClickListener(this);
			Enterprise_demands.setOnClickListener(this);
			Change_password.setOnClickListener(this);
			Bind_employee.setOnClickListener(this);
			My_message.setOnClickListener(this);
			Check_and_update.setOnClickListener(this);
			Pre_booking_service.setOnClickListener(this);
			
			name = (TextView) menu.findViewById(R.id.name);
		
	        
		//------------------------------------------------------
		Financing_listing=(ImageView)view.findViewById(R.id.Financing_listing);
		Declare_items=(ImageView)view.findViewById(R.id.Declare_items);
		Help_me_recommend=(ImageView)view.findViewById(R.id.Help_me_recommend);
		Technical_service=(ImageView)view.findViewById(R.id.Technical_service);
		Talent_service=(ImageView)view.findViewById(R.id.Talent_service);
		
		// Enterprise_tv shows either the fixed text or Constants.COMNAME depending on Util.isNull,
		// while name gets the same prefix plus Constants.USER in both branches.
		if (!Util.isNull(Constants.COMNAME)) {
			Enterprise_tv.setText("未绑定");
			name.setText("创客:"+Constants.USER);
		}else{
			Enterprise_tv.setText(Constants.COMNAME);
			name.setText("创客:"+Constants.USER);
		}
		
		
		Financing_listing.setOnClickListener(this);
		Declare_items.setOnClickListener(this);
		Help_me_recommend.setOnClickListener(this);
		Technical_service.setOnClickListener(this);
		Talent_service.setOnClickListener(this);
		
	}

	// The adapter is built only on the first call, with both lists; later calls just call
	// notifyDataSetChanged, which is why the handler refills the same list objects instead of
	// replacing them.
	public void initAdapter(ArrayList<String> mTopBannerList) {
		// 广告位的url集合mTopBannerList
		this.mTopBannerList = mTopBannerList;
		if (mTopBannerList != null) {
			if (bannerAdapter == null) {
				bannerAdapter = new MainTopBannerAdapter(getActivity(), mTopBannerList ,Web_urlList);
				home_gallery.setAdapter(bannerAdapter);
			} else {
				bannerAdapter.notifyDataSetChanged();
			}
			// The dot strip is reset to the first banner; an empty list makes 0 % 0 throw
			// ArithmeticException, which the handler's catch absorbs.
			Bitmap bitmap = CustomHomeGallery.drawPoint(mTopBannerList.size(), 0 % mTopBannerList.size(), getActivity(), R.drawable.dot_gray_02, R.drawable.dot_gray_01, (int) (10 * mDisplayMetrics.density));
			ponitView.setImageBitmap(bitmap);
		}
	}
	private CustomHomeGallery.ItemChange bannerItemChange = new CustomHomeGallery.ItemChange() {
		@Override
		public void change(int position) {
			if (mTopBannerList != null) {
				// The gallery position is reduced modulo the banner count, so with 4 banners
				// position 9 lights dot 1.
				Bitmap bitmap = CustomHomeGallery.drawPoint(mTopBannerList.size(), position % mTopBannerList.size(), getActivity(), R.drawable.dot_gray_02, R.drawable.dot_gray_01, (int) (10 * mDisplayMetrics.density));
				ponitView.setImageBitmap(bitmap);
				if (onItemChangeListener != null) {
					onItemChangeListener.onItemChanged(position);
				}
			}
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name, which init sets before
		// either callback can run.
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}
	@Override
	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		clearSelection();
		// One Bundle is shared by all cases; only the five tile cases put a "tag" into it, naming
		// the page JSAndroidActivity should load.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.phone_num:
			//一建为拨号
        	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"01000000000"));  
        	startActivity(intent); 
			break;
		case R.id.left_iv:
			menu.showMenu();			
			break;
		case R.id.right_iv:
			intent = new Intent();
			intent.setClass(getActivity(), ShareActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.Financing_listing:
			intent=new Intent();
			bundle.putString("tag", "Financing.html");
			intent.putExtras(bundle);
			intent.setClass(getActivity(), JSAndroidActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.Declare_items:
			intent=new Intent();
			bundle.putString("tag", "Declare.html");
			intent.putExtras(bundle);
			intent.setClass(getActivity(), JSAndroidActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.Help_me_recommend:
			intent=new Intent();
			bundle.putString("tag", "Help.html");
			intent.putExtras(bundle);
			intent.setClass(getActivity(), JSAndroidActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.Technical_service:
			intent=new Intent();
			bundle.putString("tag", "Technical.html");
			intent.putExtras(bundle);
			intent.setClass(getActivity(), JSAndroidActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.Talent_service:
			intent=new Intent();
			bundle.putString("tag", "Talent.html");
			intent.putExtras(bundle);
			intent.setClass(getActivity(), JSAndroidActivity.class);
			getActivity().startActivity(intent);
			break;
		
		//--------------- slidingmenu--------------------
			case R.id.Pre_booking_activities:
				intent = new Intent();
				intent.setClass(getActivity(), Booking_activity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.Pre_booking_service:
				intent = new Intent();
				intent.setClass(getActivity(), Pre_booking_service.class);
				getActivity().startActivity(intent);
				break;
			case R.id.Enterprise_integral:
				intent = new Intent();
				intent.setClass(getActivity(), Enterprise_integral.class);
				getActivity().startActivity(intent);
				break; 
			case R.id.Enterprise_demands:
				intent = new Intent();
				intent.setClass(getActivity(), Enterprise_demands.class);
				getActivity().startActivity(intent);
				break; 
			case R.id.Change_password:
				intent = new Intent();
				intent.setClass(getActivity(), Change_password.class);
				getActivity().startActivity(intent);
				break;   
			case R.id.My_message:
				intent = new Intent();
				intent.setClass(getActivity(), My_Message.class);
				getActivity().startActivity(intent);
				break; 
			case R.id.Check_and_update:
				intent = new Intent();
				intent.setClass(getActivity(), Check_and_update.class);
				getActivity().startActivity(intent);
				break;   
			case R.id.Bind_employee:
				intent = new Intent();
				intent.setClass(getActivity(), Bind_employee.class);
				getActivity().startActivity(intent);
				break; 
        default:
			break;
		}
	}
	// 后台线程请求首页配置数据
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread, so the network call does not block the UI; results go
				// back only through handler.
				NetWork net = new NetWork();
				jsonOut = net.SubmitGetOption(Constants.GetOption_url);
				if (jsonOut != null) {
					// Message 1 means a response object arrived; 2 matches no case in
					// handleMessage, so a failed request leaves the current banners unchanged.
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		};
		/** 通过handler接收器取得message.what的值 **/
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 表示服务器响应成功，'''0'''表示operation成功，
				case 1:
					try {
						// A missing or non-numeric status throws JSONException, which skips the
						// whole update, including initAdapter.
						int status = jsonOut.getInt("status");
						if (status == 0) {
							// The lists are cleared only on status 0, so a refused response keeps
							// the previous contents.
							list.clear();
							mTopBannerList.clear();
							Web_urlList.clear();
							JSONArray detail = jsonOut.getJSONArray("detail");
							for(int i=0;i<detail.length();i++){
						    JSONObject json = detail.getJSONObject(i);
						    // Every entry must have all six keys; a missing one throws after
						    // earlier entries were added, leaving the lists partly filled and
						    // initAdapter not called.
						    String id = json.getString("id");
						    String name = json.getString("name");
						    String value = json.getString("value");
						    String type = json.getString("type");
						    String orders = json.getString("orders");
						    String note = json.getString("note");
						    // Only "banner" entries feed the gallery: value goes to the image list
						    // and note to the matching web URL list.
						    if(type.equals("banner")){
						    	mTopBannerList.add(value);
						    	Web_urlList.add(note);
						    }
						     HomeModel hm = new HomeModel(id, name, value, type, orders, note);
						     list.add(hm);
							}
						}
						// Runs for any status that parsed, so a non-zero status redraws the
						// gallery from the unchanged lists.
						initAdapter(mTopBannerList);
					}catch (Exception e) {
						e.printStackTrace();
					}
					break;

				}
			}
		};
	
	// Called at the start of every click but has an empty body, so it changes nothing.
	private void clearSelection() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		ev.getAction();
		// Returning false leaves the event unconsumed, so other handlers of the touch still
		// receive it.
		return false;
	}
	
	
}
