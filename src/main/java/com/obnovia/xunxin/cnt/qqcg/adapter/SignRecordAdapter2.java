/*
 * Lists sign-in records with section headers. setRecords and addRecords stamp status codes onto
 * the records. A status of 1 goes on the first record if it is from today, 2 on the first record
 * signed before the start of today, and 3 on the first record at least seven days before that.
 * getView turns statuses 1, 2 and 3 into a header label above the row and hides the header
 * otherwise. It then shows the name, the avatar, the formatted sign time and the remark. The
 * headers line up with real sections only when records are ordered newest first, since each scan
 * stops at its first match.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.common.model.SignRecord;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SignRecordAdapter2 extends BaseAdapter {
    private Context context;
    private List<SignRecord> records = new ArrayList<>();
    private SimpleDateFormat dateFormat;


    public SignRecordAdapter2(Context context) {
        this.context = context;
        // The pattern is formatted in the device's default locale, and one instance serves every
        // row.
        dateFormat = new SimpleDateFormat("MM月dd日HH:mm", Locale.getDefault());
    }

    public List<SignRecord> getRecords() {
        return records;
    }

    public void setRecords(List<SignRecord> records) {
        // A null list is ignored and the previous records stay.
        if (records == null) return;

        // Kept by reference, so the status values are written into the caller's objects.
        this.records = records;

        // Divided by 1000 to get seconds, which is the unit of signTime (getView multiplies it by
        // 1000 for Date).
        long currentTime = Utils.getZeroClockTimestamp(System.currentTimeMillis()) / 1000;
        int currentDayEnd = 1, weekBorder = 2, monthBorder = 3;

        for (int i = 0; i < records.size(); i++) {
            SignRecord r = records.get(i);
            // Example: the start of today is 1,000,000 s and the records are signed at 1,000,500,
            // then 999,000, then 300,000. Index 0 is not before it and gets 1. Index 1 is before
            // it, gets 2, and ends the scan. If index 0 is already before the start of today, it
            // gets 2 and no row gets 1.
            if (currentTime - r.signTime > 0) {
                r.status = weekBorder;
                break;
            }
            if (i == 0) {
                r.status = currentDayEnd;
            }
        }

        for (int i = 0; i < records.size(); i++) {
            SignRecord r = records.get(i);
            // 86400 * 7 = 604800 s. In the example, 1,000,000 - 300,000 = 700,000 is at least
            // 604800, so index 2 gets 3. The record marked 2 is overwritten with 3 when it is also
            // a week old.
            if (currentTime - r.signTime >= 86400 * 7) {
                r.status = monthBorder;
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SignRecordHolder holder;
        if (convertView == null) {
            // Shares item_sign_biz with SignBizAdapter. distanceView is looked up but not written
            // in this method.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sign_biz, null);
            holder = new SignRecordHolder();

            holder.timeTitle = convertView.findViewById(R.id.time_title_tv);
            holder.signDesc = convertView.findViewById(R.id.sign_desc_tv);
            holder.nameView = convertView.findViewById(R.id.name_tv);
            holder.distanceView = convertView.findViewById(R.id.distance_tv);
            holder.avatar = convertView.findViewById(R.id.avatar_iv);

            convertView.setTag(holder);
        } else {
            holder = (SignRecordHolder) convertView.getTag();
        }

        SignRecord record = records.get(position);
        ImageLoader.getInstance().displayImage(record.childAvatar, holder.avatar, XunXinApplication.getChatMemberRoundOptions());

        // Any status other than 1, 2 or 3 hides the header, so a reused row drops a header it
        // showed before.
        if (record.status == 1) {
            holder.timeTitle.setVisibility(android.view.View.VISIBLE);
            holder.timeTitle.setText("今天");
        } else if (record.status == 2) {
            holder.timeTitle.setVisibility(android.view.View.VISIBLE);
            holder.timeTitle.setText("近一周");
        } else if (record.status == 3) {
            holder.timeTitle.setVisibility(android.view.View.VISIBLE);
            holder.timeTitle.setText("一周前");
        } else {
            holder.timeTitle.setVisibility(android.view.View.GONE);
        }

        holder.nameView.setText(record.childName);

        holder.signDesc.setVisibility(android.view.View.VISIBLE);
        // The 1000L factor makes the product a long before Date reads it as milliseconds.
        holder.signDesc.setText(dateFormat.format(new Date(record.signTime * 1000L)) + "签到 " + record.remark);


        return convertView;
    }

    public void addRecords(List<SignRecord> addRecords) {
        if (addRecords == null) return;

        // Appends into whatever list setRecords stored, so a list the caller passed there grows as
        // well.
        records.addAll(addRecords);

        // As in setRecords, borders are measured from the start of today. 2 goes to the first
        // record before it, and 3 to the first at least 604800 s before it. Earlier marks
        // are never cleared.
        long currentTime = Utils.getZeroClockTimestamp(System.currentTimeMillis()) / 1000;
        int currentDayEnd = 1, weekBorder = 2, monthBorder = 3;

        for (int i = 0; i < records.size(); i++) {
            SignRecord r = records.get(i);
            if (currentTime - r.signTime > 0) {
                r.status = weekBorder;
                break;
            }
            if (i == 0) {
                r.status = currentDayEnd;
            }
        }

        for (int i = 0; i < records.size(); i++) {
            SignRecord r = records.get(i);
            if (currentTime - r.signTime >= 86400 * 7) {
                r.status = monthBorder;
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, stored in the row's tag and fetched again when the row is
     * reused.
     */
    public class SignRecordHolder {
        public TextView timeTitle, nameView, signDesc, distanceView;
        public ImageView avatar;
    }
}
