/*
 * Lets the user crop an image file and returns the cropped copy to the caller. The intent supplies
 * the source path (required), an output path (defaulting to a new picture file), an optional
 * aspect ratio and a crop flag choosing whether that ratio is locked. Buttons rotate the image by
 * 90 degrees and switch between free and fixed ratio. Done writes the crop as JPEG to the output
 * path and, if the file then exists, returns it under EXTRA_OUTPUT with RESULT_OK before
 * finishing; the back key and the back button instead delete both source and output files.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.CommonUtil;
import app.util.ImageUtils;
import app.util.StringUtils2;

import com.obnovia.lib.cropper.CropImageView;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropperActivity extends BaseSearchActivity {
	/**
	 * Intent extra keys; EXTRA_OUTPUT is also the key under which the saved path is returned.
	 */
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_OUTPUT = "output";
	public static final String EXTRA_ASPECT_X = "aspectX";
	public static final String EXTRA_ASPECT_Y = "aspectY";
	public static final String EXTRA_CROP = "crop";
	/**
	 * Marks an aspect extra that was not supplied.
	 */
	private static final int NO_VALUE = -1;
	private static final int ROTATE_DEGREES = 90;
	
	private int aspectX=NO_VALUE, aspectY=NO_VALUE;
	private String outputPath = "", sourcePath = "";
	private boolean fixedAspect = true;
	
	private CropImageView cropImageView;
	private LinearLayout freeRatioLayout, fixedRatioLayout, rotateLayout;
	private Bitmap croppedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle == null){
			finish();
			return;
		}
		
		setContentView(R.layout.cropper_activity);
		// The title extra, or a default string when it is missing, followed by the crop suffix.
		String title = bundle.getString(EXTRA_TITLE, getString(R.string.tupian)) + getString(R.string.jiancai);
		setupTitleBar(title);
		
		sourcePath = bundle.getString(EXTRA_PATH,"");
		if(StringUtils2.isEmptyOrNull(sourcePath)){
			finish();
			return;
		}
		
		// An empty output path falls back to a new file created for this crop.
		outputPath = bundle.getString(EXTRA_OUTPUT,"");
		if(StringUtils2.isEmptyOrNull(outputPath)){
			outputPath = CommonUtil.createPictureFile("qqcg").getAbsolutePath();
		}
		
		aspectX = bundle.getInt(EXTRA_ASPECT_X, NO_VALUE);
		aspectY = bundle.getInt(EXTRA_ASPECT_Y, NO_VALUE);
		// Any value other than the exact string true leaves the ratio free.
		String crop = bundle.getString(EXTRA_CROP, "true");
		fixedAspect = crop.equals("true");

		cropImageView = (CropImageView)findViewById(R.id.CropImageView);
		freeRatioLayout = (LinearLayout)findViewById(R.id.ll1);
		fixedRatioLayout = (LinearLayout)findViewById(R.id.ll2);
		rotateLayout = (LinearLayout)findViewById(R.id.ll3);
		
		try {
			cropImageView.setImageBitmap(BitmapFactory.decodeFile(sourcePath));
		} catch (Exception e) {
			finish();
			e.printStackTrace();
		}

		// The ratio is used only when both extras are given; otherwise 1:1 is set and the lock is
		// forced off, whatever the crop extra said.
		if(aspectX != NO_VALUE && aspectY != NO_VALUE)
			cropImageView.setAspectRatio(aspectX, aspectY);
		else{
			fixedAspect = false;
			cropImageView.setAspectRatio(1, 1);
		}
		cropImageView.setFixedAspectRatio(fixedAspect);
		
		rotateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					cropImageView.rotateImage(ROTATE_DEGREES);
				} catch (Exception e) {
					Toast.makeText(CropperActivity.this, R.string.gtpwfxz, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} 
			}
		});
		
		freeRatioLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropImageView.setFixedAspectRatio(false);
			}
		});
		
		fixedRatioLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropImageView.setFixedAspectRatio(true);
			}
		});
	}
	
	/* delete source and output images when the back key is pressed */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Deletes the source as well as the output, so cancelling discards the file the caller
			// passed in.
			ImageUtils.deleteFile(sourcePath);
			ImageUtils.deleteFile(outputPath);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setupTitleBar(String title){
        SecondTitleBar titlebar = getTitleBar();
        titlebar.setTitle(title, Color.rgb(0xff, 0xff, 0xff));
        titlebar.setLeftButton(R.drawable.back_btn,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageUtils.deleteFile(sourcePath);
				ImageUtils.deleteFile(outputPath);
				finish();
			}
		});
        
        titlebar.setRightButton(getString(R.string.wancheng),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				croppedBitmap = cropImageView.getCroppedImage();
				if(croppedBitmap == null)
					Toast.makeText(getApplicationContext(), R.string.jtsbqcxcz, Toast.LENGTH_SHORT).show();
				else{ //是正常得退出操作
					saveBitmap(croppedBitmap, outputPath);
					// The file check catches saveBitmap failures, which delete the file instead of
					// throwing.
					if(new File(outputPath).exists()){
						Intent intent = new Intent();
						intent.putExtra(EXTRA_OUTPUT,outputPath);
						setResult(RESULT_OK, intent);
					}else
						Toast.makeText(getApplicationContext(), R.string.jtsbqcxcz, Toast.LENGTH_SHORT).show();
				}
				
				// Finishes in every case; when setResult was not called the caller gets the
				// default canceled result.
				finish();
			}
		});
	}
	
	public void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		try {
			// createNewFile returns false when the file already exists; the stream below
			// overwrites it either way.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 keeps the most detail. A write failure is logged and the file is
			// removed, so the caller does not receive the path.
			try {
				if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) // quality: 0-100
					throw new IOException("compress failed");
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			file.delete();
			e.printStackTrace();
		}
	}
}
