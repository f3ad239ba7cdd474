/*
 * Supplies images for an endlessly scrolling banner: the constructor scans the banner directory,
 * and if it holds files named mvno_banner_*.png the adapter shows those, otherwise four built-in
 * drawables. getCount reports Integer.MAX_VALUE and getView wraps each position onto the available
 * images, so the images keep cycling. In directory mode, clicking the image that matches tag opens
 * WebViewActivity with a shop address and a title.
 */
package com.valvalio.zt4android.view_adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.activity.WebViewActivity;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.webservice.WSClient;

import java.io.File;
import java.io.FilenameFilter;

public class MyAdapter_AdFlow extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;

	private static final int[] ids = { R.drawable.home_top_ad1, R.drawable.home_top_ad2, 
		R.drawable.home_top_ad3, R.drawable.home_top_ad4 };
	
	private static String LAUNCH_DEFAULT = "D";
	private static String LAUNCH_WEB = "W";
	private String tag = "mvno_banner_1";
	private String launchFrom = LAUNCH_DEFAULT;
	
	/**
	 * Used as the divisor that wraps positions in directory mode, so it must stay above zero while
	 * launchFrom is LAUNCH_WEB.
	 */
	private int bannerCount = ids.length;
	
	public MyAdapter_AdFlow(Context ctx) {
		context = ctx;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		initViewImgs();
	}

	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * @return the bannerCount
	 */
	public int getBannerCount() {
		return bannerCount;
	}

	/**
	 * @param bannerCount the bannerCount to set
	 */
	public void setBannerCount(int bannerCount) {
		this.bannerCount = bannerCount;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ad_image_item, null);
		}
		
		Bitmap bi = null;
		if(this.launchFrom.equals(LAUNCH_WEB)){
			// Files are numbered from 1: with 3 banners, position 7 gives 7 % 3 + 1 = 2 and loads
			// mvno_banner_2.png.
			String path = C.MVNO_ROOT_PATH + C.BANNER_ROOT_PATH + "mvno_banner_"
					+ ((position % bannerCount) + 1) + ".png";
			bi = BitmapFactory.decodeFile(path);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.ad_imgView);
			imageView.setImageBitmap(bi);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only positions where position % bannerCount is 0 match tag, so only the
					// first banner opens the web page.
					String tagItem = "mvno_banner_" + ((position % bannerCount) + 1);
					if(tagItem.equals(tag)){
						Intent intent = new Intent();
						// The address comes from the system property named by
						// WSClient.SHOP_URL_KEY, falling back to a fixed default.
						intent.putExtra("path", System.getProperty(WSClient.SHOP_URL_KEY, "http://coupon.example") + "/activity/actCouponl?developId=");
						intent.putExtra("title", "捞钱网捞优惠");
						intent.setClass(context, WebViewActivity.class);
						context.startActivity(intent);
					}
				}
			});
		}else{
			((ImageView) convertView.findViewById(R.id.ad_imgView)).
			setImageResource(ids[position % ids.length]);
		}

		return convertView;
	}
	
	/**
	 * 统计 banner 目录中的广告图片数量, 有图片时改用目录中的图片显示
	 */
	public void initViewImgs() {

		File file = new File(C.MVNO_ROOT_PATH
				+ C.BANNER_ROOT_PATH);
		if (file.exists()) {

			File[] files = file.listFiles(new ImageFilter());
			// Only names accepted by ImageFilter count, so a directory without banner files gives
			// 0 and keeps the built-in drawables.
			this.setBannerCount(files.length);
			if (this.bannerCount > 0) {
				this.launchFrom = LAUNCH_WEB;
			}
		}
	}

	public class ImageFilter implements FilenameFilter {

		public boolean isAllowFile(String file) {

			if (file.startsWith("mvno_banner_") && file.endsWith(".png")) {
				return true;
			}
			return false;
		}

		@Override
		public boolean accept(File dir, String fname) {
			return isAllowFile(fname);
		}
	}
}
