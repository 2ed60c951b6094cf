package com.privevel.camscanner.documentscanner.scanner.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.privevel.camscanner.documentscanner.R;

import java.util.HashMap;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Crop overlay laid over the displayed image. It is the image's size plus R.dimen.scanPadding on
 * every side (Polygon_ViewScreen sizes it so), and keeps the four corners in image-view
 * coordinates: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. A finger drags the nearest
 * corner, kept inside the image, while a magnifier on the other half of the screen shows the
 * picture under it.
 */
public class View_Polygon extends View {
    private final Map<Integer, PointF> points = new HashMap<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Bitmap imageMag;
    private RelativeLayout startContainer, endContainer;
    private CircleImageView startMag, endMag;
    private int dragged = -1;

    public View_Polygon(Context context) {
        this(context, null);
    }

    public View_Polygon(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFF27BDFF);
        linePaint.setStrokeWidth(2 * density);
        cornerPaint.setColor(0xFF27BDFF);
        cornerPaint.setAlpha(160);
    }

    public void setMagnifiers(RelativeLayout startContainer, RelativeLayout endContainer, CircleImageView startMag, CircleImageView endMag) {
        this.startContainer = startContainer;
        this.endContainer = endContainer;
        this.startMag = startMag;
        this.endMag = endMag;
    }

    /**
     * The picture shown in the magnifiers. It may be larger than the displayed image (the
     * original), so it is read at the ratio of the two widths.
     */
    public void setImageMag(Bitmap bitmap) {
        imageMag = bitmap;
    }

    public Map<Integer, PointF> getPoints() {
        Map<Integer, PointF> copy = new HashMap<>();
        for (Map.Entry<Integer, PointF> e : points.entrySet()) {
            copy.put(e.getKey(), new PointF(e.getValue().x, e.getValue().y));
        }
        return copy;
    }

    public void setPoints(Map<Integer, PointF> pointFMap) {
        points.clear();
        for (Map.Entry<Integer, PointF> e : pointFMap.entrySet()) {
            points.put(e.getKey(), new PointF(e.getValue().x, e.getValue().y));
        }
        invalidate();
    }

    private int padding() {
        return (int) getResources().getDimension(R.dimen.scanPadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) {
            return;
        }
        canvas.save();
        canvas.translate(padding(), padding());
        // Outline: top, right, bottom and left sides.
        drawSide(canvas, 0, 1);
        drawSide(canvas, 1, 3);
        drawSide(canvas, 3, 2);
        drawSide(canvas, 2, 0);
        for (PointF p : points.values()) {
            canvas.drawCircle(p.x, p.y, 12 * density, cornerPaint);
        }
        canvas.restore();
    }

    private void drawSide(Canvas canvas, int from, int to) {
        canvas.drawLine(points.get(from).x, points.get(from).y, points.get(to).x, points.get(to).y, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (points.size() != 4) {
            return false;
        }
        int pad = padding();
        float x = event.getX() - pad;
        float y = event.getY() - pad;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest corner within 40 dp of the finger is taken; elsewhere the touch is
                // not handled.
                float best = 40 * density;
                for (Map.Entry<Integer, PointF> e : points.entrySet()) {
                    float d = (float) Math.hypot(e.getValue().x - x, e.getValue().y - y);
                    if (d <= best) {
                        best = d;
                        dragged = e.getKey();
                    }
                }
                if (dragged < 0) {
                    return false;
                }
                showMagnifier(points.get(dragged));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    PointF p = points.get(dragged);
                    p.set(Math.max(0, Math.min(getWidth() - 2 * pad, x)), Math.max(0, Math.min(getHeight() - 2 * pad, y)));
                    showMagnifier(p);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                if (startContainer != null) {
                    startContainer.setVisibility(View.GONE);
                    endContainer.setVisibility(View.GONE);
                }
                return true;
        }
        return true;
    }

    /**
     * A corner in the left half of the image shows in the end magnifier, one in the right half in
     * the start magnifier, so the finger does not cover it. The magnifier holds the 50 dp square of
     * the image around the corner, with a cross on the corner itself.
     */
    private void showMagnifier(PointF p) {
        if (startContainer == null || imageMag == null || imageMag.isRecycled()) {
            return;
        }
        boolean left = p.x < (getWidth() - 2 * padding()) / 2f;
        (left ? startContainer : endContainer).setVisibility(View.GONE);
        (left ? endContainer : startContainer).setVisibility(View.VISIBLE);
        float ratio = imageMag.getWidth() / (float) Math.max(1, getWidth() - 2 * padding());
        int half = Math.max(1, (int) (25 * density * ratio));
        Bitmap zoom = Bitmap.createBitmap(2 * half, 2 * half, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(zoom);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(imageMag, half - p.x * ratio, half - p.y * ratio, null);
        Paint cross = new Paint(linePaint);
        cross.setStrokeWidth(Math.max(1, half / 20f));
        canvas.drawLine(half / 2f, half, 1.5f * half, half, cross);
        canvas.drawLine(half, half / 2f, half, 1.5f * half, cross);
        (left ? endMag : startMag).setImageBitmap(zoom);
    }
}
