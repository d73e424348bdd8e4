/*
 * Lists titled options in a popup and marks the selected row with a check icon. The caller fills
 * the list with setItems and marks the chosen row with setSelectedPosition. Taps reach
 * OnItemSelectListener with the tapped position; the adapter itself never changes the selection.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class PopupItemAdapter extends RecyclerView.Adapter<PopupItemAdapter.ItemViewHolder> {
    private List<ItemInfo> items = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemSelectListener itemSelectListener;
    /**
     * -1 means no row is checked. Setting it does not refresh any rows, so the check moves only
     * after the caller notifies the adapter, for example with notifyDataSetChanged.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public PopupItemAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<ItemInfo> items) {
        // Copies the entries into the adapter's own list, so later changes to the argument have no
        // effect here.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =inflater.inflate(R.layout.popup_select_item2, parent, false);
        final ItemViewHolder viewHolder = new ItemViewHolder(view);
        // One listener is made per holder, at creation time. It reads the position at tap time,
        // which is negative while the holder has none, and it always passes an empty string as the
        // id.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.getAdapterPosition() >= 0 && itemSelectListener != null)
                    itemSelectListener.onItemSelected(viewHolder.getAdapterPosition(),"");
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PopupItemAdapter.ItemViewHolder holder, int position) {
        ItemInfo selectItem = items.get(position);
        holder.nameText.setText(selectItem.getTitle());
        // Both branches set the icon, so a recycled row cannot keep an old check.
        if(selectedPosition == position)
        {
            holder.checkIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView checkIcon;

        private ItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            checkIcon = (ImageView) itemView.findViewById(R.id.select_iv);
        }

    }

    public interface OnItemSelectListener {
        void onItemSelected(int position, String itemId);
    }

    public void setItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }
}
