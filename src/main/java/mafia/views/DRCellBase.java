/*
 * Serves as the base for cell views that inflate a layout chosen by the subclass into themselves
 * during construction and pass it to bindViews. Static helpers read optional values from a
 * JSONObject and apply text or color to a TextView, doing nothing when an input is null.
 */
package mafia.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misaza.HeroView;

import mafia.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CellView;

public abstract class DRCellBase extends RelativeLayout  implements CellView
{

	public DRCellBase(Context context)
	{
		super(context);

		inflateLayout(context);
	}

	public DRCellBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		inflateLayout(context);
	}

	public DRCellBase(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		inflateLayout(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DRCellBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);

		inflateLayout(context);
	}

	public View layoutRoot;

	public boolean initialized;

	public abstract int getLayoutId();

	public abstract void bindViews(View rootView);

	@Override
	public boolean isCellView() {
		return true;
	}

	public static String getJsonString(Object parent,String key)
	{
		Object o=getJsonValue(parent,key);
		// Throws ClassCastException when the stored value is not a String, such as a number.
		return (String)o;
	}

	public static Object getJsonValue(Object parent,String key)
	{
		// Stays null when parent is not a JSONObject, the key is absent, or get fails.
		Object o=null;
		if (parent!=null && parent instanceof JSONObject)
		{
			JSONObject jo=(JSONObject)parent;
			if (jo.has(key))
			{
				try
				{
					o=jo.get(key);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return o;
	}



	public static void setItemColor(TextView itemText,String strColor)
	{
		if(itemText==null || strColor==null)
			return;
		itemText.setTextColor(HeroView.parseColor(strColor));
	}

	public static void setItemText(TextView itemText,String strText)
	{
		if (itemText==null || strText==null)
		{
			return;
		}
		itemText.setText(strText);
	}




	protected void inflateLayout(Context context)
	{
		// This runs inside the superclass constructor, before subclass field initializers. So
		// getLayoutId and bindViews must not depend on subclass fields, and any field set in
		// bindViews that also has an initializer is overwritten afterwards.
		int layoutId = getLayoutId();
		View v=LayoutInflater.from(context).inflate(layoutId, this, true);
		layoutRoot=v.findViewById(R.id.layoutRoot);
		bindViews(v);
		initialized = true;
	}

}
