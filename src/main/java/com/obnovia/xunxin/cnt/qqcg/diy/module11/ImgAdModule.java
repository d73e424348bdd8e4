/*
 * Builds a horizontally scrolling row of advertisement images from a JSON module description. The
 * constructor reads the gap, height and background colour from the third entry of img_module, and
 * one item from each img_list entry. A JSON error is printed, and whatever was parsed before it is
 * kept. getLayoutId picks an empty layout when there are no items. bindView builds the image row
 * once, caches it in container, and re-attaches it to whichever HorizontalScrollView the holder
 * supplies; tapping an image passes its action, title and data to MainActivity.handlePushAction.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.module11;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告图片模块
 */
public class ImgAdModule extends BaseModule {
	private int imgGap;
	private LinearLayout container;
	private int imgHeight=180;
	private List<ImageAdItem>imgList;
	private String bgColor = "#FFFFFF";
	public ImgAdModule(JSONObject m) {
		super();
		this.imgList = new ArrayList<ImageAdItem>();
		try {
			if(!m.isNull("img_module")){
				JSONArray imgModuleJarr = m.getJSONArray("img_module");
				// Settings are read only from index 2, so a shorter array keeps the defaults: gap
				// 0, height 180 and a white background.
				if(imgModuleJarr.length()>2){
					JSONObject imgModuleJobj = imgModuleJarr.getJSONObject(2);
					if(!imgModuleJobj.isNull("img_gap")){
						imgGap = imgModuleJobj.getInt("img_gap");
					}
					if(!imgModuleJobj.isNull("img_height")){
						imgHeight = imgModuleJobj.getInt("img_height");
					}
					if(!imgModuleJobj.isNull("bg_color")){
						bgColor = imgModuleJobj.getString("bg_color");
					}
				}
			}
			if(!m.isNull("img_list")){
				JSONArray imgListJarr = m.getJSONArray("img_list");
				// Fields missing or null in an entry stay null on the item, but the item is still
				// added.
				for(int i = 0; i < imgListJarr.length(); i++){
					ImageAdItem item = new ImageAdItem();
					JSONObject imgListJobj = imgListJarr.getJSONObject(i);
					if (!imgListJobj.isNull("action")) {
						item.action = imgListJobj.getString("action");
					}
					if (!imgListJobj.isNull("action_data")) {
						item.actionData = imgListJobj.getString("action_data");
					}
					if (!imgListJobj.isNull("title")) {
						item.title = imgListJobj.getString("title");
					}
					if (!imgListJobj.isNull("img_url")) {
						item.imgUrl =imgListJobj.getString("img_url");
					}
					
					imgList.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getLayoutId() {
		// With no items the empty layout is used, and bindView returns early without looking for
		// imgs_bg.
		if(imgList.size() == 0){
			return R.layout.empty_view;
		}
		return R.layout.item_diy_img_ad_2;
		
	}

	@Override
	public void bindView( ViewHolder v, final Context ctx) {
		if(ctx == null){
			return;
		}
		if(imgList.size() == 0){
			return;
		}
		final HorizontalScrollView srv = (HorizontalScrollView) v.findView(R.id.imgs_bg);
		srv.setBackgroundColor(Utils.diyColor(bgColor));
		// The image views are created only on the first bind and reused afterwards, so they keep
		// the Context from that first bind.
		if(container == null){
			container = new LinearLayout(ctx);
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setClipToPadding(false);
			LinearLayout.LayoutParams imgsLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			container.setLayoutParams(imgsLp);
			int pd = Utils.dp2px(ctx, 10);
			
			container.setPadding(pd, 0, pd, 0);
			container.setGravity(Gravity.CENTER_VERTICAL);
			for(int i = 0; i < imgList.size(); i++){
				final ImageAdItem item = imgList.get(i);
				ImageView iv = new ImageView(ctx);
				
				LinearLayout.LayoutParams img_lp=new LinearLayout.LayoutParams
		                (LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				int needHeight = Utils.dp2px(ctx, imgHeight);
				// The image height is the converted imgHeight divided by 1.7; for example, if
				// imgHeight converts to 360 px, the image is 211 px tall (360 / 1.7, truncated).
				img_lp.height=(int) (needHeight*1.0/1.7);
				// Only images after the first get the left gap and the 10 dp top and bottom
				// margins, so the gap falls only between images.
				if (i > 0) {
					img_lp.setMargins(SystemUtil.dpToPx(ctx, this.imgGap), SystemUtil.dpToPx(ctx, 10), 0, SystemUtil.dpToPx(ctx, 10));
				}
				iv.setLayoutParams(img_lp);
				// With a fixed height and WRAP_CONTENT width, adjustViewBounds lets each image's
				// width follow its aspect ratio.
				iv.setAdjustViewBounds(true);
				iv.setScaleType(ImageView.ScaleType.FIT_START);
				
				ImageLoader.getInstance().displayImage(item.imgUrl, iv, XunXinApplication.getAdvertiseOptions());
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MainActivity.getInstance().handlePushAction(0, item.action, item.title, item.actionData);
					}
				});
				container.addView(iv);
			}
		}
		// The cached container may still belong to the scroll view from an earlier bind; Android
		// throws if a view that already has a parent is added, so it is detached first.
		srv.removeAllViews();
		if(container.getParent()!=null){
			((ViewGroup)container.getParent()).removeView(container);
		}
		srv.addView(container);
	}

}
