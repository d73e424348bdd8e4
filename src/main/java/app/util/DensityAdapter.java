/*
 * Only on devices whose model is "rk3568_r", rewrites density, scaledDensity and densityDpi in
 * both the application's and the given activity's display metrics. Density becomes widthPixels /
 * 1920, so the screen width always measures 1920 dp. Other models are left unchanged.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 屏幕密度自适应类。<br/>
 按屏幕宽度相对 1920 像素设计宽度等比缩放计算
 */
public class DensityAdapter {
    private static final float DESIGN_WIDTH = 1920;
    private static float baseDensity = 0;

    public static void adaptDensity(Application application, Activity destActivity) {
        // 仅对 rk3568_r 设备调整显示参数
        if ("rk3568_r".equalsIgnoreCase(Build.MODEL)) {
            DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
            // 初始化时记录基本密度值
            if (baseDensity == 0) {
                baseDensity = displayMetrics.density;
            }
            // 计算缩放比例（宽度像素 / 设计稿宽度）
            float scale = displayMetrics.widthPixels / DESIGN_WIDTH;
            // A 1280-pixel-wide screen gives scale 1280 / 1920 ≈ 0.667 and densityDpi 0.667 × 160
            // ≈ 106 after truncation.
            float targetDensityDpi = scale * DisplayMetrics.DENSITY_DEFAULT;

            // 应用缩放比例到当前Activity的显示指标
            DisplayMetrics activityDisplayMetrics = destActivity.getResources().getDisplayMetrics();
            activityDisplayMetrics.density = scale;
            activityDisplayMetrics.scaledDensity = scale;
            activityDisplayMetrics.densityDpi = (int) targetDensityDpi;

            // 应用缩放比例到应用的Application的显示指标
            displayMetrics.density = scale;
            displayMetrics.scaledDensity = scale;
            displayMetrics.densityDpi = (int) targetDensityDpi;
        }
    }
}
