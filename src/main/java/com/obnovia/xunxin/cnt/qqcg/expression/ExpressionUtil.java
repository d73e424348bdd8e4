package com.obnovia.xunxin.cnt.qqcg.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.obnovia.srv.cntim.manager.FaceCodes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Face codes ("f000".."f107") in chat text: finds them and shows them as their images.
 */
public class ExpressionUtil {

	private static final Pattern FACE = Pattern.compile(FaceCodes.FACE_CODE_PATTERN, Pattern.CASE_INSENSITIVE);

	public static boolean containsExpression(String text) {
		return text != null && FACE.matcher(text).find();
	}

	/**
	 * With showImages each face code is drawn as its drawable; without (or when the app has no
	 * image for it) the code reads as its bracketed name.
	 */
	public static SpannableString toSpannable(Context context, String text, boolean showImages) throws Exception {
		if (!showImages) {
			return new SpannableString(FaceCodes.decodeFaces(text));
		}
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		int last = 0;
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			spannable.append(text, last, m.start());
			last = m.end();
			String code = m.group().toLowerCase();
			int resId = context.getResources().getIdentifier(code, "drawable", context.getPackageName());
			Bitmap bitmap = resId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap != null) {
				int start = spannable.length();
				spannable.append(m.group());
				spannable.setSpan(new ImageSpan(context, bitmap), start, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannable.append(FaceCodes.decodeFaces(m.group()));
			}
		}
		spannable.append(text, last, text.length());
		return new SpannableString(spannable);
	}
}
