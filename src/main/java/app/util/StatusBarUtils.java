/*
 * Applies status bar styling to an Activity: a translucent status bar, a tint colour and dark
 * status bar icons. Dark icons are tried through vendor window APIs reached by reflection, first
 * setMiuiDarkIcon and then setMeizuDarkIcon, and after those through the standard light-status-bar
 * flag on Android 6.0 and later. applyDarkStatusBar returns a code for the route that worked, and
 * setDarkStatusBarMode takes that same code to reapply only that route without probing again.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.callabex.lib.view.LoadingDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * 为 miui、魅族或 android 6.0 以上设置黑色状态栏图标
     *
     * @param activity
     * @return 1 miui，2 魅族，3 android 6.0 以上，0 未设置
     */
    public static int applyDarkStatusBar(Activity activity) {
        int result = 0;
        // Below KITKAT nothing is tried and 0 is returned. Order matters here: setMiuiDarkIcon
        // also sets the standard light flag on 6.0 and later, so a device where it succeeds
        // returns 1 even on 6.0 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkIcon(activity, true)) {
                result = 1;
            } else if (setMeizuDarkIcon(activity.getWindow(), true)) {
                result = 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                result = 3;
            }
        }
        return result;
    }

    @TargetApi(19)
    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Makes the status bar translucent, then creates a LoadingDialog for the activity and enables
     * its tint with the given colour; the dialog object is not kept.
     */
    public static void setStatusBarTint(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBar(activity);
            LoadingDialog mLoadingDialog = new LoadingDialog(activity);
            mLoadingDialog.setTintEnabled(true);
            mLoadingDialog.setTintColor(color);
        }
    }

    /**
     * 按模式设置黑色状态栏图标
     *
     * @param activity
     * @param mode     1  miui setMiuiDarkIcon
     *                 2  meizu setMeizuDarkIcon
     *                 3 android 6.0  setSystemUiVisibility
     */

    public static void setDarkStatusBarMode(Activity activity, int mode) {

        // Any mode other than 1, 2 or 3 does nothing, including the 0 that applyDarkStatusBar
        // returns when no route worked.
        if(mode == 1){
            setMiuiDarkIcon(activity,true);
        }else if(mode == 2){
            setMeizuDarkIcon(activity.getWindow(),true);
        }else if(mode ==3){
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    /**
     * Reads the static dark-icon bit and the per-window flags field from
     * WindowManager.LayoutParams by reflection, sets or clears the bit, then writes the params
     * back with setAttributes so the window applies the change. Example: flags 0b0100 with bit
     * 0b0010 become 0b0110 for dark and stay 0b0100 when clearing. Any reflection failure, such as
     * the fields not existing on the device, returns false.
     */
    public static boolean setMeizuDarkIcon(Window window, boolean dark) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Returns false if the window is null, or if the vendor LayoutParams class, its flag field or
     * the window's setExtraFlags method cannot be found or invoked; that false is what lets
     * applyDarkStatusBar fall through to the next route. Once the extra flag is applied, on 6.0
     * and later it also sets or clears the standard light-status-bar flags. Errors in that second
     * step are ignored and true is still returned.
     */
    public static boolean setMiuiDarkIcon(Activity activity, boolean darkmode) {
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//设置黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
            } catch (Exception e) {
                return false;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (darkmode){
                        //区域条白底黑字
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        // The light status bar flag only takes effect while the window draws the
                        // system bar background and is not translucent, so both window flags are
                        // adjusted first.
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        activity.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                    else
                        activity.getWindow().getDecorView().setSystemUiVisibility(0);

                }
            } catch (Exception e) {

            }
            return true;
        }
        return false;
    }

    /** 设置内容根视图是否为状态栏留出位置 */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        // The first child of android.R.id.content is the layout set through setContentView;
        // nothing happens when no content has been set yet.
        android.view.ViewGroup content = (android.view.ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
        }
    }
}
