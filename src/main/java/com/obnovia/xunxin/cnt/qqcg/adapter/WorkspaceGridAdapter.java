/*
 * Fills a column grid with one cell per WorkSpace, showing its drawable as the cell background and
 * its name as text. The constructor passes the list and the value 4 to ColumnGridAdapter and keeps
 * the same list for getCount and getView. position is a plain value that the owner can set and
 * read back. The nested OnWorkspaceActionListener declares the click, long-click and
 * file-selection callbacks, and the listener field holds one.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.lib.view.dsgv.ColumnGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.R;
import app.bean.WorkSpace;

import java.io.File;
import java.util.List;

public class WorkspaceGridAdapter extends ColumnGridAdapter {
	private Context context;
	private int position=0;
	private List<WorkSpace> items;
	private LayoutInflater inflater = null;

	private OnWorkspaceActionListener listener = null;

	public WorkspaceGridAdapter(Context context, List<WorkSpace> items,
			OnWorkspaceActionListener listener) {
		super(context, items, 4);

		this.context = context;
		this.items = items;
		this.listener = listener;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	@Override
	public int getCount() {
		// A null list gives 0 cells, so getView is never asked for a cell.
		return items != null ? items.size() : 0;
	}


	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		WorkspaceViewHolder holder = null;
		if (convertView == null) {
			// Inflated against parent without attaching, so the cell takes the grid's layout
			// params.
			convertView = inflater.inflate(R.layout.workspace_gridview_item,
					parent, false);

			holder = new WorkspaceViewHolder();
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.workspace_item_img);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.workspace_item_name);
			// The tip view is found and kept in the holder, but getView does not change it.
			holder.tipView = convertView.findViewById(R.id.tishi_view);
			convertView.setTag(holder);

		} else {

			holder = (WorkspaceViewHolder) convertView.getTag();

		}

		final WorkSpace item = items.get(index);

		// item.img is used as a drawable resource id and set as the background, not as the image
		// source.
		holder.iconImage.setBackgroundResource(item.img);
		holder.titleText.setText(item.name);

		return convertView;
	}

	private static class WorkspaceViewHolder {
		ImageView iconImage;
		TextView titleText;
		View tipView;
	}


	public interface OnWorkspaceActionListener {
		void onItemClick(int index);

		void onFileSelected(File file);

		void  onItemLongClick( final int index);
	}

}
