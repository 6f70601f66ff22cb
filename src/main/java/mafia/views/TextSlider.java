/*
 * A FrameLayout wraps an inflated SeekBar and draws text labels under it. With more than two
 * values the bar's maximum becomes (values-1)*progressStep, user moves snap to the nearest step,
 * and listeners get the step index. With two or fewer values the maximum stays 100 and raw
 * progress is reported. layoutLabels runs on each measure and sets the bar's top margin and the
 * label baseline used by onDraw.
 */
package mafia.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import mafia.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @brief slider with text labels
 */
public class TextSlider extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
	public interface OnProgressChangedListener {
		void onProgress(int progress, int maxProgress);
	}

	private SeekBar seekBar;
	/**
	 * Bar units per label step.
	 */
	private int progressStep = 8;
	private String[] values;
	private int textBaselineY;
	private TextPaint textPaint;
	private OnProgressChangedListener listener;

    public TextSlider(Context context) {
        super(context);
        initViews(context);
    }

    public TextSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TextSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public TextSlider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

	/**
	 * Centres the bar inside the top two thirds of the height. Example: height 90 and bar 40 give
	 * newHeight 60 and a top margin of 10. The text baseline sits a quarter of the text size above
	 * the bottom.
	 */
	private void layoutLabels() {
		int height = getMeasuredHeight();
		int seekBarHeight = seekBar.getMeasuredHeight();
		int newHeight = height*2/3;
		if (newHeight > seekBarHeight) {
			LayoutParams params = (LayoutParams) seekBar.getLayoutParams();
			params.topMargin = (newHeight - seekBarHeight)/2;
			seekBar.setLayoutParams(params);
		}

		textBaselineY = (int)(height - textPaint.getTextSize()/4);
	}

	private void notifyProgress(int progress) {
		if (listener != null) {
			listener.onProgress(progress, seekBar.getMax());
		}
	}

	private void initViews(Context context) {
		Resources r = context.getResources();

		textPaint = new TextPaint();
		textPaint.setColor(r.getColor(R.color.c2));
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(r.getDimension(R.dimen.s5));

		LayoutInflater inflater = LayoutInflater.from(context);
		View l = inflater.inflate(R.layout.inner_seekbar, this, true);
		seekBar = (SeekBar) l.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(100);

		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (values == null || values.length <= 0) {
			return;
		}

		// Labels span the bar's track, between its left and right padding.
		int left = seekBar.getPaddingLeft();
		int width = canvas.getWidth() - left - seekBar.getPaddingRight();

		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(values[0], left, textBaselineY, textPaint);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(values[values.length - 1], left + width, textBaselineY, textPaint);
		if (values.length > 2) {
			textPaint.setTextAlign(Paint.Align.CENTER);
			int offset = seekBar.getThumbOffset();
			// Even spacing for the middle labels. Example: width 700, thumb offset 20 and 4 values
			// give 690/3 = 230, so the labels sit at left+230 and left+460.
			float delta = (width - offset / 2) / (values.length - 1);
			float total = left;
			for (int i = 1; i < values.length - 1; ++i) {
				total += delta;
				int p = (int) total;
				canvas.drawText(values[i], p, textBaselineY, textPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		layoutLabels();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress from code reports fromUser as false, so the snap below doesn't run again.
		if (fromUser) {
			if (values != null && values.length > 2) {
				// Rounds to the nearest step, with ties going down. With step 8, progress 13
				// becomes 2 (bar 16) and 12 becomes 1 (bar 8).
				if (progress % progressStep > progressStep/2) {
					progress = progress/progressStep + 1;
				} else {
					progress = progress/progressStep;
				}
				seekBar.setProgress(progress*progressStep);
			}
			notifyProgress(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Forwards the stop-tracking event to VdsAgent.
	 */
	@Override
	@Instrumented
	public void onStopTrackingTouch(SeekBar seekBar) {
		VdsAgent.onStopTrackingTouch(this, seekBar);
	}

	public void setOnProgressChangedListener(OnProgressChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Takes a step index when there are more than two values, and raw bar units otherwise. Values
	 * must already be set.
	 */
	public void setProgress(int progress) {
		int p = progress;
		if (values.length > 2) {
			p = progress * progressStep;
		}
		seekBar.setProgress(p);
	}

	/**
	 * Recolours every ColorDrawable layer of a layered progress drawable. Other drawable types are
	 * left as they are.
	 */
	public void setProgressColor(int color) {
		Drawable drawable = seekBar.getProgressDrawable();
		if (drawable instanceof LayerDrawable) {
			LayerDrawable ldr = (LayerDrawable) drawable;
			int n = ldr.getNumberOfLayers();
			for (int i = n; i > 0; --i) {
				Drawable d = ldr.getDrawable(i-1);
				if (d instanceof ColorDrawable) {
					((ColorDrawable) d).setColor(color);
				}
			}
		}
	}

	public void setThumb(Drawable thumb) {
		seekBar.setThumb(thumb);
	}

	/**
	 * Entries that getString rejects stay null in the label array.
	 */
	public void setValues(JSONArray array) {
		String[] s = new String[array.length()];
		for (int i = 0 ; i < array.length(); ++i) {
			try {
				String str = array.getString(i);
				s[i] = str;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setValues(s);
	}

	/**
	 * Sets the bar's range for the new count, which fixes which progress mode applies.
	 */
	public void setValues(String[] v) {
		values = v;
		if (values.length <= 2) {
			seekBar.setMax(100);
		} else {
			seekBar.setMax((values.length - 1) * progressStep);
		}
	}
}
