/*
 * Shows a countdown as a progress bar that drains linearly beside a two-digit seconds label.
 * startCountDown animates the bar from 1000 to 0 over the timeout and starts a label loop that
 * reads the bar every 400 ms. refreshCountdown turns that progress back into seconds and, at zero,
 * hides the view and calls the CountDownListener.
 */
package mafia.views;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mafia.R;

public class CountDownProgressView extends RelativeLayout
{


	public CountDownProgressView(Context context)
	{
		super(context);

		initViews();
	}

	public CountDownProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initViews();
	}

	public CountDownProgressView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		initViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CountDownProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);

		initViews();
	}

	private View rootView;
	private ProgressBar progressBar;
	private TextView countdownLabel;
	private long timeoutMillis = 10000;
	private ObjectAnimator progressAnimator;
	private CountDownListener progressListener;
	private Runnable countdownRunnable;

	private void initViews()
	{
		rootView = inflate(getContext(), R.layout.count_down_progress, this);

		this.progressBar = (ProgressBar) findViewById(R.id.timeoutProgressbar);
		this.countdownLabel = (TextView) findViewById(R.id.countdownTextView);
	}

	private void refreshCountdown()
	{
		float fs = timeoutMillis/1000f;
		// Seconds left are the ceiling of total seconds times progress/max. With timeoutMillis
		// 10000, progress 450 and max 1000 that is ceil(4.5) = 5, shown as "05". Rounding up keeps
		// the label at 01 until the bar is empty, and only zero ends the countdown.
		long t=(long)Math.ceil(fs*progressBar.getProgress()/progressBar.getMax());
		if (t<=0)
		{
			// Hiding the view also ends the label loop, because the loop reposts itself only while
			// the view is visible.
			setVisibility(GONE);
			countdownLabel.setText("");
			if (progressListener!=null)
				progressListener.onCountDownFinished();
		}
		else
			countdownLabel.setTextKeepState(String.format("%02d",t));
	}

	public void startCountDown(long timeout)
	{
		if (this.progressAnimator != null)
		{
			this.progressAnimator.cancel();
		}

		progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1000, 0);
		progressAnimator.setDuration(timeout);
		progressAnimator.setInterpolator(new LinearInterpolator());
		this.timeoutMillis = timeout;
		progressAnimator.start();
		try {
			// Removing the old runnable first keeps a single label loop running per countdown.
			if (countdownRunnable != null)
				countdownLabel.removeCallbacks(countdownRunnable);
			countdownRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if (progressBar != null && countdownLabel != null)
					{
						try
						{
							refreshCountdown();
							// Nothing here makes the view visible again. Once a finished countdown
							// has set it GONE, callers must show it before restarting, or the loop
							// stops after one refresh.
							if (getVisibility()==VISIBLE)
								countdownLabel.postDelayed(this, 400L);
						} catch (NullPointerException e) {}
					}
				}
			};
			countdownLabel.postDelayed(countdownRunnable, 200L);
		} catch (NullPointerException e){}
	}

	public int getProgress()
	{
		return this.progressBar.getProgress();
	}

	public void setProgress(int p)
	{
		this.progressBar.setProgress(p);
	}

	public static interface CountDownListener
	{
		public void onCountDownFinished();
	}


	public void setProgressListener(CountDownListener progressListener)
	{
		this.progressListener = progressListener;
	}

	public void setRemainTimeSecond(int seconds,int totalSeconds)
	{
		this.timeoutMillis=totalSeconds;
		progressBar.setProgress(1000*seconds/totalSeconds);
		refreshCountdown();
	}
}
