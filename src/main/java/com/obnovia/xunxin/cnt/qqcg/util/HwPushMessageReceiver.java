/*
 * Declares an empty public class with no fields or methods.
 */
package com.obnovia.xunxin.cnt.qqcg.util;

public class HwPushMessageReceiver {
}
