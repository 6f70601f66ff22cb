/*
 * Plays short fading-circle animations at cells of a pattern grid, one RippleDrawable per
 * showRipple call, so several can run at the same time. showRipple takes a drawable from a pool of
 * weakly held finished ones, or builds a new one, then pins it to the cell's corner and starts it.
 * When the animation ends, the drawable's end callback moves it from activeDrawables back into the
 * pool. setGeometry must be called before draw, which the host calls each frame to size every
 * active drawable to fit and center in its cell.
 */
package com.solmero.android.drprotection.widget.lockPatternView.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.animation.DecelerateInterpolator;

import com.solmero.android.drprotection.R;
import com.solmero.android.drprotection.utils.LockPatternUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// 1. 滑动时记录滑动点，每个点1个RippleDrawable, 快速滑动时, 会有多个RippleDrawable同时在播放
// 2. 每个RippleDrawable播放结束时自动回收至缓存中，以便下次使用
public class PatternRipple {

  final List<RippleDrawable> activeDrawables = new ArrayList<>();
  /**
   * Finished drawables, held weakly so the garbage collector may clear any of them; pollRecycled
   * takes from the front and the end callback appends at the back.
   */
  final List<WeakReference<RippleDrawable>> recycledDrawables = new ArrayList<>();
  private int drawableWidth, drawableHeight;
  private int offsetX, offsetY;
  private float cellWidth, cellHeight;
  private Drawable.Callback callback = null;
  private Context context;

  public PatternRipple(Context context) {
    this.context = context;
  }

  public void setGeometry(int drawableWidth,
      int drawableHeight,
      float cellWidth,
      float cellHeight,
      int offsetX,
      int offsetY) {
    this.drawableWidth = drawableWidth;
    this.drawableHeight = drawableHeight;

    this.cellWidth = cellWidth;
    this.cellHeight = cellHeight;

    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  /**
   * setRipples must come before setDuration and setInterpolator, which throw otherwise.
   */
  private RippleDrawable createDrawable() {
    RippleDrawable drawable = new RippleDrawable();

    Ripple.Builder builder = new Ripple.Builder();
    // Both ripples fade to 0 over 500 ms. The active one grows from 0.2 to 1 of the bounds' longer
    // side and the background one from 0.5 to 1.2, so the background ends wider than the bounds.
    builder.setColor(ContextCompat.getColor(context, R.color.drprotection_unlock_ripple_active))
        .setStartAlpha(0.2f)
        .setEndAlpha(0f)
        .setStartRadius(0.2f)
        .setEndRadius(1f);
    Ripple active = builder.build();

    Ripple.Builder backgroundBuilder = new Ripple.Builder();
    backgroundBuilder
        .setColor(ContextCompat.getColor(context, R.color.drprotection_unlock_ripple_background))
        .setStartAlpha(0.3f)
        .setEndAlpha(0f)
        .setStartRadius(0.5f)
        .setEndRadius(1.2f);

    Ripple background = backgroundBuilder.build();

    drawable.setRipples(active, background);
    drawable.setDuration(500);
    drawable.setInterpolator(new DecelerateInterpolator());
    drawable.setCallback(callback);
    return drawable;
  }

  private RippleDrawable pollRecycled() {
    // Only the first entry is tried: if the collector has cleared it, null comes back and
    // obtainDrawable builds a new drawable even when later entries are still alive.
    if (recycledDrawables.size() > 0) {
      WeakReference<RippleDrawable> wr;
      synchronized (recycledDrawables) {
        wr = recycledDrawables.remove(0);
      }
      if (wr != null) {
        RippleDrawable drawable = wr.get();
        if (drawable != null) {
          return drawable;
        }
      }
    }
    return null;
  }

  private RippleDrawable obtainDrawable() {
    RippleDrawable drawable = pollRecycled();
    if (drawable != null) {
      return drawable;
    }
    return createDrawable();
  }

  private RippleDrawable startRipple(LockPatternUtils.Cell cell) {

    RippleDrawable drawable = obtainDrawable();
    // x and y are the cell's top-left corner, shifted by the grid offset. drawRipple positions the
    // bounds relative to this corner.
    drawable.x = offsetX + cell.column * cellWidth;
    drawable.y = offsetY + cell.row * cellHeight;

    synchronized (activeDrawables) {
      activeDrawables.add(drawable);
    }

    // Called from RippleDrawable.onEnd; the drawable goes back to the pool only if its animator no
    // longer reports running, and activeDrawables is locked before recycledDrawables.
    drawable.setEndCallback(() -> {
      synchronized (activeDrawables) {
        if (!drawable.isRunning()) {
          // 此时动画已经结束，从Ripple中移除当前Drawable
          activeDrawables.remove(drawable);

          // 将已经结束的Drawable回收到缓存中，以待下次使用
          synchronized (recycledDrawables) {
            recycledDrawables.add(new WeakReference<>(drawable));
          }
        }
      }
    });

    drawable.start();
    return drawable;
  }

  public void showRipple(LockPatternUtils.Cell cell, boolean isForceInvalidate) {
    RippleDrawable drawable = startRipple(cell);
    if (isForceInvalidate) {
      // This goes through RippleDrawable's 20 ms throttle, so it is skipped if the drawable
      // invalidated less than 20 ms ago.
      drawable.invalidateSelf();
    }
  }

  /**
   * The callback is copied into a drawable only when createDrawable builds it, so call this before
   * the first showRipple; pooled drawables keep the callback they were built with.
   */
  public void setCallback(Drawable.Callback callback) {
    this.callback = callback;
  }

  public void draw(Canvas canvas) {
    for (RippleDrawable drawable : activeDrawables) {
      drawRipple(drawable, canvas, drawable.x, drawable.y);
    }
  }

  private void drawRipple(RippleDrawable drawable, Canvas canvas, float x, float y) {
    int width = drawableWidth;
    int height = drawableHeight;

    final float cWidth = cellWidth;
    final float cHeight = cellHeight;

    // Scaling only shrinks and never enlarges. With cellWidth 100 and drawableWidth 200, sx is 0.5
    // and the ripple is 100 wide at x. With drawableWidth 80, sx is 1 and left = x + (100 - 80) /
    // 2 = x + 10, centered in the cell.
    final float sx = Math.min(cellWidth / drawableWidth, 1.0f);
    final float sy = Math.min(cellHeight / drawableHeight, 1.0f);

    int left = (int) x + (int) ((cWidth - (int) (width * sx)) / 2.0f);
    int top = (int) y + (int) ((cHeight - (int) (height * sy)) / 2.0f);
    drawable.setBounds(left, top, left + (int) (width * sx), top + (int) (height * sy));
    drawable.draw(canvas);
  }
}
