package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardHeightFixer {

	private View contentView;
	private int lastHeight;
	private FrameLayout.LayoutParams contentParams;
	private Activity activity;

	public KeyboardHeightFixer(Activity activity) {
		this.activity = activity;
	}

	private int getVisibleHeight() {
		Rect frame = new Rect();
		contentView.getWindowVisibleDisplayFrame(frame);
		return (frame.bottom - frame.top);
	}

	private static KeyboardHeightFixer INSTANCE;

	/**
	 * Runs on every global layout but acts only when the visible height changes. A drop of more
	 * than a quarter of the root height, after the navigation bar is subtracted, is taken as the
	 * keyboard. E.g. root 2000 and visible 1200 give a difference of 800, which exceeds 500, so
	 * the height becomes 1200.
	 */
	private void adjustContentHeight() {
		int h = getVisibleHeight();
		if (h != lastHeight) {
			int rootHeight = contentView.getRootView().getHeight() - CommonUtil.getNavigationBarHeight(activity);
			int heightDiff = rootHeight - h;
			if (heightDiff > (rootHeight / 4)) {
				// keyboard probably just became visible
				contentParams.height = rootHeight - heightDiff;
			} else {
				// keyboard became invisible
				contentParams.height = rootHeight;
			}
			contentView.requestLayout();
			lastHeight = h;
		}
	}

	/**
	 * Each call replaces the static INSTANCE.
	 */
	public static KeyboardHeightFixer createFor(Activity activity) {
		INSTANCE = new KeyboardHeightFixer(activity);
		return INSTANCE;
	}

	/**
	 * Must run after the layout is set, because it takes the first child of android.R.id.content.
	 * The listener fires on later layout passes, after contentParams is assigned.
	 */
	public void attachListener() {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);

		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				adjustContentHeight();
			}
		});
		contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}
}
