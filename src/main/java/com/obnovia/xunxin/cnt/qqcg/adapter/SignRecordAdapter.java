/*
 * Shows sign records in a RecyclerView, each with member name, remark, sign time, address and up
 * to five photo thumbnails. setRecords copies the given records into the adapter's own list and
 * refreshes it. onBindViewHolder loads the thumbnails and wires each one to open
 * ViewPhotosActivity on the full photo list at that index. A whole-row tap is forwarded to the
 * SignClickListener if one is set.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.model.SignRecord;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.lib.view.images.PhotoVedioBean;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.ViewPhotosActivity;

import java.util.ArrayList;
import java.util.List;

public class SignRecordAdapter extends RecyclerView.Adapter<SignRecordAdapter.SignViewHolder> {

	private LayoutInflater inflater;
	/**
	 * Owned by the adapter and only refilled in place by setRecords, so the list object never
	 * changes after construction.
	 */
	private List<SignRecord> records = new ArrayList<SignRecord>();
	private final Context context;
	
	public SignRecordAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Clearing before adding replaces the content rather than appending; the caller's list is not
	 * kept, so later changes to it are not seen.
	 */
	public void setRecords(List<SignRecord> records) {
		this.records.clear();
		this.records.addAll(records);
		notifyDataSetChanged();
	}

	@Override
	public SignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = inflater.inflate(R.layout.item_sign_representative, parent, false);
		final SignViewHolder holder = new SignViewHolder(v);
		
		// The listener is attached once per holder and reads holder.getAdapterPosition() at tap time. The click is
		// forwarded only when a listener is set and that value is not negative.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				if ((signClickListener != null) && (holder.getAdapterPosition() >= 0)) {
					signClickListener.onSignClick(holder.getAdapterPosition(),"",holder);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(SignViewHolder holder, int position) {
		SignRecord record = records.get(position);
		if(record.photos.size()>0) {
			// A recycled holder may still show photos of an earlier record, so slots two to five
			// are emptied before loading. Only the slots this record has are refilled.
			holder.photo2.setImageBitmap(null);
			holder.photo3.setImageBitmap(null);
			holder.photo4.setImageBitmap(null);
			holder.photo5.setImageBitmap(null);
			// The first photo always goes into photo1 because this branch needs at least one
			// photo.
			ImageLoader.getInstance().displayImage(record.photos.get(0),
					holder.photo1,
					XunXinApplication.getGoodsPlainOptions());
			if(record.photos.size()>1){
				ImageLoader.getInstance().displayImage(record.photos.get(1),
						holder.photo2,
						XunXinApplication.getGoodsPlainOptions());
			}
			if(record.photos.size()>2){
				ImageLoader.getInstance().displayImage(record.photos.get(2),
						holder.photo3,
						XunXinApplication.getGoodsPlainOptions());
			}
			if(record.photos.size()>3){
				ImageLoader.getInstance().displayImage(record.photos.get(3),
						holder.photo4,
						XunXinApplication.getGoodsPlainOptions());
			}
			if(record.photos.size()>4){
				ImageLoader.getInstance().displayImage(record.photos.get(4),
						holder.photo5,
						XunXinApplication.getGoodsPlainOptions());
			}
			// Set visible here because an earlier bind of the same holder may have hidden it.
			holder.photosLayout.setVisibility(View.VISIBLE);
			// Every photo URL goes into the viewer list, including any beyond the five thumbnails,
			// so the viewer can page through all of them.
			final ArrayList<PhotoVedioBean> beans = new ArrayList<>();
			for(int j=0;j<record.photos.size();j++) {
				PhotoVedioBean photoVedioBean = new PhotoVedioBean();
				photoVedioBean.setRemoteUrl(record.photos.get(j));
				beans.add(photoVedioBean);
			}
			if(beans.size() > 0) {
				holder.photo1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each listener checks the list size for its own index, so tapping an
						// empty slot does nothing.
						if(beans.size() > 0) {
							Intent intent = new Intent(context, ViewPhotosActivity.class);
							intent.putExtra("photos_select_index", 0);
							Bundle b = new Bundle();
							b.putSerializable("photos_list", beans);
							intent.putExtras(b);
							context.startActivity(intent);
						}
					}
				});
				holder.photo2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// With three photos, beans.size() is 3, so photo2 and photo3 open the
						// viewer at indexes 1 and 2, while taps on photo4 and photo5 fail their
						// checks and are ignored.
						if(beans.size() > 1) {
							Intent intent = new Intent(context, ViewPhotosActivity.class);
							intent.putExtra("photos_select_index", 1);
							Bundle b = new Bundle();
							b.putSerializable("photos_list", beans);
							intent.putExtras(b);
							context.startActivity(intent);
						}
					}
				});
				holder.photo3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(beans.size() > 2) {
							Intent intent = new Intent(context, ViewPhotosActivity.class);
							intent.putExtra("photos_select_index", 2);
							Bundle b = new Bundle();
							b.putSerializable("photos_list", beans);
							intent.putExtras(b);
							context.startActivity(intent);
						}
					}
				});
				holder.photo4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(beans.size() > 3) {
							Intent intent = new Intent(context, ViewPhotosActivity.class);
							intent.putExtra("photos_select_index", 3);
							Bundle b = new Bundle();
							b.putSerializable("photos_list", beans);
							intent.putExtras(b);
							context.startActivity(intent);
						}
					}
				});
				holder.photo5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(beans.size() > 4) {
							Intent intent = new Intent(context, ViewPhotosActivity.class);
							intent.putExtra("photos_select_index", 4);
							Bundle b = new Bundle();
							b.putSerializable("photos_list", beans);
							intent.putExtras(b);
							context.startActivity(intent);
						}
					}
				});
			}
		} else {
			// With no photos the whole photo row is hidden and photo1 is emptied; click listeners
			// from an earlier bind stay attached but their views are hidden.
			holder.photosLayout.setVisibility(View.GONE);
			holder.photo1.setImageBitmap(null);
		}
		// Sign time and address are shown after fixed text prefixes; member name and remark are
		// shown as they are.
		holder.signTime.setText("签到时间:"+record.signTimeText1);
		holder.memberName.setText(record.memberName);
		holder.remark.setText(record.remark);
		holder.address.setText("地址："+record.address);
	}

	@Override
	public int getItemCount() {
		return records == null ? 0 : records.size();
	}

	/**
	 * Non-static inner class holding the row's child views, looked up once when the holder is
	 * created.
	 */
	class SignViewHolder extends RecyclerView.ViewHolder {

		private LinearLayout photosLayout;
		private ImageView photo1;
		private ImageView photo2;
		private ImageView photo3;
		private ImageView photo4;
		private ImageView photo5;
		private TextView signTime;
		private TextView memberName;
		private TextView remark;
		private TextView address;

		public SignViewHolder(View view) {
			super(view);
			photosLayout = (LinearLayout) view.findViewById(R.id.photos_ll);
			photo1 = (ImageView) view.findViewById(R.id.photos1_iv);
			photo2 = (ImageView) view.findViewById(R.id.photos2_iv);
			photo3 = (ImageView) view.findViewById(R.id.photos3_iv);
			photo4 = (ImageView) view.findViewById(R.id.photos4_iv);
			photo5 = (ImageView) view.findViewById(R.id.photos5_iv);
			signTime = (TextView) view.findViewById(R.id.sign_time_text1_tv);
			memberName = (TextView) view.findViewById(R.id.member_name_tv);
			remark = (TextView) view.findViewById(R.id.remark_tv);
			address = (TextView) view.findViewById(R.id.address_tv);
		}
	}

	/**
	 * position is the value of holder.getAdapterPosition() at tap time; this adapter always passes an empty tag.
	 */
	public interface SignClickListener {
		public void onSignClick(int position, String tag, RecyclerView.ViewHolder holder);
	}

	/**
	 * Read at tap time, so it may be set or replaced after the holders are created.
	 */
	private SignClickListener signClickListener;

	public void setSignClickListener(SignClickListener signClickListener) {
		this.signClickListener = signClickListener;
	}
}
