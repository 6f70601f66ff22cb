/*
 * Finds at most one face in a bitmap with Android's built-in FaceDetector and turns it into a face
 * rectangle, and draws rectangles on bitmaps, either on a copy that is then saved or directly onto
 * a bitmap the caller provides. The drawing methods share one style: a 10-pixel stroked outline
 * with no fill.
 */
package com.cytalin.face.livenessdetectorsdk.utilities.algorithms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import com.cytalin.face.livenessdetectorsdk.utilities.utils.ImageUtil;
import com.cytalin.face.livenessdetectorsdk.utilities.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectionUtil {

  private static final String TAG = FaceDetectionUtil.class.getSimpleName();

  /**
   * The detector is created for exactly this bitmap's size and a single face;
   * android.media.FaceDetector works only on RGB_565 bitmaps.
   */
  public static List<DetectedRect> DetectAndroid(Bitmap snapShot){
    List<DetectedRect> results = new ArrayList<DetectedRect>();
    FaceDetector.Face[] faces = new FaceDetector.Face[1];
    LogUtil.i(TAG, "Android detector detecting face on image(" + snapShot.getWidth() + "x" + snapShot.getHeight() + "), max faces: " + 1);
    FaceDetector detector = new FaceDetector(
            snapShot.getWidth(), snapShot.getHeight(), 1);
    LogUtil.i(TAG, "Android detector created... ");
    int count = detector.findFaces(snapShot, faces);
    LogUtil.i(TAG, "Android detector find " + count + " faces...");
    float eyesDistance = 0;
    for (int i = 0; i < count; i++) {
      FaceDetector.Face face = faces[i];
      PointF eyesMP = new PointF();
      face.getMidPoint(eyesMP);
      eyesDistance = face.eyesDistance();
      DetectedRect detectedRect = new DetectedRect();
      // The box is a square 2.5 eye distances wide around the eye midpoint, moved down by half an
      // eye distance to cover the mouth and chin: midpoint (200,150) with eye distance 40 gives
      // left 150, top 120, right 250, bottom 220.
      detectedRect.rect = new Rect(
              (int) (eyesMP.x - eyesDistance * 1.25f),
              (int) (eyesMP.y - eyesDistance * 1.25f + eyesDistance * 0.5),
              (int) (eyesMP.x + eyesDistance * 1.25f),
              (int) (eyesMP.y + eyesDistance * 1.25f + eyesDistance * 0.5));
      // The confidence and whether it is above 0.4 are only logged; every found face is added
      // whatever its confidence.
      LogUtil.d(TAG, "Face " + i + ": Rect(" +
              detectedRect.rect.left + ", " + detectedRect.rect.top
              + " - " + detectedRect.rect.width() + ", " + detectedRect.rect.height() + ") "
              + face.confidence() + "(" + (face.confidence() > 0.4f) + ")");
      results.add(detectedRect);
    }
    return results;
  }

  public static void DrawAndSave(Bitmap origin, Rect rect, int color){
    // The copy is mutable and has the same config, so drawing works even on an immutable source
    // and the caller's bitmap is left unchanged.
    Bitmap toDraw = origin.copy(origin.getConfig(), true);
    DrawRectOnBitmapWithColor(toDraw, rect, color);
    ImageUtil.saveBitmap(toDraw);
  }

  /**
   * Draws straight onto the given bitmap, which must be mutable for the Canvas to accept it; a
   * null rect draws nothing.
   */
  public static void DrawRectOnBitmapWithColor(Bitmap bitmap, Rect rect, int color){
    if(rect != null){
      Canvas tempCanvas = new Canvas(bitmap);
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(color);
      paint.setStrokeWidth(10);
      tempCanvas.drawRect(rect, paint);
    }
  }

  public static void DrawRectsOnBitmap(Bitmap bitmap, List<Rect> rects){
    int[] colors = new int[]{
            Color.BLUE,
            Color.CYAN,
            Color.RED,
            Color.YELLOW,
            Color.GREEN,
            Color.BLACK,
            Color.DKGRAY,
            Color.GRAY,
            Color.LTGRAY,
            Color.MAGENTA,
            Color.TRANSPARENT,
            Color.WHITE
    };
    int totalRect = rects.size();
    Canvas tempCanvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(10);
    for(int i = 0; i < totalRect; i++){
      // Colors are chosen by index modulo the 12 entries, so the thirteenth rectangle (index 12)
      // is blue again, like the first.
      paint.setColor(colors[i % colors.length]);
      tempCanvas.drawRect(rects.get(i), paint);
    }
  }
}
