package com.obnovia.xunxin.capture.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 扫码用的相机：打开/关闭、预览、对焦，取一帧预览交给解码；界面竖屏，预览转 90 度显示。
 * 取景框是屏幕中间的正方形，解码只读框内的像素。
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Rect framingRect;
	private boolean previewing;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** 当前打开的相机，没打开时为 null（开关闪光灯用） */
	public static Camera getCamera() {
		return cameraManager == null ? null : cameraManager.camera;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** 下一帧预览以 (what, 宽, 高, 数据) 发给 handler */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/** 对焦完成后过 1.5 秒发 what 给 handler，好接着再对焦 */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						handler.sendEmptyMessageDelayed(what, 1500L);
					}
				});
			} catch (RuntimeException e) {
				// 定焦镜头不支持自动对焦
				e.printStackTrace();
			}
		}
	}

	/** 屏幕坐标下的取景框：居中、边长为屏幕宽的 3/4 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int side = dm.widthPixels * 3 / 4;
			int left = (dm.widthPixels - side) / 2;
			int top = (dm.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * 横向的预览帧（YUV，宽 width 高 height）先顺时针转 90 度成竖向，再取与取景框对应的部分。
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		int rotatedWidth = height;
		int rotatedHeight = width;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Rect frame = getFramingRect();
		int left = frame.left * rotatedWidth / dm.widthPixels;
		int top = frame.top * rotatedHeight / dm.heightPixels;
		int frameWidth = frame.width() * rotatedWidth / dm.widthPixels;
		int frameHeight = frame.height() * rotatedHeight / dm.heightPixels;
		return new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
				left, top, frameWidth, frameHeight, false);
	}
}
