/*
 * Shows stores in a popup, each with a name and a label image. The selected store gets a red
 * border and its own selected layout. The caller fills the list with setItems and sets the
 * selection with setSelectedPosition. Taps reach OnStoreSelectListener with the tapped position
 * and an empty id; the adapter never changes the selection itself.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.StoreInfo;

import java.util.ArrayList;
import java.util.List;

public class StorePopupAdapter extends RecyclerView.Adapter<StorePopupAdapter.StoreViewHolder> {
    private List<StoreInfo> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnStoreSelectListener onSelectListener;
    /**
     * -1 leaves every row unselected. Changing it redraws nothing until the caller notifies the
     * adapter.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public StorePopupAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<StoreInfo> items) {
        // Copies the stores into the adapter's own list. Passing null throws from addAll.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.popup_select_store_item, parent, false);
        final StoreViewHolder viewHolder = new StoreViewHolder(view);
        // Attached once per holder. The position is read at tap time and is negative when the
        // holder has no current position, so such taps are dropped.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.getAdapterPosition() >= 0 && onSelectListener != null)
                    onSelectListener.onStoreSelected(viewHolder.getAdapterPosition(),"");
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(StorePopupAdapter.StoreViewHolder viewHolder, int position) {
        StoreInfo store = items.get(position);
        viewHolder.nameText.setText(store.storeName);
        // Each branch sets both layouts and the border, because a recycled row keeps whatever its
        // last bind left. Selected rows get stroke_red_r5 and others get stroke_grayd0_r5.
        if (selectedPosition == position) {
            viewHolder.selectedLayout.setVisibility(View.VISIBLE);
            viewHolder.unselectedLayout.setVisibility(View.GONE);
            viewHolder.backgroundLayout.setBackgroundResource(R.drawable.stroke_red_r5);
        } else {
            viewHolder.selectedLayout.setVisibility(View.GONE);
            viewHolder.unselectedLayout.setVisibility(View.VISIBLE);
            viewHolder.backgroundLayout.setBackgroundResource(R.drawable.stroke_grayd0_r5);
        }
        //显示图片
        Utils.loadImageOnWHpx(context, store.storeLabel, viewHolder.labelIcon, XunXinApplication.getStoreOptions(),100, 100);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, although setItems always keeps the same list instance.
        return items == null ? 0 : items.size();
    }

    class StoreViewHolder extends RecyclerView.ViewHolder {
        private ImageView labelIcon;
        private TextView nameText;
        private RelativeLayout selectedLayout;
        private RelativeLayout unselectedLayout;
        private RelativeLayout backgroundLayout;

        private StoreViewHolder(View itemView) {
            super(itemView);
            labelIcon = (ImageView) itemView.findViewById(R.id.label_iv);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            selectedLayout = (RelativeLayout) itemView.findViewById(R.id.is_select_rl);
            unselectedLayout = (RelativeLayout) itemView.findViewById(R.id.no_select_rl);
            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.item_bg_rl);
        }

    }

    public interface OnStoreSelectListener {
        void onStoreSelected(int position, String itemId);
    }

    public void setOnSelectListener(OnStoreSelectListener listener) {
        this.onSelectListener = listener;
    }
}
