/*
 * Shows a form for entering a new customer and submits it. onCreate binds the fields and sends a
 * category request with code 0. The shared handler fills the category list from that response,
 * which the category field then offers as choices. The "完成" button sends the form with code 1. On
 * success the handler builds a NearbyMember from the reply, opens RepresentativeSignActivity and
 * closes this screen.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.bean.NearbyMember;
import app.order.http.AgentSignHttpInterface;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.ItemInfo;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.SelectPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建新的客户
 */
public class SignCreateActivity extends BaseSearchActivity implements OnClickListener {

    /**
     * The input fields are bound in bindViews and only read when the submit button is clicked, so
     * they are set by then.
     */
    private EditText customerSnInput;//客户编号
    private EditText otherNameInput;
    private EditText linkNameInput;
    private EditText otherTelInput;
    private EditText addressInput;
    /**
     * Holds the chosen category name as its text and the category code as its tag; the tag stays
     * null until a category is picked.
     */
    private TextView categoryView;
    private EditText remarksInput;

    /**
     * Filled only by the handler's code-0 branch, so it is empty until the category response
     * arrives.
     */
    private List<ItemInfo> categories = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category_id:
                // Taps before the categories have loaded, or when the server returned none, are
                // ignored.
                if (categories.size() > 0) {
                    new SelectPopup(SignCreateActivity.this, "选择客户类别", categories,
                            -1, new SelectPopup.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(ItemInfo item) {
                            categoryView.setText(item.getTitle());
                            // The code is stored as the tag because the submit handler reads the
                            // tag, not the displayed text, as the category value.
                            categoryView.setTag(item.getCode());
                        }
                    });
                }
                break;
        }
    }

    /**
     * The what values match the request codes passed to AgentSignHttpInterface: 0 for the category
     * list and 1 for adding a customer. Each message carries an ApiResult under the key "result".
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Bundle bundle = msg.getData();
                    ApiResult apiResult = (ApiResult) bundle.getSerializable("result");
                    if (apiResult.isSuccess()) {
                        JSONObject obj = apiResult.getJson();
                        try {
                            // Here "datas" must be an array of categories, unlike the object that
                            // the add-customer reply carries.
                            JSONArray jsonArray = obj.getJSONArray("datas");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objItem = jsonArray.getJSONObject(i);
                                // A missing or JSON-null key becomes "", so each ItemInfo gets
                                // non-null strings; for example
                                // {"category_id":5,"category_name":null} yields ItemInfo("5", "").
                                String category_id = "";
                                if (!objItem.isNull("category_id")) {
                                    category_id = objItem.getString("category_id");
                                }
                                String category_name = "";
                                if (!objItem.isNull("category_name")) {
                                    category_name = objItem.getString("category_name");
                                }
                                categories.add(new ItemInfo(category_id, category_name));
                            }

                        } catch (JSONException e) {
                            // If parsing fails partway, items added before the bad entry stay in
                            // categories.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(SignCreateActivity.this, apiResult.message, Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case 1: {
                    Bundle bundle = msg.getData();
                    ApiResult apiResult = (ApiResult) bundle.getSerializable("result");
                    if (apiResult.isSuccess()) {
                        JSONObject obj = apiResult.getJson();
                        try {
                            JSONObject datas = obj.getJSONObject("datas");
                            // Only member_id, othername (as displayName) and address are copied
                            // from the reply; other NearbyMember fields keep their defaults.
                            NearbyMember bizBean = new NearbyMember();
                            if (!datas.isNull("member_id")) {
                                bizBean.memberId = datas.getString("member_id");
                            }
                            if (!datas.isNull("othername")) {
                                bizBean.displayName = datas.getString("othername");
                            }
                            if (!datas.isNull("address")) {
                                bizBean.address = datas.getString("address");
                            }
                            Intent intent = new Intent(SignCreateActivity.this, RepresentativeSignActivity.class);
                            // "SignBizBean" is the same extra key that SignSelectActivity uses, so
                            // RepresentativeSignActivity receives a customer the same way from
                            // both screens.
                            intent.putExtra("SignBizBean", bizBean);
                            startActivity(intent);
                            // Finishing here means Back from the next screen does not return to
                            // the filled-in form.
                            SignCreateActivity.this.finish();
                        } catch (Exception e) {
                            // Any failure while reading the reply leaves the user on the form with
                            // no message shown.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(SignCreateActivity.this, apiResult.message, Toast.LENGTH_LONG).show();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_biz_create_activity);
        SecondTitleBar titlebar = getTitleBar();
        titlebar.setTitle("新增客户", Color.rgb(255, 255, 255));
        titlebar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setRightButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String customerSn = customerSnInput.getText().toString();//客户编号
                // A new interface object is built for each click with request code 1, so its reply
                // lands in the handler's add-customer branch.
                AgentSignHttpInterface httpInterface = new AgentSignHttpInterface(SignCreateActivity.this, handler, 1, getStoreId());
                httpInterface.addCustomer(customerSn, otherNameInput.getText().toString(), linkNameInput.getText().toString(), otherTelInput.getText().toString(),
                        addressInput.getText().toString(), categoryView.getTag() == null ? "" : String.valueOf(categoryView.getTag()), remarksInput.getText().toString());
            }
        });

        // bindViews must run before any click can read the fields, and loadCategories runs last.
        bindViews();
        loadCategories();
    }

    private void loadCategories() {
        AgentSignHttpInterface httpInterface = new AgentSignHttpInterface(SignCreateActivity.this, handler, 0, getStoreId());
        httpInterface.queryCategoryList();
    }

    private void bindViews() {
        customerSnInput = (EditText) findViewById(R.id.customer_sn);
        otherNameInput = (EditText) findViewById(R.id.othername);
        linkNameInput = (EditText) findViewById(R.id.link_name);
        otherTelInput = (EditText) findViewById(R.id.othertel);
        addressInput = (EditText) findViewById(R.id.address);
        categoryView = (TextView) findViewById(R.id.category_id);
        categoryView.setOnClickListener(SignCreateActivity.this);
        remarksInput = (EditText) findViewById(R.id.remarks);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
