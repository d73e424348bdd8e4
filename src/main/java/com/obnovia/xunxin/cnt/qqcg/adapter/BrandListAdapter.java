/*
 * Fills a list with one row per BrandBean: a wide background image, a logo, a title, an address
 * and a distance. setBrands supplies the list, and getCount, getItem and getView read it directly,
 * so setBrands must be called before the adapter is attached or getCount reads a null list.
 * getView reuses rows through a BrandViewHolder stored as the view's tag. It sizes the background
 * to the screen width with adjustImageSize and loads both images through the shared ImageLoader,
 * using the caching options built in the constructor.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import app.bean.BrandBean;
import app.util.StringUtils2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class BrandListAdapter extends BaseAdapter{

	private Context context;

	private List<BrandBean> brands;

	private DisplayImageOptions imageOptions;

	public int count = brands == null ? 0 : brands.size();

	public BrandListAdapter(Context context,String title) {
		this.context = context;
		// Caches decoded images in memory and on disk, honours EXIF orientation, and decodes to
		// RGB_565, which takes 2 bytes per pixel instead of the 4 of ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setBrands(List<BrandBean> brands) {
		this.brands = new ArrayList<BrandBean>();
		// The adapter keeps the caller's list itself, not a copy, so later changes to it show up
		// after notifyDataSetChanged.
		this.brands = brands;
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a holder; later binds then skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.brandlist_item, null);

			viewHolder = new BrandViewHolder();

			viewHolder.logoImage = (ImageView) convertView
					.findViewById(R.id.brand);

			viewHolder.brandImage = (ImageView) convertView
					.findViewById(R.id.logo);

			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.brand_title);
			viewHolder.addressText = (TextView) convertView
					.findViewById(R.id.brand_address);
			viewHolder.distanceText = (TextView) convertView
					.findViewById(R.id.position_tv);

			convertView.setTag(viewHolder);

		}
		// New rows and recycled rows both read their holder back from the tag here.
		viewHolder = (BrandViewHolder) convertView.getTag();

		BrandBean item = new BrandBean();
		item = brands.get(position);

		// Runs on every bind, fresh or recycled, and sets the background to the full screen width
		// and half that height.
		adjustImageSize(viewHolder.logoImage);

		if (!StringUtils2.isEmptyOrNull(item.background)) {
			ImageLoader.getInstance().displayImage(item.background,
					viewHolder.logoImage, imageOptions);
		}else{
			// Cancelling first stops a load still pending for this row's previous item from
			// landing over the placeholder after the row is reused.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.logoImage);
			viewHolder.logoImage.setImageResource(R.drawable.advertise_normal);
		}

		if (!StringUtils2.isEmptyOrNull(item.logo)) {
			ImageLoader.getInstance().displayImage(item.logo,
					viewHolder.brandImage, imageOptions);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.brandImage);
			// Clearing the drawable stops a recycled row from showing the previous brand's logo.
			viewHolder.brandImage.setImageDrawable(null);
		}
		viewHolder.titleText.setText(item.title);

		
		viewHolder.addressText.setText(item.address);
		// distances above 1000 m are shown in km
		if(item.extra>1000){
			// Example: extra 1534 gives 1534 / 1000 = 1.534, formatted as 1.53 in the kilometre
			// string. Exactly 1000 stays in the metre branch, and %.2f follows the default locale,
			// so the decimal separator can be a comma.
			double a= item.extra;
			String f = String.format("%.2f", a*1.0/1000);
			String text = MessageFormat.format(context.getString(R.string.juliwo_km),f);
			viewHolder.distanceText.setText(text);
		}else{
			// MessageFormat inserts the number using the default locale's number format.
			String text=MessageFormat.format(context.getString(R.string.juliwo_m),item.extra);
			viewHolder.distanceText.setText(text);
		}
		return convertView;
	}

	/**
	 * Holds a row's child views, found once when the row is inflated and reused on each bind.
	 */
	static class BrandViewHolder {
		ImageView logoImage;
		ImageView brandImage;
		TextView titleText;
		TextView addressText;
		TextView distanceText;
	}
	
	/**
	 * Example: a 1080-pixel screen gives a 1080 by 540 view. FIT_XY stretches the bitmap to fill
	 * that box without keeping its aspect ratio, and max sizes of five screen widths leave the box
	 * unconstrained.
	 */
	public void adjustImageSize(ImageView view){
		int screenWidth = CntUtils.getScreenWidth(context);
		ViewGroup.LayoutParams backgroundImgValue = view
				.getLayoutParams();
		backgroundImgValue.width = screenWidth;
		backgroundImgValue.height = screenWidth/2;
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(backgroundImgValue);
		view.setMaxWidth(screenWidth*5);
		view.setMaxHeight(screenWidth*5);
	}

}
