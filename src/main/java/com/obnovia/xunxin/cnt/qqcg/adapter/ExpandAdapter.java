/*
 * Shows a list of MemberInfo entries, each row with an avatar loaded through the universal image
 * loader and a name label. The owner passes a list to setFriends, which replaces the backing list
 * and asks the list view to redraw. getView then reads each row straight from that list by
 * position, and reuses recycled row views through a tag holder.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import app.bean.MemberInfo;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class ExpandAdapter extends BaseAdapter
{
    private Context context;
    private DisplayImageOptions imageOptions;
    /**
     * Starts empty so that getCount returns zero until setFriends is first called.
     */
    private List<MemberInfo> friends = new ArrayList<MemberInfo>();

    public ExpandAdapter(Context con)
    {
        this.context = con;
        this.imageOptions = XunXinApplication.getAvatarOptions();
    }

    public void setFriends(List<MemberInfo> friends)
    {
        // The list is kept by reference, so later changes the caller makes to it show up on the
        // next redraw.
        this.friends = friends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return friends.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Rows are read directly from friends in getView, not through this method.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ExpandHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.expand_listitem, null);
            holder = new ExpandHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            convertView.setTag(holder);
        } else
        {
            holder = (ExpandHolder) convertView.getTag();
        }

        MemberInfo info = friends.get(position);
        ImageLoader.getInstance().displayImage(info.memberAvatar, holder.avatar, imageOptions);
        // With no remark the row shows only the nickname; otherwise the remark is added in
        // brackets, so nickname "cat" with remark "work" shows as "cat (work)".
        if (StringUtils2.isEmptyOrNull(info.remark))
            holder.nickname.setText(info.memberNickname);
        else
            holder.nickname.setText(info.memberNickname + " (" + info.remark + ")");
        return convertView;
    }

    /**
     * Holds the cached child views of one row; it is stored as the row's tag so a recycled row
     * skips the findViewById lookups.
     */
    private static class ExpandHolder
    {
        ImageView avatar;
        TextView nickname;
    }

}
