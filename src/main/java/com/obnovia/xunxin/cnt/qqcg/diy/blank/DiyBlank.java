/*
 * A spacer module: it reads a color and a height in dp from JSON and, on bind, sizes its single
 * view to that height and fills it with the color. Missing keys keep white and a height of 0, so a
 * module without blank_height takes no vertical space.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.blank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyBlank extends BaseModule {
    private String blankColor = "#FFFFFF";//背景颜色
    private int blankHeight = 0;

    public DiyBlank(JSONObject data) {
        try {
            if (!data.isNull("blank_color")) {
                blankColor = data.getString("blank_color");
            }
            if (!data.isNull("blank_height")) {
                blankHeight = data.getInt("blank_height");
            }
        } catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    @Override
    public void bindView(ViewHolder holder, Context context) {
        // Without a context nothing is set, since the dp conversion needs one.
        if (context == null) {
            return;
        }

        View nameView = holder.getView(R.id.view);
        ViewGroup.LayoutParams layoutParams = nameView.getLayoutParams(); //获取控件的布局对象
        // blank_height is treated as dp and converted with Utils.dp2px, because layout params take
        // pixels. Setting the params back makes the view lay out again at the new height.
        layoutParams.height = Utils.dp2px(context, blankHeight);
        nameView.setLayoutParams(layoutParams);

        // The color string is passed through Utils.diyColor rather than parsed here.
        nameView.setBackgroundColor(Utils.diyColor(blankColor));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_diy_blank;
    }

}
