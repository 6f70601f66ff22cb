/*
 * Draws a pull-to-refresh indicator of three dots and a three-part logo in three states chosen by
 * status. While idle, setHeight passes the pull height to updateFade, which drops the dots toward
 * their rest spots and fades them in. setStatus(STATUS_REFRESHING) starts refreshAnimator, which
 * sends each dot along the edge toward the next dot's rest spot. An end request only raises
 * refreshRequested; at the next repeat, finishAnimator fades in one logo part per cycle and then
 * calls the ActionListener. reset returns to idle.
 */
package mafia.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import mafia.R;

import unnamed.RefreshInterpolator;

public final class Pull2RefreshHeadLoading extends View
{


	public static interface ActionListener
	{
		/**
		 * 刷新滚动完成
		 */
		public void onRefreshComplete(Pull2RefreshHeadLoading view);
	}

	public Pull2RefreshHeadLoading(Context context)
	{
		this(context, null, 0);
	}

	public Pull2RefreshHeadLoading(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public Pull2RefreshHeadLoading(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		Resources res = getResources();
		dotDrawable = res.getDrawable(R.drawable.refresh_dot);
		logoPart1 = res.getDrawable(R.drawable.logopart1);
		logoPart2 = res.getDrawable(R.drawable.logopart2);
		logoPart3 = res.getDrawable(R.drawable.logopart3);
		logoWidth = logoPart1.getIntrinsicWidth();
		logoHeight = logoPart1.getIntrinsicHeight();
		homeSiteHeight=getResources().getDimensionPixelSize(R.dimen.DRRefreshHeaderHeight);
		refreshAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		refreshAnimator.setDuration(400L);
		refreshAnimator.setRepeatCount(ValueAnimator.INFINITE);
		refreshAnimator.setRepeatMode(ValueAnimator.RESTART);
		refreshAnimator.setInterpolator(new RefreshInterpolator());
		refreshAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			public void onAnimationUpdate(ValueAnimator animation)
			{
				updatePositions(((Float)animation.getAnimatedValue()).floatValue());
			}
		});
		refreshAnimator.addListener(new ListenerAdapter()
		{

			public void onAnimationRepeat(Animator animation)
			{
				if (Pull2RefreshHeadLoading.this.refreshRequested)
				{
					// The status switches here rather than in setStatus, so the moving dots keep
					// drawing until a cycle boundary.
					Pull2RefreshHeadLoading.this.status = STATUS_END_REFRESH;
					// Ending stops the repeating refresh cycle, so an end request waits up to one
					// 400 ms cycle.
					animation.end();
					Pull2RefreshHeadLoading.this.finishAnimator.start();
				}
			}
		});
		this.finishAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		this.finishAnimator.setDuration(120L);
		// Repeat count 2 gives three 120 ms cycles, one per logo part, after a 40 ms delay, about
		// 400 ms in all.
		this.finishAnimator.setRepeatCount(2);
		this.finishAnimator.setStartDelay(40L);
		this.finishAnimator.setRepeatMode(ValueAnimator.RESTART);
		this.finishAnimator.setInterpolator(new RefreshInterpolator());
		this.finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			public void onAnimationUpdate(ValueAnimator animation)
			{
				Pull2RefreshHeadLoading.this.setPartAlpha(((Float)animation.getAnimatedValue()).floatValue());
			}
		});
		this.finishAnimator.addListener(new ListenerAdapter()
		{
			public void onAnimationEnd(Animator animation)
			{
				if (Pull2RefreshHeadLoading.this.actionListener != null)
					Pull2RefreshHeadLoading.this.actionListener.onRefreshComplete(Pull2RefreshHeadLoading.this);
			}

			public void onAnimationRepeat(Animator animation)
			{
				// With two repeats the index only reaches 2, the last slot of partAlphas.
				Pull2RefreshHeadLoading.this.repeatIndex = (1 + Pull2RefreshHeadLoading.this.repeatIndex);
			}

			public void onAnimationStart(Animator animation)
			{
				// Clears all three parts so each one fades in from zero, even when the animator
				// has run before.
				Pull2RefreshHeadLoading.this.repeatIndex = 0;
				Pull2RefreshHeadLoading.this.partAlphas[0] = 0;
				Pull2RefreshHeadLoading.this.partAlphas[1] = 0;
				Pull2RefreshHeadLoading.this.partAlphas[2] = 0;
				Pull2RefreshHeadLoading.this.logoPart1.setAlpha(0);
				Pull2RefreshHeadLoading.this.logoPart2.setAlpha(0);
				Pull2RefreshHeadLoading.this.logoPart3.setAlpha(0);
			}
		});
		reset();
	}

	/**
	 * 设置刷新回调监听
	 */
	public void setOnActionListener(ActionListener listener)
	{
		actionListener=listener;
	}

	private static final String TAG = Pull2RefreshHeadLoading.class.getSimpleName();
	private static final int STATUS_IDLE = 1;
	static final int STATUS_REFRESHING = 2;
	static final int STATUS_END_REFRESH = 3;
	private Drawable dotDrawable;
	private Drawable logoPart1;
	private Drawable logoPart2;
	private Drawable logoPart3;
	private final Point center = new Point();
	private int fadeAlpha;
	private final Rect bounds = new Rect();
	private final Rect dot1Bounds = new Rect();
	private final Rect dot2Bounds = new Rect();
	private final Rect dot3Bounds = new Rect();
	private final Rect fadeBounds1 = new Rect();
	private final Rect fadeBounds2 = new Rect();
	private final Rect fadeBounds3 = new Rect();
	private final PointF center1 = new PointF();
	private final PointF center2 = new PointF();
	private final PointF center3 = new PointF();
	private final Rect logoBounds1 = new Rect();
	private final Rect logoBounds2 = new Rect();
	private final Rect logoBounds3 = new Rect();
	private int homeSiteHeight;
	private ValueAnimator refreshAnimator;
	private ActionListener actionListener;
	private double radius1;
	private double radius2;
	private double radius3;
	/**
	 * Each holds the vector from one dot's rest center to the next (1→2, 2→3, 3→1) with y pointing
	 * up. updatePositions changes only the radius.
	 */
	private final PolarPoint polar1 = new PolarPoint();
	private final PolarPoint polar2 = new PolarPoint();
	private final PolarPoint polar3 = new PolarPoint();
	private int logoWidth;
	private int logoHeight;
	private ValueAnimator finishAnimator;
	private int repeatIndex;
	private final int[] partAlphas = { 0, 0, 0 };
	/**
	 * Chooses what onDraw paints. Any value other than 2 and 3, STATUS_IDLE included, draws the
	 * fading dots.
	 */
	private int status = STATUS_IDLE;
	/**
	 * Set once by layoutDots, so rest positions are never recomputed.
	 */
	private boolean laidOut;
	/**
	 * Set by an end request, consumed at the refresh animator's next repeat, and cleared by reset.
	 */
	private boolean refreshRequested;

	/**
	 * Moves each dot the given fraction along its vector with the angle kept fixed. At 0 the dots
	 * are at rest. At 1, dot1 is where dot2 rests, dot2 where dot3 rests and dot3 where dot1
	 * rests, so one cycle rotates the triangle by one corner.
	 */
	private void updatePositions(float ratio)
	{
		this.polar1.radius = (ratio * this.radius1);
		this.polar2.radius = (ratio * this.radius2);
		this.polar3.radius = (ratio * this.radius3);
		PointF point1 = new PointF();
		PointF point2 = new PointF();
		PointF point3 = new PointF();
		toCartesian(this.polar1, point1);
		toCartesian(this.polar2, point2);
		toCartesian(this.polar3, point3);
		// Subtracting y converts the upward polar axis back to screen y, which grows downward.
		point1.set(point1.x + this.center1.x, this.center1.y - point1.y);
		point2.set(point2.x + this.center2.x, this.center2.y - point2.y);
		point3.set(point3.x + this.center3.x, this.center3.y - point3.y);
		int dwidth = this.dotDrawable.getIntrinsicWidth();
		int dheight = this.dotDrawable.getIntrinsicHeight();
		float hwidth = dwidth / 2.0F;
		float hheight = dheight / 2.0F;

		// Adding 0.5 before truncating rounds a nonnegative coordinate to the nearest pixel.
		int left1 = (int)(point1.x - hwidth + 0.5D);
		int top1 = (int)(point1.y - hheight + 0.5D);
		logoBounds1.set(left1, top1, left1 + dwidth, top1 + dheight);

		int left2 = (int)(point2.x - hwidth + 0.5D);
		int top2 = (int)(point2.y - hheight + 0.5D);
		logoBounds2.set(left2, top2, left2 + dwidth, top2 + dheight);

		int left3 = (int)(point3.x - hwidth + 0.5D);
		int top3 = (int)(point3.y - hheight + 0.5D);
		logoBounds3.set(left3, top3, left3 + dwidth, top3 + dheight);

		// Only the logo rectangle is redrawn. When the dot is no larger than the logo, every rest
		// center lies inside it, and so do the straight paths between them.
		invalidate(this.bounds);
	}

	private strictfp void toPolar(float x, float y, PolarPoint polarPoint)
	{
		polarPoint.radius = Math.hypot(x, y);
		polarPoint.angle = Math.atan2(y, x);
	}

	private void layoutDots(int width, int height)
	{
		// Layout runs only once and only for a nonzero size.
		if ((this.laidOut) || (width == 0) || (height == 0))
		{
			return;
		}

		laidOut = true;
		int cx = width / 2;
		int cy = height / 2;
		center.set(cx, cy);

		// Centers the logo rectangle in the refresh area. For example, width 400, height 100 and a
		// 60×40 logo give bounds (170, 30, 230, 70).
		int bl = cx - logoWidth / 2;
		int bt = cy - logoHeight / 2;
		int br = bl + logoWidth;
		int bb = bt + logoHeight;
		bounds.set(bl, bt, br, bb);

		int dotWidth = this.dotDrawable.getIntrinsicWidth();
		int dotHeight = this.dotDrawable.getIntrinsicHeight();

		// Dot1 sits on the logo's left edge, centered vertically. Dot2 at the top and dot3 at the
		// bottom share a column inset from the right edge by getDotSpacing.
		int left1 = bl;
		int top1 = bt + getVerticalOffset(dotHeight);
		int right1 = left1 + dotWidth;
		int bottom1 = top1 + dotHeight;
		dot1Bounds.set(left1, top1, right1, bottom1);

		int right2 = br - getDotSpacing();
		int left2 = right2 - dotWidth;
		int top2 = bt;
		int bottom2 = top2 + dotHeight;
		dot2Bounds.set(left2, top2, right2, bottom2);

		int left3 = left2;
		int bottom3 = bb;
		int top3 = bottom3 - dotHeight;
		int right3 = right2;
		dot3Bounds.set(left3, top3, right3, bottom3);

		float dot1CenterX = this.dot1Bounds.left + this.dot1Bounds.width() / 2.0F;
		float dot1CenterY = this.dot1Bounds.top + this.dot1Bounds.height() / 2.0F;
		float dot2CenterX = this.dot2Bounds.left + this.dot2Bounds.width() / 2.0F;
		float dot2CenterY = this.dot2Bounds.top + this.dot2Bounds.height() / 2.0F;
		float dot3CenterX = this.dot3Bounds.left + this.dot3Bounds.width() / 2.0F;
		float dot3CenterY = this.dot3Bounds.top + this.dot3Bounds.height() / 2.0F;
		this.center1.set(dot1CenterX, dot1CenterY);
		this.center2.set(dot2CenterX, dot2CenterY);
		this.center3.set(dot3CenterX, dot3CenterY);

		toPolar(dot2CenterX - dot1CenterX, dot1CenterY - dot2CenterY, this.polar1);
		toPolar(dot3CenterX - dot2CenterX, dot2CenterY - dot3CenterY, this.polar2);
		toPolar(dot1CenterX - dot3CenterX, dot3CenterY - dot1CenterY, this.polar3);
		this.radius1 = this.polar1.radius;
		this.radius2 = this.polar2.radius;
		this.radius3 = this.polar3.radius;

		updateFade(0);
	}

	private void drawFadingDots(Canvas canvas)
	{
		this.dotDrawable.setAlpha(this.fadeAlpha);
		this.dotDrawable.setBounds(this.fadeBounds1);
		this.dotDrawable.draw(canvas);
		this.dotDrawable.setBounds(this.fadeBounds2);
		this.dotDrawable.draw(canvas);
		this.dotDrawable.setBounds(this.fadeBounds3);
		this.dotDrawable.draw(canvas);
	}

	private strictfp void toCartesian(PolarPoint polarPoint, PointF point)
	{
		point.set((float)(polarPoint.radius * Math.cos(polarPoint.angle)),
				(float)(polarPoint.radius * Math.sin(polarPoint.angle)));
	}

	private int getDotSpacing()
	{
		// Both branches give 8 for a 55-pixel logo. A width of 110 gives (int)(16.0 + 0.5) = 16.
		if (55.0D == this.logoWidth)
			return 8;
		return (int)(this.logoWidth * 0.14545454545454545D + 0.5D);
	}

	private int getVerticalOffset(int dotHeight)
	{
		// Integer division floors, so a 40-pixel logo and an 11-pixel dot give an offset of 14.
		return (this.logoHeight - dotHeight) / 2;
	}

	private void setPartAlpha(float fraction)
	{
		// repeatIndex picks the logo part for this finish cycle. An animated value of 0.5 becomes
		// (int)(127.5 + 0.5) = 128.
		this.partAlphas[this.repeatIndex] = (int)(255.0F * fraction + 0.5F);
		invalidate(this.bounds);
	}

	private void drawRefreshingDots(Canvas canvas)
	{
		this.dotDrawable.setAlpha(255);
		this.dotDrawable.setBounds(this.logoBounds1);
		this.dotDrawable.draw(canvas);
		this.dotDrawable.setBounds(this.logoBounds2);
		this.dotDrawable.draw(canvas);
		this.dotDrawable.setBounds(this.logoBounds3);
		this.dotDrawable.draw(canvas);
	}

	private void updateFade(int height)
	{

		// Updates only while the pull grows, because setHeight calls this before resizing and the
		// new height is compared with the current one. Updates stop once dot2 reaches its rest
		// spot, and reset clears the fade rectangles so the next pull updates again.
		if ((height < 0) || (height < getHeight()) || (this.fadeBounds2.top == this.dot2Bounds.top))
        return;

		int bottom3 = this.dot3Bounds.bottom;
        int y;
        // With deficit d = homeSiteHeight - height, dot3 is raised by d, dot1 by 1.5d and dot2 by
        // 2d, each clamped at rest, so all three land together. For 100 and 60, d is 40 and the
        // raises are 40, 60 and 80 pixels.
        int top = Math.min(bottom3 - (homeSiteHeight- height), bottom3);
		this.fadeBounds3.set(this.dot3Bounds.left, top - this.dot3Bounds.height(), this.dot3Bounds.right, top);
		int bottom1 = this.dot1Bounds.bottom;
		y = (int)(0.5D + bottom1 - 1.5F * (homeSiteHeight- height));
		top = Math.min(y, bottom1);
		this.fadeBounds1.set(this.dot1Bounds.left, top - this.dot1Bounds.height(), this.dot1Bounds.right, top);

		int bottom2 = this.dot2Bounds.bottom;
		top = Math.min(bottom2 - (homeSiteHeight- height) * 2, bottom2);
		this.fadeBounds2.set(this.dot2Bounds.left, top - this.dot2Bounds.height(), this.dot2Bounds.right, top);

		if (height < homeSiteHeight) {
			// A height of 60 out of 100 gives (int)(153.0 + 0.5) = 153.
			fadeAlpha=(int)((double)height/homeSiteHeight*255.0+0.5);
		}
		else {
			fadeAlpha=255;
		}
	}

	private void drawIdleDots(Canvas canvas)
	{
		this.dotDrawable.setAlpha(255);
		this.dotDrawable.setBounds(this.dot1Bounds);
		this.dotDrawable.draw(canvas);
		this.dotDrawable.setBounds(this.dot2Bounds);
		this.dotDrawable.draw(canvas);
		this.dotDrawable.setBounds(this.dot3Bounds);
		this.dotDrawable.draw(canvas);
	}

	private void drawLogo(Canvas canvas)
	{
		// The dots stay at rest beneath the logo parts, and each part covers the whole logo
		// rectangle with its own alpha.
		drawIdleDots(canvas);

		this.logoPart1.setAlpha(this.partAlphas[0]);

		this.logoPart1.setBounds(this.bounds);
		this.logoPart1.draw(canvas);
		this.logoPart2.setAlpha(this.partAlphas[1]);
		this.logoPart2.setBounds(this.bounds);
		this.logoPart2.draw(canvas);
		this.logoPart3.setAlpha(this.partAlphas[2]);
		this.logoPart3.setBounds(this.bounds);
		this.logoPart3.draw(canvas);
	}

	/**重置*/
	public void reset()
	{
		this.fadeBounds1.set(0, 0, 0, 0);
		this.fadeBounds2.set(0, 0, 0, 0);
		this.fadeBounds3.set(0, 0, 0, 0);
		this.fadeAlpha=0;
		this.status = STATUS_IDLE;
		this.refreshRequested = false;
		this.repeatIndex = 0;
		this.partAlphas[0] = 0;
		this.partAlphas[1] = 0;
		this.partAlphas[2] = 0;
		this.logoPart1.setAlpha(0);
		this.logoPart2.setAlpha(0);
		this.logoPart3.setAlpha(0);
	}

	public void setHeight(int height)
	{
		// Layout params must already exist, as they do once the view is added to a parent.
		updateFade(height);
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.height = height;
		setLayoutParams(layoutParams);
	}

	public int getHomeSiteHeight() {
		return homeSiteHeight;
	}

	/**
	 * 设置刷新状态
	 * @param loadingStatus
	 * 2,开始刷新动画
	 * 3,结束刷新
	 */
	public void setStatus(int loadingStatus)
	{
		int oldStatus=status;
		status=loadingStatus;

		switch (loadingStatus)
		{
			case STATUS_REFRESHING:
				refreshAnimator.start();
				break;
			case STATUS_END_REFRESH:
				// An end request keeps the current status and lets the repeat listener make the
				// switch. Outside a running refresh, nothing consumes the request until reset.
				status=oldStatus;
				refreshRequested=true;
				break;
		}
		invalidate();
	}

    /**
     * 当前状态
     * @return
     * 1,idle,空闲
     * 2,刷新动画
     * 3,动画结束
     */
	public int getStatus()
	{
		return status;
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		switch (status)
		{
		default:
			drawFadingDots(canvas);
			break;
		case STATUS_REFRESHING:
			drawRefreshingDots(canvas);
			break;
		case STATUS_END_REFRESH:
			drawLogo(canvas);
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
        int width=getWidth();
		// homeSiteHeight is used instead of the view's height, which changes with the pull.
		int height=homeSiteHeight;
		layoutDots(width, height);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Makes the refresh area fit the logo: a 60-pixel logo with a 50-pixel dimension raises it
		// to 68. This runs before the first layout, so layoutDots sees the raised value.
		if (homeSiteHeight<logoHeight)
		{
			homeSiteHeight=logoHeight+8;
		}
	}

	/**
	 * 设置刷新区域高度
	 * @param height
	 */
	public void setHomeSiteHeight(int height) {
		// Changes the fade math and getHomeSiteHeight, but not dot positions once layoutDots has
		// run.
		this.homeSiteHeight=height;
	}

	static class PolarPoint {
		public double angle;
		public double radius;
	}

	static class ListenerAdapter
			implements Animator.AnimatorListener
	{
		/**
		 * The anonymous subclasses in the outer class can still reach this constructor, and each
		 * overrides only the callbacks it needs.
		 */
		private ListenerAdapter()
		{
		}

		public void onAnimationCancel(Animator animation)
		{
		}

		public void onAnimationEnd(Animator animation)
		{
		}

		public void onAnimationRepeat(Animator animation)
		{
		}

		public void onAnimationStart(Animator animation)
		{
		}
	}
}
