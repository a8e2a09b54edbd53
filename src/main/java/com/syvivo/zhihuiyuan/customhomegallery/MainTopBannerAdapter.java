/*
 * Supplies one banner image view per URL in the first list, loading each image with YKuBitmapUtils
 * and reusing recycled views through a holder stored in the view's tag. Tapping an image starts
 * HomeActivity with the tapped position and the entry at that same index in the second list.
 */
package com.syvivo.zhihuiyuan.customhomegallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvivo.zhihuiyuan.R;
import com.syvivo.zhihuiyuan.home.HomeActivity;
import com.yeku.common.bitmap.YKuBitmapUtils;

import java.util.ArrayList;

public class MainTopBannerAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Image URLs; their count sets how many items the adapter reports.
     */
    private ArrayList<String> list;
    /**
     * Target URLs, read at the same index as list, so it needs at least as many entries.
     */
    private ArrayList<String> list_weburl;
    private LayoutInflater inflater;
    /**
     * Holds whichever view was bound last; each getView call overwrites it.
     */
    private ItemHolder itemHolder;

    public MainTopBannerAdapter(Activity activity,
            ArrayList<String> myList, ArrayList<String> list_weburl) {
        this.activity = activity;
        this.list = myList;
        this.list_weburl = list_weburl;
        this.inflater = activity.getLayoutInflater();
        bitmapUtils = YKuBitmapUtils.create(activity);
    }

    private YKuBitmapUtils bitmapUtils;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the URL.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        // Only a fresh view is inflated and tagged; a recycled view gets its holder back from the
        // tag.
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = inflater.inflate(R.layout.item_shopindex, null);
            itemHolder.image = (ImageView) convertView
                    .findViewById(R.id.imageView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // The listener is replaced on every bind, so a recycled view opens the page for its
        // current position rather than an earlier one.
        itemHolder.image.setOnClickListener(new View.OnClickListener() {           //设置覆盖图片的点击事件
			@Override
			public void onClick(View v) {
				list.get(position);

				Log.i("ceshi","list_weburl:"+list_weburl.get(position));
				Intent i1 = new Intent();
			    Bundle bundle=new Bundle();
			    bundle.putInt("pos", position);				
				// A null entry here throws a NullPointerException when tapped.
				bundle.putString("weburl", list_weburl.get(position).toString());
				i1.setClass(activity, HomeActivity.class);
				i1.putExtras(bundle);		  
				activity.startActivity(i1);	
				
			}				
		});
        
        // Null or empty image URLs load nothing, and a recycled view drops its previous image.
        if (list.get(position) != null && (!list.get(position).equals(""))) {
            bitmapUtils.display(itemHolder.image, list.get(position));
        } else {
            itemHolder.image.setImageDrawable(null);
        }
        return convertView;
    }

    public class ItemHolder {
        public ImageView image;
    }

}
