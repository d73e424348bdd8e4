/*
 * Feeds a RecyclerView with advertisement images that repeat without end. Once there are two or
 * more ads, the adapter reports Integer.MAX_VALUE rows and maps each row back onto the ad list by
 * remainder. The constructor fixes the image size and the layout choice, and setItems supplies the
 * ads. Tapping an image hands that ad's action to MainActivity.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.diy.module11.ImageAdItem;

import java.util.ArrayList;
import java.util.List;

public class AdImageAdapter extends RecyclerView.Adapter<AdImageAdapter.AdViewHolder> {

    /**
     * Pixel size given to every image view when its holder is built. It is set once in the
     * constructor.
     */
    private int itemWidth;
    private int itemHeight;
    private Context context;
    private List<ImageAdItem> items = new ArrayList<>();
    private DisplayImageOptions imageOptions;
    /**
     * Layout selector: "1" inflates item_diy_img_ad_01_img, and any other value inflates
     * item_diy_img_ad_0_img.
     */
    private String adType;

    public AdImageAdapter(Context context, int w, int h, String type)
    {
        this.context = context;
        itemWidth = w;
        itemHeight = h;
        adType = type;
        imageOptions = XunXinApplication.getAdvertiseOptions();
    }



    @Override
    public AdViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        if (adType.equals("1")) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diy_img_ad_01_img, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diy_img_ad_0_img, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull AdViewHolder holder, final int position) {
        if (items == null) return;

        // positions wrap around so the list can scroll endlessly
        int pos = position % items.size();
        if (items.size() > pos) {
            final ImageAdItem item = items.get(pos);
            ImageLoader.getInstance().displayImage(item.imgUrl, holder.imageView, imageOptions);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad is captured at each bind and rebinding replaces the listener, so a
                    // reused holder opens the ad it currently shows. The first argument is always
                    // 0.
                    MainActivity.getInstance().handlePushAction(0, item.action, item.title, item.actionData);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Zero or one ad gives the plain count, so a single ad does not repeat. Two or more give
        // Integer.MAX_VALUE rows, which onBindViewHolder folds back by remainder.
        if (items.size() <= 1) {
            return items.size();
        } else {
            return Integer.MAX_VALUE;
        }
    }


    public void setItems(List<ImageAdItem> list) {
        // Keeps the caller's list by reference and rebinds every row.
        items = list;
        notifyDataSetChanged();
    }


    class AdViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public AdViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_iv);
            // This inner class reads the adapter's itemWidth and itemHeight directly, so every ad
            // image gets the size passed to the constructor.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;
            imageView.setLayoutParams(layoutParams);
        }
    }

}
