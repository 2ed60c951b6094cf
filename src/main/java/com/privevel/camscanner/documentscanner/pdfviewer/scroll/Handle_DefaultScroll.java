package com.privevel.camscanner.documentscanner.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The handle PDF_View draws at its right edge while the document scrolls. It sits as far down as
 * the document is scrolled and shows the current page number (1-based).
 */
public class Handle_DefaultScroll {

    private final float mDensity;
    private final Paint mBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public Handle_DefaultScroll(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mBackground.setColor(0xCC424242);
        mText.setColor(Color.WHITE);
        mText.setTextSize(14 * mDensity);
        mText.setTextAlign(Paint.Align.CENTER);
    }

    public void draw(Canvas canvas, int viewWidth, int viewHeight, float positionOffset, int page) {
        float width = 48 * mDensity;
        float height = 32 * mDensity;
        float top = positionOffset * (viewHeight - height);
        mRect.set(viewWidth - width, top, viewWidth, top + height);
        canvas.drawRoundRect(mRect, height / 4, height / 4, mBackground);
        canvas.drawText(String.valueOf(page + 1), mRect.centerX(), mRect.centerY() - (mText.ascent() + mText.descent()) / 2, mText);
    }
}
