package app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 一个 Toast 反复使用：新提示直接替换正在显示的文字，不会排队。
 */
public class ToastUtil {

	private final Toast toast;

	public ToastUtil(Context context) {
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	/** gravity 为 0 时用系统默认位置 */
	public void show(Context context, CharSequence text, int duration, int gravity) {
		toast.setText(text);
		toast.setDuration(duration);
		if (gravity != 0) {
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}
}
