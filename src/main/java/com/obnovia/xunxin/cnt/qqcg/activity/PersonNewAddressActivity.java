/*
 * Adds a delivery address: the form is prefilled from an AddressBean passed in the intent or from
 * the signed-in account, checked, and sent through AddressCenterService.addAddress along with the
 * handler and R.id.save as the reply code. The handler reads the ApiResult and builds a new
 * AddressBean from the returned "datas" object. It stores that bean through AddressDao, sends a
 * refreshAddress broadcast, and shows a dialog that closes the activity on confirm. The shared
 * address field carries the area, which no control on this screen sets, so only a passed-in bean
 * can supply it.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.AddressCenterService;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import app.bean.AddressBean;
import app.net.ApiResult;
import app.store.dao.AddressDao;
import app.util.CommonUtil;
import app.util.NetworkUtils;
import app.util.StringUtils2;

import org.json.JSONObject;

/**
 * 
 * @ClassName: PersonNewAddressActivity
 * @Description: 添加新收货地址界面
 * 
 */
public class PersonNewAddressActivity extends BaseSearchActivity implements
		OnClickListener {
	private static final String TAG = "PersonNewAddressActivity";

	private SecondTitleBar titleBar = null;

	private EditText nameEdit;
	private EditText telEdit;
	private EditText addressEdit;
	private Button saveButton;

	/**
	 * Replaced in initViews by the intent extra or a fresh bean, so submit can always write into
	 * it.
	 */
	private AddressBean address = new AddressBean();
	private LinearLayout waitingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newaddress_activity);

		titleBar = this.getTitleBar();
		titleBar.setTitle(getString(R.string.xinzengdizhi),
				Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn,
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		// 获取传进来的数据
		address = (AddressBean) getIntent().getSerializableExtra("address_one");
		if (address == null) {
			address = new AddressBean();
		}

		waitingView = getXunxinWaiting();
		nameEdit = (EditText) findViewById(R.id.member_name_et);
		telEdit = (EditText) findViewById(R.id.member_tel_et);
		addressEdit = (EditText) findViewById(R.id.member_address_et);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);

		// The name falls back in order: the passed bean's name, the account's real name, its
		// nickname, then the account itself.
		if (address != null && !StringUtils2.isEmpty(address.memberName)) {
			nameEdit.setText(address.memberName);
		} else if (!StringUtils2.isEmpty(imManager.getRealName())) {
			nameEdit.setText(imManager.getRealName());
		} else if (!StringUtils2.isEmpty(imManager.getNickname())) {
			nameEdit.setText(imManager.getNickname());
		} else {
			nameEdit.setText(imManager.getAccount());
		}

		if (address != null && !StringUtils2.isEmpty(address.memberTel)) {
			telEdit.setText(address.memberTel);
		} else if (!StringUtils2.isEmpty(imManager.getMobile())) {
			// A stored mobile of the literal text "null" is skipped, leaving the phone field
			// empty.
			if(!imManager.getMobile().equals("null"))
			telEdit.setText(imManager.getMobile());
		}

		if (address != null && !StringUtils2.isEmpty(address.address)) {
			addressEdit.setText(address.address.toString());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {

        // Checks run in order: the fields are non-empty, the network is up, then the form is
        // copied into the bean.
        if (validateInput()) {
            
            if (!NetworkUtils.isNetworkAvailable(this)) {
                NetworkUtils.openNetworkSettings(this);
                Toast.makeText(this, R.string.jcwldljsb, Toast.LENGTH_SHORT).show();
                return;
            }
            
            CommonUtil.hideSoftKeyboard(this);
            // 显示提示进度
            waitingView.setVisibility(View.VISIBLE);
            address.memberName = nameEdit.getText().toString();
            address.memberTel = telEdit.getText().toString();
            address.address = addressEdit.getText().toString();
            // The area check comes after the copy, so a rejected bean still holds the typed
            // values; the waiting view shown above is hidden again before returning.
            if(TextUtils.isEmpty(address.area)){
            	waitingView.setVisibility(View.GONE);
            	Toast.makeText(this, R.string.qxzszdq, Toast.LENGTH_SHORT).show();
				return;
            }
            AddressCenterService service = new AddressCenterService(this);
            // R.id.save is the what code the handler matches, so the reply is told apart from
            // other messages.
            service.addAddress(getStoreId(), address, handler, R.id.save);
        }
	}

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
		    if (msg.what == R.id.save) {
		        // 隐藏进度
		        waitingView.setVisibility(View.GONE);
		        Bundle bundle = msg.getData();
		        // The request puts its ApiResult in the message bundle under the key "result".
		        ApiResult result = (ApiResult) bundle.getSerializable("result");
		        if (result.isSuccess()) {
		            try {
		            	// 获取返回结果
		            	JSONObject respJson = result.getJson();
		            	// If "datas" is not a JSON object, the cast throws, the catch below runs,
		            	// and the server description is shown instead.
		            	JSONObject json = (JSONObject) respJson.get("datas");
		            	AddressBean addressBean = new AddressBean(json);

		            	// The returned bean is stored locally before the refresh broadcast goes
		            	// out.
		            	AddressDao.getInstance().insertAddress(addressBean);
						waitingView.setVisibility(View.GONE);
						Intent intent = newStoreIntent();
						intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshAddress");
						sendBroadcast(intent);
						showSuccessDialog();
		            } catch (Exception e) {
		                    e.printStackTrace();
		                    Toast.makeText(PersonNewAddressActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
		            }
		        }else{
					Toast.makeText(PersonNewAddressActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
	    }}

	};

	//提交完成提示
	private void showSuccessDialog(){
		final ConfirmDialog dialog = new ConfirmDialog(this, TAG, 1);
		dialog.setTitle(R.string.gxntjdzcgg);
		dialog.setMessage("");
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				PersonNewAddressActivity.this.finish();
			}
		}, R.string.queding);
		dialog.show();
	}

    /**
     * 控件校验
     * 
     */
    private boolean validateInput() {
        // Only emptiness is checked here; unlike the security-phone screen, the phone text is not
        // matched against a pattern.
        String name = nameEdit.getText().toString();
        String tel = telEdit.getText().toString();

        // 收货人姓名
        if (StringUtils2.isEmpty(name)) {
            Toast.makeText(this, R.string.shrbnwk, Toast.LENGTH_SHORT).show();
            return false;
        }
        // 收货人电话号码
        if (StringUtils2.isEmpty(tel)) {
            Toast.makeText(this, R.string.shrdhbnwk, Toast.LENGTH_SHORT).show();
            return false;
        }
        // 收货人详细地址
        if (StringUtils2.isEmpty(addressEdit.getText().toString())) {
            Toast.makeText(this, R.string.shdzbnwk, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
