/*
 * Horizontal ruler picker: a row of text labels, one per value, with a major tick under each and
 * scaleBetweenItems minor ticks between neighbours, scrolled under a fixed centre pointer. A
 * scroll position is a Position (label index plus tick offset), and its pixel value is
 * index*itemWidth + itemWidth*offset/scaleBetweenItems. Touch drags move the scroll directly, and
 * a fast release starts flingScroller. When a fling ends, or when a slow drag is released,
 * startSnapScroll rounds to the nearest tick with snapScroller. computeScroll drives whichever
 * scroller is active, and the listener gets throttled updates while scrolling plus one final
 * fromUser update after each settle.
 */
package mafia.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import mafia.R;

public class RulerView extends View {
	/**
	 * Ruler coordinate: index picks the label, offset counts minor ticks past it, and offset runs
	 * from 0 to scaleBetweenItems-1.
	 */
	public static class Position {
		public int index = 0;
		public int offset = 0;

		/**
		 * Orders by index first, then by offset. For example, (2,9) < (3,0).
		 */
		public int compareTo(Position another) {
			if (index != another.index) {
				return index > another.index ? 1 : -1;
			} else if (offset != another.offset) {
				return offset > another.offset ? 1 : -1;
			} else {
				return 0;
			}
		}

		public void copyFrom(Position another) {
			index = another.index;
			offset = another.offset;
		}
	}

	/**
	 * Interface definition for a callback to be invoked when an item is selected by user.
	 */
	public static interface OnItemSelectedListener {
		/**
		 * Callback method to be invoked when an item is selected.
		 *
		 * @param position
		 *            The current position.
		 * @param fromUser
		 *            True once scrolling has settled on this position.
		 */
		void onItemSelected(Position position, boolean fromUser);
	}

	private ColorStateList textColor;
	private TextPaint textPaint;
	private RectF itemRect;
	private RectF clipRect;
	private TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
	private BoringLayout[] layouts;
	private int itemWidth;
	private int contentWidth;
	private int contentLeft;
	private int startOffset;
	private CharSequence[] values;
	private float pointerWidth;
	private float pointerShadowWidth;
	private Paint pointerPaint;
	private Paint gridPaint;
	private Paint scaleLinePaint;
	private BoringLayout.Metrics metrics;
	private int scaleBetweenItems;
	/**
	 * Created on the first touch event, then recycled and nulled on ACTION_UP or ACTION_CANCEL.
	 */
	private VelocityTracker algoTracker;
	private OnItemSelectedListener listener;
	/**
	 * Time of the last accepted notification, compared with notifyIntervalMs to drop updates that
	 * come too soon.
	 */
	private long lastNotifyTime;
	// delay between each notification
	private int notifyIntervalMs = 250;
	private OverScroller flingScroller;
	private OverScroller snapScroller;
	private float lastTouchX;
	/**
	 * Previous scroller x, used to turn absolute scroller positions into deltas. Integer.MIN_VALUE
	 * means the next frame takes the scroller's start x as the baseline.
	 */
	private int lastScrollX;
	/**
	 * Settled selection: written by startSnapScroll, and by setValues or updateLayout when set
	 * from outside.
	 */
	private Position currentPosition;
	private Position maxPosition;
	/**
	 * Lower clamp for positionAt: index 0, with offset raised to minIndex when minIndex is above
	 * zero.
	 */
	private Position minPosition;
	/**
	 * Number of labels shown on each side of the centre label.
	 */
	private int itemCountOneSide;
	/**
	 * Ticks before this offset on item 0 are hidden and can't be selected.
	 */
	private int minIndex = 0;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private final int overscrollDistance;
	private boolean dragging;

	public RulerView(Context context) {
		this(context, null);
	}

	public RulerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		Resources res = context.getResources();

		// Software layer so that the pointer paint's shadow layer is drawn.
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(res.getColor(R.color.c2));
		textPaint.setTextSize(res.getDimension(R.dimen.s5));

		pointerWidth = res.getDimension(R.dimen.RulerViewPointerWidth);
		pointerShadowWidth = res.getDimension(R.dimen.RulerViewPointerShadowWidth);
		scaleLinePaint = new Paint();
		scaleLinePaint.setAntiAlias(true);
		scaleLinePaint.setColor(res.getColor(R.color.c0));

		gridPaint = new Paint();
		gridPaint.setColor(res.getColor(R.color.c2));

		pointerPaint = new Paint();
		pointerPaint.setAntiAlias(true);
		pointerPaint.setColor(res.getColor(R.color.RulerPointerColor));
		// Shadow blur uses pointerShadowWidth and is shifted right by pointerWidth.
		pointerPaint.setShadowLayer(pointerShadowWidth, pointerWidth, 0, res.getColor(R.color.c1));

		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RulerView, defStyleAttr, 0);
		try {
			textColor = ta.getColorStateList(R.styleable.RulerView_android_textColor);
			if (textColor != null) {
				textPaint.setColor(textColor.getDefaultColor());
			}
			// The attribute counts labels on the whole screen and is halved per side: the default
			// 2 gives 1, and 5 gives 2.
			itemCountOneSide = ta.getInt(R.styleable.RulerView_itemCountsInScreen, 2)/2;

			// -1 marks the attribute as absent, so only a real size replaces the default one.
			float tempSize = ta.getDimension(R.styleable.RulerView_android_textSize, -1);
			if (tempSize > -1) {
				setTextSize(tempSize);
			}

			scaleBetweenItems = ta.getInt(R.styleable.RulerView_scaleBetweenItems, 10);
		} finally {
			ta.recycle();
		}

		Paint.FontMetricsInt fmInt = textPaint.getFontMetricsInt();

		metrics = new BoringLayout.Metrics();
		metrics.ascent = fmInt.ascent;
		metrics.bottom = fmInt.bottom;
		metrics.descent = fmInt.descent;
		metrics.leading = fmInt.leading;
		metrics.top = fmInt.top;
		metrics.width = contentLeft;

		setWillNotDraw(false);

		currentPosition = new Position();
		maxPosition = new Position();
		minPosition = new Position();

		flingScroller = new OverScroller(context);
		snapScroller = new OverScroller(context, new DecelerateInterpolator(2.5f));

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		// Caps the slop at 4 px so that drags start after a very small move.
		touchSlop = Math.min(configuration.getScaledTouchSlop(), 4);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		// Only one eighth of the system maximum, which keeps flings short.
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 8;
		overscrollDistance = configuration.getScaledOverscrollDistance();

		lastScrollX = -1;

		setItemCountOneSide(itemCountOneSide);
	}

	/**
	 * Rebuilds each label's BoringLayout at the current item width, with an ellipsis at the end.
	 * It does nothing until labels exist and the view has a width.
	 */
	private void layoutItems() {
		if (layouts == null || layouts.length <= 0) {
			return;
		}

		if (getWidth() <= 0) {
			return;
		}

		for (int i = 0; i < layouts.length; ++i) {
			layouts[i].replaceOrMake(values[i], textPaint, contentLeft,
					Layout.Alignment.ALIGN_CENTER, 1.f, 1.f,
					metrics, false, ellipsize, contentLeft);

		}
	}

	/**
	 * Despite the parameter name, this takes the horizontal touch velocity. It is negated because
	 * a finger moving right scrolls content left, and the fling may overshoot up to half the
	 * content width.
	 */
	private void fling(int velY) {
		lastScrollX = Integer.MIN_VALUE;
		flingScroller.fling(getScrollX(), getScrollY(), -velY, 0, 0, (values.length-1)*itemWidth, 0, 0, contentWidth/2, 0);
		invalidate();
	}

	/**
	 * Derives item geometry from the view size. Example: width 1080 with 2 items per side gives
	 * 1080/5 = 216. The remainder 6 is not above 10-3, so the width rounds down to 210,
	 * contentWidth becomes 1050 and startOffset becomes 15. Requires scaleBetweenItems above zero,
	 * since it is used as a divisor.
	 */
	private void updateLayout(int width, int height) {
		itemWidth = width / (1 + 2 * itemCountOneSide); // display items count
		// round item width to a multiple of the scale count
		int delta = itemWidth % scaleBetweenItems;
		// Rounds up only when the remainder is within 2 of the next multiple, so that ticks fall
		// on whole pixels.
		if (delta > scaleBetweenItems - 3) {
			itemWidth = itemWidth + scaleBetweenItems - delta;
		} else {
			itemWidth -= delta;
		}

		contentLeft = itemWidth;
		contentWidth = (itemCountOneSide * 2 + 1) * contentLeft;

		startOffset = (width - contentWidth) / 2;

		itemRect = new RectF(0, 0, itemWidth, height);
		clipRect = new RectF(itemRect);

		// Keeps a preset selection out of the hidden ticks of item 0.
		if (minIndex > 0 && currentPosition.index == 0 && currentPosition.offset < minIndex) {
			currentPosition.offset = minIndex;
		}
		scrollToPosition(currentPosition);

		layoutItems();
	}

	private void onScrollerFinished(OverScroller scroller) {
		if (scroller == flingScroller) {
			settleAndNotify();
		}
	}

	/**
	 * Calls with fromUser set always pass. Other calls pass only if notifyIntervalMs has elapsed
	 * since the last accepted one. The listener is posted, so it runs after the current touch or
	 * draw pass.
	 */
	private void notifySelected(final Position position, final boolean fromUser) {
		long now = System.currentTimeMillis();
		if (fromUser || lastNotifyTime + notifyIntervalMs <= now) {
			lastNotifyTime = now;
			if (listener != null) {
				post(new Runnable() {
					@Override
					public void run() {
						listener.onItemSelected(position, fromUser);
					}
				});
			}
		}
	}

	/**
	 * Maps a scroll x to a tick and clamps it to the min and max positions. Example: itemWidth 210
	 * and scale 10 give 21 px per tick, so scrollX 450 gives total 21, which is index 2, offset 1.
	 */
	private Position positionAt(int scrollX) {
		Position position = new Position();

		int total = Math.round(scrollX/(itemWidth/scaleBetweenItems));
		position.index = total / scaleBetweenItems;
		position.offset = total % scaleBetweenItems;
		if (position.compareTo(minPosition) < 0) {
			position.copyFrom(minPosition);
		} else if (position.compareTo(maxPosition) > 0) {
			position.copyFrom(maxPosition);
		}
		return position;
	}

	private void continueScroll() {
		// The fling takes priority, and snapScroller runs only once the fling is done.
		OverScroller scroller = flingScroller.isFinished() ? snapScroller: flingScroller;
		if (scroller.isFinished()) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			final int x = scroller.getCurrX();
			if (lastScrollX == Integer.MIN_VALUE) {
				final int start = scroller.getStartX();
				lastScrollX = start;
			}
			// Applies the frame's movement as a delta. onOverScrolled then stores the new scroll.
			overScrollBy(x - lastScrollX, 0, lastScrollX, getScrollY(), getScrollRange(), 0, overscrollDistance, 0, false);
			lastScrollX = x;
			if (scroller.isFinished()) {
				// Only the end of a fling triggers a snap; the end of a snap needs nothing more.
				onScrollerFinished(scroller);
			} else if (dragging) {
				notifySelected(positionAt(getScrollX()), false);
			}
			postInvalidate();
		}
	}

	/**
	 * Rounds the scroll to the nearest tick and clamps it between minIndex and the last label.
	 * Example: scrollX 460 with 21 px ticks gives 21.9, which rounds to 22 (index 2, offset 2).
	 * Then delta = 460-462 = -2, so the view scrolls 2 px right over 800 ms.
	 */
	private void startSnapScroll() {
		int total = getScrollX();
		total = Math.round((float)total/(itemWidth/scaleBetweenItems));
		if (total < minIndex) {
			total = minIndex;
		} else if (total > (values.length-1)*scaleBetweenItems) {
			total = (values.length-1)*scaleBetweenItems;
		}
		currentPosition.index = total / scaleBetweenItems;
		currentPosition.offset = total % scaleBetweenItems;
		int delta = getScrollX() - total*(itemWidth/scaleBetweenItems);
		lastScrollX = Integer.MIN_VALUE;
		snapScroller.startScroll(getScrollX(), 0, -delta, 0, 800);
		invalidate();
	}

	/**
	 * Snaps first so that currentPosition holds the rounded tick before the final fromUser
	 * notification.
	 */
	private void settleAndNotify() {
		startSnapScroll();
		dragging = false;
		notifySelected(currentPosition, true);
	}

	/**
	 * Width up to the last label, plus the tick span after minIndex when ticks are skipped.
	 * Example: itemWidth 210, scale 10 and minIndex 3 add 147.
	 */
	private int getScrollRange() {
		int result = 0;
		if (values != null && values.length != 0) {
			result = Math.max(0, (itemWidth * (values.length - 1)));
		}
		if (minIndex != 0) {
			result += itemWidth * (scaleBetweenItems - minIndex)/scaleBetweenItems;
		}

		return result;
	}

	private void setTextSize(float textSize) {
		if (textSize != textPaint.getTextSize()) {
			textPaint.setTextSize(textSize);
			requestLayout();
			invalidate();
		}
	}

	public void scrollToPosition(Position position) {
		scrollTo(position.index * itemWidth + itemWidth * position.offset/scaleBetweenItems, 0);
	}

	/**
	 * Runs on flingScroller, so when it ends, onScrollerFinished snaps and sends a fromUser
	 * notification.
	 */
	public void animateToPosition(Position position) {
		int offset = position.index * itemWidth + itemWidth * position.offset/scaleBetweenItems;
		lastScrollX = Integer.MIN_VALUE;
		flingScroller.startScroll(getScrollX(), 0, offset - getScrollX(), 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		continueScroll();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int sc = canvas.getSaveCount();

		// draw scale lines
		canvas.save();
		// Shifts item 0 to the centre slot, so scrollX 0 puts it under the pointer. The view's
		// scroll moves the canvas further.
		canvas.translate(itemCountOneSide*itemWidth + startOffset, 0);
		if (values != null) {
			for (int i = 0; i < values.length; ++i) {
				// When ticks are skipped, item 0's label and major tick are hidden.
				boolean noItemOnLeft = i == 0 && minIndex > 0;
				int itemCanvasSc = canvas.getSaveCount();
				canvas.save();
				RectF r = itemRect;
				BoringLayout layout = layouts[i];
				float delta = 0;
				float lw = layout.getLineWidth(0);
				// A label wider than the item moves both the clip and the text by half the
				// overflow.
				if (lw > itemWidth) {
					delta = 0-(lw-itemWidth)/2;
				}
				if (delta != 0) {
					r = clipRect;
					r.set(itemRect);
					r.offset(delta, 0);
				}

				// draw each item
				canvas.translate(-delta, canvas.getHeight()/2);
				canvas.clipRect(r);
				if (!noItemOnLeft) {
					layout.draw(canvas);
				}

				// draw grid point
				int scaleHeight = canvas.getHeight()/2 - layout.getHeight();
				canvas.restoreToCount(itemCanvasSc);
				r = itemRect;

				if (!noItemOnLeft) {
					canvas.drawLine(r.centerX(), r.bottom - scaleHeight, r.centerX(), r.bottom, scaleLinePaint);
				}
				scaleHeight /= 2;
				// draw between scales
				if (i < values.length - 1 && scaleBetweenItems > 0) {
					float scaleBetweenSpacing = itemWidth / scaleBetweenItems;
					int skipLeft = noItemOnLeft ? minIndex: 0;
					// Minor ticks start at this item's centre and stop before the next one. On a
					// hidden item 0, ticks below minIndex are left out.
					for (int j = 1; j < scaleBetweenItems; ++j) {
						final float xOffset = j * scaleBetweenSpacing;
						if (j >= skipLeft) {
							canvas.drawLine(r.centerX() + xOffset, r.bottom - scaleHeight,
									r.centerX() + xOffset, r.bottom, scaleLinePaint);
						}
					}
				}

				canvas.translate(itemWidth, 0);
			}
		}
		canvas.restoreToCount(sc);

		// draw pointer
		int x = getScrollX();
		// Adding scrollX keeps the pointer fixed at the view's centre while the canvas scrolls.
		float startX = x + contentWidth/2 - pointerWidth/2 + startOffset;
		float endX = x + contentWidth/2 + pointerWidth/2;
		canvas.drawRect(startX, 0, endX+startOffset, getHeight(), pointerPaint);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// Applies the scroll at once. A fling that hits an edge springs back into range.
		super.scrollTo(scrollX, scrollY);
		if (!flingScroller.isFinished() && clampedX) {
			flingScroller.springBack(scrollX, scrollY, 0, getScrollRange(), 0, 0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateLayout(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		if (!isEnabled()) {
			return false;
		}

		if (algoTracker == null) {
			algoTracker = VelocityTracker.obtain();
		}
		algoTracker.addMovement(event);

		final int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Touching down stops whichever scroller runs. dragging is true in that case, so
			// the next move skips the slop check.
			if (!snapScroller.isFinished()) {
				snapScroller.forceFinished(true);
				dragging = true;
			} else if (!flingScroller.isFinished()) {
				flingScroller.forceFinished(true);
			} else {
				dragging = false;
			}
			lastTouchX = event.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			float curX = event.getX();
			int deltaX = (int)(lastTouchX - curX);
			// The first move past the slop starts a drag and stops the parent from taking the
			// gesture. Its delta is zeroed so that the content doesn't jump by the slop.
			if (dragging || (Math.abs(deltaX) > touchSlop && values != null && values.length > 0)) {
				if (!dragging) {
					dragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					deltaX = 0;
				}
				final int scrollRange = getScrollRange();

				// A clamped edge clears the velocity history so the release doesn't fling further
				// out.
				if (overScrollBy(deltaX, 0, getScrollX(), 0, scrollRange, 0, overscrollDistance, 0, true)) {
					algoTracker.clear();
				}
				lastTouchX = curX;
				notifySelected(positionAt(getScrollX()), false);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			VelocityTracker velocityTracker = algoTracker;
			// Pixels per second, capped at maxFlingVelocity.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int initialVelocity = (int)velocityTracker.getXVelocity();
			// A fast drag flings and snaps once the fling ends. A slow drag snaps at once. A tap
			// without a drag leaves the scroll as it is.
			if (dragging && Math.abs(initialVelocity) > minFlingVelocity) {
				fling(initialVelocity);
			} else {
				if (values != null && dragging) {
					settleAndNotify();
				}
			}

			velocityTracker.recycle();
			algoTracker = null;
			invalidate();
			break;
		}

		return handled;
	}

	public void setItemCountOneSide(int itemCount) {
		if (itemCountOneSide != itemCount) {
			itemCountOneSide = itemCount;
			updateLayout(getWidth(), getHeight());
		}
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public void setScaleLineColor(int color) {
		scaleLinePaint.setColor(color);
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
	}

	/**
	 * Only acts on a new array reference. maxPosition is moved to the last label with offset 0, so
	 * the last label has no ticks after it.
	 */
	public void setValues(String[] v) {
		if (values != v) {
			values = v;
			if (values != null) {
				layouts = new BoringLayout[values.length];
				for (int i = 0; i < layouts.length; ++i) {
					layouts[i] = new BoringLayout(values[i], textPaint, contentLeft,
							Layout.Alignment.ALIGN_CENTER,
							1.f, 1.f, metrics, false, ellipsize, contentLeft);
				}
			} else {
				layouts = new BoringLayout[0];
			}
			maxPosition.index = values != null ? values.length-1 : 0;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Sets the tick count and hidden-tick limit before the labels, since the label layouts and
	 * clamps use them.
	 */
	public void setValues(String[] v, int spacing, int minSkipIndex) {
		scaleBetweenItems = spacing;
		minIndex = minSkipIndex;
		minPosition.offset = 0;
		if (minIndex > 0) {
			minPosition.offset = minIndex;
		}
		setValues(v);
	}

	/**
	 * The extra layout pass clamps and scrolls to the given position at once.
	 */
	public void setValues(String[] v, int spacing, int minSkipIndex, Position p) {
		currentPosition.copyFrom(p);
		setValues(v, spacing, minSkipIndex);
		updateLayout(getWidth(), getHeight());
	}
}
