/*
 * Shows a sign-in screen for one customer, passed in the intent as a NearbyMember under
 * "SignBizBean". The screen has a seven-day strip centred on the selected date, a live clock, the
 * customer's address and the sign records for that date. The selected date is kept only as text in
 * dateSelectText, and everything else reads it: the date popup and the day cells rewrite it, then
 * call refreshDates. refreshDates relabels the strip, shows or hides the sign button and requests
 * that date's records. Responses arrive on resultHandler, which fills customerList and the
 * adapter; the same handler also drives the one-second clock. When the customer has no stored
 * address, a Baidu reverse geocode of its coordinates fills the address line.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bean.NearbyMember;
import app.order.http.AgentSignHttpInterface;
import app.session.AccountManager2;
import app.core.common.model.SignRecord;
import app.net.ApiResult;
import app.util.DateUtil;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.SignRecordAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.DatePickerPopup;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 市场代表签到
public class RepresentativeSignActivity extends BaseSearchActivity implements OnClickListener, OnGetGeoCoderResultListener {

    private RelativeLayout signActionLayout;
    private RecyclerView listRecyclerView;
    private SignRecordAdapter listAdapter;
    /**
     * The customer being signed in; read from the intent in onCreate and null when none was
     * passed, so every use below checks it first.
     */
    private NearbyMember signBiz;
    private DatePickerPopup datePicker;
    private TextView dateSelectText;
    private TextView addressText;

    /**
     * Seven day cells, numbered left to right: cell 4 holds the selected date, cells 1 to 3 the
     * three days before it and cells 5 to 7 the three after; each has a weekday label, a
     * day-of-month label and a clickable layout.
     */
    private TextView week1Text;
    private TextView day1Text;
    private LinearLayout day1Layout;
    private TextView week2Text;
    private TextView day2Text;
    private LinearLayout day2Layout;
    private TextView week3Text;
    private TextView day3Text;
    private LinearLayout day3Layout;
    private TextView week4Text;
    private TextView day4Text;
    private LinearLayout day4Layout;
    private TextView week5Text;
    private TextView day5Text;
    private LinearLayout day5Layout;
    private TextView week6Text;
    private TextView day6Text;
    private LinearLayout day6Layout;
    private TextView week7Text;
    private TextView day7Text;
    private LinearLayout day7Layout;
    private TextView timeText;
    /**
     * Today's date in dateFormat's yyyy-MM-dd form, set once in initData and compared as text
     * against the selected date, so it does not change while the screen stays open.
     */
    private String todayDate;
    /**
     * One yyyy-MM-dd format both parses dateSelectText and formats cell dates, so all date
     * comparisons in this class are string comparisons in this pattern.
     */
    private SimpleDateFormat dateFormat;

    private TextView customerText; // 客户信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repersentative_activity);
        SecondTitleBar titleBar = getTitleBar();
        signBiz = (NearbyMember) getIntent().getSerializableExtra("SignBizBean");
        titleBar.setTitle("签到", Color.rgb(0xff, 0xff, 0xff));
        titleBar.setLeftButton(R.drawable.back_btn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                RepresentativeSignActivity.this.finish();
            }
        });
        // Must exist before initData, which formats todayDate with it, and before onResume, whose
        // refreshDates parses with it.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        initViews();
        initData();

    }

    private LocationClient locationClient;

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Stops the clock; without this the ticker would keep reposting itself on resultHandler
        // after the screen is gone.
        resultHandler.removeCallbacks(timeTicker);
        if (geoCoder != null) {
            // Releases the geocoder and clears the field so it is not destroyed twice.
            geoCoder.destroy();
            geoCoder = null;
        }
    }

    /**
     * Records for the selected date; resultHandler clears and refills this list and hands this
     * same instance to the adapter.
     */
    private List<SignRecord> customerList = new ArrayList<SignRecord>();

    /**
     * Created only in initData when the customer has no address, so it stays null otherwise, which
     * is why onDestroy checks it.
     */
    private GeoCoder geoCoder = null;
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Failed or missing lookups are ignored, leaving the address line as initData set it.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
            return;
        }
        if (addressText != null) {
            // A successful lookup with no address text still replaces the line, with the "not set"
            // message.
            if (TextUtils.isEmpty(result.getAddress())){
                addressText.setText("客户地址暂未设置");
            }else {
                addressText.setText("客户地址：" + result.getAddress());
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_select_tv:
                if (datePicker == null)
                    datePicker = new DatePickerPopup(this, new DatePickerPopup.DateSelectListener() {

                        @Override
                        public void onDateSelected(String date) {
                            dateSelectText.setText(date);
                            refreshDates();
                        }
                    });
                // The popup is built once and reused; each show starts from the current selected
                // date text.
                datePicker.show(dateSelectText.getText().toString());
                break;
            case R.id.address_tv:
                if (signBiz == null)
                    return;
                // A zero value on either axis counts as unset, and then no map is opened.
                if (signBiz.longitude != 0 && signBiz.latitude != 0) {
                    // Map type "2" opens GoogleMapViewActivity and any other value opens
                    // BaiDuMapViewActivity, both given the same coordinates and the address line's
                    // current text.
                    if (AccountManager2.getInstance().getMapType().equalsIgnoreCase("2")) {
                        Intent intent = newStoreIntent(RepresentativeSignActivity.this, GoogleMapViewActivity.class, getStoreId());
                        intent.putExtra("longitude", signBiz.longitude);
                        intent.putExtra("latitude", signBiz.latitude);
                        intent.putExtra("address", addressText.getText().toString());
                        startActivity(intent);
                    }else {
                        Intent intent = newStoreIntent(RepresentativeSignActivity.this, BaiDuMapViewActivity.class, getStoreId());
                        intent.putExtra("longitude", signBiz.longitude);
                        intent.putExtra("latitude", signBiz.latitude);
                        intent.putExtra("address", addressText.getText().toString());
                        startActivity(intent);
                    }
                }

                break;
            case R.id.day1_ll:
                // Falls back to the current moment if the selected text fails to parse.
                Date current = new Date();
                try {
                    current = dateFormat.parse(dateSelectText.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar time = Calendar.getInstance();
                time.setTime(current);

                // Cell 1 is three days before the selected date. Calendar is lenient by default,
                // so a day below 1 rolls back a month: with the 2nd selected, day -1 becomes the
                // second-to-last day of the previous month. The move is taken only when that day's
                // midnight is before now.
                time.set(Calendar.DATE, time.get(Calendar.DATE) - 3);
                if (time.getTimeInMillis() < System.currentTimeMillis()) {
                    dateSelectText.setText(dateFormat.format(time.getTime()));
                    refreshDates();
                }
                break;
            case R.id.day2_ll:
                current = new Date();
                try {
                    current = dateFormat.parse(dateSelectText.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                time = Calendar.getInstance();
                time.setTime(current);
                time.set(Calendar.DATE, time.get(Calendar.DATE) - 2);
                if (time.getTimeInMillis() < System.currentTimeMillis()) {
                    dateSelectText.setText(dateFormat.format(time.getTime()));
                    refreshDates();
                }
                break;
            case R.id.day3_ll:
                current = new Date();
                try {
                    current = dateFormat.parse(dateSelectText.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                time = Calendar.getInstance();
                time.setTime(current);
                time.set(Calendar.DATE, time.get(Calendar.DATE) - 1);
                if (time.getTimeInMillis() < System.currentTimeMillis()) {
                    dateSelectText.setText(dateFormat.format(time.getTime()));
                    refreshDates();
                }
                break;
            case R.id.day5_ll:
                current = new Date();
                try {
                    current = dateFormat.parse(dateSelectText.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                time = Calendar.getInstance();
                time.setTime(current);
                // Forward moves use the same before-now test, which lets the selection reach today
                // but not pass it. From two days ago, cell 6 (+2) lands on today's midnight, which
                // is before now, while cell 7 (+3) lands on tomorrow's midnight and is ignored.
                time.set(Calendar.DATE, time.get(Calendar.DATE) + 1);
                if (time.getTimeInMillis() < System.currentTimeMillis()) {
                    dateSelectText.setText(dateFormat.format(time.getTime()));
                    refreshDates();
                }
                break;
            case R.id.day6_ll:
                current = new Date();
                try {
                    current = dateFormat.parse(dateSelectText.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                time = Calendar.getInstance();
                time.setTime(current);
                time.set(Calendar.DATE, time.get(Calendar.DATE) + 2);
                if (time.getTimeInMillis() < System.currentTimeMillis()) {
                    dateSelectText.setText(dateFormat.format(time.getTime()));
                    refreshDates();
                }
                break;
            case R.id.day7_ll:
                current = new Date();
                try {
                    current = dateFormat.parse(dateSelectText.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                time = Calendar.getInstance();
                time.setTime(current);
                time.set(Calendar.DATE, time.get(Calendar.DATE) + 3);
                if (time.getTimeInMillis() < System.currentTimeMillis()) {
                    dateSelectText.setText(dateFormat.format(time.getTime()));
                    refreshDates();
                }
                break;
            case R.id.sign_action_rl:
                // Signing needs a customer; without one only a prompt is shown.
                if (signBiz == null) {
                    Toast.makeText(this, "请选择客户", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(RepresentativeSignActivity.this, SignActionActivity.class);
                intent.putExtra("SignBizBean", signBiz);
                startActivity(intent);
                break;
            // Cell 4 is the selected date itself, so its click lands here and changes nothing.
            default:
                break;
        }
    }

    private void initData() {
        // Starts on today, an offset of 0 days, in the same pattern dateFormat parses.
        dateSelectText.setText(DateUtil.getDateAfterDaysFormatted(0, "yyyy-MM-dd"));

        if (signBiz != null) {
            // Shows the stored address at once; a reverse geocode below may overwrite it when the
            // address is empty.
            addressText.setText("客户地址：" + signBiz.address);
        }else {
            addressText.setText("...");
        }

        listAdapter = new SignRecordAdapter(this);
        listAdapter.setSignClickListener(new SignRecordAdapter.SignClickListener() {
            @Override
            public void onSignClick(int position, String recordId, RecyclerView.ViewHolder holder) {
                if (customerList.size() <= position)
                    return;
            }
        });
        listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setAdapter(listAdapter);
        // Starts the clock on the next pass of the message loop; timeTicker then reposts itself
        // every second.
        resultHandler.postDelayed(timeTicker, 0);
        todayDate = dateFormat.format(new Date());
        // Only customers without a stored address are looked up by coordinates, and the answer
        // arrives in onGetReverseGeoCodeResult. LatLng takes latitude first, the reverse of the
        // field order used elsewhere.
        if (signBiz != null && TextUtils.isEmpty(signBiz.address)) {
            // 搜索
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(this);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(
                    signBiz.latitude, signBiz.longitude)));
        }
    }

    private void initViews() {
        dateSelectText = (TextView) findViewById(R.id.date_select_tv);
        dateSelectText.setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.address_tv);
        addressText.setOnClickListener(this);

        week1Text = (TextView) findViewById(R.id.week1_tv);
        day1Text = (TextView) findViewById(R.id.day1_tv);
        day1Layout = (LinearLayout) findViewById(R.id.day1_ll);
        day1Layout.setOnClickListener(this);

        week2Text = (TextView) findViewById(R.id.week2_tv);
        day2Text = (TextView) findViewById(R.id.day2_tv);
        day2Layout = (LinearLayout) findViewById(R.id.day2_ll);
        day2Layout.setOnClickListener(this);

        week3Text = (TextView) findViewById(R.id.week3_tv);
        day3Text = (TextView) findViewById(R.id.day3_tv);
        day3Layout = (LinearLayout) findViewById(R.id.day3_ll);
        day3Layout.setOnClickListener(this);

        week4Text = (TextView) findViewById(R.id.week4_tv);
        day4Text = (TextView) findViewById(R.id.day4_tv);
        day4Layout = (LinearLayout) findViewById(R.id.day4_ll);
        day4Layout.setOnClickListener(this);

        week5Text = (TextView) findViewById(R.id.week5_tv);
        day5Text = (TextView) findViewById(R.id.day5_tv);
        day5Layout = (LinearLayout) findViewById(R.id.day5_ll);
        day5Layout.setOnClickListener(this);

        week6Text = (TextView) findViewById(R.id.week6_tv);
        day6Text = (TextView) findViewById(R.id.day6_tv);
        day6Layout = (LinearLayout) findViewById(R.id.day6_ll);
        day6Layout.setOnClickListener(this);

        week7Text = (TextView) findViewById(R.id.week7_tv);
        day7Text = (TextView) findViewById(R.id.day7_tv);
        day7Layout = (LinearLayout) findViewById(R.id.day7_ll);
        day7Layout.setOnClickListener(this);

        listRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        timeText = (TextView) findViewById(R.id.time_tv);
        signActionLayout = (RelativeLayout) findViewById(R.id.sign_action_rl);
        signActionLayout.setOnClickListener(this);

        customerText = (TextView) findViewById(R.id.select_kh_tv); // 客户信息

        // Lets a long customer line scroll sideways instead of wrapping.
        customerText.setMovementMethod(ScrollingMovementMethod.getInstance());
        customerText.setHorizontallyScrolling(true);

        TextView selectText = (TextView) findViewById(R.id.select_kh_action); // 选择客户
        selectText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RepresentativeSignActivity.this, SignSelectActivity.class);
                startActivity(intent);
                // Choosing or creating a customer finishes this screen, so it is not left on the
                // back stack under the new one.
                RepresentativeSignActivity.this.finish();
            }
        });

        RelativeLayout createText = (RelativeLayout) findViewById(R.id.create_kh_action); // 新建客户
        createText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RepresentativeSignActivity.this, SignCreateActivity.class);
                startActivity(intent);
                RepresentativeSignActivity.this.finish();
            }
        });

        if (signBiz != null) {
            customerText.setText(signBiz.displayName); //  展示 客户信息
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first show and again each time the screen returns, so records are
        // requested each time; todayDate is set by then because initData runs in onCreate.
        refreshDates();
    }

    // 以所选日期为中心刷新一周日期，并查询当天的签到记录
    private void refreshDates() {
        // The sign button appears only when the selected date is today, compared as yyyy-MM-dd
        // text.
        if (dateSelectText.getText().toString().equalsIgnoreCase(todayDate)) {
            signActionLayout.setVisibility(View.VISIBLE);
        } else {
            signActionLayout.setVisibility(View.GONE);
        }
        Date current = new Date();
        try {
            current = dateFormat.parse(dateSelectText.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar time = Calendar.getInstance();

        // Fills cell 4 from the selected date and steps forward one day at a time through cells 5
        // to 7. It then steps back four days to reach cell 3, and one day more for each of cells 2
        // and 1. Lenient rollover keeps month ends right: with the 1st selected, cell 3 gets day
        // 0, which is shown as the previous month's last day.
        time.setTime(current);
        day4Text.setText("" + time.get(Calendar.DATE));
        week4Text.setText(weekdayName(time.get(Calendar.DAY_OF_WEEK)));
        applyDayStyle(day4Text, time);
        time.set(Calendar.DATE, time.get(Calendar.DATE) + 1);
        day5Text.setText("" + time.get(Calendar.DATE));
        week5Text.setText(weekdayName(time.get(Calendar.DAY_OF_WEEK)));
        applyDayStyle(day5Text, time);
        time.set(Calendar.DATE, time.get(Calendar.DATE) + 1);
        day6Text.setText("" + time.get(Calendar.DATE));
        week6Text.setText(weekdayName(time.get(Calendar.DAY_OF_WEEK)));
        applyDayStyle(day6Text, time);
        time.set(Calendar.DATE, time.get(Calendar.DATE) + 1);
        day7Text.setText("" + time.get(Calendar.DATE));
        week7Text.setText(weekdayName(time.get(Calendar.DAY_OF_WEEK)));
        applyDayStyle(day7Text, time);
        time.set(Calendar.DATE, time.get(Calendar.DATE) - 4);
        day3Text.setText("" + time.get(Calendar.DATE));
        week3Text.setText(weekdayName(time.get(Calendar.DAY_OF_WEEK)));
        applyDayStyle(day3Text, time);
        time.set(Calendar.DATE, time.get(Calendar.DATE) - 1);
        day2Text.setText("" + time.get(Calendar.DATE));
        week2Text.setText(weekdayName(time.get(Calendar.DAY_OF_WEEK)));
        applyDayStyle(day2Text, time);
        time.set(Calendar.DATE, time.get(Calendar.DATE) - 1);
        day1Text.setText("" + time.get(Calendar.DATE));
        week1Text.setText(weekdayName(time.get(Calendar.DAY_OF_WEEK)));
        applyDayStyle(day1Text, time);

        // The request uses the compact yyyyMMdd form of the selected date, not the display
        // pattern, and is sent only when a customer is set; without one the list keeps what it
        // showed before.
        AgentSignHttpInterface http2 = new AgentSignHttpInterface(this, resultHandler, 0, getStoreId());
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
        if (null != signBiz)
            http2.querySignRecords(signBiz.memberId, dateFormat2.format(current), 0);
    }


    private void applyDayStyle(TextView text, Calendar time) {
        // Styles are chosen in order. The selected date gets the filled background and white text,
        // even when it is today. Today otherwise gets the red outline. Other days lose any
        // background and show grey text if their midnight is after now, dark text if not.
        if (dateFormat.format(time.getTime()).equalsIgnoreCase(dateSelectText.getText().toString())) {
            text.setBackgroundResource(R.drawable.sign_date_bg);
            text.setTextColor(Color.rgb(255, 255, 255));
        } else if (dateFormat.format(time.getTime()).equalsIgnoreCase(todayDate)) {
            text.setBackgroundResource(R.drawable.solid_gray_stroke_red_r14);
            text.setTextColor(Color.rgb(0xD8, 0x38, 0x38));
        } else {
            text.setBackground(null);
            if (time.getTimeInMillis() > System.currentTimeMillis()) {
                text.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            } else {
                text.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            }
        }
    }

    /**
     * Maps Calendar's DAY_OF_WEEK constants, Sunday through Saturday, to short Chinese labels; any
     * other value gives an empty string.
     */
    private String weekdayName(int day) {
        String weekDay = "";
        switch (day) {
            case Calendar.SUNDAY:
                weekDay =  "周日";
                break;
            case Calendar.MONDAY:
                weekDay =  "周一";
                break;
            case Calendar.TUESDAY:
                weekDay =  "周二";
                break;
            case Calendar.WEDNESDAY:
                weekDay =  "周三";
                break;
            case Calendar.THURSDAY:
                weekDay =  "周四";
                break;
            case Calendar.FRIDAY:
                weekDay =  "周五";
                break;
            case Calendar.SATURDAY:
                weekDay =  "周六";
                break;
        }
        return weekDay;
    }

    /**
     * Created with the activity's thread, so it can change views directly. Each response message
     * carries an ApiResult under the key "result".
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            ApiResult result = (ApiResult) data.getSerializable("result");
            if (result.isSuccess()) {
                JSONObject jobj = result.getJson();
                try {
                    // On success the records sit under datas.list; if list is null the records
                    // already shown stay on screen.
                    jobj = jobj.getJSONObject("datas");
                    if (!jobj.isNull("list")) {
                        // Clearing first makes a new date's records replace the old ones rather
                        // than add to them.
                        customerList.clear();
                        JSONArray joArray = jobj.getJSONArray("list");
                        for (int i = 0; i < joArray.length(); ++i) {
                            customerList.add(new SignRecord(joArray.getJSONObject(i)));
                        }
                        listAdapter.setRecords(customerList);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, leaving the list and adapter as they
                    // were at that point.
                    e.printStackTrace();
                }
            } else {
                // On failure the adapter gets a fresh empty list and the server message is shown
                // as a long toast.
                listAdapter.setRecords(new ArrayList<SignRecord>());
                Toast.makeText(RepresentativeSignActivity.this, result.message, Toast.LENGTH_LONG).show();
            }
        }

        ;
    };

    /**
     * Updates the clock line with the current time as HH:mm:ss.
     */
    Runnable timeTicker = new Runnable() {

        @Override
        public void run() {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
            timeText.setText(timeFormat.format(new Date()));
            // Reposting itself keeps the clock ticking once a second until onDestroy removes it.
            resultHandler.postDelayed(this, 1000);
        }
    };
}
