/*
 * Shows the current store's logo, name, phone and address on one screen. onCreate inflates the
 * layout, gives the title bar a back button that finishes the activity, and loads the image
 * options. Only then does it call bindStoreInfo, which reads the store from AccountManager2 and
 * fills the views.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bean.StoreBean;
import app.session.AccountManager2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

/** 
 * 
 * 门店信息 
 * @ClassName: StoreInformationActivity 
 *
 */

public class StoreInformationActivity extends BaseSearchActivity{

	/**
	 * Stays null when AccountManager2 has no store; the name, phone and address views then keep
	 * the text from the layout.
	 */
	private StoreBean storeInfo=null;
	private ImageView logoView;
	private TextView titleView;
	private TextView telView;
	private TextView addressView;
	private ImageView addressButton;
	private DisplayImageOptions imageOptions; 
	
	/**
	 * Reads the saved store from AccountManager2 and fills the logo, name, phone and address views. It
	 * must run after setContentView so the findViewById lookups resolve.
	 */
	private void bindStoreInfo(){
		
		storeInfo=AccountManager2.getInstance().getStoreInfo();
		logoView=(ImageView) findViewById(R.id.store_logo_iv);
		titleView=(TextView) findViewById(R.id.store_title_tv);
		
		telView=(TextView) findViewById(R.id.store_tel_tv);
		addressView=(TextView) findViewById(R.id.store_address_tv);
		addressButton=(ImageView) findViewById(R.id.store_address);
		
		// The logo is requested only for a non-empty storeLabel, which the image loader takes as
		// the image URI; otherwise the ImageView keeps its layout image.
		if(storeInfo!=null&&!TextUtils.isEmpty(storeInfo.storeLabel)){
			ImageLoader.getInstance().displayImage(storeInfo.storeLabel, logoView, imageOptions);
		}
		if(storeInfo!=null){
			titleView.setText(storeInfo.storeName);
			addressView.setText(storeInfo.storeAddress);
			telView.setText(storeInfo.storeTel);
		}
		
		addressButton.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
					}
				});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.store_information_activity);
		// Must be set before bindStoreInfo runs, since displayImage is given this field.
		imageOptions = XunXinApplication.getDelayedGoodsOptions();
		final SecondTitleBar titleBar =getTitleBar();
		titleBar.setTitle(StoreInformationActivity.this.getString(R.string.mendianziliao), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			
			public void onClick(View v) {
				StoreInformationActivity.this.finish();
			}
		});
		
		bindStoreInfo();
	}

}
