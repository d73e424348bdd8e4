/*
 * A divider module: on bind it shows one of two line views, chosen by line_margin. It paints that
 * view in line_color, dashed or solid depending on line_style. The JSON strings are compared with
 * "1", and any other value or a missing key picks the default branch.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.guideline;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyGuidelines extends BaseModule {
    private String lineStyle = "0";
    private String lineColor = "#FFFFFF";
    private String lineMargin = "0";

    public DiyGuidelines(JSONObject data) {
        try {
            if (!data.isNull("line_style")) {
                lineStyle = data.getString("line_style");
            }
            if (!data.isNull("line_color")) {
                lineColor = data.getString("line_color");
            }
            if (!data.isNull("line_margin")) {
                lineMargin = data.getString("line_margin");
            }
        } catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    @Override
    public void bindView(ViewHolder holder, Context context) {
        // Without a context nothing is set, since the dp conversions need one.
        if (context == null) {
            return;
        }

        View veiw0 = holder.getView(R.id.line_view0);
        View veiw1 = holder.getView(R.id.line_view1);
        // Margin "1" uses the second view. Otherwise the first view is shown and veiw1 is pointed
        // at it, so the styling below lands on whichever view is visible.
        if (lineMargin.equals("1")) {
            veiw0.setVisibility(View.GONE);
            veiw1.setVisibility(View.VISIBLE);
        } else {
            veiw0.setVisibility(View.VISIBLE);
            veiw1.setVisibility(View.GONE);
            veiw1 = veiw0;
        }
        if (lineStyle.equals("1")) { //虚线
            // The dashed line is a LINE-shaped GradientDrawable with a 2 dp stroke, 5 dp dashes
            // and 5 dp gaps, set as the view's background.
            GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setShape(GradientDrawable.LINE);
            borderDrawable.setStroke(Utils.dp2px(context, 2),Utils.diyColor(lineColor), Utils.dp2px(context, 5), Utils.dp2px(context, 5));
            veiw1.setBackgroundDrawable(borderDrawable);
        } else {  //实线
            // A solid line fills the whole view with the color, so its thickness is the view's
            // size in the layout.
            veiw1.setBackgroundColor(Utils.diyColor(lineColor));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_diy_guidelines;
    }

}
