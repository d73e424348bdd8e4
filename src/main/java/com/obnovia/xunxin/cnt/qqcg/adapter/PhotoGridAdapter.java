/*
 * Drives a photo-picker grid in which each photo path or URL gets a cell with a delete icon. One
 * extra trailing cell shows an add image, so getCount is the photo count plus one. getView sizes
 * each cell to imageSize and hides every cell from position 5 on. It loads remote URLs directly
 * and local paths as file URIs through the shared ImageLoader. Deletions go through a confirmation
 * dialog to PhotoGridListener.onDelete. The photo list is held both here and in the
 * ColumnGridAdapter base, and setPhotos updates both.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.view.dsgv.ColumnGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import java.io.File;
import java.util.List;

public class PhotoGridAdapter extends ColumnGridAdapter {


    protected static final int  VIEW_TYPE_ITEM = 0;
    protected static final int  VIEW_TYPE_ADD = 1;
    private List<String> photos;
    private List<String> labels;
    private int selectedIndex;
    private LayoutInflater inflater = null;
    /**
     * Side length applied to each cell's width and height; layout params are in pixels, so the
     * default 70 means 70 px.
     */
    private int imageSize = 70;
    private File file = null;
    private PhotoGridListener listener = null;
    private Context context3;

    public PhotoGridAdapter(Context context, List<String> items, PhotoGridListener listener) {
        super(context, items, 3);
        this.context3 = context;
        this.photos = items;
        this.listener = listener;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    public void addAllItems(List<String> items) {
        labels = items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public File getFile() {
        return file;
    }

    @Override
    public int getCount() {
        // e.g. 2 photos give 3 cells, with positions 0 and 1 for photos and 2 for the add cell; a
        // null list still gives the single add cell.
        return photos != null ? photos.size() + 1 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_gridview_item2, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image_target);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.del_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Width and height are reset on every bind, so a change made through setImageSize reaches
        // recycled cells too.
        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        lp.width = imageSize;
        lp.height = imageSize;
        holder.image.setLayoutParams(lp);
        holder.image.setTag(position);
        // Cells at position 5 and beyond are hidden, the add cell included. With 5 photos the add
        // cell sits at position 5 and disappears, so at most five cells ever show.
        if (position >= 5) {
            holder.image.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // Every position but the last is a photo; the last is the add cell.
            if (position != getCount() - 1) { // 不满足条件则是加号
                String url = (String) getItem(position);
                if (!TextUtils.isEmpty(url)) {
                    // Strings starting with "http", which includes https, go to the loader as they
                    // are; anything else is treated as a local file path and wrapped in the file
                    // scheme.
                    if (url.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(url, holder.image, XunXinApplication.getGoodsPlainOptions());
                    } else {
                        String imageUri = ImageDownloader.Scheme.FILE.wrap(url);
                        ImageLoader.getInstance().displayImage(imageUri, holder.image, XunXinApplication.getGoodsPlainOptions());
                    }
                }
                // The position is stored on the icon's tag and read back only when the dialog's
                // confirm button is pressed, so the reported index is whatever the icon was last
                // bound to.
                holder.deleteIcon.setTag(position);
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final ConfirmDialog dialog = new ConfirmDialog(context3, "", 1);
                        dialog.setMessage("确定删除图片？");
                        dialog.setSubMessage("");
                        dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                            @Override
                            public void onBtnClicked() {
                                // The tag holds an Integer; going through String.valueOf and
                                // parseInt turns it back into an int.
                                int pt = Integer.parseInt(String.valueOf(v.getTag()));
                                if (listener != null) {
                                    listener.onDelete(pt);
                                }
                                dialog.dismiss();
                            }
                        }, "确定");
                        dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
                            @Override
                            public void onBtnClicked() {
                            }
                        }, "取消");
                        dialog.show();
                    }

                });
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                // The add cell is loaded through the drawable scheme from the resource id as text,
                // using the same loader and options as the photos.
                String imageUri = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.photo_add));
                ImageLoader.getInstance().displayImage(imageUri, holder.image, XunXinApplication.getGoodsPlainOptions());
                // The add cell has nothing to delete, so its icon is hidden.
                holder.deleteIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * Keeps the list here for getCount and passes the same list to the base adapter's
     * replaceItems, so both hold the same data.
     */
    public void setPhotos(List<String> photos) {
        this.photos = photos;
        replaceItems(photos);
    }

    private static class ViewHolder {
        ImageView image;
        ImageView deleteIcon;
    }

    public interface PhotoGridListener {
        public void onDelete(int position);

        public void onFileChanged(File file);

        public void onIndexChanged(int index);
    }
}
