/*
 * Shows four share cards in a swipeable pager. Tapping a card's button opens a OnekeyShare dialog
 * aimed at WeChat with that card's image. init inflates the four cards once, wires their buttons
 * and the back icon to this activity's onClick, and gives the views to an inline PagerAdapter that
 * attaches and detaches those same instances. onClick maps each button id to a fixed name, and
 * showShare turns the name into an image URL before showing the dialog.
 */
package com.syvivo.zhihuiyuan.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.syvivo.zhihuiyuan.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import lantavia.fame.famecommunity.Utils.Constants;

@SuppressLint("NewApi") public class ShareActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_activity);
        init();

    }

    private Button share_bt1, share_bt2, share_bt3, share_bt4;
    private ViewPager mviewpage;
    private View share_view;
    private ImageView left_iv;
    // 创建集合类，添加数据
    private ArrayList<View> viewList = new ArrayList<View>();
    /**
     * Inflated once without a parent and kept for the activity's lifetime; the adapter reuses
     * these instances instead of creating new pages.
     */
    private View share1, share2, share3, share4;

    private void init() {
        mviewpage = (ViewPager) findViewById(R.id.mviewpage);

        LayoutInflater mInflater = getLayoutInflater();

        share1 = mInflater.inflate(R.layout.share_view1, null);
        share2 = mInflater.inflate(R.layout.share_view2, null);
        share3 = mInflater.inflate(R.layout.share_view3, null);
        share4 = mInflater.inflate(R.layout.share_view4, null);

        // Each button is looked up inside its own card. The second card's button has id share_bt,
        // which is the id onClick matches for it.
        share_bt1 = (Button) share1.findViewById(R.id.share_bt1);
        share_bt2 = (Button) share2.findViewById(R.id.share_bt);
        share_bt3 = (Button) share3.findViewById(R.id.share_bt3);
        share_bt4 = (Button) share4.findViewById(R.id.share_bt4);
        share_bt1.setOnClickListener(this);
        share_bt2.setOnClickListener(this);
        share_bt3.setOnClickListener(this);
        share_bt4.setOnClickListener(this);

        // Pager order differs from inflation order: page 0 is share_view3, followed by
        // share_view4, share_view1 and share_view2.
        viewList.add(share3);
        viewList.add(share4);
        viewList.add(share1);
        viewList.add(share2);

        PagerAdapter mPagerAdapter = new PagerAdapter() {
            /**
             * 判断出去的view是否等于进来的view 如果为true直接复用
             */
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // The identity comparison holds because instantiateItem returns the page view
                // itself as the key object.
                return arg0 == arg1;
            }

            /**
             * 返回要滑动的VIEW的个数
             */
            @Override
            public int getCount() {
                return viewList.size();
            }

            /**
             * 销毁预加载以外的view对象, 会把需要销毁的对象的索引位置传进来就是position
             */
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view must leave the container here, because addView in instantiateItem fails
                // for a view that still has a parent.
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            /**
             * 1.创建要显示的VIEW对象 2，添加到容器中 3，把创建的view对象返回
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));

                return viewList.get(position);
            }
        };
        mviewpage.setAdapter(mPagerAdapter);

        left_iv = (ImageView) findViewById(R.id.left_iv);
        left_iv.setOnClickListener(this);

        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);

    }

    /**
     * Encodes the bitmap as PNG into memory, where the quality argument has no effect. With
     * needRecycle true the bitmap is recycled after compressing and must not be used afterwards.
     */
    public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String buildTransaction(final String type) {
        // Appends the current millisecond clock to type as a per-call id. For example, type "text"
        // at clock 12345 gives "text12345", and a null type yields only the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private ArrayList<String> list;

    /**
     * A non-null platformToShare aims the dialog at that one platform, and showContentEdit false
     * shares without the edit page. name picks the image: 双创云服, 双创云服ios and 双创园 each match their
     * own branch exactly, and any other name, such as 浦江镇, falls to the last branch. name must be
     * non-null because equals is called on it.
     */
    @SuppressWarnings("deprecation") public void showShare(final Context context, final String platformToShare, final String name, final boolean showContentEdit) {
        final OnekeyShare oks = new OnekeyShare();
        // 不显示编辑页面时直接分享
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();

        oks.setTitle("ShareSDK--Title");
        oks.setTitleUrl("http://mob.com"); // title标题的超链接
        oks.setText("ShareSDK--文本");
        if (name.equals("双创云服")) {
            oks.setImageUrl("http://203.0.113.5/update_json/zhihuiyuan/shareimg/share_codeapk.jpg");
            oks.setUrl("http://www.mob.com");
            Log.i("ceshi", "wechat3APK");
        } else if (name.equals("双创云服ios")) {
            oks.setImageUrl("http://203.0.113.5/update_json/zhihuiyuan/shareimg/share_codeios.jpg");
            oks.setUrl("http://www.mob.com");
            Log.i("ceshi", "wechat1双创园");
        } else if (name.equals("双创园")) {
            oks.setImageUrl("http://203.0.113.5/update_json/zhihuiyuan/shareimg/share_code.jpg");
            oks.setUrl("http://www.mob.com");
            Log.i("ceshi", "wechat1双创园");
        } else {
            oks.setImageUrl("http://203.0.113.5/update_json/zhihuiyuan/shareimg/share_codepujiang.jpg");
            oks.setUrl("http://www.mob.com");
            Log.i("ceshi", "wechat2浦江镇");
        }

        oks.setComment("分享"); // 我对此分享内容的评论

        oks.setSite("ShareSDK");
        oks.setSiteUrl("http://mob.com");
        oks.setVenueName("ShareSDK");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setShareFromQQAuthSupport(false);

        // 自定义分享平台按钮及其点击事件
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhihuilogo);
        // The same drawable is decoded for both states, so the custom button looks alike whether
        // enabled or disabled.
        Bitmap disableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhihuilogo);

        String label = "ShareSDK";
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
            }
        };
        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);

        oks.show(context);
    }

    @Override
    public void onClick(View view) {
        // Every share button targets Wechat with the edit page shown. Only the name differs, and
        // showShare uses it to select the image.
        switch (view.getId()) {
            case R.id.share_bt1:
                showShare(ShareActivity.this, "Wechat", "双创园", true);
                break;

            case R.id.left_iv:
                finish();
                break;
            case R.id.share_bt:
                showShare(ShareActivity.this, "Wechat", "浦江镇", true);
                break;
            case R.id.share_bt3:
                showShare(ShareActivity.this, "Wechat", "双创云服", true);
                break;
            case R.id.share_bt4:
                showShare(ShareActivity.this, "Wechat", "双创云服ios", true);
                break;
        }
    }

    private IWXAPI api;
}
