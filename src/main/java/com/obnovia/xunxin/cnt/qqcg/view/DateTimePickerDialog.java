/*
 * Date-and-time picker dialog that starts from a text value, shows the chosen moment as its title,
 * and writes it back in one of several ways. initPickers converts the start text into a Calendar
 * through parseDateTime, or builds the text from the current time, then sets both pickers. Every
 * picker change runs onDateChanged, which reads both pickers, formats the moment with the
 * R.string.yyyy_mm_dd_hh_mm pattern, and stores it in the shared dateTime field that the OK
 * buttons read. Each showDateTimeDialog variant builds the same layout and dialog, then calls
 * onDateChanged once so dateTime is filled even if the user taps OK without touching a picker.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.bean.OrderBean;
import app.util.StringUtils2;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.ConfirmOrderAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimePickerDialog implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog ad;
    /**
     * Last formatted picker value; written only by onDateChanged and read by the positive-button
     * handlers.
     */
    private String dateTime;
    /**
     * Start text; initPickers overwrites it with the current time when it is empty or the
     * placeholder text, and the dialogs use it as their first title.
     */
    private String initDateTime;
    private Activity activity;
    private EditText setFocus;
    public DateTimePickerDialog(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;

    }
    /**
     * Ignores its arguments and reads both pickers directly, which lets onTimeChanged and the show
     * methods call it with null and zeros. ad must already be assigned, because the title is
     * updated here.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                timePicker.getCurrentMinute());

        // The pattern comes from a string resource, so the same pattern must parse the text again
        // in addTwoday.
        dateTime = new SimpleDateFormat(activity.getString(R.string.yyyy_mm_dd_hh_mm)).format(calendar.getTime());
        ad.setTitle(dateTime);

    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        onDateChanged(null, 0, 0, 0);
    }

    /**
     * Parses the text with the same resource pattern and adds 1000*60*60*48 = 172,800,000 ms, so
     * 09:30 becomes 09:30 two days later; the long literals keep the product from overflowing int.
     * If parsing fails the stack trace is printed and time stays 0, so the result is 48 hours
     * after the epoch.
     */
    private String addTwoday(String datetime){
    	SimpleDateFormat f = new SimpleDateFormat(activity.getString(R.string.yyyy_mm_dd_hh_mm));
    	Long time = 0l;
		try {
			time = f.parse(datetime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	String addTwoDay = f.format(time+1000l*60*60*48);
    	return addTwoDay;
    };
    
    
    /**
     * A null, empty or placeholder start text is replaced by the current time in the same layout
     * parseDateTime reads back: month-day-year hour:minute when the language ends in "en",
     * otherwise year, month and day each followed by the R.string.nian, yue and ri strings.
     * Minutes are not zero-padded, so 8:05 is written as "8:5", which Integer.valueOf still reads
     * as 5.
     */
    public void initPickers(DatePicker p,TimePicker t) {
        Calendar calendar = Calendar.getInstance();
        if (initDateTime == null || "".equals(initDateTime) || 
        		"尽快送达".equalsIgnoreCase(initDateTime)) {
        	if(Locale.getDefault().getLanguage().endsWith("en")){
        		initDateTime = (calendar.get(Calendar.MONTH) + 1) + "-"
                        + calendar.get(Calendar.DAY_OF_MONTH) +"-"
                        + calendar.get(Calendar.YEAR)  + " "
                        + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                        + calendar.get(Calendar.MINUTE);
        		
        	}else{
        		initDateTime = calendar.get(Calendar.YEAR) + activity.getString(R.string.nian)
                        + (calendar.get(Calendar.MONTH) + 1) + activity.getString(R.string.yue)
                        + calendar.get(Calendar.DAY_OF_MONTH) + activity.getString(R.string.ri)
                        + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                        + calendar.get(Calendar.MINUTE);
        	}
        } else {
            calendar = this.parseDateTime(initDateTime);
        }
        t.setIs24HourView(true);
        // Registers this object as the date listener; the time listener is set separately by each
        // show method.
        p.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                this);
        t.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        t.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * OK writes the formatted value into the given field; Cancel only closes the dialog.
     */
    public AlertDialog showDateTimeDialog(final EditText et) {
        LinearLayout dateTimeLayout = (LinearLayout) activity
                .getLayoutInflater().inflate(R.layout.common_datetime, null);
        datePicker = (DatePicker) dateTimeLayout
                .findViewById(R.id.datepicker);
        timePicker = (TimePicker) dateTimeLayout
                .findViewById(R.id.timepicker);
        setFocus = (EditText) dateTimeLayout
                .findViewById(R.id.setfocus_et);
        // Must run before the builder below, because it may replace initDateTime, which becomes
        // the dialog title.
        initPickers(datePicker,timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
        ContextThemeWrapper myContextThemeWrapper = new ContextThemeWrapper(activity, R.style.AppBaseTheme);
        ad = new AlertDialog.Builder(myContextThemeWrapper)
                .setTitle(initDateTime)
                .setView(dateTimeLayout)
                .setPositiveButton(R.string.queding,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                            	setFocus.requestFocus();
                                et.setText(dateTime);
                       

                            }
                        })
                .setNegativeButton(activity.getString(R.string.quxiao),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                            }
                        }).show();

        // Overwrites the initial title with the formatted picker value and sets dateTime, so OK
        // works without any picker change.
        onDateChanged(null, 0, 0, 0);
        return ad;
    }
    
    /**
     * OK writes the value into the first view; Cancel writes the fixed R.string.jinkuaisongda and
     * R.string.maijiapeisong texts into the two views instead of leaving them as they were.
     */
    public AlertDialog showDateTimeDialogWithHints(final TextView SndBringTime, final TextView doorToDoor) {
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout
				.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout
				.findViewById(R.id.timepicker);
		setFocus = (EditText) dateTimeLayout
				.findViewById(R.id.setfocus_et);
		initPickers(datePicker,timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		ContextThemeWrapper myContextThemeWrapper = new ContextThemeWrapper(activity, R.style.AppBaseTheme);
		ad = new AlertDialog.Builder(myContextThemeWrapper)
				.setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton(R.string.queding,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setFocus.requestFocus();
								SndBringTime.setText(dateTime);
							}
						})
				.setNegativeButton(activity.getString(R.string.quxiao),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								SndBringTime.setText(R.string.jinkuaisongda);
								doorToDoor.setText(R.string.maijiapeisong);
							}
						}).show();

		onDateChanged(null, 0, 0, 0);
		return ad;
	}
    
    /**
     * OK sets the order's sync count to 2, stores the value as its pickup notice, and refreshes
     * the adapter so the list shows the change.
     */
    public AlertDialog showDateTimeDialogForOrder(final OrderBean bean,final ConfirmOrderAdapter adapter) {
		LinearLayout dateTimeLayout = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout
				.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout
				.findViewById(R.id.timepicker);
		setFocus = (EditText) dateTimeLayout
				.findViewById(R.id.setfocus_et);
		initPickers(datePicker,timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		ContextThemeWrapper myContextThemeWrapper = new ContextThemeWrapper(activity, R.style.AppBaseTheme);
		ad = new AlertDialog.Builder(myContextThemeWrapper)
				.setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton(R.string.queding,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setFocus.requestFocus();
								bean.setSyncCount(2);
								bean.setPickupNotice(dateTime);
								adapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton(activity.getString(R.string.quxiao),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();

		onDateChanged(null, 0, 0, 0);
		adapter.notifyDataSetChanged();
		return ad;
	}
    
    /**
     * OK writes the value into the first field and, when the second field is empty or still shows
     * the R.string.qtxhdjsrq text, fills it with the same moment plus 48 hours from addTwoday; a
     * second field the user already filled is left alone.
     */
    public AlertDialog showDateTimeDialogForEdits(final EditText estimateTime,final EditText actualTime) {
        LinearLayout dateTimeLayout = (LinearLayout) activity
                .getLayoutInflater().inflate(R.layout.common_datetime, null);
        datePicker = (DatePicker) dateTimeLayout
                .findViewById(R.id.datepicker);
        timePicker = (TimePicker) dateTimeLayout
                .findViewById(R.id.timepicker);
        setFocus = (EditText) dateTimeLayout
                .findViewById(R.id.setfocus_et);
        initPickers(datePicker,timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
        ContextThemeWrapper myContextThemeWrapper = new ContextThemeWrapper(activity, R.style.AppBaseTheme);
        ad = new AlertDialog.Builder(myContextThemeWrapper)
                .setTitle(initDateTime)
                .setView(dateTimeLayout)
                .setPositiveButton(R.string.queding,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                            	setFocus.requestFocus();
                                estimateTime.setText(dateTime);
								if(StringUtils2.isEmptyOrNull(actualTime.getText().toString())||
										actualTime.getText().toString().equals(activity.getString(R.string.qtxhdjsrq))){
	                                actualTime.setText(addTwoday(dateTime));
								}
                            }
                        })
                .setNegativeButton(activity.getString(R.string.quxiao),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                            }
                        }).show();

        onDateChanged(null, 0, 0, 0);
        return ad;
    }

    /**
     * Splits the text with substringAround at the first matching separator in each step. In the
     * "en" branch the part before the first space is split on "-" as month, day, year, and fewer
     * than three parts leaves all three empty. The other branch cuts at the R.string.ri text, then
     * nian, then yue, and the time part at ":".
     */
    private Calendar parseDateTime(String dateTime){
    	String getyear;
    	String getmonth;
    	String getday;
    	String gethourOfDay;
    	String getminute;
    	Calendar calendar = Calendar.getInstance();
    	if(Locale.getDefault().getLanguage().endsWith("en")){
    		String yearMonthDay1 = substringAround(dateTime, " ", "index", "front");
    		String hourTime1 = substringAround(dateTime, " ", "index", "back");
    		String[] md1 = yearMonthDay1.split("-");
    		if (md1.length > 2) {
    			getyear = md1[2];
    			getmonth = md1[0];
    			getday = md1[1];
    		}else{
    			getyear = "";
    			getmonth = "";
    			getday = "";
    		}
    		gethourOfDay = substringAround(hourTime1, ":", "index", "front");
    		getminute = substringAround(hourTime1, ":", "index", "back");
    	}else{
    		String yearMonthDay = substringAround(dateTime, activity.getString(R.string.ri), "index", "front");
    		String hourTime = substringAround(dateTime, activity.getString(R.string.ri), "index", "back");
    		String year = substringAround(yearMonthDay, activity.getString(R.string.nian), "index", "front");
    		String monthDay = substringAround(yearMonthDay, activity.getString(R.string.nian), "index", "back");
    		String month = substringAround(monthDay, activity.getString(R.string.yue), "index", "front");
    		String day = substringAround(monthDay, activity.getString(R.string.yue), "index", "back");
    		String hourOfDay = substringAround(hourTime, ":", "index", "front");
    		String min = substringAround(hourTime, ":", "index", "back");
    		
    		getyear = year; 
    		getmonth = month;
    		getday = day;
    		gethourOfDay = hourOfDay;
    		getminute = min;
    	}
    	
        // Empty fields become 0, and only a non-empty month is lowered by one, so a missing month
        // gives January and a missing day gives day 0, which the lenient Calendar rolls back to
        // the previous month's last day. Non-numeric text makes Integer.valueOf throw
        // NumberFormatException. Seconds and milliseconds keep the current time's values.
        calendar.set(
        		(StringUtils2.isEmptyOrNull(getyear.trim())?0:Integer.valueOf(getyear.trim())),
        		(StringUtils2.isEmptyOrNull(getmonth.trim())?0:Integer.valueOf(getmonth.trim())-1),
        		(StringUtils2.isEmptyOrNull(getday.trim())?0:Integer.valueOf(getday.trim())),
        		(StringUtils2.isEmptyOrNull(gethourOfDay.trim())?0:Integer.valueOf(gethourOfDay.trim())),
        		(StringUtils2.isEmptyOrNull(getminute.trim())?0:Integer.valueOf(getminute.trim())));
        return calendar;
    }
    
    /**
     * "index" selects the first match and any other value the last; "front" returns the text
     * before the match and any other value the text after it. The "back" case skips exactly one
     * character, so it drops the whole separator only when the separator is one character long.
     * For example, "8:05" with ":" and "back" gives "05". A separator that is not found gives "".
     */
    public static String substringAround(String dateTime, String symbol,
			String indexOrLast, String frontBack){
    	int index = 0;
    	if(indexOrLast.equalsIgnoreCase("index")){
    		index = dateTime.indexOf(symbol);
    	}else{
    		index = dateTime.lastIndexOf(symbol);
    	}
    	if(frontBack.equalsIgnoreCase("front")){
    		if(index != -1){
    			return dateTime.substring(0,index);
    		}
    	}else{
    		if(index != -1){
    			return dateTime.substring(index+1, dateTime.length());
    		}
    	}
    	return "";
    }
}
