package com.obnovia.xunxin.cnt.qqcg.activity;

/**
 * Passed to XunXinApplication.finishActivitiesExcept when every open screen is to close: no
 * activity is of this class, so none is kept.
 */
public final class RetainedActivity {
	private RetainedActivity() {
	}
}
