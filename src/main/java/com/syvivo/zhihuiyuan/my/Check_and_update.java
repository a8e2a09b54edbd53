/*
 * Shows the installed version next to the latest one fetched in the background, and on request
 * runs an update check whose outcome arrives as a message code and becomes a dialog. init fills
 * the current version from the package, hands updateHandler to CheckUpdate, and starts a thread
 * whose text reaches handler through the new_vs field. A tap on update asks CheckUpdate for the
 * newest version and shows a progress dialog. updateHandler then dismisses that dialog and shows
 * either the update prompt, which can pass control back to CheckUpdate, or a notice.
 */
package com.syvivo.zhihuiyuan.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivo.zhihuiyuan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.CheckUpdate;
import lantavia.fame.famecommunity.Utils.Util;

/**
 * 
 * 此页面是检测更新页面
 * 
 */
public class Check_and_update extends Activity implements View.OnClickListener {
	private Button update;
	private ImageView left_iv;
	private TextView title_tv;
	private TextView Current_version;// 当前的版本
	private TextView The_new_version;// 最新的版本
	private CheckUpdate checkupdate;
	private String new_vs;
	private String new_now;// 获得的最新版本
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_and_update);
		init();
	}

	private void init() {
		Current_version = (TextView) findViewById(R.id.Current_version);
		The_new_version = (TextView) findViewById(R.id.The_new_version);
		Current_version.setText(getVersion());
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.check_update);
		left_iv = (ImageView) findViewById(R.id.left_iv);
		update = (Button) findViewById(R.id.update);
		left_iv.setOnClickListener(this);
		update.setOnClickListener(this);
		// updateHandler is a field initializer, so it already exists when onCreate reaches this
		// line. CheckUpdate reports its results back through it.
		checkupdate = new CheckUpdate(this,updateHandler);
		// The request runs off the main thread. Only message 1 carries the result to the UI,
		// through new_vs, and it is sent only when Util.isNull(new_vs) returns true; otherwise the
		// latest-version label keeps its initial text.
		new Thread() {
			@Override
			public void run() {
				new_vs = checkupdate.getMessage();
				if (Util.isNull(new_vs)) {
					handler.sendEmptyMessage(1);
				}else{
					Util.wffLog("ceshi", "无网");
				}
			}
		}.start();
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// new_vs must be a JSON array, and only its first element's verName is shown.
					// An empty array leaves the label unchanged, and text that is not an array, or
					// a first element without verName, ends in a printed JSONException.
					JSONArray ja=new JSONArray(new_vs);
					if(ja.length()>0){
						JSONObject json=ja.getJSONObject(0);
						new_now = json.getString("verName");
						The_new_version.setText(new_now);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_iv:
			finish();
			break;
		case R.id.update:
			// Messages sent to updateHandler are queued on the main thread and handled only after
			// this click method returns, so progressDialog is already assigned before any case
			// dismisses it.
			checkupdate.get_newversion_thread();
			// Back cancels this dialog, but cancelListener does nothing, so the check keeps
			// running and its result still reaches updateHandler.
			progressDialog = ProgressDialog.show(Check_and_update.this, "正在获取软件最新信息", "请稍后...", true, true, cancelListener);
			break;
		default:
			break;
		}
	}

	// 获得当前版本
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// If the lookup throws, the caller shows an empty string as the current version.
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;// 页面已关闭，不再弹框
			}
			switch (msg.what) {
			// Codes 0 and 1001 both expect the new version's description as a String in msg.obj.
			// Code 1002 means no newer version and 1003 a network failure. Any other code leaves
			// the progress dialog showing.
			case 0:
			case 1001:
				Log.i("ceshi", "1001  开始下载");
				progressDialog.dismiss();
				show_update_dialog((String) msg.obj);
				break;
			case 1002:
				progressDialog.dismiss();
				error_dialog("当前版本为最新版本", "确定");
				break;
			case 1003:
				progressDialog.dismiss();
				error_dialog("请检查你的网络是否连接", "确定");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
		}
	};

	// 是否升级更新
	private void show_update_dialog(String content) {
		// Confirming dismisses the prompt and hands over to checkupdate.down_progress_dialog();
		// cancelling only closes the prompt.
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("检测到新版本").setMessage(content)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						checkupdate.down_progress_dialog();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// TYPE_SYSTEM_ALERT places the prompt in a system-level window instead of the activity's
		// own window.
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			
			}
		});

	}
	// dialog对话框
			private void error_dialog(String message,String button_text){
				// Shared by the no-update and network-error cases; its single button only closes
				// the dialog.
				Dialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.fame_remind)
						.setMessage(message)
						.setPositiveButton(button_text, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				alertDialog.show();
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					
					}
				});
		}
}
