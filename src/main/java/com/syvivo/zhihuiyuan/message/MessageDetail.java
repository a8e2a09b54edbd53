/*
 * Displays one message from its launching intent's extras (title, content and create_time) under a
 * fixed title bar whose left icon closes the screen.
 */
package com.syvivo.zhihuiyuan.message;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivo.zhihuiyuan.R;

/**
 * 消息详情：标题、内容(HTML)、时间
 */
public class MessageDetail extends Activity implements View.OnClickListener {
	private ImageView left_iv;
	private TextView title_tv;
	private TextView title;
	private TextView content;
	private TextView time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		left_iv = (ImageView) findViewById(R.id.left_iv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		time = (TextView) findViewById(R.id.time);
		title_tv.setText(R.string.my_message);
		left_iv.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title.setText(bundle.getString("title"));
			// Html.fromHtml turns the server's markup into styled text, so tags show as formatting
			// rather than as raw text.
			content.setText(Html.fromHtml(bundle.getString("content")));
			time.setText(bundle.getString("create_time"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back icon is registered with this listener, so any other id falls through and
		// does nothing.
		case R.id.left_iv:
			finish();
			break;
		}
	}
}
