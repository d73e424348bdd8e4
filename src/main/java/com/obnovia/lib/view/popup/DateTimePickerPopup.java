/*
 * Builds and shows a full-screen date and time picker when it is constructed. The input timestamp
 * is in seconds, with 0 meaning now. Confirming passes the picked moment to DateTimeCallback as a
 * formatted string and as epoch seconds. A tap on the backdrop or on cancel closes it without
 * calling back. When hmm is 1 the date picker is hidden and only the time is reported.
 */
package com.obnovia.lib.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import base.kit.app.R;

public class DateTimePickerPopup extends PopupWindow {

    private DatePicker datePicker;
    private TimePicker timePicker;

    private PopupWindow popupWindow;
    private View contentView;

    /**
     * Read only when confirm is tapped, so a change made through setPattern after the popup
     * appears still applies.
     */
    private String pattern = "yyyy/MM/dd HH:mm";

    public DateTimePickerPopup(Context context, int currentTs, int hmm, DateTimeCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popup_date_and_time_select, null);
        Calendar calendar = Calendar.getInstance();
        // A timestamp in seconds is scaled to milliseconds, so 1 becomes 1000 ms and 0 stands for
        // the current time.
        if (0 == currentTs) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTimeInMillis(currentTs * 1000L);
        }

        // Tapping the backdrop dismisses the popup without calling back.
        RelativeLayout rl = contentView.findViewById(R.id.popup_untouch_rl);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        datePicker = contentView.findViewById(R.id.dp_datetimepicker_date);
        // DatePicker and Calendar both count months from zero, so the month passes through
        // unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        // Time-only mode: the hidden date picker still holds the start date, and that date is used
        // when the result is built.
        if (1 == hmm) {
            datePicker.setVisibility(View.GONE);
        }
        timePicker = contentView.findViewById(R.id.tp_datetimepicker_time);
        timePicker.setIs24HourView(true);
        // The 24-hour view takes HOUR_OF_DAY as it is, so 17:05 shows as 17:05.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        TextView sureTv = contentView.findViewById(R.id.sure_tv);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    Calendar cal = Calendar.getInstance();
                    // Only year through minute are set, so seconds and milliseconds keep their
                    // values from the moment of the tap and selectedTs need not fall on a whole
                    // minute.
                    cal.set(datePicker.getYear(),
                            datePicker.getMonth(),
                            datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute());
                    SimpleDateFormat formatter = new SimpleDateFormat(pattern);
                    // Time-only mode ignores the configured pattern and always formats as HH:mm.
                    if (1 == hmm) {
                        formatter = new SimpleDateFormat("HH:mm");
                    }
                    // The milliseconds are divided by 1000 and cast to int, so 1700000000123 ms
                    // gives 1700000000.
                    callback.onSelected(formatter.format(cal.getTime()), (int)(cal.getTime().getTime() / 1000));
                }
                // The popup closes whether or not a callback was given.
                popupWindow.dismiss();
            }
        });
        TextView cancelTv = contentView.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });

        // Focusable and sized to the full screen so the pickers take input.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Has no effect when hmm is 1, because the HH:mm format is used in that mode.
     */
    public void setPattern(String pattern){
        this.pattern = pattern;
    }

    public interface DateTimeCallback {
        void onSelected(String formatDate, int selectedTs);
    }

}
