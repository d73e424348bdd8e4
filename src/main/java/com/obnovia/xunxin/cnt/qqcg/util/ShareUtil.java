package com.obnovia.xunxin.cnt.qqcg.util;

import android.content.Context;
import android.content.Intent;

/**
 * 分享：ShareInit 记下要分享的链接、标题和文字，UMShareOpen 打开系统的分享面板。
 * 面板只发文字和链接；图片地址是网络地址，系统分享带不了，不随之发送。
 */
public class ShareUtil {

	private static String shareUrl;
	private static String shareTitle;
	private static String shareText;

	public static void ShareInit(Context context, String url, String title, String text, String imageUrl) {
		shareUrl = url;
		shareTitle = title;
		shareText = text;
	}

	public static void UMShareOpen(Context context) {
		String body = shareText == null ? "" : shareText;
		if (shareUrl != null && !body.contains(shareUrl)) {
			body = body + "\n" + shareUrl;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(intent, shareTitle);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
