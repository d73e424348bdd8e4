/*
 * Shows the store's categorized goods as a feed, with per-item actions to save its images to the
 * gallery, open them in a photo viewer, share them with text, or open the goods detail screen. The
 * list is read from GoodsCenterManager when the view is first built and again on each refreshGoods
 * broadcast; the receiver lives from onCreate to onDestroy. The root view is inflated once and
 * re-attached on later onCreateView calls. Save and share run in AsyncTasks that load each image
 * URL synchronously through ImageLoader, then either write PNG files and register them with
 * MediaStore or pass the bitmaps to ShareUtils.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.lib.view.images.PhotoVedioBean;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.FriendsCircleAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

import app.bean.GoodsBean2;
import app.session.GoodsCenterManager;
import app.session.AccountManager2;
import app.util.SystemUtil;

import listener.FriendsCircleActionListener;

import com.obnovia.xunxin.cnt.qqcg.share.ShareContent;
import com.obnovia.xunxin.cnt.qqcg.share.ShareUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoNewsFragment extends StoreFragment {
	/**
	 * Set in onCreate from getActivity; openPhotoViewer casts it to Activity.
	 */
	private Context hostContext;
	private RecyclerView recyclerView;
	private FriendsCircleAdapter goodsAdapter;
	private TextView emptyText;
	private View rootView;

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context arg0, android.content.Intent intent) {
			// Broadcasts can arrive while the fragment is detached from its activity; the refresh
			// is skipped then.
			if (!isAdded()) {
				return;
			}
			String action = intent.getAction();

			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods")) {
				// 刷新
				refreshGoodsList();
			}
		};
	};

	@SuppressLint({ "InlinedApi", "WorldWriteableFiles" })
	private void refreshGoodsList() {
		// Replaces the adapter's items with the manager's whole current list on every call.
		goodsAdapter.setItems(GoodsCenterManager.getInstance().getCategorizedGoods());

		if (goodsAdapter.getItems().size() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
		} else {
			// With no items the list is hidden and the empty message is set; emptyText's own
			// visibility is not changed here.
			recyclerView.setVisibility(View.GONE);
			emptyText.setText(R.string.zwxcdt);
		}

	}

	private void initViews() {

		emptyText = (TextView) rootView.findViewById(R.id.toast_tv);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		recyclerView.setHasFixedSize(true);

		goodsAdapter = new FriendsCircleAdapter(getContext());

		recyclerView.setAdapter(goodsAdapter);

		goodsAdapter.setListener(new FriendsCircleActionListener() {

			@Override
			public void onAction(int position, String actionName, int actionValue, List<Rect> location) {

				// Drops a callback whose position is past the current item count, as after a
				// refresh shortened the list.
				if (goodsAdapter.getItems().size() > position) {

					// Any action name other than these three, including an unknown one, opens the
					// goods detail screen.
					switch (actionName) {
					case "download":
						new SaveImagesTask().execute(position);
						break;
					case "img":
						// actionValue is the index of the tapped image and becomes the viewer's
						// starting photo.
						openPhotoViewer(goodsAdapter.getItems().get(position).getShareImageUrls(), actionValue);
						break;
					case "share":
						new ShareImagesTask().execute(position);
						break;
					default:

						// 进入商品详情
						Bundle bundle = new Bundle();
						// The cast needs the item object to be Serializable at run time, or it
						// throws.
						bundle.putSerializable("goodsBean", (Serializable) goodsAdapter.getItems().get(position));
						Intent it = CntUtils.newStoreIntent(getContext(), GoodsDetailActivity.class, AccountManager2.getInstance().getStoreIdString());
						it.putExtras(bundle);
						startActivity(it);

						break;
					}

				}
			}

		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TitleBar bar = getTitleBar();
		bar.setLogo(R.drawable.search);
		bar.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = createStoreIntentFor(hostContext, StoreSearchActivity.class);
				startActivity(intent);

			}
		});
		// Sets the title text in black, rgb(0, 0, 0).
		bar.setTitleTextColor(hostContext.getResources().getString(R.string.xiangcedongtai), Color.rgb(0, 0, 0));

	}

	@SuppressLint({ "InlinedApi", "WorldWriteableFiles" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostContext = getActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods");
		// Registered in onCreate, before the views exist; onDestroy unregisters it.
		hostContext.registerReceiver(refreshReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Later calls skip inflation, initialization and loading and only re-attach the cached
		// view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_photo_news, container, false);

			initViews();
			refreshGoodsList();

		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hostContext.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	protected void openPhotoViewer(List<String> shareImageUrls, int index) {
		ArrayList<PhotoVedioBean> photos = new ArrayList<PhotoVedioBean>();

		for (int i = 0; i < shareImageUrls.size(); i++) {
			// 远程图片
			if (shareImageUrls.get(i).startsWith("http")) {
				PhotoVedioBean photo = new PhotoVedioBean();
				photo.setRemoteUrl(shareImageUrls.get(i));
				photos.add(photo);
			} else {
				PhotoVedioBean photo = new PhotoVedioBean();
				photo.setLocalPath(shareImageUrls.get(i));
				photos.add(photo);
			}
		}

		Intent intent = new Intent(hostContext, ViewPhotosActivity.class);

		intent.putExtra("photos_select_index", index);

		Bundle bundle = new Bundle();

		bundle.putSerializable("photos_list", photos);

		intent.putExtras(bundle);

		((Activity) hostContext).startActivity(intent);
	}

	public class ShareImagesTask extends AsyncTask<Integer, Integer, ArrayList<Bitmap>> {

		/**
		 * Stored so onPostExecute can look up the same item on the UI thread.
		 */
		int position = 0;

		@Override
		protected ArrayList<Bitmap> doInBackground(Integer... params) {
			ArrayList<Bitmap> bms = new ArrayList<>();
			position = params[0];

			List<String> sharePaths = goodsAdapter.getItems().get(position).getShareImageUrls();
			// Any exception ends the loop early and keeps the bitmaps loaded so far.
			try {
				for (int i = 0; i < sharePaths.size(); i++) {

					// Blocks until the image loads; a failed load returns null and is skipped, so
					// the result can hold fewer bitmaps than there are URLs.
					Bitmap bm = ImageLoader.getInstance().loadImageSync(sharePaths.get(i));

					if (bm != null) {
						bms.add(bm);
					}
				}
			} catch (Exception e) {

			}

			return bms;
		}

		@Override
		protected void onPostExecute(ArrayList<Bitmap> result) {
			super.onPostExecute(result);

			try {
				// A non-empty wxShareText is used as is. When it is empty, the text becomes
				// goodsDesc, and if state > 0 an activity price line with the original price range
				// is appended, e.g. goodsDesc "Tea" with state 1 gives "Tea" followed by a new
				// line with both prices.
				String shareText = goodsAdapter.getItems().get(position).wxShareText;

				// A null wxShareText throws here and lands in the catch, which shows the failure
				// toast.
				if (shareText.equals("")) {
					shareText = shareText + goodsAdapter.getItems().get(position).goodsDesc;

					if (goodsAdapter.getItems().get(position).state > 0) {
						// 活动价与原价
						shareText += ("\n活动价：" + AccountManager2.getInstance().getCurrencySymbol() + goodsAdapter.getItems().get(position).getDisplayPriceText()
								+ "（原价：" + AccountManager2.getInstance().getCurrencySymbol() + goodsAdapter.getItems().get(position).getPriceRangeDisplayText() + "）");
					}
				}

				// Copies the list into the array form ShareUtils.shareImages takes.
				Bitmap[] bms = new Bitmap[result.size()];

				for (int i = 0; i < result.size(); i++) {
					bms[i] = result.get(i);
				}

				ShareContent shareContent = new ShareContent();
				shareContent.setContent(shareText);

				ShareUtils.shareImages(getActivity(), bms, shareContent);

			} catch (Exception e) {
				Toast.makeText(hostContext, R.string.fxsbdqhyzfxfs, Toast.LENGTH_SHORT).show();
			}

		}

	}

	public class SaveImagesTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			// The item is read on the background thread at the position given by the caller.
			List<String> sharePaths = goodsAdapter.getItems().get(params[0]).getShareImageUrls();
			try {
				for (int i = 0; i < sharePaths.size(); i++) {

					Bitmap bm = ImageLoader.getInstance().loadImageSync(sharePaths.get(i));
					if (bm != null) {
						// Each loaded image goes to its own timestamped file.
						saveBitmapToGallery(bm);
					}
				}

			} catch (Exception e) {

			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// getString and getContext need an attached fragment, and the task can finish after it
			// has been detached.
			if (!isAdded()) {
				return;
			}
			// Shows the target folder path however many images were actually saved.
			Toast.makeText(getContext(), getString(R.string.tpybczm) + SystemUtil.getPicturesDirectory() + File.separator + "图库" + getString(R.string.kwenjianjia), Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Writes the bitmap as a PNG named by the current time into the pictures directory's 图库
	 * folder, then registers it with MediaStore and asks the media scanner to index it; returns
	 * the file, or null when writing failed.
	 */
	public final File saveBitmapToGallery(Bitmap bitmap) {
		boolean succeed = false;

		// HH is the 24-hour field, so 02:05:09.123 and 14:05:09.123 on one day give different names.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmssSSS", Locale.getDefault());

		Date date = new Date();

		String bmpPath = SystemUtil.getPicturesDirectory() + File.separator + "图库";

		// 文件名
		String fileName = simpleDateFormat.format(date) + ".png";

		File file = new File(bmpPath + File.separator + fileName);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			succeed = true;
		} catch (FileNotFoundException e) {
			succeed = false;
			e.printStackTrace();
		} catch (IOException e) {
			succeed = false;
			e.printStackTrace();
		} finally {
			// The success path already closed the stream, so it is closed here only after a
			// failure.
			if (fos != null && !succeed) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (succeed) {
			try {
				// A FileNotFoundException here is only logged; the scan broadcast is still sent
				// and the file is still returned.
				MediaStore.Images.Media.insertImage(getContext().getContentResolver(), file.getAbsolutePath(), file.getName(), null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// 发送广播，通知刷新图库的显示
			getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));

		} else {
			// No MediaStore entry or broadcast is made for a file that failed to write.
			return null;
		}

		return file;
	}
}
