/*
 * Shows goods posts in a RecyclerView, each with a thumbnail, a name, optional share text, an edit
 * time and zero, one or up to nine share images. createHolder takes an inflated row and wires each
 * click to the FriendsCircleActionListener as a position, an action string, an image index and a
 * list of rects; it also sizes the nine grid cells. bindItem then fills the holder from a
 * GoodsBean2. onBindViewHolder uses this pair for rows inside the RecyclerView, while
 * createItemHolder uses it to build a detached holder for one item. setItems replaces the
 * adapter's own list and redraws every row.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import app.bean.GoodsBean2;
import app.util.CommonUtil;
import app.util.SystemUtil;
import listener.FriendsCircleActionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class FriendsCircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The adapter's own list: setItems copies into it and getItems hands out this same instance,
     * so edits made through getItems need a notify call before they show.
     */
    private List<GoodsBean2> items = new ArrayList<GoodsBean2>();
    private LayoutInflater inflater;

    protected static final int TYPE_NORMAL = 0;
    protected static final int TYPE_EXTRA = 1;
    private DisplayImageOptions imageOptions;
    /**
     * Fixed pattern in the default locale, used for every row's time text.
     */
    private SimpleDateFormat dateFormat;
    private FriendsCircleActionListener listener;
    private MediaPlayer mediaPlayer;
    private CircleViewHolder holder;


    public FriendsCircleAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageOptions = XunXinApplication.getDelayedGoodsOptions();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the row gets the RecyclerView's
        // layout params without being added to it twice.
        return createHolder(inflater.inflate(R.layout.item_friends_circle, parent, false));
    }


    public List<GoodsBean2> getItems() {
        return items;
    }

    public void setListener(FriendsCircleActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the end of the list returns early and leaves the holder as it was.
        if (items == null || items.size() <= position) {
            return;
        }
        GoodsBean2 item = items.get(position);
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_NORMAL: {
                // getItemViewType only ever returns TYPE_NORMAL, so every row takes this branch.
                bindItem((CircleViewHolder) holder, item, false);
                break;
            }
        }
    }

    public void setItems(List<GoodsBean2> items) {
        // Clears, then copies, so the caller's list is not kept and later changes to it do not
        // reach the adapter. A null argument throws from addAll after the clear has already
        // emptied the list.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    public CircleViewHolder createItemHolder(GoodsBean2 item) {
        // Inflated with a null parent and never attached to a RecyclerView. Its click handlers
        // report getAdapterPosition, which is NO_POSITION (-1) for such a holder.
        CircleViewHolder holder = createHolder(LayoutInflater.from(context).inflate(R.layout.item_friends_circle, null));
        return bindItem(holder, item, true);
    }

    private List<Rect> createRectList(CircleViewHolder viewHolder) {
        ArrayList<Rect> rectList = new ArrayList<Rect>();
        return rectList;
    }

    private CircleViewHolder createHolder(View view) {
        // Each listener reads getAdapterPosition at click time rather than the bind position, so
        // the reported position stays correct after items move.
        final CircleViewHolder viewHolder = new CircleViewHolder(view);
        // A tap anywhere on the row reports an empty action string with index 0.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(viewHolder.getAdapterPosition(), "", 0, null);
                }
            }
        });
        viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(viewHolder.getAdapterPosition(), "download", 0, null);
                }
            }
        });
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(viewHolder.getAdapterPosition(), "share", 0, null);
                }
            }
        });
        // The single-image view reports index 0 with a fresh empty rect list.
        viewHolder.singleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ArrayList<Rect> rectList = new ArrayList<Rect>();
                    listener.onAction(viewHolder.getAdapterPosition(), "img", 0, rectList);
                }
            }
        });

        // three square images per row
        int screenWidth = SystemUtil.getScreenWidth(context);
        int normalMargin = (int) context.getResources().getDimension(R.dimen.c83);
        // Example: a 1080-pixel screen and a 60-pixel margin give (1080 - 60) / 3 = 340, so each
        // grid cell is 340 by 340. Integer division drops any remainder.
        int imageWidth = (screenWidth - normalMargin) / 3;

        // Each of the nine cells gets the same square size and a click listener that passes its
        // own zero-based index, image1 as 0 through image9 as 8. This matches the position of the
        // URL that bindItem loads into that cell from getShareImageUrls.
        ViewGroup.LayoutParams imageItemLayoutParams = viewHolder.image1.getLayoutParams();
        imageItemLayoutParams.width = imageWidth;
        imageItemLayoutParams.height = imageWidth;
        viewHolder.image1.setLayoutParams(imageItemLayoutParams);
        viewHolder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(viewHolder.getAdapterPosition(), "img", 0, createRectList(viewHolder));
                }
            }
        });

        imageItemLayoutParams = viewHolder.image2.getLayoutParams();
        imageItemLayoutParams.width = imageWidth;
        imageItemLayoutParams.height = imageWidth;
        viewHolder.image2.setLayoutParams(imageItemLayoutParams);
        viewHolder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(viewHolder.getAdapterPosition(), "img", 1, createRectList(viewHolder));
                }
            }
        });

        imageItemLayoutParams = viewHolder.image3.getLayoutParams();
        imageItemLayoutParams.width = imageWidth;
        imageItemLayoutParams.height = imageWidth;
        viewHolder.image3.setLayoutParams(imageItemLayoutParams);
        viewHolder.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(viewHolder.getAdapterPosition(), "img", 2, createRectList(viewHolder));
                }
            }
        });

        imageItemLayoutParams = viewHolder.image4.getLayoutParams();
        imageItemLayoutParams.width = imageWidth;
        imageItemLayoutParams.height = imageWidth;
        viewHolder.image4.setLayoutParams(imageItemLayoutParams);
        viewHolder.image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(viewHolder.getAdapterPosition(), "img", 3,  createRectList(viewHolder));
                }
            }
        });

        imageItemLayoutParams = viewHolder.image5.getLayoutParams();
        imageItemLayoutParams.width = imageWidth;
        imageItemLayoutParams.height = imageWidth;
        viewHolder.image5.setLayoutParams(imageItemLayoutParams);
        viewHolder.image5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(viewHolder.getAdapterPosition(), "img", 4, createRectList(viewHolder));
                }
            }
        });

        imageItemLayoutParams = viewHolder.image6.getLayoutParams();
        imageItemLayoutParams.width = imageWidth;
        imageItemLayoutParams.height = imageWidth;
        viewHolder.image6.setLayoutParams(imageItemLayoutParams);
        viewHolder.image6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(viewHolder.getAdapterPosition(), "img", 5,  createRectList(viewHolder));
                }
            }
        });

        imageItemLayoutParams = viewHolder.image7.getLayoutParams();
        imageItemLayoutParams.width = imageWidth;
        imageItemLayoutParams.height = imageWidth;
        viewHolder.image7.setLayoutParams(imageItemLayoutParams);
        viewHolder.image7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(viewHolder.getAdapterPosition(), "img", 6,  createRectList(viewHolder));
                }
            }
        });

        imageItemLayoutParams = viewHolder.image8.getLayoutParams();
        imageItemLayoutParams.width = imageWidth;
        imageItemLayoutParams.height = imageWidth;
        viewHolder.image8.setLayoutParams(imageItemLayoutParams);
        viewHolder.image8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(viewHolder.getAdapterPosition(), "img", 7,  createRectList(viewHolder));
                }
            }
        });

        imageItemLayoutParams = viewHolder.image9.getLayoutParams();
        imageItemLayoutParams.width = imageWidth;
        imageItemLayoutParams.height = imageWidth;
        viewHolder.image9.setLayoutParams(imageItemLayoutParams);
        viewHolder.image9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(viewHolder.getAdapterPosition(), "img", 8, createRectList(viewHolder));
                }
            }
        });


        return viewHolder;
    }

    /**
     * Every visibility is set on each call, because holders are recycled and otherwise keep
     * whatever a previous item left on them.
     */
    private CircleViewHolder bindItem(CircleViewHolder holder, GoodsBean2 item, boolean simulate) {
        holder.goodsName.setText(item.goodsName);
        // TextUtils.isEmpty treats null and empty alike, so the content line collapses for both.
        if(TextUtils.isEmpty(item.wxShareText)){
            holder.contentText.setVisibility(View.GONE);
        }else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(item.wxShareText);
        }

        List<String> imgs = new ArrayList<>();
        // If parsing throws, imgs keeps the empty list from the line above and the default
        // drawable is shown.
        try {
            imgs = item.parseImageUrls();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the first parsed URL is used, requested at 100 by 100.
        if(imgs!=null&&imgs.size()>0){
            Utils.loadImageOnWHdp(context,imgs.get(0), holder.headImage, imageOptions, 100, 100);

        }else{
            holder.headImage.setImageResource(R.drawable.commom_goods);
        }
        // editTime is read as seconds. The long literal makes the multiplication run in long
        // arithmetic, so large second counts do not overflow int; for example, 90 gives 90000 ms.
        holder.timeText.setText(dateFormat.format(new Date(item.editTime * 1000L)));

        // Exactly one share image uses the separate single view and hides all three grid rows.
        if(item.getShareImageUrls()!=null&& item.getShareImageUrls().size()==1){
            holder.imageRow1.setVisibility(View.GONE);
            holder.imageRow2.setVisibility(View.GONE);
            holder.imageRow3.setVisibility(View.GONE);
            holder.singleImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getShareImageUrls().get(0), holder.singleImage, imageOptions);
        } else{
            holder.singleImage.setVisibility(View.GONE);
            // Two to nine images fill the grid three per row, and each row opens only when its
            // first image exists; with more than nine, only the first nine show. Example: five
            // URLs show row 1 with images 1 to 3 and row 2 with images 4 and 5, while image6 and
            // row 3 stay hidden.
            if(item.getShareImageUrls()!=null&& item.getShareImageUrls().size()>0){
                holder.imageRow1.setVisibility(View.VISIBLE);
                // Later rows and optional cells start hidden and are shown only once the count
                // reaches them, so a recycled holder never keeps cells from a longer list. image1,
                // image4 and image7 are never toggled, because their row is shown only when their
                // URL exists.
                holder.imageRow2.setVisibility(View.GONE);
                holder.imageRow3.setVisibility(View.GONE);
                holder.image2.setVisibility(View.GONE);
                holder.image3.setVisibility(View.GONE);

                Utils.loadImageOnWHdp(context,item.getShareImageUrls().get(0),  holder.image1,imageOptions,200,200);

                if(item.getShareImageUrls().size()>1){
                    Utils.loadImageOnWHdp(context,item.getShareImageUrls().get(1),  holder.image2,imageOptions,200,200);
                    holder.image2.setVisibility(View.VISIBLE);
                }

                if(item.getShareImageUrls().size()>2){
                    Utils.loadImageOnWHdp(context,item.getShareImageUrls().get(2), holder.image3,imageOptions,200,200);
                    holder.image3.setVisibility(View.VISIBLE);
                }

                if(item.getShareImageUrls().size()>3){
                    holder.imageRow2.setVisibility(View.VISIBLE);
                    holder.imageRow3.setVisibility(View.GONE);
                    holder.image5.setVisibility(View.GONE);
                    holder.image6.setVisibility(View.GONE);

                    Utils.loadImageOnWHdp(context,item.getShareImageUrls().get(3),  holder.image4,imageOptions,200,200);

                    if(item.getShareImageUrls().size()>4){

                        Utils.loadImageOnWHdp(context,item.getShareImageUrls().get(4), holder.image5,imageOptions,200,200);
                        holder.image5.setVisibility(View.VISIBLE);
                    }

                    if(item.getShareImageUrls().size()>5){
                        Utils.loadImageOnWHdp(context,item.getShareImageUrls().get(5), holder.image6,imageOptions,200,200);
                        holder.image6.setVisibility(View.VISIBLE);
                    }

                    if(item.getShareImageUrls().size()>6){
                        holder.imageRow3.setVisibility(View.VISIBLE);
                        holder.image8.setVisibility(View.GONE);
                        holder.image9.setVisibility(View.GONE);
                        Utils.loadImageOnWHdp(context,item.getShareImageUrls().get(6), holder.image7,imageOptions,200,200);

                        if(item.getShareImageUrls().size()>7){
                            Utils.loadImageOnWHdp(context,item.getShareImageUrls().get(7), holder.image8,imageOptions,200,200);
                            holder.image8.setVisibility(View.VISIBLE);
                        }

                        if(item.getShareImageUrls().size()>8){
                            Utils.loadImageOnWHdp(context,item.getShareImageUrls().get(8), holder.image9,imageOptions,200,200);
                            holder.image9.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else{
                // A null or empty share list shows no grid, and the single view was already hidden
                // above.
                holder.imageRow1.setVisibility(View.GONE);
                holder.imageRow2.setVisibility(View.GONE);
                holder.imageRow3.setVisibility(View.GONE);
            }
        }
        return holder;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports TYPE_NORMAL, the only case onBindViewHolder binds.
        return TYPE_NORMAL;
    }


    /**
     * A non-static inner class, so each holder keeps a reference to the adapter; all child views
     * are looked up once in the constructor.
     */
    public class CircleViewHolder extends RecyclerView.ViewHolder {
        public ImageView headImage;
        public TextView goodsName;
        public TextView contentText;
        public ImageView singleImage;
        public LinearLayout imageRow1;
        public LinearLayout imageRow2;
        public LinearLayout imageRow3;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
        public ImageView image5;
        public ImageView image6;
        public ImageView image7;
        public ImageView image8;
        public ImageView image9;
        public TextView downloadButton;
        public TextView shareButton;
        public TextView timeText;

        public CircleViewHolder(View view) {
            super(view);
            headImage = (ImageView) view.findViewById(R.id.img_head);
            goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            singleImage = (ImageView) view.findViewById(R.id.img_single);
            imageRow1 = (LinearLayout) view.findViewById(R.id.ll_img_1);
            imageRow2 = (LinearLayout) view.findViewById(R.id.ll_img_2);
            imageRow3 = (LinearLayout) view.findViewById(R.id.ll_img_3);
            image1 = (ImageView) view.findViewById(R.id.img_1);
            image2 = (ImageView) view.findViewById(R.id.img_2);
            image3 = (ImageView) view.findViewById(R.id.img_3);
            image4 = (ImageView) view.findViewById(R.id.img_4);
            image5 = (ImageView) view.findViewById(R.id.img_5);
            image6 = (ImageView) view.findViewById(R.id.img_6);
            image7 = (ImageView) view.findViewById(R.id.img_7);
            image8 = (ImageView) view.findViewById(R.id.img_8);
            image9 = (ImageView) view.findViewById(R.id.img_9);

            downloadButton = (TextView) view.findViewById(R.id.bt_download);
            shareButton = (TextView) view.findViewById(R.id.bt_share);
            timeText = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
