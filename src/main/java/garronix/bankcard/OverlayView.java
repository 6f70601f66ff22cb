package garronix.bankcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import mafia.R;

/**
 * 银行卡扫描的遮罩层：取景框外变暗，取景框画边；超时时在框下显示提示，闪光灯打开时在框的右上方显示一个圆点。
 */
public class OverlayView extends View {
    private final boolean supported;
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect previewRect;
    private Rect guideRect;
    private boolean timeoutHint;
    private boolean torchOn;

    /**
     * supported：识别引擎是否支持闪光灯提示
     */
    public OverlayView(Context context, AttributeSet attrs, boolean supported) {
        super(context, attrs);
        this.supported = supported;
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(6);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(context.getResources().getDisplayMetrics().density * 14);
    }

    public void setGuideColor(int color) {
        guidePaint.setColor(color);
        invalidate();
    }

    public void setCameraPreviewRect(Rect rect) {
        previewRect = rect;
        invalidate();
    }

    public void setGuideAndRotation(Rect rect) {
        guideRect = rect;
        invalidate();
    }

    public void showTimeoutHint(boolean show) {
        timeoutHint = show;
        invalidate();
    }

    public void setTorchOn(boolean on) {
        torchOn = on;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (guideRect == null) {
            return;
        }
        canvas.save();
        if (previewRect != null) {
            canvas.clipRect(previewRect);
        }
        canvas.clipRect(guideRect, Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(guideRect, guidePaint);
        float x = guideRect.centerX();
        float lineHeight = textPaint.getTextSize() * 1.5f;
        if (timeoutHint) {
            canvas.drawText(getContext().getString(R.string.ocr_scan_overtime_hint), x, guideRect.bottom + lineHeight, textPaint);
        }
        if (supported && torchOn) {
            canvas.drawCircle(guideRect.right, guideRect.top - lineHeight, lineHeight / 3, textPaint);
        }
    }
}
