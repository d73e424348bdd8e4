/*
 * Shows a full-screen popup with year, month and day wheels and reports the chosen date as a
 * string through DateSelectListener. Each wheel is a RecyclerView with a SuspensionLayoutManager
 * whose selection callback writes selectedYear, selectedMonth or selectedDay. Every list has three
 * blank entries at each end, so index 3 holds its first real value. A change of year or month
 * rebuilds the day list for that month's length and resets the day to 01. showWithMode seeds the
 * selection before the confirm button reports it. The class extends PopupWindow, but it shows and
 * dismisses the separate popupWindow it builds.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovia.xunxin.cnt.qqcg.diy.module11.SuspensionLayoutManager;

import com.obnovia.xunxin.cnt.qqcg.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择器弹框
 */
public class DatePickerPopup extends PopupWindow {
    /**
     * YM hides the day wheel, and confirming then reports only year and month.
     */
    public enum DatePickerMode {
        YMD,
        YM
    }

    private Context context;
    private View contentView;
    /**
     * The window that is actually shown; the confirm, cancel and clear buttons and the area behind
     * the dialog all dismiss it.
     */
    private PopupWindow popupWindow;

    private RecyclerView yearRecycler;
    private RecyclerView monthRecycler;
    private RecyclerView dayRecycler;

    private SuspensionLayoutManager yearLayoutManager;
    private SuspensionLayoutManager monthLayoutManager;
    private SuspensionLayoutManager dayLayoutManager;

    private DateSelectListener listener;
    private DatePickerMode pickerMode;

    /**
     * The range 2009 to 2099 gives 91 years; with three blanks at each end, yearItems holds 97
     * entries.
     */
    private final int MIN_YEAR = 2009;
    private final int MAX_YEAR = 2099;

    /**
     * Months fill 12 + 6 = 18 entries and days at most 31 + 6 = 37, so these capacities are not
     * exceeded.
     */
    private List<String> yearItems = new ArrayList<>(100);  // 初始化时指定容量
    private List<String> monthItems = new ArrayList<>(20);
    private List<String> dayItems = new ArrayList<>(40);

    // 选中日期 年 月 日
    private String selectedYear = "2019"; // Default value
    /**
     * The defaults are not zero-padded like the list entries; showWithMode replaces them, but
     * showPicker alone does not.
     */
    private String selectedMonth = "1"; // Default value
    private String selectedDay = "1"; // Default value

    private RelativeLayout dayLayout;
    private TextView clearButton;
    private View clearButtonLine;


    public DatePickerPopup(Context context, DateSelectListener listener) {
        this.context = context;
        this.listener = listener;

        // Manually add 3 empty placeholders to the start of each list
        yearItems.add(new String());
        yearItems.add(new String());
        yearItems.add(new String());

        monthItems.add(new String());
        monthItems.add(new String());
        monthItems.add(new String());


        // Add year values to the yearItems list
        for (int year = MIN_YEAR; year <= MAX_YEAR; year++) {
            yearItems.add(String.valueOf(year));
        }

        // Add month values to the monthItems list
        for (int month = 1; month <= 12; month++) {
            // Months are zero-padded, so selectedMonth holds a value such as "03", which
            // Integer.valueOf in updateDayItems reads back as 3.
            monthItems.add(String.format(Locale.getDefault(), "%02d", month));
        }

        // Manually add 3 empty placeholders to the end of each list
        yearItems.add(new String());
        yearItems.add(new String());
        yearItems.add(new String());

        monthItems.add(new String());
        monthItems.add(new String());
        monthItems.add(new String());


        contentView = LayoutInflater.from(context).inflate(R.layout.popup_select_date, null);
        RelativeLayout popup_untouch_rl = contentView.findViewById(R.id.popup_untouch_rl);
        // A tap on the area behind the dialog closes it without calling the listener.
        popup_untouch_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        TextView sureBt = contentView.findViewById(R.id.sure_bt);
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming joins the selected parts with "-": year-month in YM mode, and
                // year-month-day in any other mode, including a null mode.
                if (DatePickerPopup.this.listener != null) {
                    if (pickerMode == DatePickerMode.YM) {
                        String dateString = selectedYear + "-" + selectedMonth;
                        DatePickerPopup.this.listener.onDateSelected(dateString);
                    } else {
                        String dateString = selectedYear + "-" + selectedMonth + "-" + selectedDay;
                        DatePickerPopup.this.listener.onDateSelected(dateString);
                    }

                }
                popupWindow.dismiss();
            }
        });
        TextView cancelBt = contentView.findViewById(R.id.cancel_bt);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        clearButton = contentView.findViewById(R.id.clear_bt);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing reports an empty string so the caller can unset its date; showWithMode
                // hides this button when it is shown without a starting date.
                if (DatePickerPopup.this.listener != null) {
                    String dateString = "";
                    DatePickerPopup.this.listener.onDateSelected(dateString);
                }
                popupWindow.dismiss();
            }
        });
        clearButtonLine = contentView.findViewById(R.id.clear_bt_line);
        yearRecycler = contentView.findViewById(R.id.recycler1);
        int orientation = 1;
        yearLayoutManager = new SuspensionLayoutManager(context, yearRecycler, orientation, false, 0, 0.5F, true);
        yearRecycler.setLayoutManager(yearLayoutManager);

        PickerAdapter yearAdapter = new PickerAdapter(yearItems);
        yearRecycler.setAdapter(yearAdapter);
        yearLayoutManager.setOnItemSelectedListener(new SuspensionLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int i) {
                // A blank placeholder row left in the middle selects the nearest real entry.
                i = Math.max(Math.min(i, yearItems.size() - 4), 3);
                if (yearItems.size() > i) {
                    selectedYear = yearItems.get(i);

                    // A change of year can change the length of February, so the day list is
                    // rebuilt; this also resets the day to 01 and scrolls the day wheel to its
                    // top.
                    updateDayItems(); // Update day items based on the selected year and month
                }
            }
        });

        monthRecycler = contentView.findViewById(R.id.recycler2);
        monthLayoutManager = new SuspensionLayoutManager(context, monthRecycler, orientation, false, 0, 0.5F, true);
        monthRecycler.setLayoutManager(monthLayoutManager);
        PickerAdapter monthAdapter = new PickerAdapter("", monthItems);
        monthRecycler.setAdapter(monthAdapter);
        monthLayoutManager.setOnItemSelectedListener(new SuspensionLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int i) {
                // With 18 entries, i is held between 3 and 14, which are "01" and "12".
                i = Math.max(Math.min(i, monthItems.size() - 4), 3);
                if (monthItems.size() > i) {
                    selectedMonth = monthItems.get(i);

                    updateDayItems(); // Update day items based on the selected year and month
                }
            }
        });

        dayRecycler = contentView.findViewById(R.id.recycler3);
        dayLayoutManager = new SuspensionLayoutManager(context, dayRecycler, orientation, false, 0, 0.5F, true);
        dayRecycler.setLayoutManager(dayLayoutManager);
        PickerAdapter dayAdapter = new PickerAdapter("", "", dayItems);
        dayRecycler.setAdapter(dayAdapter);
        dayLayoutManager.setOnItemSelectedListener(new SuspensionLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int i) {
                // Months of 28 to 31 days give 34 to 37 entries, so i stays between index 3 and
                // the last real day.
                i = Math.max(Math.min(i, dayItems.size() - 4), 3);
                if (dayItems.size() > i) {
                    selectedDay = dayItems.get(i);
                }
            }
        });

        dayLayout = contentView.findViewById(R.id.day_rl);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        // The final true makes the popup focusable from creation.
        popupWindow = new PopupWindow(contentView, width, height, true);

        // 基于android系统版本，true：在APl21级别及以上，false：在级别低于APl21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Reflection sets the private mLayoutInScreen field to true. If the field is missing
            // or cannot be accessed, the stack trace is printed and the popup runs with that field
            // unchanged.
            try {
                // 获取PopupWindow的mLayoutInScreen字段，
                @SuppressLint("SoonBlockedPrivateApi") Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popupWindow, true);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        int InputMethodMode = PopupWindow.INPUT_METHOD_NEEDED;
        popupWindow.setInputMethodMode(InputMethodMode);
        int SoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        popupWindow.setSoftInputMode(SoftInputMode);

        // 让popupWindow获得焦点
        popupWindow.setFocusable(true);
        //设置是否点击外部可关闭
        popupWindow.setOutsideTouchable(true);
        //设置背景颜色
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Uses YMD mode; a null listener keeps the one given to the constructor.
     */
    public void show(String currentDateString) {
        this.showWithListener(currentDateString, null);
    }

    public void showWithListener(String currentDateString, DateSelectListener listener) {
        DatePickerMode mode = DatePickerMode.YMD;
        showWithMode(currentDateString, mode, listener);
    }

    public void showWithMode(String currentDateString, DatePickerMode mode, DateSelectListener listener) {
        if (null != listener) {
            this.listener = listener;
        }
        pickerMode = mode;
        // 解析字符串为日期
        if (TextUtils.isEmpty(currentDateString)) {
            clearButton.setVisibility(View.GONE);
            clearButtonLine.setVisibility(View.GONE);
            // 获取当前日期
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date currentDate = new Date();
            String currentDateString2 = dateFormat.format(currentDate);
            currentDateString = currentDateString2;
        }
        // Too few parts for the mode fall back to today, and extra parts are ignored. A part that
        // is not a number makes Integer.parseInt throw NumberFormatException, which is not caught
        // here.
        String[] dateComponents = currentDateString.split("-");
        if (dateComponents.length < (mode == DatePickerMode.YM ? 2 : 3)) {
            // 获取当前日期
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date currentDate = new Date();
            String currentDateString2 = dateFormat.format(currentDate);
            dateComponents = currentDateString2.split("-");
        }
        // 获取年月日部分
        // The list holds MIN_YEAR to MAX_YEAR only: a year outside shows its nearest end.
        int year = Math.min(Math.max(Integer.parseInt(dateComponents[0]), MIN_YEAR), MAX_YEAR);
        // The month is used as given: 1 maps to index 3 and 12 to index 14.
        int month = Integer.parseInt(dateComponents[1]);
        int day = dateComponents.length > 2 ? Integer.parseInt(dateComponents[2]) : 1;
        // The year maps into the padded list: 2009 gives index 3 and 2099 gives index 93.
        selectedYear = yearItems.get(year - MIN_YEAR + 3);
        selectedMonth = monthItems.get(month + 2);

        if (mode != DatePickerMode.YM) {
            dayLayout.setVisibility(View.VISIBLE);
            // The day list must be rebuilt for the selected year and month before the day is read
            // from it; day 1 maps to index 3, replacing the 01 that updateDayItems just set.
            updateDayItems(); // Update day items based on the selected year and month
            selectedDay = dayItems.get(day + 2);

        } else {
            dayLayout.setVisibility(View.GONE);
        }

        yearRecycler.scrollToPosition(year - MIN_YEAR);
        monthRecycler.scrollToPosition(month - 1);
        dayRecycler.scrollToPosition(day - 1);
        // 显示popupWindow，相对于父控件的位置（例如正中央Gravity.CENTER，下方Gravity.BOTTOM等）
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the popup without reseeding the mode or the selection, so both stay as the last show
     * or scroll left them.
     */
    public void showPicker(DateSelectListener listener) {
        this.listener = listener;
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    public interface DateSelectListener {
        void onDateSelected(String date);
    }

    /**
     * The constructor chosen decides viewType (0 year, 1 month, 2 day) and which list field is
     * filled; the String arguments only pick the overload. The adapter keeps the caller's list
     * object, so filling dayItems in place and calling notifyDataSetChanged refreshes the day
     * wheel.
     */
    class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.PickerViewHolder> {
        private int viewType = 0;
        private List<String> yearItems;
        private List<String> monthItems;
        private List<String> dayItems;

        public PickerAdapter(String str, List<String> monthItems) {
            viewType = 1;
            this.monthItems = monthItems;
        }

        public PickerAdapter(String str1, String str2, List<String> dayItemss) {
            viewType = 2;
            this.dayItems = dayItemss;
        }

        public PickerAdapter(List<String> items) {
            viewType = 0;
            this.yearItems = items;
        }

        @Override
        public PickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses item_picker; the viewType argument is not consulted.
            View view = LayoutInflater.from(context).inflate(R.layout.item_picker, parent, false);
            return new PickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PickerViewHolder holder, int position) {
            float fontsize1 = 20;
            float fontsize2 = 13;
            if (viewType == 0) {
                holder.textView.setText(yearItems.get(position));
                // Entries longer than six characters get the smaller size; the year, month, day
                // and blank entries built here are at most four characters, so they always get
                // size 20.
                boolean isLast = (yearItems.get(position).length() > 6);
                if (isLast) {
                    holder.textView.setTextSize(fontsize2);
                } else {
                    holder.textView.setTextSize(fontsize1);
                }
            } else if (viewType == 1) {
                holder.textView.setText(monthItems.get(position));

                boolean isLast = (monthItems.get(position).length() > 6);
                if (isLast) {
                    holder.textView.setTextSize(fontsize2);
                } else {
                    holder.textView.setTextSize(fontsize1);
                }
            } else if (viewType == 2) {
                holder.textView.setText(dayItems.get(position));

                boolean isLast = (dayItems.get(position).length() > 6);
                if (isLast) {
                    holder.textView.setTextSize(fontsize2);
                } else {
                    holder.textView.setTextSize(fontsize1);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count is the size of whichever list the constructor filled, and 0 if that list
            // is null.
            if (this.viewType == 0) {
                if (null != yearItems) {
                    return yearItems.size();

                } else {
                    return 0;
                }

            } else if (this.viewType == 1) {
                if (null != monthItems) {
                    return monthItems.size();

                } else {
                    return 0;
                }

            } else {
                if (null != dayItems) {
                    return dayItems.size();

                } else {
                    return 0;
                }
            }
        }

        public class PickerViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public PickerViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tv_text);
            }
        }
    }

    /**
     * The month is 1-based; besides April, June, September and November, any value not listed,
     * including ones outside 1 to 12, also gets 30 days.
     */
    private int getDaysInMonth(int year, int month) {
        int num_days;
        switch (month) {
            case 2: // February
                num_days = isLeapYear(year) ? 29 : 28;
                break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12: // January, March, May, July, August, October, December
                num_days = 31;
                break;
            default: // All others
                num_days = 30;
                break;
        }
        return num_days;
    }

    private boolean isLeapYear(int year) {
        // Gregorian rule: years divisible by 4 are leap years unless divisible by 100, and then
        // only if also divisible by 400, so 2012 and 2000 are leap years but 2100 is not.
        return (year % 100 != 0 && year % 4 == 0) || (year % 100 == 0 && year % 400 == 0);
    }

    /**
     * Rebuilds the day entries in the list object that the day adapter holds. Any exception, such
     * as a year or month that is not a number, is caught and shows a toast with empty text.
     */
    private void updateDayItems() { // 天数重新计算

        try {
            //first clear the previous list of days
            if (dayItems == null) {
                dayItems = new ArrayList<>(40);
            }
            dayItems.clear();
            // Manually add 3 empty placeholders to the start of the list
            dayItems.add(new String());
            dayItems.add(new String());
            dayItems.add(new String());

            int numDays = getDaysInMonth(Integer.valueOf(selectedYear), Integer.valueOf(selectedMonth));
            // Add day values to the dayItems list
            for (int day = 1; day <= numDays; day++) {
                dayItems.add(String.format(Locale.getDefault(), "%02d", day));
            }
            // Manually add 3 empty placeholders to the end of the list
            dayItems.add(new String());
            dayItems.add(new String());
            dayItems.add(new String());

            if (dayRecycler != null) {
                // The adapter shares dayItems, so this redraws the new length; scrolling to the
                // top matches the reset to day 01 below.
                dayRecycler.getAdapter().notifyDataSetChanged();
                dayRecycler.scrollToPosition(0);
            }
            // The day resets to 01 with the same padding as the entries; showWithMode overwrites
            // it right afterwards with the requested day.
            selectedDay = "01";
        } catch (Exception e) {

            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        }
    }

}
