/*
 * Forwards each possible result point that ZXing reports while decoding to the ViewfinderView it
 * was built with, which collects the points for drawing.
 */
package com.obnovia.xunxin.capture.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * <p>将找到的可能结果点交给 ViewfinderView 显示
 */
public final class ViewfinderPointCallback implements ResultPointCallback {

  private final ViewfinderView view;

  public ViewfinderPointCallback(ViewfinderView view) {
    this.view = view;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    view.addPossibleResultPoint(point);
  }

}
