/*
 * Feeds a pinned-header expandable list of stores grouped by store type. Each group is a
 * StoreType, and its children are the StoreBean list stored in storeMap under that type's
 * storeTypeId. Child rows show name, image, address and a formatted distance; group rows and the
 * pinned header show the type name. The PinnedHeaderAdapter methods tell the list which header
 * state applies at a position and keep an integer per group in groupFlags, which the constructor
 * and updateData reset to 0.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bean.StoreBean;
import app.bean.StoreType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreListAdapter extends BaseExpandableListAdapter implements
		PinnedHeaderExpandableListView.PinnedHeaderAdapter {

	/**
	 * Indexed by group position; each entry's storeTypeId is the key into storeMap.
	 */
	public List<StoreType> groups = new ArrayList<StoreType>();
	public Map<Integer, List<StoreBean>> storeMap;
	private List<StoreBean> storeBeans;
	private Context context;
	private LayoutInflater inflater;
	private PinnedHeaderExpandableListView listView;
	private DisplayImageOptions imageOptions;
	/**
	 * Keys run from 0 through groups.size(), one more than the group count, so 4 groups give keys
	 * 0 to 4, all starting at 0.
	 */
	private SparseIntArray groupFlags = new SparseIntArray();

	public StoreListAdapter(List<StoreBean> stores, List<StoreType> groups,
			Map<Integer, List<StoreBean>> storeMap, Context context,
			PinnedHeaderExpandableListView listView) {
		this.groups = groups;
		this.storeBeans = stores;
		this.storeMap = storeMap;
		this.context = context;
		this.listView = listView;
		this.inflater = LayoutInflater.from(this.context);
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.seller_member_icon)
				.showImageForEmptyUri(R.drawable.seller_member_icon)
				.showImageOnFail(R.drawable.seller_member_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		
		for (int i = 0; i < groups.size() + 1; i++) {// 初始化全为0
			groupFlags.append(i, 0);
		}
	}

	private View createGroupView() {
		return inflater.inflate(R.layout.store_group, null);
	}
	
	/**
	 * Replaces all three data sources and resets every flag to 0 but does not notify the list, so
	 * the caller must call notifyDataSetChanged to redraw.
	 */
	public void updateData(List<StoreBean> stores, List<StoreType> groups,
			Map<Integer, List<StoreBean>> storeMap){
		this.groups=groups;
		this.storeBeans=stores;
		this.storeMap=storeMap;
		groupFlags.clear();
		for (int i = 0; i < groups.size() + 1; i++) {// 初始化全为0
			groupFlags.append(i, 0);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Expects storeMap to hold an entry for the group's type id.
		return storeMap.get(groups.get(groupPosition).storeTypeId).get(childPosition);
	}

	static class ChildViewHolder {

		private TextView nameView;
		private ImageView storeImage;
		private TextView addressView;
		private TextView distanceView;
		public View bottomLine;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = createChildView();
		}
		// A new holder is filled on each bind and not stored on the view, so every bind repeats
		// the findViewById lookups.
		ChildViewHolder holder = new ChildViewHolder();
		holder.nameView = (TextView) convertView
				.findViewById(R.id.store_name_tv);
		holder.storeImage = (ImageView) convertView
				.findViewById(R.id.store_iv);
		holder.addressView = (TextView) convertView
				.findViewById(R.id.store_address_tv);
		holder.distanceView = (TextView) convertView
				.findViewById(R.id.store_long_tv);
		holder.bottomLine = convertView.findViewById(R.id.botton_line);
		
		StoreBean bean = storeMap.get(groups.get(groupPosition).storeTypeId).get(
				childPosition);
		holder.nameView.setText(bean.storeName);
		// A non-empty storeLabel is shown instead of storeImg; imageOptions shows the placeholder
		// while loading, for an empty URI and on failure, with corners rounded by 20.
		if(bean.storeLabel!=null&&!bean.storeLabel.isEmpty()){
			ImageLoader.getInstance().displayImage(bean.storeLabel, holder.storeImage, imageOptions);
		}else{
			ImageLoader.getInstance().displayImage(bean.storeImg, holder.storeImage, imageOptions);
		}
		
		holder.addressView.setText(bean.storeAddress);
		// Only the last child of a group hides its divider, e.g. position 2 in a group of 3.
		if(childPosition == storeMap.get(groups.get(groupPosition).storeTypeId).size()-1){
			holder.bottomLine.setVisibility(View.GONE);
		}else{
			holder.bottomLine.setVisibility(View.VISIBLE);
		}
		
		int distance = bean.distance;
		// Values above 1000 are shown in km with two decimals, so 1534 becomes "1.53km", while
		// exactly 1000 stays "1000m".
		if(distance > 1000){
			double dis = 1.0 * distance / 1000;
			holder.distanceView.setText(String.format("%.2f", dis)+"km");
		}else{
			holder.distanceView.setText(bean.distance+"m");
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 for a null or empty group list, a position out of range, or a type with no map
		// entry, so such a group expands to nothing.
		if (groups == null || groups.size() <= groupPosition
				|| groups.size() == 0
				|| storeMap.get(groups.get(groupPosition).storeTypeId) == null)
			return 0;
		else
			return storeMap.get(groups.get(groupPosition).storeTypeId).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition).storeTypeName;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child and group gets id 0, which matches hasStableIds returning false.
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createGroupView();
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.groupIcon);
		if (isExpanded) {
			icon.setImageResource(R.drawable.storetype_up);
		} else {
			icon.setImageResource(R.drawable.storetype_down);
		}
		TextView text = (TextView) convertView.findViewById(R.id.groupto);
		// For an out-of-range position only the arrow is updated, and a recycled view keeps its
		// old title.
		if ((groups == null) || (groups.size() <= groupPosition)) {
			return convertView;
		}
		int count = 0;
		if (storeMap.get(groups.get(groupPosition).storeTypeId) != null) {
			count = storeMap.get(groups.get(groupPosition).storeTypeId).size();
		}
		text.setText(groups.get(groupPosition).storeTypeName);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View createChildView() {
		View convertView = inflater.inflate(R.layout.store_child, null);
		return convertView;
	}

	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		// Writes the type name into the header's groupto text, the same view id that group rows
		// use.
		int count = 0;
		if (storeMap.get(groups.get(groupPosition).storeTypeId) != null) {
			count = storeMap.get(groups.get(groupPosition).storeTypeId).size();
		}
		String typeText = groups.get(groupPosition).storeTypeName;
		TextView text = (TextView) header.findViewById(R.id.groupto);
		text.setText(typeText);
	}

	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// The last-child check runs first, so a group with no children also matches at
		// childPosition -1: group 0 gives 0 and any other group gives 2, whether or not it is
		// expanded. Otherwise a collapsed group's own row gives 0 and every other position gives
		// 1. For example, in group 3 with 5 children, child 4 gives 2 and child 1 gives 1.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			if (groupPosition == 0) {
				return 0;
			} else {
				return 2;
			}
		} else if ((childPosition == -1)
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void setGroupState(int groupPosition, int state) {
		// put adds a key that is absent, so positions outside the initial range are stored too.
		groupFlags.put(groupPosition, state);
	}

	@Override
	public int getGroupState(int groupPosition) {
		// keyAt takes an index; because the keys were appended in order as 0..groups.size(), index
		// i holds key i, so inside that range the check passes and the stored flag is returned.
		if (groupFlags.keyAt(groupPosition) >= 0) {
			return groupFlags.get(groupPosition);
		}
		return 0;
	}
	
	/**
	 * Same approximation as in the pickup drawer: two points at latitude 60 with longitudes 0 and
	 * 2 give 0.5 for the cosine and 2*2*0.25 = 1 under the root, so the result is about 109,522.
	 */
	public static double calculateDistance(double latitudeA, double longitudeA,
			double latitudeB, double longitudeB) {

		double cLatitudeA = Math.cos(Math.PI * latitudeA / 180);
		double latitudeDiff = latitudeA - latitudeB;
		double longitudeDiff = longitudeB - longitudeA;

		return Math.sqrt(latitudeDiff * latitudeDiff
				+ longitudeDiff * longitudeDiff * (cLatitudeA * cLatitudeA)) / 32.87 * 3.6E6;
	}
}
