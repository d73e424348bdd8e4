/*
 * Shows one background image with tappable rectangular hot spots, all built from a JSON config.
 * The constructor reads bg_img, module_style.margin_top and hot_spot_list. getLayoutId gives an
 * empty layout when there is no image. bindView sizes an optional top spacer, loads the image, and
 * attaches a touch listener. On finger release, the listener scales the tap into a 375-unit wide
 * coordinate space and fires MainActivity's push action for each hot spot containing the point.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util.SystemUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.diy.magic.MagicBean;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyImageAdItem extends BaseModule {
    public String titleText = "";
    public String actionUrl = "";
    public String subtitle = "";

    public String bgImage = "";
    public String bgColor = "#FFFFFF";
    public String bgMode = "0";

    private int showTopBar;
    private int marginTop = 0;
    private List<MagicBean> hotSpots = new ArrayList<>();

    /**
     * bgImage stays empty here, so an item built this way gets the empty layout and binds nothing.
     */
    public DiyImageAdItem() {
    }

    @Override
    public int getLayoutId() {
        if (TextUtils.isEmpty(bgImage)){
            return R.layout.empty_view;
        }
        return R.layout.item_diy_img_ad_1;
    }

    public DiyImageAdItem(JSONObject json) {
        try {
            if (!json.isNull("bg_img")) {
                bgImage = json.getString("bg_img");
            }

            if (!json.isNull("module_style")) {
                JSONObject style = json.getJSONObject("module_style");
                if (!style.isNull("margin_top")) {
                    marginTop = style.getInt("margin_top");
                }
            }

            // Any earlier spots are cleared, so the list only holds this JSON's entries.
            hotSpots.clear();
            if (!json.isNull("hot_spot_list")) {
                JSONArray array = json.getJSONArray("hot_spot_list");
                for (int i=0;i<array.length();i++){
                    JSONObject item = array.getJSONObject(i);
                    MagicBean spot = new MagicBean(item,marginTop);
                    hotSpots.add(spot);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindView(ViewHolder holder, final Context context) {
        if (context == null) {
            return;
        }

        // Matches getLayoutId: without an image the empty layout has none of the views looked up
        // below.
        if (TextUtils.isEmpty(bgImage)){
            return;
        }

        View top = holder.getView(R.id.img_top);
        if (showTopBar > 0) {
            // The spacer shows only when showTopBar and marginTop are both positive; its height is
            // margin_top converted from dp to pixels.
            if (marginTop > 0) {
                ViewGroup.LayoutParams params = top.getLayoutParams();
                params.height = SystemUtil.dpToPx(context, marginTop);
                top.setLayoutParams(params);
                top.setVisibility(View.VISIBLE);
            } else {
                top.setVisibility(View.GONE);
            }
        } else {
            top.setVisibility(View.GONE);
        }

        ImageView view = (ImageView) holder.getView(R.id.img_iv);
        ImageLoader.getInstance().displayImage(bgImage,view, XunXinApplication.getAdvertiseOptions());
        // onTouch returns true for every event, so the view keeps the whole gesture, including
        // ACTION_DOWN. Without that it would never receive the ACTION_UP handled below.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // hot spot coordinates are given for a 375-unit wide layout
                    float r = (float) (1.0 * SystemUtil.getScreenWidth(context)/375);
                    x /= r;
                    y /= r;
                    Log.e("testuser", "r:" + r + ", x:" + x + ", y:" + y);
                    // Every spot that contains the point fires its action, so overlapping spots
                    // all trigger on one tap.
                    for (int i = 0; i < hotSpots.size(); i++) {
                        MagicBean spot = hotSpots.get(i);
                        // The edges count as inside, since both bounds use <= and >=.
                        if (x >= spot.getLeft() && x <= spot.getLeft() + spot.getWidth() && y >= spot.getTop() && y <= spot.getTop() + spot.getHeight()) {
                            MainActivity.getInstance().handlePushAction(0,spot.action,spot.title,spot.actionData);
                            Log.e("testuser", spot.left);
                        }
                    }
                }

                return true;
            }
        });
    }
}
