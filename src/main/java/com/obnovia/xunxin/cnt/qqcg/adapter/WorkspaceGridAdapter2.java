package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.lib.view.dsgv.ColumnGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.BadgeView;
import app.bean.WorkSpaceBean;

import java.util.List;

/**
 * The member centre's grid of WorkSpaceBean tiles (UserCenterFragment2), four to a row as in
 * WorkspaceGridAdapter: each shows its picture, its name and, above 0, its workSort as a badge.
 */
public class WorkspaceGridAdapter2 extends ColumnGridAdapter {
	private LayoutInflater inflater = null;

	private WorkspaceGridAdapter.OnWorkspaceActionListener listener = null;

	public WorkspaceGridAdapter2(Context context, List<WorkSpaceBean> items,
			WorkspaceGridAdapter.OnWorkspaceActionListener listener) {
		super(context, items, 4);
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Puts these tiles in place of the ones shown.
	 */
	public void addAllItems(List<WorkSpaceBean> items) {
		replaceItems(items);
	}

	@SuppressWarnings("unchecked")
	public List<WorkSpaceBean> getItems2() {
		return (List<WorkSpaceBean>) (List<?>) getItems();
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		WorkspaceViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.workspace_gridview_item,
					parent, false);

			holder = new WorkspaceViewHolder();
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.workspace_item_img);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.workspace_item_name);
			holder.badge = new BadgeView(getContext());
			holder.badge.setTargetView(holder.iconImage);
			convertView.setTag(holder);

		} else {

			holder = (WorkspaceViewHolder) convertView.getTag();

		}

		final WorkSpaceBean item = getItems2().get(index);

		holder.iconImage.setBackgroundResource(item.workImg);
		holder.titleText.setText(item.workName);
		holder.badge.setBadgeCount(item.workSort);

		return convertView;
	}

	private static class WorkspaceViewHolder {
		ImageView iconImage;
		TextView titleText;
		BadgeView badge;
	}

}
