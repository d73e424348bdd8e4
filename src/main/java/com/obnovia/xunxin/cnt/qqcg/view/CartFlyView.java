/*
 * Draws small red balls on a transparent canvas, moves each one from a start point to an end point
 * with property animators, and updates the cart counters when the flight ends. Each call to
 * startDropAnimation or startFlyAnimation adds a ShapeHolder to the shared shapeHolders list and
 * starts x, y and alpha animators on it together. This view is their update listener, so every
 * frame calls invalidate and onDraw paints every holder still in the list. When the alpha animator
 * ends, its holder is removed, the count and price TextViews and the main screen badge are set,
 * and a refresh broadcast is sent. startFlyAnimation can also pop up a floating price label in an
 * overlay added to the activity's window.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;

import app.session.AccountManager2;
import app.util.CommonUtil;
import app.util.StringUtils2;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CartFlyView extends View implements ValueAnimator.AnimatorUpdateListener {

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Every x, y and alpha animator registers this view as its update listener, so each
		// animation frame requests a redraw; without this the balls would not visibly move.
		invalidate();
	}

	private Context context;
	/**
	 * Balls currently in flight; onDraw reads this list on every frame, and the end listener of
	 * each ball's alpha animator removes that ball's own holder.
	 */
	private final ArrayList<ShapeHolder> shapeHolders = new ArrayList<ShapeHolder>();
	private TextView floatText;
	/**
	 * Overlay of the latest price tip; playTipAnimation empties it before creating the next one.
	 */
	private ViewGroup overlayLayout;

	// 动画参数配置
	static final float BALL_SIZE = 40f;
	/**
	 * Upper bound in milliseconds for a fly animation; startFlyAnimation scales it by how far the
	 * start point is above the bottom of this view.
	 */
	static final float MAX_DURATION = 850;// 最大时长
	/**
	 * Fixed length in milliseconds of each of the three drop animators.
	 */
	static final float ANIMATION_DURATION = 300;

	// 数量
	private TextView countText;
	// 金额
	private TextView priceText;
	/**
	 * The three flags come from the constructor's setType. isBigShopCart lets a zero drop count
	 * hide bigCartLayout, isShopCart picks the broadcast action, and isBigShopCart or
	 * isGoodsDetail suppress the price tip.
	 */
	private boolean isGoodsDetail = false;// 商品详细
	private boolean isBigShopCart = false;
	private boolean isShopCart = false;
	private DecimalFormat decimalFormat;
	private RelativeLayout bigCartLayout;

	public CartFlyView(Context context, TextView countText, TextView priceText, RelativeLayout bigCartLayout,
			String setType) {
		super(context);
		this.context = context;
		this.priceText = priceText;
		this.countText = countText;
		this.bigCartLayout = bigCartLayout;
		decimalFormat = new DecimalFormat("0.00");
		this.setBackgroundColor(Color.TRANSPARENT);

		// setType is matched without regard to case; null or any other value leaves all three
		// flags false, so the view sends the class-refresh broadcast and shows the price tip.
		if (setType != null) {
			if (setType.equalsIgnoreCase("is_goodsDetail")) {
				isGoodsDetail = true;
			}
			if (setType.equalsIgnoreCase("is_shopcart")) {
				isShopCart = true;
			}

			if (setType.equalsIgnoreCase("is_bigShopCart")) {
				isBigShopCart = true;
			}
		}

	}

	/**
	 * The canvas is translated to each holder's position so the shape draws at its own origin;
	 * save and restore keep one translation from adding onto the next.
	 */
	protected void onDraw(Canvas canvas) {
		for (ShapeHolder shapeHolder : shapeHolders) {
			canvas.save();
			canvas.translate(shapeHolder.getX(), shapeHolder.getY());
			shapeHolder.getShape().draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * 点头动画
	 */
	public void startDropAnimation(int startX, int startY, int endX, int endY, final float count, final double price) {
		ShapeHolder shapeHolder = addShapeHolder(startX, startY);
		// ObjectAnimator sets the holder's "y" property by name; the accelerating y against the
		// linear x gives the ball a curved path.
		ValueAnimator translateYAnim = ObjectAnimator.ofFloat(shapeHolder, "y", startY, endY);
		translateYAnim.setDuration((long) ANIMATION_DURATION);
		translateYAnim.setInterpolator(new AccelerateInterpolator());
		translateYAnim.addUpdateListener(this);

		ValueAnimator translateXAnim = ObjectAnimator.ofFloat(shapeHolder, "x", startX, endX);
		translateXAnim.setDuration((long) ANIMATION_DURATION);
		translateXAnim.setInterpolator(new LinearInterpolator());
		translateXAnim.addUpdateListener(this);

		// The alpha animator carries the end listener, and all three animators share one duration,
		// so its end marks the end of the flight; its target is the holder to remove.
		ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(shapeHolder, "alpha", 0f, 1f);
		fadeAnim.setDuration((long) ANIMATION_DURATION);
		fadeAnim.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				shapeHolders.remove(((ObjectAnimator) animation).getTarget());

				// In the large cart, a count of zero hides the whole cart layout.
				if (isBigShopCart) {
					if (count == 0) {
						if (bigCartLayout != null) {
							bigCartLayout.setVisibility(View.GONE);
						}
					}
				}

				// 购物车数量
				if (count == 0) {
					if (countText != null) {
						countText.setText(StringUtils2.formatFloatThreePlaces(count));
					}

					if (MainActivity.getInstance() != null && MainActivity.getInstance().cartBadge != null) {
						MainActivity.getInstance().cartBadge.setBadgeCount(0);
					}
				} else if (count > 0) {
					if (MainActivity.getInstance() != null && MainActivity.getInstance().cartBadge != null) {
						MainActivity.getInstance().cartBadge.setBadgeCount(count);
					}
					if (countText != null) {
						countText.setText(StringUtils2.formatFloatThreePlaces(count));
					}
				}

				// 金额
				if (priceText != null) {
					priceText.setText(CommonUtil.formatDecimal(price));
				}

				// The cart screen gets a broadcast to refresh its quantity and total; every other
				// screen gets one to refresh the per-class buy numbers.
				if (isShopCart) {
					// 购物车界面 刷新数量和金额
					Intent intent1 = new Intent();
					intent1.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
					context.sendBroadcast(intent1);
				} else {
					// 非购物车界面 刷新gridviewClassId和右侧球 的数
					Intent intent2 = new Intent();
					intent2.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClassIdToBuyNum");
					context.sendBroadcast(intent2);
				}
			}
		});
		fadeAnim.addUpdateListener(this);

		AnimatorSet animatorSet = new AnimatorSet();
		// play(x).with(y) and play(y).with(fade) link all three animators, so they start at the
		// same moment.
		animatorSet.play(translateXAnim).with(translateYAnim);
		animatorSet.play(translateYAnim).with(fadeAnim);
		animatorSet.start();
	}

	/**
	 * 飞行动画
	 */
	public void startFlyAnimation(int startX, int startY, int endX, int endY, final float count, final double price) {
		// Calculate the y units to travel
		ShapeHolder shapeHolder = addShapeHolder(startX, startY);

		// Worked example: with a height of 1000 and startY 200, diffY is 800, timePercent is 0.8
		// and the duration is 680 ms; a startY of 900 gives 85 ms, which the floor below raises to
		// 450.
		int viewHeight = this.getHeight();
		float diffY = viewHeight - startY;
		float timePercent = (diffY / viewHeight);
		int duration = (int) (MAX_DURATION * timePercent);
		// 最短时长
		if (duration < 450) {
			duration = 450;
		}

		ValueAnimator translateYAnim;
		// When start and end heights match, the ball arcs 150 px up and comes back down:
		// CycleInterpolator(0.5) runs half a sine wave, so y rises to endY - 150 at mid-flight and
		// returns to startY at the end.
		if (startY == endY) { // 上
			translateYAnim = ObjectAnimator.ofFloat(shapeHolder, "y", startY, endY - 150);
			translateYAnim.setDuration((long) duration);
			translateYAnim.setInterpolator(new CycleInterpolator(0.5f));
			translateYAnim.addUpdateListener(this);
		} else { // 下
			translateYAnim = ObjectAnimator.ofFloat(shapeHolder, "y", startY, endY);
			translateYAnim.setDuration((long) duration);
			translateYAnim.setInterpolator(new AccelerateInterpolator());
			translateYAnim.addUpdateListener(this);
		}

		ValueAnimator translateXAnim = ObjectAnimator.ofFloat(shapeHolder, "x", startX, endX);
		translateXAnim.setDuration((long) duration);
		translateXAnim.setInterpolator(new LinearInterpolator());
		translateXAnim.addUpdateListener(this);

		ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(shapeHolder, "alpha", 0f, 1f);
		fadeAnim.setDuration((long) duration);
		fadeAnim.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				shapeHolders.remove(((ObjectAnimator) animation).getTarget());

				// Above 99 the count text shows "..." while the badge still gets the full count;
				// unlike the drop animation, zero and negative counts are written here too.
				if (count > 99) {
					if (MainActivity.getInstance() != null && MainActivity.getInstance().cartBadge != null) {
						MainActivity.getInstance().cartBadge.setBadgeCount(count);
					}
					if (countText != null) {
						countText.setText("...");
					}
				} else {
					if (MainActivity.getInstance() != null && MainActivity.getInstance().cartBadge != null) {
						MainActivity.getInstance().cartBadge.setBadgeCount(count);
					}
					if (countText != null) {
						countText.setText(StringUtils2.formatFloatThreePlaces(count));
					}
				}

				// 金额
				if (priceText != null) {
					priceText.setText(CommonUtil.formatDecimal(price));
				}

				if (isShopCart) {
					// 购物车界面 刷新数量和金额
					Intent intent1 = new Intent();
					intent1.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
					context.sendBroadcast(intent1);
				} else {
					// 非购物车界面 刷新gridviewClassId和右侧球 的数
					Intent intent2 = new Intent();
					intent2.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClassIdToBuyNum");
					context.sendBroadcast(intent2);
				}

				// The price tip appears only on screens other than the large cart and goods
				// detail.
				if (!isBigShopCart && !isGoodsDetail) {
					// 弹出金额提示动画
					floatText = new TextView(context);
					floatText.setText(AccountManager2.getInstance().getCurrencySymbol() + CommonUtil.formatDecimal(price));
					floatText.setTextColor(Color.rgb(244, 1, 1));// 244 1 1
					floatText.setBackgroundResource(R.drawable.cmn_dlg_bg_out_shape);
					floatText.setTextSize(12);
					floatText.setPadding(10, 5, 10, 5);
					TextPaint tp = floatText.getPaint();
					tp.setFakeBoldText(true); // Text加粗

					// The tip starts at the ball's end point.
					int[] location = {endX, endY};
					playTipAnimation(floatText, location);
				}
			}
		});
		fadeAnim.addUpdateListener(this);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(translateXAnim).with(translateYAnim);
		animatorSet.play(translateYAnim).with(fadeAnim);
		animatorSet.start();
	}

	/**
	 * Places v in a fresh full-screen overlay at location, shifted 60 px left, then makes it rise,
	 * fade in and grow. location[0] is shifted only while the position is set and is restored
	 * before the animation, so the caller's array is unchanged afterwards.
	 */
	private void playTipAnimation(final View v, int[] location) {
		int x = location[0];
		location[0] = x - 60;

		if (overlayLayout != null) {
			overlayLayout.removeAllViews();
			overlayLayout = null;
		}

		overlayLayout = createOverlay();
		overlayLayout.addView(v);
		View view = setViewPosition(v, location);

		location[0] = x;

		// 向上
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -105);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setRepeatCount(0);
		ta.setDuration(1300);
		ta.setFillAfter(false);
		// 透明
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(1200);
		aa.setFillAfter(false);

		// 缩放
		ScaleAnimation sa = new ScaleAnimation(0f, 1.5f, 0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(1000);
		sa.setFillAfter(false);

		// 动画集合
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(ta);
		as.addAnimation(aa);
		as.addAnimation(sa);

		view.startAnimation(as);
		as.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * Builds a BALL_SIZE circle whose radial gradient has the same red at both ends, so it paints
	 * as solid red. The holder is offset by half the size, so the circle's centre sits on (x, y),
	 * and it joins shapeHolders so that onDraw draws it.
	 */
	private ShapeHolder addShapeHolder(float x, float y) {
		OvalShape circle = new OvalShape();
		circle.resize(BALL_SIZE, BALL_SIZE);
		ShapeDrawable drawable = new ShapeDrawable(circle);
		ShapeHolder shapeHolder = new ShapeHolder(drawable);
		shapeHolder.setX(x - BALL_SIZE / 2);
		shapeHolder.setY(y - BALL_SIZE / 2);
		Paint paint = drawable.getPaint();
		int red = 0xffd83838;
		RadialGradient gradient = new RadialGradient(3.3333333f, 3.3333333f, (float) BALL_SIZE, red, red, Shader.TileMode.MIRROR);
		paint.setShader(gradient);
		shapeHolder.setPaint(paint);
		shapeHolders.add(shapeHolder);
		return shapeHolder;
	}

	private ViewGroup createOverlay() {
		// Requires context to be an Activity; the cast throws otherwise. The transparent
		// full-window LinearLayout lets the tip be placed anywhere in the window by margins alone.
		ViewGroup activityRoot = (ViewGroup) ((Activity) context).getWindow().getDecorView();
		LinearLayout overlayLayout = new LinearLayout(context);
		overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		overlayLayout.setBackgroundResource(android.R.color.transparent);
		activityRoot.addView(overlayLayout);

		return overlayLayout;
	}

	private View setViewPosition(View view, int[] location) {
		int x = location[0];
		int y = location[1];
		// LinearLayout params match the overlay's type, so the left and top margins act as the
		// tip's x and y within the window.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;

		view.setLayoutParams(layoutParams);
		return view;
	}
}
