/*
 * Adapts XListViewHeader to show a Pull2RefreshHeadLoading as its only child. List states map onto
 * the loading view's status and height requests resize it. When the loading view's finish
 * animation ends, the header notifies the stop listener and collapses.
 */
package mafia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.misaza.depandency.XListViewHeader;

import unnamed.RefreshHeader;

public class DRListViewHeader extends XListViewHeader implements Pull2RefreshHeadLoading.ActionListener
{

	public DRListViewHeader(Context context)
	{
		this(context, null, 0);
	}

	public DRListViewHeader(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DRListViewHeader(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// Anything the superclass constructor added is discarded, so the loading view, starting at
		// height zero, is the only content.
		if (getChildCount()>0)
		{
			removeAllViews();
		}
		loadingView=new Pull2RefreshHeadLoading(context);
		loadingView.setOnActionListener(this);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
		addView(loadingView,lp);
	}

	private int state = 0;
	private Pull2RefreshHeadLoading loadingView;


	@Override
	public void onRefreshComplete(Pull2RefreshHeadLoading view)
	{
		RefreshHeader.OnStopListener listener= getOnStopListener();
		if (listener!=null)
		{
			listener.onStop(this);
			// The collapse waits 400 ms after onStop. With no stop listener the header is neither
			// notified nor collapsed.
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					setVisibleHeight(0);
				}
			},400L);
		}
	}

	@Override
	public int getHeaderFixHeight() {
		return loadingView.getHomeSiteHeight();
	}

	public View getLoadingView()
	{
		return loadingView;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public int getVisibleHeight() {
		// Reads the laid-out height, which can lag behind setVisibleHeight until the next layout
		// pass.
		return loadingView.getHeight();
	}

	@Override
	public void setState(int paramint)
	{
		state = paramint;
		// States other than 2 and 3 are only stored.
		switch (paramint)
		{
			case 2:
				loadingView.setStatus(Pull2RefreshHeadLoading.STATUS_REFRESHING);
				break;
			case 3:
				loadingView.setStatus(Pull2RefreshHeadLoading.STATUS_END_REFRESH);
				break;
			default:
				break;
		}

	}

	@Override
	public void setVisibleHeight(int height) {
		if (height < 0)
			height = 0;
		loadingView.setHeight(height);
		if (height==0)
			loadingView.reset();
	}


}
