/*
 * Shows an AlertDialog with a date picker and a 24-hour time picker, seeded from a text timestamp,
 * and copies the chosen value into an EditText when the positive button is pressed. showDialog
 * inflates the layout, stores both pickers in fields and seeds them through initPickers.
 * initPickers either parses initialDate with parseDate and substringAround, or builds initialDate
 * from the current time. Both picker listeners lead to onDateChanged, which reads the pickers,
 * formats the result into formattedDate and shows it as the dialog title. The picker and dialog
 * fields must be set before onDateChanged runs, and showDialog's order of steps ensures this.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.obnovia.xunxin.cnt.qqcg.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimePickerDialog2 implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog dialog;
	private Activity activity;
	private String initialDate;// 传入的String类型的时间
	/**
	 * Latest picker value as text, read by the positive button; it stays null until onDateChanged
	 * first runs.
	 */
	private String formattedDate;

	public DateTimePickerDialog2(Activity activity, String initialDate) {
		this.activity = activity;
		this.initialDate = initialDate;
	}

	/**
	 * Splits at the first R.string.ri into date and time, then the date at R.string.nian and
	 * R.string.yue and the time at ':', then trims and parses each piece. The month is lowered by
	 * one because Calendar months start at 0. A missing separator leaves "" for that piece, and
	 * Integer.valueOf then throws NumberFormatException. Seconds and milliseconds keep the current
	 * clock's values.
	 */
	private Calendar parseDate(String dateStr) {
		Calendar c = Calendar.getInstance();
		String date = substringAround(dateStr, activity.getString(R.string.ri), "index", "front");
		String time = substringAround(dateStr, activity.getString(R.string.ri), "index", "back");
		String year = substringAround(date, activity.getString(R.string.nian), "index", "front");
		String monthDay = substringAround(date, activity.getString(R.string.nian) , "index",
				"back");
		String month = substringAround(monthDay, activity.getString(R.string.yue), "index", "front");
		String day = substringAround(monthDay, activity.getString(R.string.yue), "index","back");
		String hour = substringAround(time, ":", "index", "front");
		String minute = substringAround(time, ":", "index", "back");
		c.set(Integer.valueOf(year.trim()), Integer.valueOf(month.trim()) - 1,
				Integer.valueOf(day.trim()), Integer.valueOf(hour.trim()),
				Integer.valueOf(minute.trim()));
		return c;
	}
	/**
	 * 从指定类型的位置向前或向后查找，获得前面或后面的子串
	 * 
	 * @param dateStr
	 *            ,字符
	 * @param separator
	 *            ,指定类型
	 * @param isFirstOrLast
	 *            ,为"index"时查找第一次出现的位置，否则查找最后一次出现的位置
	 * @param frontOrBack
	 *            ,为"front"时返回前面的子串，否则返回后面的子串
	 * @return 找不到指定类型时返回""
	 */
	public static String substringAround(String dateStr, String separator, String isFirstOrLast, String frontOrBack) {
		// Any isFirstOrLast other than "index" (case-insensitive) picks the last match. The back
		// part starts at index + 1, just past a one-character separator; for example "ab:cd" with
		// ":" gives "ab" for front and "cd" for back.
		int index;
		if (isFirstOrLast.equalsIgnoreCase("index")) {
			index = dateStr.indexOf(separator);
		} else {
			index = dateStr.lastIndexOf(separator);
		}
		if (frontOrBack.equalsIgnoreCase("front")) {
			if (index != -1) {
				return dateStr.substring(0, index);
			} else {
				return "";
			}
		} else {
			if (index != -1) {
				return dateStr.substring(index + 1, dateStr.length());
			} else {
				return "";
			}
		}
	}

	// 根据传入的时间初始化日期、时间选择器
	public void initPickers(DatePicker mDatePicker, TimePicker mTimePicker) {
		Calendar c;
		if ((initialDate == null) || "".equals(initialDate)) {
			// 如果传入的String初始化时间为null或""，则获得本机的系统时间作为初始时间
			c = Calendar.getInstance();
			// Built in the same shape that parseDate reads, so the dialog's first title matches
			// the seeded pickers; hour and minute are not zero-padded.
			initialDate = "" + c.get(Calendar.YEAR) + activity.getString(R.string.nian)
					+ (c.get(Calendar.MONTH) + 1) + activity.getString(R.string.yue)
					+ c.get(Calendar.DAY_OF_MONTH) + activity.getString(R.string.ri) + " "
					+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
		} else {// initialDate传入String格式的时间初始化的时间，则对String进行解析得到Calendar类型的时间
			c = parseDate(initialDate);
		}
		// Passing this registers onDateChanged for date changes; the time listener is attached
		// separately in showDialog.
		mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
		mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	// 对话框改变时间时获得用户选择的日期时间
	@Override
	public void onDateChanged(DatePicker arg0, int arg1, int arg2, int arg3) {
		// The event arguments are ignored and both pickers are read, so either kind of change
		// yields the full value; the picker month is already 0-based, as Calendar expects.
		Calendar c = Calendar.getInstance();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		formattedDate = sdf.format(c.getTime());
		dialog.setTitle(formattedDate);
	}

	@Override
	public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
		onDateChanged(null,0,0,0);
	}

	public AlertDialog showDialog(final EditText editText) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime,
				null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		initPickers(datePicker, timePicker);
		timePicker.setIs24HourView(true);
		// Attached after initPickers, so seeding the hour and minute does not reach onTimeChanged.
		timePicker.setOnTimeChangedListener(this);
		
		dialog = new AlertDialog.Builder(activity).setTitle(initialDate).setView(dateTimeLayout)
			.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					editText.setText(formattedDate);
				}
			}).setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		
		// Runs once after show so that formattedDate and the title hold the seeded value; without
		// it, confirming with no change would pass a null formattedDate to the EditText.
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}

}
