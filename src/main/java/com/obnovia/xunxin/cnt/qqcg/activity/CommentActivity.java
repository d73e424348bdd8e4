/*
 * Lets the user write a rated comment for a store and attach up to three photos, then submit it.
 * Each photo slot's file path is kept in imagePaths at that slot's index, with "" for an empty
 * slot. pickImage stores the slot in pickIndex and opens the chooser, and onActivityResult writes
 * the chosen path into that slot and shows it. On submit the non-empty paths are uploaded first,
 * the resulting list goes into the CommentBean, and CommentHttpInterface sends the comment, whose
 * reply reaches resultHandler under successWhat.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.imgmultiselect.MultiBucketChooserActivity;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import app.bean.CommentBean;
import app.net.ApiResult;
import app.net.FileTransferManager;
import app.net.http.ListResultCallback;
import app.order.http.CommentHttpInterface;
import app.util.StringUtils2;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseSearchActivity implements View.OnClickListener{
	private Context context;
	private RatingBar ratingBar;
	private EditText contentEdit;
	private TextView storeNameView,contentNumView;
	private String storeName;
	private LinearLayout waitingLayout;
	private RelativeLayout imageLayout1,imageLayout2,imageLayout3;
	private ImageView image1,deleteImage1,image2,deleteImage2,image3,deleteImage3;
	/**
	 * Reply code shared by the CommentHttpInterface request and resultHandler; onDestroy removes
	 * pending messages with this code.
	 */
	private final  int successWhat=1;
	/**
	 * A single bean reused across attempts; each submit overwrites its fields.
	 */
	private CommentBean comment=new CommentBean();
    /**
     * The slot (0 to 2) the pending chooser result belongs to; set in pickImage and read in
     * onActivityResult.
     */
    private int pickIndex=0;
    /**
     * Holds three entries from onCreate on; "" marks an empty slot.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();

	private DisplayImageOptions imageOptions= XunXinApplication.getEmptyPhotoCacheOptions();
	/**
	 * Hides the waiting layout for every reply; on failure nothing else happens, so the form stays
	 * open for another try.
	 */
	private Handler resultHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data=msg.getData();
			waitingLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case successWhat:
				ApiResult result=(ApiResult)data.getSerializable("result");
				if(result.isSuccess()){
					// Success sends the add-comment action broadcast before closing the screen.
					Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.add.comment");
					sendBroadcast(intent);
					CommentActivity.this.finish();
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 matches pickImage; only the first returned path is used, and the chooser
        // is asked for one picture.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			ArrayList<String> pathList = intent.getStringArrayListExtra(Intent.EXTRA_STREAM);
			if (pathList != null && pathList.size() > 0) {
				String path = pathList.get(0);
				imagePaths.set(pickIndex,path);
                // Slot 0 and slot 1 have their own branches; any other index fills the third
                // image.
                if (pickIndex==0) {
					deleteImage1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file:///" + path, image1, imageOptions);
				} else if(pickIndex==1) {
					deleteImage2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file:///" + path, image2, imageOptions);
				}else{
					deleteImage3.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file:///" + path, image3, imageOptions);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img1:
			pickImage(0);
			break;
		case R.id.img2:
            pickImage(1);
			break;
		case R.id.img3:
			pickImage(2);
			break;
		case R.id.del_img1:
            deleteImage(0);
			break;
		case R.id.del_img2:
            deleteImage(1);
			break;
		case R.id.del_img3:
            deleteImage(2);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		context=this;
		setContentView(R.layout.comment_activity);
		SecondTitleBar titleBar=getTitleBar();
		titleBar.setTitle(getString(R.string.xiepinglun), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn,new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommentActivity.this.finish();
			}
		});
		titleBar.setRightText(getString(R.string.tijiao),new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitComment();
			}
		});
		// Without extras storeName stays null, and the header then ends in the text "null".
		if(getIntent() != null && getIntent().getExtras() != null){
			storeName=getIntent().getStringExtra("storename");
		}
		waitingLayout=getXunxinWaiting();
		storeNameView=(TextView) findViewById(R.id.store_name);
		ratingBar=(RatingBar) findViewById(R.id.ratingbar);
		contentEdit=(EditText) findViewById(R.id.content);
		contentNumView=(TextView) findViewById(R.id.content_num);
		
		storeNameView.setText(getString(R.string.wolaipinglun)+storeName);
		
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// Shows how many characters are still needed to reach 15, never below 0; for
				// example 10 characters show 5. The count is not updated when the text becomes
				// empty.
				if(arg0.length() > 0){
					int i = 15 - arg0.length();
					contentNumView.setText(String.valueOf(i<0?0:i));
				}
			}
		});
		// pickIndex is still 0 here, so each call inserts "" at the front, giving three empty
		// slots.
		for (int i = 0; i < 3; i++) {
            imagePaths.add(pickIndex,"");
		}
		// Thumbnails are square, with side (screen width − 94 dp) / 3; for example, if 94 dp is
		// 282 px on a 1080 px screen, each side is (1080−282)/3 = 266 px.
		int paddings = SystemUtil.dpToPx(context, 94.0F);
		int i = (SystemUtil.getScreenSize(context).x - paddings) / 3;
		imageLayout1 = (RelativeLayout) findViewById(R.id.img_rl1);
		ViewGroup.LayoutParams layoutParams = imageLayout1.getLayoutParams();
		layoutParams.width = i;
		layoutParams.height = i;
		imageLayout1.setLayoutParams(layoutParams);
		imageLayout2 = (RelativeLayout) findViewById(R.id.img_rl2);
		ViewGroup.LayoutParams layoutParams2 = imageLayout2.getLayoutParams();
		layoutParams2.width = i;
		layoutParams2.height = i;
		imageLayout2.setLayoutParams(layoutParams2);
		imageLayout3 = (RelativeLayout) findViewById(R.id.img_rl3);
		ViewGroup.LayoutParams layoutParams3 = imageLayout3.getLayoutParams();
		layoutParams3.width = i;
		layoutParams3.height = i;
		imageLayout3.setLayoutParams(layoutParams3);
		image1 = (ImageView) findViewById(R.id.img1);
		image1.setOnClickListener(this);
		deleteImage1 = (ImageView) findViewById(R.id.del_img1);
		deleteImage1.setOnClickListener(this);
		image2 = (ImageView) findViewById(R.id.img2);
		image2.setOnClickListener(this);
		deleteImage2 = (ImageView) findViewById(R.id.del_img2);
		deleteImage2.setOnClickListener(this);
		image3 = (ImageView) findViewById(R.id.img3);
		image3.setOnClickListener(this);
		deleteImage3 = (ImageView) findViewById(R.id.del_img3);
		deleteImage3.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued reply so resultHandler does not touch views after the screen is
		// destroyed.
		resultHandler.removeMessages(successWhat);
	}

	/**
	 * The trimmed text must have at least 15 characters, the same limit the counter uses.
	 * getStoreId must return an integer string for Integer.parseInt.
	 */
	private void submitComment() {
		String content=contentEdit.getText().toString().trim();// 评论内容
		if(content.length()<15){
			Toast.makeText(context, R.string.plnrbnsyswgzg, Toast.LENGTH_LONG).show();
			return;
		}
		comment.content=content;
		comment.storeId=Integer.parseInt(getStoreId());
		comment.storeName=storeName;
		int memberId=imManager.getMemberId();
		comment.memberId=memberId;
		comment.memberName=""+imManager.getUserId();
		comment.rate = ratingBar.getRating();
		// 执行保存评论操作
		waitingLayout.setVisibility(View.VISIBLE);

        // 先上传文件列表
        ArrayList<String> uploadFiles = new ArrayList<String>();
        // Empty slots are skipped, so filling only the third slot uploads a single file; the list
        // keeps slot order.
        for(int i = 0; i <imagePaths.size(); i++)
        {
            String path = imagePaths.get(i);
            if(!StringUtils2.isEmptyOrNull(path)){
                uploadFiles.add(path);
            }
        }

        if(uploadFiles.size() > 0){
            // The comment is sent only from onSuccess, with resultList as its images; onFailure
            // hides the waiting layout, shows a toast and sends nothing.
            FileTransferManager.getInstance().uploadUrlsIfNotHttp(uploadFiles, new ListResultCallback() {
                @Override
                public void onSuccess(List<String> resultList) {
                    comment.images = resultList;

                    CommentHttpInterface imp = new CommentHttpInterface(CommentActivity.this,
                            resultHandler, successWhat, getStoreId());
                    imp.requestAddComment(comment);
                }

                @Override
                public void onFailure(List<String> stringList, String error) {
                    waitingLayout.setVisibility(View.GONE);
                    Toast.makeText(CommentActivity.this,R.string.sctpsb,Toast.LENGTH_LONG).show();
                }
            });
        }else{
            // With no photos an empty list is sent rather than null.
            comment.images = new ArrayList<String>();
            CommentHttpInterface imp = new CommentHttpInterface(CommentActivity.this,
                    resultHandler, successWhat, getStoreId());
            imp.requestAddComment(comment);
        }

	}

    /**
     * Asks the chooser for one picture cropped 1:1; request code 0 is the one onActivityResult
     * accepts.
     */
    private void pickImage(int index)
    {
        pickIndex = index;
        Intent intent = new Intent(context, MultiBucketChooserActivity.class);
        intent.putExtra("key_bucket_type", 1);
        intent.putExtra("key_activity_type", "activity_start_for_result");
        intent.putExtra("MaxPic",1);
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);
        intent.putExtra("title",getString(R.string.pinglunzhaopian));
        intent.putExtra("PhotoZoom",true);
        startActivityForResult(intent, 0);
    }

	/**
	 * Clears the slot and puts the add placeholder back; any index other than 0 or 1 clears the
	 * third slot.
	 */
	private void deleteImage(int index)
    {
        imagePaths.set(index,"");
        if(index==0){
			image1.setImageResource(R.drawable.add_present);
			deleteImage1.setVisibility(View.GONE);
		} else if(index==1) {
			image2.setImageResource(R.drawable.add_present);
			deleteImage2.setVisibility(View.GONE);
		}else{
			image3.setImageResource(R.drawable.add_present);
			deleteImage3.setVisibility(View.GONE);
		}
	}
}
