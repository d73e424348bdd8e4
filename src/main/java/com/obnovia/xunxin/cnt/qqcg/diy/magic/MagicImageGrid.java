/*
 * Grid module that turns the "cube_layout.allPickMatrix" config into absolutely positioned images.
 * The constructor reads and shrinks the image gap, builds one MagicBean per matrix entry, and
 * drops them all if none has an image URL. getLayoutId picks the empty layout when no beans
 * remain. bindView builds one RelativeLayout of ImageViews on the first bind, then reuses that
 * same container on each later bind, moving it into the current holder.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.magic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicImageGrid  extends BaseModule {
    private double imgGap = 0.0D;
    /**
     * Empty when the config has no matrix, when parsing fails before any bean is added, or when no
     * bean has an image. The empty state switches the module to the empty layout.
     */
    private List<MagicBean> beans;
    /**
     * Built lazily on the first bindView and kept for the module's lifetime, so the images and
     * their sizes reflect the screen width at that first bind.
     */
    private RelativeLayout container;
    public MagicImageGrid(JSONObject configJSON) {
        this.beans = new ArrayList<>();
        try {
            if (!configJSON.isNull("img_gap")) {
                this.imgGap = configJSON.getDouble("img_gap");
            }

            // Gaps above 1 are scaled by 1/1.5, so 3 becomes 2. Gaps of 1 or less are kept
            // unchanged.
            if (this.imgGap > 1.0D) {
                this.imgGap = this.imgGap * 1.0D / 1.5D;
            }

            if (!configJSON.isNull("cube_layout")) {
                JSONObject cube_layout = configJSON.getJSONObject("cube_layout");
                if (!cube_layout.isNull("allPickMatrix")) {
                    JSONArray allMatrix = cube_layout.getJSONArray("allPickMatrix");
                    boolean hasImg = false;

                    for(int i = 0; i < allMatrix.length(); ++i) {
                        // Every bean receives the same adjusted gap, which feeds into its scale
                        // and its width and height.
                        MagicBean bean = new MagicBean(allMatrix.getJSONObject(i), this.imgGap);
                        if (!TextUtils.isEmpty(bean.imgUrl)) {
                            hasImg = true;
                        }

                        // Beans without an image are still kept when another bean has one, so
                        // their cells still get an ImageView and a click handler.
                        this.beans.add(bean);
                    }

                    // Without any image there is nothing to show
                    if (!hasImg) {
                        this.beans.clear();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getLayoutId() {
        return this.beans.size() == 0?R.layout.empty_view:R.layout.item_diy_img_magic;
    }

    @Override
    public void bindView(ViewHolder holder, Context cxt) {
        if (cxt != null) {
            if (this.beans.size() != 0) {
                RelativeLayout imgsLayout = (RelativeLayout)holder.getView(R.id.imgs_bg);
                // Only the first bind computes pixel sizes and creates views. Later binds skip
                // straight to reattaching.
                if (this.container == null) {
                    int screenWidthpx = Utils.getScreenWidth(cxt);
                    this.container = new RelativeLayout(cxt);
                    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    this.container.setLayoutParams(containerParams);

                    for(int i = 0; i < this.beans.size(); ++i) {
                        final MagicBean bean = this.beans.get(i);
                        ImageView iv = new ImageView(cxt);
                        // Size and margins come from the bean's cached pixel values, placing each
                        // image by its top-left offset inside the RelativeLayout.
                        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(bean.widthPx(screenWidthpx), bean.heightPx(screenWidthpx));
                        ivParams.setMargins(bean.leftPx(screenWidthpx), bean.topPx(screenWidthpx), 0, 0);
                        iv.setLayoutParams(ivParams);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The loader receives the same pixel width and height as the layout
                        // params.
                        Utils.loadImage(bean.imgUrl, iv, XunXinApplication.getPlainOptions(), bean.widthPx(screenWidthpx), bean.heightPx(screenWidthpx), 4);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The bean is captured as final so each image forwards its own
                                // action, title and action data.
                                MainActivity.getInstance().handlePushAction(0, bean.action, bean.title, bean.actionData);
                            }
                        });
                        this.container.addView(iv);
                    }
                }

                // Clears whatever the holder's layout held from an earlier bind before the shared
                // container is added.
                imgsLayout.removeAllViews();
                // Android allows a view only one parent, and addView throws IllegalStateException
                // for a view that is still attached. The container is therefore detached from its
                // previous holder first.
                if (this.container.getParent() != null) {
                    ViewGroup parent = (ViewGroup)this.container.getParent();
                    parent.removeView(this.container);
                }

                imgsLayout.addView(this.container);
            }
        }
    }
}
