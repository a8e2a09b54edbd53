/*
 * Shows two employee phone-number fields, loads the numbers already bound when the screen opens,
 * and lets the user bind both numbers or clear one of them. Each network call runs in a Runnable
 * on a new Thread. The Runnable stores the response in a shared field and then sends a message
 * code (1 to 4) to the handler. The handler runs on the main thread, reads that field and updates
 * the views, shows a toast or closes the screen. The field must therefore be written before the
 * message is sent. When the login type is "mobile", the bind and unbind buttons get no listener,
 * so the screen only displays numbers.
 */
package com.syvivo.zhihuiyuan.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvivo.zhihuiyuan.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

/**
 * 绑定员工
 * */
public class Bind_employee extends Activity implements View.OnClickListener {

	private ImageView left_iv;
	private Button submit;
	private Button btn_unbind1;
	private Button btn_unbind2;
	private TextView title_tv;

	/**
	 * Holds the response of the latest bind or unbind call. It is written on a worker thread just
	 * before message 1, 3 or 4 is sent, and read by the handler. All three runnables share it, so
	 * it always holds whichever call finished last.
	 */
	private JSONObject jsonOut;
	/**
	 * Response of the bound-number lookup, read only by handler case 2.
	 */
	private JSONObject jsonOut_Mobile;

	private EditText employee_1;
	private EditText employee_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_employee);
		init();
	}

	private void init() {
		left_iv = (ImageView) findViewById(R.id.left_iv);
		title_tv = (TextView) findViewById(R.id.title_tv);

		title_tv.setText(R.string.bind_employee);
		employee_1 = (EditText) findViewById(R.id.employee1_phone);
		employee_2 = (EditText) findViewById(R.id.employee2_phone);
		submit = (Button) findViewById(R.id.submit);
		btn_unbind1 = (Button) findViewById(R.id.unbind1);
		btn_unbind2 = (Button) findViewById(R.id.unbind2);
		// Only the exact login type "mobile" disables the buttons. It greys the submit button and
		// marks all three as not clickable, and none of them gets a listener. The back arrow below
		// is wired for every login type.
		if(Constants.LOGIN_TYPE.equals("mobile")) {
			submit.setBackgroundColor(0xffcccccc);
			submit.setClickable(false);
			btn_unbind1.setClickable(false);
			btn_unbind2.setClickable(false);
		} else {
			submit.setOnClickListener(this);
			btn_unbind1.setOnClickListener(this);
			btn_unbind2.setOnClickListener(this);
		}

		left_iv.setOnClickListener(this);

		// The lookup starts on every onCreate, whatever the login type, so read-only users still
		// see their bound numbers.
		new Thread(runnable_mobile).start();
	}

	Runnable runnable_mobile = new Runnable() {
		public void run() {
			NetWork net = new NetWork();
			jsonOut_Mobile = net.SubmitGetEmployee(Constants.GetEmployee_url);

			handler.sendEmptyMessage(2);// 发消息
		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
			NetWork net = new NetWork();
			// Sends both field texts as they stand, so an empty field reaches the server as an
			// empty string.
			jsonOut = net.SubmitBind_employee(Constants.BindEmployee_url,
					employee_1.getText().toString(), employee_2.getText()
							.toString());

			handler.sendEmptyMessage(1);// 发消息
		}
	};

	Runnable rununbind1 = new Runnable() {
		public void run() {
			NetWork net = new NetWork();
			// Unbinding slot 1 reuses the bind call: it sends an empty string for slot 1 and keeps
			// the current text of slot 2.
			jsonOut = net.SubmitBind_employee(Constants.BindEmployee_url, "",
					employee_2.getText().toString());

			handler.sendEmptyMessage(3);// 发消息
		}
	};
	Runnable rununbind2 = new Runnable() {
		public void run() {
			NetWork net = new NetWork();
			// Mirror of rununbind1: keeps slot 1 and sends an empty string for slot 2.
			jsonOut = net.SubmitBind_employee(Constants.BindEmployee_url,
					employee_1.getText().toString(), "");

			handler.sendEmptyMessage(4);// 发消息
		}
	};

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. Codes 1 to 4 match the four runnables above.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Status 0 counts as success. Any other status is treated as failure and
					// explained from detail.res1 and detail.res2.
					if (jsonOut.getInt("status") == 0) {
						JSONObject detail = jsonOut.getJSONObject("detail");
						String res1 = detail.get("res1").toString();
						String res2 = detail.get("res2").toString();
						Toast.makeText(Bind_employee.this, "绑定员工成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						JSONObject detail = jsonOut.getJSONObject("detail");
						String resultinfo1 = detail.get("res1").toString();
						String resultinfo2 = detail.get("res2").toString();
						// Each result text becomes empty when it is the text "null", and otherwise
						// gets a trailing comma. Example: res1 "x" and res2 "null" give "x,"
						// followed by the fixed hint.
						if (resultinfo1.equals("null")) {
							resultinfo1 = "";
						} else {
							resultinfo1 = detail.get("res1").toString() + ",";
						}
						if (resultinfo2.equals("null")) {
							resultinfo2 = "";
						} else {
							resultinfo2 = detail.get("res2").toString() + ",";
						}

						String resultinfo = resultinfo1 + resultinfo2
								+ "请检查输入号码是否已经注册了双创云服！！！";
						Toast myToast = Toast.makeText(Bind_employee.this,
								"绑定员工失败," + resultinfo, Toast.LENGTH_LONG);
						// showMyToast re-shows the long toast so it stays up for about 5000 ms.
						showMyToast(myToast, 5000);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					// On status 0, an empty m1 or m2 leaves its field empty; otherwise the
					// returned number is placed in the field so the user can edit it.
					if (jsonOut_Mobile.getInt("status") == 0) {
						JSONObject detail = jsonOut_Mobile
								.getJSONObject("detail");
						String m1 = detail.get("m1").toString();
						String m2 = detail.get("m2").toString();
						if (m1.equals("") || m1.equals(null))
							employee_1.setText("");
						else
							employee_1.setText(m1);
						if (m2.equals("") || m2.equals(null))
							employee_2.setText("");
						else
							employee_2.setText(m2);
					} else {
						// Any non-zero status locks both fields and puts the notice into them as
						// their text.
						employee_1.setText("您不是企业账号");
						employee_2.setText("您不是企业账号");
						employee_1.setEnabled(false);
						employee_2.setEnabled(false);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case 3:
				try {
					// Same handling as case 1 with unbind wording. Case 4 repeats it, so the three
					// failure branches must be changed together.
					if (jsonOut.getInt("status") == 0) {
						JSONObject detail = jsonOut.getJSONObject("detail");
						String res1 = detail.get("res1").toString();
						String res2 = detail.get("res2").toString();
						Toast.makeText(Bind_employee.this, "解绑员工成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						JSONObject detail = jsonOut.getJSONObject("detail");
						String resultinfo1 = detail.get("res1").toString();
						String resultinfo2 = detail.get("res2").toString();
						if (resultinfo1.equals("null")) {
							resultinfo1 = "";
						} else {
							resultinfo1 = detail.get("res1").toString() + ",";
						}
						if (resultinfo2.equals("null")) {
							resultinfo2 = "";
						} else {
							resultinfo2 = detail.get("res2").toString() + ",";
						}

						String resultinfo = resultinfo1 + resultinfo2
								+ "请检查解绑号码是否正确！！！";
						Toast myToast = Toast.makeText(Bind_employee.this,
								"解绑员工失败," + resultinfo, Toast.LENGTH_LONG);
						showMyToast(myToast, 5000);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					if (jsonOut.getInt("status") == 0) {
						JSONObject detail = jsonOut.getJSONObject("detail");
						String res1 = detail.get("res1").toString();
						String res2 = detail.get("res2").toString();
						Toast.makeText(Bind_employee.this, "解绑员工成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						JSONObject detail = jsonOut.getJSONObject("detail");
						String resultinfo1 = detail.get("res1").toString();
						String resultinfo2 = detail.get("res2").toString();
						if (resultinfo1.equals("null")) {
							resultinfo1 = "";
						} else {
							resultinfo1 = detail.get("res1").toString() + ",";
						}
						if (resultinfo2.equals("null")) {
							resultinfo2 = "";
						} else {
							resultinfo2 = detail.get("res2").toString() + ",";
						}

						String resultinfo = resultinfo1 + resultinfo2
								+ "请检查解绑号码是否正确！！！";
						Toast myToast = Toast.makeText(Bind_employee.this,
								"解绑员工失败," + resultinfo, Toast.LENGTH_LONG);
						showMyToast(myToast, 5000);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each action button only opens a confirmation dialog. The worker thread starts from the
		// positive button, and the negative button just dismisses the dialog.
		switch (v.getId()) {
		case R.id.unbind1:
			new AlertDialog.Builder(this)
					.setTitle("请确认是否解除绑定该员工")
					.setMessage("")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {// 积极

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									new Thread(rununbind1).start();
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}

							}).show();
			break;
		case R.id.unbind2:
			new AlertDialog.Builder(this)
					.setTitle("请确认是否解除绑定该员工")
					.setMessage("")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {// 积极

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									new Thread(rununbind2).start();
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}

							}).show();
			break;
		case R.id.submit:
			new AlertDialog.Builder(this)
					.setTitle("请确认绑定信息！！！")
					.setMessage("输入1个手机号只绑定1个员工\n输入2个手机号表示绑定2个员工")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {// 积极

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									new Thread(runnable).start();
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}

							}).show();
			break;
		// The back arrow closes the screen without any network call.
		case R.id.left_iv:
			finish();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Shows the toast at once and then every 3000 ms on a Timer thread. After duration ms a second
	 * timer cancels both the toast and the repeat. Example with duration 5000: it is shown at 0 and
	 * 3000 ms and cancelled at 5000 ms.
	 */
	private void showMyToast(final Toast toast, int duration) {
	    // Kept final so the cancelling task that runs after duration ms can stop this repeating
	    // one.
	    final Timer timer = new Timer();
	    timer.schedule(new TimerTask() {
	         @Override
	         public void run() {
	             toast.show();
	         }
	    }, 0, 3000);
	    new Timer().schedule(new TimerTask() {
	         @Override
	         public void run() {
	             toast.cancel();
	             timer.cancel();
	         }
	    }, duration);
	}
}
