package mafia;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 由 JSON 配置的轮播图：frame.w / frame.h 为大小（"1x" 为父视图的大小，数字为 dp），data 为图片（url 为应用的图片名，
 * 或网络地址）；多张图时循环轮播。
 */
public class MafiaInfiniteScrollView extends FrameLayout {
    private static final long INTERVAL = 3000;

    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                getChildAt(current).setVisibility(GONE);
                current = (current + 1) % getChildCount();
                getChildAt(current).setVisibility(VISIBLE);
                postDelayed(this, INTERVAL);
            }
        }
    };

    public MafiaInfiniteScrollView(Context context) {
        super(context);
    }

    public void on(JSONObject json) {
        JSONObject frame = json.optJSONObject("frame");
        if (frame != null) {
            setLayoutParams(new ViewGroup.LayoutParams(size(frame.optString("w")), size(frame.optString("h"))));
        }
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            removeCallbacks(next);
            removeAllViews();
            current = 0;
            for (int i = 0; i < data.length(); i++) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = data.optJSONObject(i).optString("url");
                int id = getResources().getIdentifier(url, "drawable", getContext().getPackageName());
                if (id != 0) {
                    image.setImageResource(id);
                } else {
                    Glide.with(getContext()).load(url).into(image);
                }
                image.setVisibility(i == 0 ? VISIBLE : GONE);
                addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            postDelayed(next, INTERVAL);
        }
    }

    private int size(String value) {
        if (value.endsWith("x")) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        try {
            return (int) (Double.parseDouble(value) * getResources().getDisplayMetrics().density);
        } catch (NumberFormatException e) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
