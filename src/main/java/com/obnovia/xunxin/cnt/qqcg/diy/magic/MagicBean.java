/*
 * Holds one cell of an image grid, read from a JSON object: its position and size strings, image
 * URL, title and click action. The four pixel methods strip a trailing "px" (or "%" for width2),
 * parse the number and multiply it by a scale that computeScale derives once from width, width2
 * and the gap. Each result is cached in an m-field, where -1 means not yet computed, so later
 * calls ignore any change to the screen width. The stripping writes the bare number back into the
 * public string field, which is what the int getters then parse.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.magic;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicBean {
    public String type = "MagicBean";
    /**
     * Gap between cells in layout units, shared by every cell of one grid; subtracted from width
     * and height and folded into the scale.
     */
    private double gap;
    public String divId = "";
    public String top = "";
    public String left = "";
    public String width = "";
    public String height = "";
    public String width2 = "";
    public String imgUrl = "";
    public String action = "";
    public String actionData = "";
    public String title = "";
    /**
     * Cached pixel results; -1 marks "not computed", so a real value of -1 would be recomputed on
     * each call.
     */
    private int mTop = -1;
    private int mLeft = -1;
    private int mWidth = -1;
    private int mHeight = -1;
    /**
     * Cached scale; -1.0 marks "not computed" and is replaced on the first pixel call.
     */
    private double mScale = -1.0D;

    /**
     * Keys that are missing or JSON null keep their "" default. A JSONException is printed and
     * ends parsing at that key, keeping the fields already read.
     */
    public MagicBean(JSONObject bean, double gap) {
        this.gap = gap;

        try {
            if (!bean.isNull("div_id")) {
                this.divId = bean.getString("div_id");
            }

            if (!bean.isNull("top")) {
                this.top = bean.getString("top");
            }

            if (!bean.isNull("left")) {
                this.left = bean.getString("left");
            }

            if (!bean.isNull("width")) {
                this.width = bean.getString("width");
            }

            if (!bean.isNull("height")) {
                this.height = bean.getString("height");
            }

            if (!bean.isNull("width2")) {
                this.width2 = bean.getString("width2");
            }

            if (!bean.isNull("action")) {
                this.action = bean.getString("action");
            }

            if (!bean.isNull("action_data")) {
                this.actionData = bean.getString("action_data");
            }

            if (!bean.isNull("title")) {
                this.title = bean.getString("title");
            }

            if (!bean.isNull("img_url")) {
                this.imgUrl = bean.getString("img_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Screen pixels per layout unit, derived from the cell width and its percentage share
    private double computeScale(int screenWidthpx) {
        // Computed once. For example width2 "50%", width "150px", gap 0 and a 1080 px screen give
        // 0.5, then 150 / 0.5 = 300 units for the full row, then 1080 / 300 = 3.6.
        if (this.mScale == -1.0D) {
            if (this.width2.endsWith("%")) {
                this.width2 = this.width2.substring(0, this.width2.length() - 1);
            }

            // Turns width2 into a fraction: "50" becomes 0.5.
            this.mScale = Double.valueOf(this.width2);
            this.mScale = this.mScale * 1.0D / 100.0D;
            if (this.width.endsWith("px")) {
                this.width = this.width.substring(0, this.width.length() - 2);
            }

            // The cell's width divided by its share gives the width of the whole row in layout
            // units.
            double screenWidthPx = Double.valueOf(this.width) * 1.0D / this.mScale;
            // A positive gap counts as gap + 1 units, so gap 2 leaves 300 - 3 = 297 units and a
            // scale of 1080 / 297 ≈ 3.64. A gap of zero or less is used as is.
            double gapWidth = this.gap > 0.0D ? this.gap + 1.0D : this.gap;

            this.mScale = (double)screenWidthpx * 1.0D / (screenWidthPx - gapWidth);
        }

        return this.mScale;
    }

    public int heightPx(int screenWidthpx) {
        if (this.mHeight == -1) {
            if (this.height.endsWith("px")) {
                this.height = this.height.substring(0, this.height.length() - 2);
            }

            // The cell's own gap is removed before scaling: height "100px", gap 0 and scale 3.6
            // give 360. The int cast truncates.
            this.mHeight = (int)((Double.valueOf(this.height) - this.gap) * this.computeScale(screenWidthpx));
        }

        return this.mHeight;
    }

    public int leftPx(int screenWidthpx) {
        if (this.mLeft == -1) {
            if (this.left.endsWith("px")) {
                this.left = this.left.substring(0, this.left.length() - 2);
            }

            double tmp = Double.valueOf(this.left);
            // A zero or negative offset is clamped to 0 px and does not touch the scale.
            if (tmp > 0.0D) {
                this.mLeft = (int)(Double.valueOf(this.left) * this.computeScale(screenWidthpx));
            } else {
                this.mLeft = 0;
            }
        }

        return this.mLeft;
    }

    public int topPx(int screenWidthpx) {
        if (this.mTop == -1) {
            if (this.top.endsWith("px")) {
                this.top = this.top.substring(0, this.top.length() - 2);
            }

            double tmp = Double.valueOf(this.top);
            if (tmp > 0.0D) {
                this.mTop = (int)(Double.valueOf(this.top) * this.computeScale(screenWidthpx));
            } else {
                this.mTop = 0;
            }
        }

        return this.mTop;
    }

    public int widthPx(int screenWidthpx) {
        if (this.mWidth == -1) {
            if (this.width.endsWith("px")) {
                this.width = this.width.substring(0, this.width.length() - 2);
            }

            // Same rule as heightPx: (width - gap) × scale, truncated. With width 150, gap 0 and
            // scale 3.6 this gives 540.
            this.mWidth = (int)((Double.valueOf(this.width) - this.gap) * this.computeScale(screenWidthpx));
        }

        return this.mWidth;
    }

    /**
     * Returns 0 for an empty string. Otherwise parses the field as an int, so a value still
     * carrying "px" or a decimal part cannot be read here.
     */
    public int getHeight() {
        return !TextUtils.isEmpty(this.height) ? Integer.parseInt(this.height) : 0;
    }

    public int getWidth() {
        return !TextUtils.isEmpty(this.width) ? Integer.parseInt(this.width) : 0;
    }

    public int getLeft() {
        return !TextUtils.isEmpty(this.left) ? Integer.parseInt(this.left) : 0;
    }

    public int getTop() {
        return !TextUtils.isEmpty(this.top) ? Integer.parseInt(this.top) : 0;
    }
}
