/*
 * Adapts notices into list rows with a thumbnail, a new badge, a title and a publish time. getView
 * inflates a fresh row on every call rather than reusing convertView, then binds the notice. The
 * badge depends on the spare flag, and the time is formatted from epoch seconds. An empty title
 * falls back to a string resource, and the thumbnail comes from the first URL, then noticeImg,
 * then a bundled drawable. The handler and mode passed to the constructor are kept in fields.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import app.bean.Notice;
import app.util.DateUtil;
import app.util.StringUtils2;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

    public List<Notice> items = null;
    public int itemCount = items == null?0:items.size();
    public int cursor = 0;
    private Context context = null;
    private int mode;

    private Handler handler = null;

    /**
     * The list is stored as given; a null list makes getCount report 0.
     */
    public NoticeListAdapter(Context c, List<Notice> list, Handler h, int mode) {
        this.context = c;
        this.items = list;
        this.handler = h;
        this.mode = mode;
    }

    public void setItems(List<Notice> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0:items.size();
    }

    @Override
    public Object getItem(int position) {
              return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        	// Inflating against parent with attachToRoot false gives the row the parent's layout
        	// params without adding it. Because the row is rebuilt on each call, no state carries
        	// over from a recycled view.
        	convertView = LayoutInflater.from(context).inflate(R.layout.notice_layout_listitem,parent,false);
        	ViewHolder holder = new ViewHolder();
              holder.image = (ImageView) convertView.findViewById(R.id.notice_iv);
              holder.newBadge = (TextView) convertView.findViewById(R.id.new_tv);
              holder.content = (TextView) convertView.findViewById(R.id.content_tv);
              holder.title = (TextView) convertView.findViewById(R.id.title_tv);
              holder.time = (TextView) convertView.findViewById(R.id.time_tv);
              holder.rightPanel = (RelativeLayout) convertView.findViewById(R.id.noticeright_rl);
              
              convertView.setTag(holder);
        
        Notice n = items.get(position);
        // A spare value of 1 hides the badge; any other value shows it.
        if (n.spare == 1) {
            holder.newBadge.setVisibility(TextView.GONE);
		}else {
			holder.newBadge.setVisibility(TextView.VISIBLE);
		}
        // createTime is read as seconds since the epoch, and the label resource is put in front of
        // the formatted "yyyy-MM-dd HH:mm" text.
        String time = DateUtil.formatEpochSeconds((long)n.createTime, "yyyy-MM-dd HH:mm");
        holder.time.setText(context.getString(R.string.fabushijanmk) + time);
        holder.title.setText(n.title);        
        // Replaces the title set just above with the notice label resource when the title is null
        // or empty.
        if (StringUtils2.isEmptyOrNull(n.title) == false) {
            holder.title.setText(n.title);
        }else {
        	holder.title.setText(context.getString(R.string.gonggao));
        }
        // The content text is bound, but the view stays hidden.
        holder.content.setVisibility(TextView.GONE);
        holder.content.setText(n.content);

        // The first URL is used only if the list exists, is non-empty and its first entry is not
        // an empty string. Otherwise noticeImg is tried, then the placeholder.
        if(n.getUrls() != null && n.getUrls().size() > 0 && !"".equals(n.getUrls().get(0))) {
            ImageLoader.getInstance().displayImage(n.getUrls().get(0), holder.image, XunXinApplication.getNoticeOptions());
        }else if(StringUtils2.isEmptyOrNull(n.noticeImg) == false) {
        	ImageLoader.getInstance().displayImage(n.noticeImg, holder.image, XunXinApplication.getNoticeOptions());
        	
        }else {
        	holder.image.setImageResource(R.drawable.commom_goods);
		}
        
        return convertView;
    }


static class ViewHolder {
    public ImageView image;         // 通知缩略图
    public TextView newBadge;      
    public TextView title;
    public TextView content;
    public TextView time;
    public RelativeLayout rightPanel;
}
}
