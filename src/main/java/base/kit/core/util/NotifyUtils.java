package base.kit.core.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotifyUtils {

	/** 本应用的通知是否开着 */
	public static boolean isEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}
}
