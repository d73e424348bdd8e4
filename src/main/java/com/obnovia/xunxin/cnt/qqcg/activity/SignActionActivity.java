/*
 * Sign-in screen for the NearbyMember passed in the intent. It records the time the screen opened,
 * gets a location from the Baidu LocationClient and turns the coordinates into an address with
 * GeoCoder. The user can add up to five photos and a remark of up to 1000 characters. photoPaths
 * backs PhotoGridAdapter; grid clicks, delete callbacks and onActivityResult all edit that list,
 * then refresh the adapter. On submit, photos go through FileTransferManager first, then
 * AgentSignHttpInterface.addSign sends the sign-in. Its reply reaches resultHandler, which
 * finishes the screen on success.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.net.FileTransferManager;
import app.net.http.ListResultCallback;
import app.bean.NearbyMember;
import app.order.http.AgentSignHttpInterface;
import app.util.SystemUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obnovia.lib.view.dsgv.ColumnGridAdapter;
import com.obnovia.lib.view.dsgv.DynamicGridView;
import com.obnovia.lib.view.images.PhotoVedioBean;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.activity.imgmultiselect.MultiBucketChooserActivity;
import com.obnovia.xunxin.cnt.qqcg.adapter.PhotoGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description:签到
 */
public class SignActionActivity extends BaseSearchActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    /**
     * Request codes that onActivityResult uses to tell returning picker and viewer screens apart.
     */
    protected static final int REQUEST_ADD_PHOTO = 1;
    protected static final int REQUEST_REPLACE_PHOTO = 2;
    protected static final int REQUEST_VIEW_PHOTOS = 5;
    /** 添加图片的gridview */
    private DynamicGridView photoGrid;
    /** 图片adapter */
    private PhotoGridAdapter photoAdapter;
    /** 签到时间 */
    private TextView signTimeView;
    /** 签到地址 */
    private TextView addressView;
    /** 留言 */
    private EditText remarkEdit;
    /** 签到人名称 */
    private TextView childNameView;
    /** 留言数 */
    private TextView remarkCountView;
    /** 提交 */
    private TextView submitView;
    /** 图片与文字加载提示layout **/
    private LinearLayout loadingLayout;
    private LocationClient locationClient;
    /**
     * Read from the "SignBizBean" extra. Its displayName fills childNameView and its memberId is
     * sent with the sign-in.
     */
    private NearbyMember signBean;
    /**
     * Seconds since the epoch, taken once when the screen opens. The submitted time is therefore
     * the opening time, not the submit time. Example: 1700000000123 ms becomes 1700000000.
     */
    private int signTime;
    /**
     * Passed to AgentSignHttpInterface and compared with msg.what in resultHandler to pick out the
     * sign-in reply.
     */
    private final int signRequestCode = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_action);
        initTitleBar();
        initViews();
        // Runs after initViews because it writes to childNameView and signTimeView, which
        // initViews looks up.
        initSignData();
    }

    private void initSignData () {
        signBean = (NearbyMember) getIntent().getSerializableExtra("SignBizBean");
        childNameView.setText(signBean.displayName);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        signTime = (int) (System.currentTimeMillis() / 1000);
        Date curDate = new Date();// 获取当前时间
        String str = formatter.format(curDate);
        signTimeView.setText(str);

        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll asks for Baidu coordinates. The 3000 ms scan span repeats fixes every three
        // seconds until stop() is called.
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        option.setProdName("XunXin");
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // Without a fix, the address is resolved from the last coordinates saved in
                // imManager, and a toast asks the user to check location permission.
                if (location == null) {
                    // geoCoder is only assigned at the end of initSignData, after start(). This
                    // callback depends on that assignment having happened before the first fix
                    // arrives.
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(imManager.getLatitude(), imManager.getLongitude())));
                    Toast.makeText(SignActionActivity.this, "定位失败，请检测是否开启定位权限", Toast.LENGTH_LONG).show();
                } else {
                    imManager.setLatitude(location.getLatitude());
                    imManager.setLongitude(location.getLongitude());
                    // Saving the coordinates lets a later failed fix, and the submit request, use
                    // the last known position.
                    imManager.save();
                    // Location updates stop after the first valid fix, so the address is resolved
                    // once per screen opening.
                    locationClient.stop();
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
                }
            }
        });
        locationClient.start();
        locationClient.requestLocation();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    /**
     * 标题titile设置 返回键
     */
    private void initTitleBar() {
        SecondTitleBar titleBar = getTitleBar();
        titleBar.setTitle("签到", Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private List<String> photoPaths = new ArrayList<String>();

    public void onGetGeoCodeResult(GeoCodeResult arg0) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
        // On a missing or failed result, a toast is shown and addressView keeps its previous text.
        if (res == null || res.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(SignActionActivity.this, R.string.ssbdndwzdjdwdndqwz, Toast.LENGTH_LONG).show();
            return;
        }
        if (addressView != null) {
            addressView.setText(res.getAddress());
        }
    }

    private GeoCoder geoCoder = null;

    /**
     * 信息控件实例化
     */
    private void initViews() {
        // The adapter is given the same photoPaths list that every handler below edits.
        photoAdapter = new PhotoGridAdapter(this, photoPaths, new PhotoGridAdapter.PhotoGridListener() {

            @Override
            public void onFileChanged(File imageFile) {
            }

            @Override
            public void onIndexChanged(int index) {

            }

            @Override
            public void onDelete(int position) {
                // Out-of-range positions change nothing. A single remaining photo clears the list;
                // otherwise the photo at that position is removed. The grid is then resized and
                // redrawn.
                if (photoPaths != null && photoPaths.size() > position) {
                    if (photoPaths.size() == 1) {
                        photoPaths.clear();
                    } else {
                        photoPaths.remove(position);
                    }
                }
                photoAdapter.setPhotos(photoPaths);
                adjustGridHeight(photoGrid);
                photoAdapter.notifyDataSetChanged();
            }

        });

        // density is static because the static adjustGridHeight reads it. It must be set before
        // that method first runs below.
        density = getResources().getDisplayMetrics().density;
        loadingLayout = (LinearLayout) findViewById(R.id.myloading_ly);
        // 初始化添加图片gridview
        photoGrid = (DynamicGridView) findViewById(R.id.img_picture_grid);

        Point point = SystemUtil.getScreenSize(this);
        int screenWidth = point.x;
        // Five columns share the screen width after 36dp of spacing. Example: a 1080 px screen at
        // density 3 gives (1080 - 108) / 5 = 194 px per image.
        int imageSize = (int) ((screenWidth - density * 36) / 5);
        photoAdapter.setImageSize(imageSize);
        photoGrid.setAdapter(photoAdapter);
        adjustGridHeight(photoGrid);
        photoAdapter.notifyDataSetChanged();
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The adapter count includes one trailing add-photo cell, so count - 1 is the
                // number of photos. Example: with 3 photos the count is 4; positions 0 to 2 open
                // the viewer and position 3 adds photos.
                int picPathCount = parent.getAdapter().getCount() - 1;
                if (position < picPathCount) {

                    ArrayList<PhotoVedioBean> selMessages = new ArrayList<PhotoVedioBean>();
                    if (photoPaths.size() > 0) {
                        for (int i = 0; i < photoPaths.size(); i++) {
                            // Paths that start with "http" are treated as remote URLs and all
                            // others as local files. Both kinds are passed to ViewPhotosActivity
                            // together with the tapped index.
                            if (photoPaths.get(i).startsWith("http")) {
                                PhotoVedioBean temp = new PhotoVedioBean();
                                temp.setRemoteUrl(photoPaths.get(i));
                                temp.setThumbUrl("编辑图片");
                                selMessages.add(temp);
                            } else {
                                PhotoVedioBean temp = new PhotoVedioBean();
                                temp.setLocalPath(photoPaths.get(i));
                                temp.setThumbUrl("编辑图片");
                                selMessages.add(temp);
                            }
                        }
                        Intent i = new Intent(SignActionActivity.this, ViewPhotosActivity.class);
                        i.putExtra("photos_select_index", position);
                        Bundle bundler = new Bundle();
                        bundler.putSerializable("photos_list", selMessages);
                        i.putExtras(bundler);
                        SignActionActivity.this.startActivityForResult(i, SignActionActivity.REQUEST_VIEW_PHOTOS);
                    }
                } else if (parent.getAdapter().getCount() >= 1 + 5) {
                    Toast.makeText(SignActionActivity.this, "最多只能添加5张图片", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(SignActionActivity.this, MultiBucketChooserActivity.class);
                    intent.putExtra("key_bucket_type", 1);
                    intent.putExtra("key_activity_type", "activity_start_for_result");
                    // The picker may return only as many photos as remain below five. Example: 2
                    // photos give a count of 3, so MaxPic = 6 - 3 = 3.
                    intent.putExtra("MaxPic", 1 + 5 - parent.getAdapter().getCount());
                    intent.putExtra("title", "商品图片");
                    intent.putExtra("PhotoZoom", false);
                    startActivityForResult(intent, REQUEST_ADD_PHOTO);

                }
            }
        });

        signTimeView = (TextView) findViewById(R.id.sign_time_tv);
        addressView = (TextView) findViewById(R.id.address_tv);
        remarkEdit = (EditText) findViewById(R.id.remark_tv);
        childNameView = (TextView) findViewById(R.id.child_name_tv);
        remarkCountView = (TextView) findViewById(R.id.remark_num_tv);
        submitView = (TextView) findViewById(R.id.submit_action);
        submitView.setOnClickListener(this);

        remarkEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current remark length out of 1000, for example "12/1000".
                remarkCountView.setText(s.length() + "/1000");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }

    private static float density;

    /**
     * @Description: 调整grid的高度
     */
    public static void adjustGridHeight(DynamicGridView gridView) {
        ColumnGridAdapter adapter = (ColumnGridAdapter) gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = 0;
        // One item is measured for every third index, so each step counts one row of three.
        // Example: 4 items measure i = 0 and 3, giving 2 × (row height + 8dp) + 12dp. Adding 0.5f
        // rounds the dp-to-pixel conversion.
        for (int i = 0; i < adapter.getCount(); i = i + 3) {
            View temp = adapter.getView(i, null, gridView);
            // Passing 0 to measure() for both specs means UNSPECIFIED, so the item reports its
            // natural height.
            temp.measure(0, 0);
            count += temp.getMeasuredHeight() + (int) (8 * density + 0.5f);
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = count + (int) (12 * density + 0.5f);
        gridView.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> resultList;
            switch (requestCode) {
            case REQUEST_ADD_PHOTO:
                // The picker returns its paths in EXTRA_STREAM. They are added after the existing
                // ones, in the order returned.
                resultList = data.getStringArrayListExtra(Intent.EXTRA_STREAM);
                if (resultList != null) {
                    for (String path : resultList) {
                        photoPaths.add(path);
                    }
                    photoAdapter.setPhotos(photoPaths);
                    SignActionActivity.adjustGridHeight(photoGrid);
                    photoAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_REPLACE_PHOTO:
                // Uses the adapter's selected index. The old path is removed and only the first
                // returned path is inserted at the same index, so the order of the other photos is
                // kept.
                int selectIndex = photoAdapter.getSelectedIndex();
                resultList = data.getStringArrayListExtra(Intent.EXTRA_STREAM);
                if (resultList != null && resultList.size() > 0 && photoPaths != null && photoPaths.size() > selectIndex) {
                    if (photoPaths.size() == 1) {
                        photoPaths.clear();
                    } else {
                        photoPaths.remove(selectIndex);
                    }
                    if (photoPaths.size() == 0) {
                        photoPaths.add(resultList.get(0));
                    } else {
                        photoPaths.add(selectIndex, resultList.get(0));
                    }
                    photoAdapter.setPhotos(photoPaths);
                    photoAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_VIEW_PHOTOS:
                // The viewer returns the full list, which replaces photoPaths. An entry with an
                // empty remote URL falls back to its local path.
                List<PhotoVedioBean> videolist = (ArrayList<PhotoVedioBean>) data.getSerializableExtra("result");
                if (videolist == null || videolist.size()<=0) {
                    break;
                }
                List<String> result = new ArrayList<String>();
                List<String> resultText = new ArrayList<String>();
                for (int i = 0; i < videolist.size(); i++) {
                    if (videolist.get(i).getRemoteUrl().equalsIgnoreCase("")) {
                        result.add(videolist.get(i).getLocalPath());
                    } else {
                        result.add(videolist.get(i).getRemoteUrl());
                    }
                    resultText.add(videolist.get(i).getFailReason());
                }
                photoPaths.clear();
                photoPaths.addAll(result);
                photoAdapter.setPhotos(photoPaths);
                photoAdapter.notifyDataSetChanged();
                break;
            case 0:
                resultList = data.getStringArrayListExtra(Intent.EXTRA_STREAM);
                if (resultList != null && resultList.size() > 0) {

                }
                break;
            default:
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_action) {
            // 提交
            loadingLayout.setVisibility(View.VISIBLE);
            if (photoPaths.size() > 0) {
                // Photos are sent through the upload manager first. addSign runs only in
                // onSuccess, with the list it returns in place of photoPaths.
                FileTransferManager.getInstance().uploadUrlsIfNotHttp(photoPaths, new ListResultCallback() {

                    @Override
                    public void onSuccess(List<String> urllist) {
                        AgentSignHttpInterface api = new AgentSignHttpInterface(SignActionActivity.this, resultHandler, signRequestCode, getStoreId());
                        // The argument order is longitude then latitude, taken from the imManager
                        // values saved by the location listener.
                        api.addSign(signBean.memberId, signTime, imManager.getLongitude(), imManager.getLatitude(), addressView.getText().toString(), remarkEdit.getText().toString(), urllist);
                    }

                    @Override
                    public void onFailure(List<String> fails, final String error) {
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(SignActionActivity.this, "上传图片失败: " + error + " urls:" + fails.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                AgentSignHttpInterface api = new AgentSignHttpInterface(SignActionActivity.this, resultHandler, signRequestCode, getStoreId());
                // With no photos there is nothing to upload, so the empty photoPaths list is sent
                // directly.
                api.addSign(signBean.memberId, signTime, imManager.getLongitude(), imManager.getLatitude(), addressView.getText().toString(), remarkEdit.getText().toString(), photoPaths);
            }
        }

    }

    /**
     * handler
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply arrives as an ApiResult under the key "result". The loading layout is
            // hidden for any message, before msg.what is checked.
            ApiResult result = (ApiResult) msg.getData().getSerializable("result");
            loadingLayout.setVisibility(View.GONE);
            if (msg.what == signRequestCode) {
                // A successful sign-in closes the screen. A failure shows the server message and
                // leaves the form filled in, so the user can submit again.
                if (result.isSuccess()) {
                    finish();
                } else {
                    Toast.makeText(SignActionActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the location client in case no valid fix ever arrived, and releases the GeoCoder.
        // The null checks cover a screen that closed before initSignData assigned them.
        if (locationClient != null) {
            locationClient.stop();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
        super.onDestroy();
    }

}
