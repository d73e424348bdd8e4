/*
 * Builds one image advertisement, chosen by its position, from module JSON and binds it into a
 * view holder. The constructor reads the spacing from the second img_module entry and the ad
 * fields from the pos-th img_list entry. When no image URL was found, getLayoutId falls back to
 * the empty layout and bindView returns early. ImageBannerAd also creates instances through the
 * no-argument constructor and fills the public fields itself.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.module11;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;

import app.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片广告，位置大于0时按 img_gap 设置顶部间隔
 */
public class ImageAdItem extends BaseModule {

    /**
     * Public, with empty-string defaults, so ImageBannerAd can assign these directly and keys that
     * are absent leave non-null values.
     */
    public String action = "";
    public String actionData = "";
    public String title = "";
    public String imgUrl = "";
    /**
     * Only ImageBannerAd fills bgColor and bgStyle, from swiper_bg_color and swiper_bg_style; this
     * class never reads them.
     */
    public String bgColor = "#FFFFFF";
    public String bgStyle = "0";

    private int gap = 0;
    private int position;

    public ImageAdItem() {

    }

    /**
     * If img_gap is not an int, the JSONException also skips the img_list parsing. imgUrl then
     * stays empty and the item renders as empty_view, the same result as an img_list with pos or
     * fewer entries.
     */
    public ImageAdItem(JSONObject json, int pos) {
        position = pos;//图片在列表中的位置
        try {
            if (!json.isNull("img_module")) {
                JSONArray array = json.getJSONArray("img_module");
                if (array.length() > 1) {
                    JSONObject one = array.getJSONObject(1);
                    // The spacing comes from index 1 of img_module, while ImageBannerAd reads its
                    // settings from index 0.
                    if (!one.isNull("img_gap")) gap = one.getInt("img_gap");
                }
            }
            if (!json.isNull("img_list")) {
                JSONArray array = json.getJSONArray("img_list");
                if (array.length() > pos) {
                    JSONObject one = array.getJSONObject(pos);
                    if (!one.isNull("action")) action = one.getString("action");
                    if (!one.isNull("action_data")) actionData = one.getString("action_data");
                    if (!one.isNull("title")) title = one.getString("title");
                    if (!one.isNull("img_url")) imgUrl = one.getString("img_url");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        if (TextUtils.isEmpty(imgUrl)) {
            return R.layout.empty_view;
        }
        return R.layout.item_diy_img_ad_1;
    }

    @Override
    public void bindView(ViewHolder holder, Context context) {
        if (context == null) return;
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        View top = holder.getView(R.id.img_top);
        // The spacer shows only for items after the first with a positive gap; gap 10 on a 3x
        // density screen gives a 30px spacer. It is hidden in every other case, so a view that was
        // given a gap earlier does not keep it.
        if (position > 0) {
            if (gap > 0) {
                ViewGroup.LayoutParams params = top.getLayoutParams();
                params.height = SystemUtil.dpToPx(context, gap);
                top.setLayoutParams(params);
                top.setVisibility(View.VISIBLE);
            } else {
                top.setVisibility(View.GONE);
            }
        } else {
            top.setVisibility(View.GONE);
        }
        ImageView img = (ImageView) holder.getView(R.id.img_iv);
        ImageLoader.getInstance().displayImage(imgUrl, img, XunXinApplication.getAdvertiseOptions());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click hands the stored action, title and data to MainActivity, with 0 as the
                // first argument.
                MainActivity.getInstance().handlePushAction(0, action, title, actionData);
            }
        });
    }

}
