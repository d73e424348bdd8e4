/*
 * Builds a seven-row profile editor: avatar, nickname, gender, birthday, change password, phone
 * binding and account cancellation. Row 0 shows an image, row 1 an EditText for the nickname, and
 * rows 2 to 6 plain text taken from values. Typing in the nickname field reaches setNickname
 * through a TextWatcher and can set the static nicknameChanged flag. setPhotoPath switches the
 * avatar to a local file and redraws. Callers read getNickname and nicknameChanged to decide what
 * to save.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.srv.cntim.preference.UserSession;

import java.util.ArrayList;
import java.util.List;

public class UserInfoAdapter extends BaseAdapter {

    UserSession userInfo;
    Context context;
    /**
     * Stays false until setPhotoPath runs; while false, row 0 shows the session avatar instead of
     * photoPath.
     */
    public boolean photoSet = false;
    /**
     * Holds the latest nickname text from the watcher; it starts empty, so getNickname returns ""
     * until the field's text changes.
     */
    String nickname = "";
    String[] titles;
    /**
     * Lines up with titles from index 2 through values.get(position - 2); for example position 5,
     * phone binding, reads values index 3, the phone number.
     */
    List<String> values;
    private DisplayImageOptions imageOptions = XunXinApplication.getAvatarOptions();
    String photoPath;
    /**
     * Static, so it is shared by every instance; this class sets it but never clears it.
     */
    public static boolean nicknameChanged = false;
    public UserInfoAdapter(Context pContext, UserSession s)
    {
        this.context = pContext;
        this.userInfo = s;
        titles = new String[]{context.getString(R.string.touxiang),
                context.getString(R.string.nicheng),
                context.getString(R.string.xingbie),
                context.getString(R.string.chushengnianyue),
                context.getString(R.string.xiugaimima),
                context.getString(R.string.sjhmbd),
                context.getString(R.string.zhuxiaozhanghao)};
        values = new ArrayList<String>();
        // Gender 0 maps to the nan string and any other value to nv.
        if(s.getGender() == 0)
            values.add(context.getString(R.string.nan));
        else
            values.add(context.getString(R.string.nv));
        values.add(s.getBirthday());
        // Empty text for the change-password row; the second empty entry below is for the
        // cancellation row, both showing only a title and arrow.
        values.add("");
        // The phone comes from the UserSession singleton, not from the session passed in.
        values.add(UserSession.getInstance().getPhone());
        values.add("");
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return titles[i];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if(convertView == null)
        {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_data, null);

            holder.setItemText = (TextView)view.findViewById(R.id.tv_set_item);
            holder.contentText = (TextView)view.findViewById(R.id.tv_content);
            holder.nextIcon = (ImageView)view.findViewById(R.id.iv_next);
            holder.photoView = (ImageView)view.findViewById(R.id.iv_photo);
            holder.contentEdit = (EditText)view.findViewById(R.id.et_content);
            view.setTag(holder);
        }
        else{
            view = convertView;
            holder = (ViewHolder)view.getTag();

        }
        // Every branch sets the visibility of the edit box, photo and text view, because a
        // recycled row may have been used for a different row type.
        if(position == 0)
        {

            // Before a new photo is picked, the session avatar URL is loaded, or the default
            // member icon is shown when that URL is an empty string.
            if(!photoSet)
            {
                if(!"".equals(UserSession.getInstance().getAvatarUrl()))
                    ImageLoader.getInstance().displayImage(UserSession.getInstance().getAvatarUrl(), holder.photoView, imageOptions);

                else
                    holder.photoView.setImageResource(R.drawable.detail_member_icon);
            }
            else{
                // photoPath is the file URI built by setPhotoPath.
                ImageLoader.getInstance().displayImage(photoPath, holder.photoView, imageOptions);
            }
            holder.contentEdit.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
        }
        else if(position == 1)
        {
            // The literal string "null" is treated as no nickname and shows an empty field.
            if(userInfo.getNickname().equals("null"))
                holder.contentEdit.setText("");
            else
                holder.contentEdit.setText(userInfo.getNickname());
            holder.contentEdit.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.GONE);

        }
        else
        {
            holder.contentEdit.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(values.get(position - 2));
        }
        holder.setItemText.setText(titles[position]);

        // The arrow is hidden on the nickname, gender and birthday rows (1 to 3) and shown on all
        // others.
        if(position == 1 || position == 2 || position == 3)
        {
            holder.nextIcon.setVisibility(View.INVISIBLE);
        }else
        {
            holder.nextIcon.setVisibility(View.VISIBLE);
        }

        // The previous watcher is removed before a new one is added, so a recycled row does not
        // stack listeners. The setText on row 1 above runs while the old watcher is still
        // attached, so it also passes through afterTextChanged.
        if(holder.watcher != null)
            holder.contentEdit.removeTextChangedListener(holder.watcher);
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that differs from the session nickname sets the change flag.
                if(!s.toString().equals(userInfo.getNickname().toString()))
                {
                    setNickname(s.toString());
                    nicknameChanged = true;
                }
                else
                    setNickname(s.toString());
            }
        };
        holder.contentEdit.addTextChangedListener(holder.watcher);

        return view;
    }
    public void setNickname(String s)
    {
        this.nickname = s;
    }
    public String getNickname()
    {
         // Surrounding whitespace is trimmed only on read; the stored text keeps it.
         return nickname.trim();
    }
    public void setPhotoPath(String pPath)
    {
        this.photoPath = "file:///" + pPath;
        photoSet = true;
        this.notifyDataSetChanged();

    }
    public class ViewHolder
    {
        public TextView setItemText, contentText;
        ImageView nextIcon;
        public ImageView photoView;
        public EditText contentEdit;
        TextWatcher watcher;
    }
}
