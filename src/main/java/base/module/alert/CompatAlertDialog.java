package base.module.alert;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 系统 AlertDialog 的构造入口：标题、内容、按钮与 show() 都由 AlertDialog.Builder 完成。
 */
public class CompatAlertDialog {

    public static AlertDialog.Builder newBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
