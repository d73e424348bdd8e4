/*
 * Makes a GridView cooperate with an enclosing ScrollView by switching whether the parent may
 * intercept touches. A press seen in onInterceptTouchEvent records the start Y and blocks the
 * parent. onTouchEvent then compares each later position with it and, using getmScrollY, hands
 * scrolling back to the parent when the grid is dragged down at its top, or shows a bottom-reached
 * toast when it is dragged up without moving. With no parent set, onMeasure lays out every item at
 * full height.
 */
package com.obnovia.xunxin.cnt.qqcg.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.activity.MainStoreFragment;

/**
 * GridView嵌套ScrollView的解决冲突方案
 * ScrollView开启滚动，GridView就关闭滚动，然后传递事件给ScrollView，同理GridView滚动，ScrollView关闭滚动。
 */
public class InnerGridview extends GridView {

    /**
     * Y of the latest press, set only on ACTION_DOWN; onTouchEvent compares the current Y against
     * it to tell the drag direction.
     */
    int mLastY = 9999;

    /**
     * Scroll offset seen on the previous upward move; an equal value on the next move means the
     * grid did not scroll. Each press resets it to Integer.MAX_VALUE, so the first move after a
     * press never counts as stuck.
     */
    private int mlastscrollY = 9999;
    /**
     * When null, onTouchEvent skips all coordination and onMeasure expands the grid to its full
     * content height.
     */
    ScrollView parentScrollView;
    private Toast mToast;
    private int maxHeight;

    public InnerGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 设置父ScrollView
    public void setParentScrollView(ScrollView scrollview) {
        this.parentScrollView = scrollview;
    }

    // 获得父ScrollView
    public ScrollView getParentScrollView() {
        return this.parentScrollView;
    }

    // 设置是否在touch时自动禁用父ScrollView
    private void setParentScrollAble(boolean flag) {
        if (this.parentScrollView != null) {
            // 禁用父view的ScrollView的touch事件
            this.parentScrollView.requestDisallowInterceptTouchEvent(!flag);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 按下时禁止父ScrollView拦截事件，抬起时恢复
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastY = (int) ev.getY();
                setParentScrollAble(false);
                mlastscrollY = Integer.MAX_VALUE;
                break;
            }

            case MotionEvent.ACTION_UP:
                setParentScrollAble(true);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置自适应的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 传进来的高度可能是父布局传递进来的高度，并不是包裹所有条目的高度
        // MeasureSpec使用了二进制的高两位代表mode,低30位代表着size
        // mode一共有三种类型:
        // 1.EXACTLY:精确值模式，当控件的layout_width或layout_height指定为具体数值时生效，或者指定成match_parent
        // 2. AT_MOST:最大值模式，当控件的layout_width或layout_height指定为wrap_content时生效
        // 3. UNSPECIFIED:不指定模式，父控件没有限制，要多大给多大
        if (this.parentScrollView != null) {
            // With a parent, the parent's spec is used unchanged; the other branch uses
            // Integer.MAX_VALUE >> 2 because the size must fit in the 30-bit size field.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // 没有父ScrollView时按AT_MOST展开全部条目
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.parentScrollView != null) {

            //获取GridView已滚动的距离,滚到顶部时为0
            int nowY = getmScrollY();


            // A touchY above mLastY means the finger moved
            // down since the press.
            int touchY = (int) ev.getY();
            if (touchY > mLastY) {
                //下拉
                if (nowY <= 0) {
                    // At the top (offset 0 or less), the parent is allowed to scroll the page
                    // instead.
                    setParentScrollAble(true);
                }
            } else {
                //上拉
                //滚动距离没有变化,说明已经滚到底了,弹出到底的提示
                if (nowY == mlastscrollY) {
                    try {
                        int itemNumber = getCount();
                        int isHaveScrollBot = getChildCount();
                        // getChildAt returns null for index -1, so a grid with no children falls
                        // to the else branch and shows the dashed message.
                        if (getChildAt(isHaveScrollBot - 1) != null) {
                            if (getChildAt(isHaveScrollBot - 1).getBottom() <= getHeight()) {
                                // The toast needs the last item visible, the finger still down and
                                // more than five items; with 4 items nothing is shown.
                                if ((getLastVisiblePosition() == itemNumber - 1) && (ev.getAction() != MotionEvent.ACTION_UP) && itemNumber > 5) {
                                    Context context = getContext();
                                    String musicSetting = context.getString(R.string.daodile);
                                    showToast(musicSetting);
                                }
                            }
                        } else {
                            String s = "-" + getContext().getString(R.string.daodile) + "-";
                            showToast(s);
                        }
                    } catch (Exception e) {
                        // If anything in the check throws, the message is still shown, wrapped in
                        // quotes.
                        String musicSetting = "“" + getContext().getString(R.string.daodile) + "”";
                        showToast(musicSetting);
                    }
                } else {
                    // The grid did scroll, so MainStoreFragment.isTopVisible decides whether the
                    // parent may intercept.
                    if (MainStoreFragment.isTopVisible) {
                        setParentScrollAble(false);
                    } else {
                        setParentScrollAble(true);
                    }
                }
                // Stored only on upward moves, so downward drags never affect the stuck check.
                mlastscrollY = nowY;
            }

        }
        return super.onTouchEvent(ev);
    }

    /**
     * Reuses one Toast, updating its text and duration, so repeated calls don't create new Toast
     * objects.
     */
    public void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public int getmScrollY() {    //判断所有GridView滚动了多少
        View c = getChildAt(0);
        if (c == null) {
            return 0;
        }
        // Estimates the offset as the first visible position times the first child's height, minus
        // that child's top. For example, position 3, height 100 and top -20 give 320. An empty
        // grid returns 0, which onTouchEvent treats as being at the top.
        return getFirstVisiblePosition() * c.getHeight() - c.getTop();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
