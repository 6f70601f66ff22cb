package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * 相机取景器：按预览的宽高比显示预览画面的 SurfaceView
 */
public class CameraPreviewView extends FrameLayout {
    private final SurfaceView surfaceView;
    private final int previewWidth;
    private final int previewHeight;

    public CameraPreviewView(Context context, AttributeSet attrs, int previewWidth, int previewHeight) {
        super(context, attrs);
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public SurfaceHolder getPreviewHolder() {
        return surfaceView.getHolder();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = previewWidth > 0 ? width * previewHeight / previewWidth : bottom - top;
        surfaceView.layout(0, 0, width, height);
    }
}
