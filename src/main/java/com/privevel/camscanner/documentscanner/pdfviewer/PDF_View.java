/*
 * Opens a PDF through PdfDocument, lays its pages out in one column scaled to the view's width,
 * and draws them at a zoom and a scroll offset. load() clears all state with recycle() and reads
 * the page sizes, then computeLayout() turns them into page tops at zoom 1. Scrolls, flings, jumps
 * and pinches change only mZoom, mOffsetX and mOffsetY, clamped to the content, and
 * updateCurrentPage() works out which page is shown from them. onDraw draws the cached bitmaps and
 * queues any missing page on a single render thread. That thread posts its result back to the main
 * thread, which drops it if mGeneration has changed in the meantime. Page text is fetched on
 * demand and cached, and search, word selection and comment hits map view points into PDF points
 * through pageScale.
 */
package com.privevel.camscanner.documentscanner.pdfviewer;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import com.desoline.android.pdfreader.pdfium.PdfDocument;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnCommentAnnotClicked;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnError;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnLoadComplete;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnLongPress;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnPageChange;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnPageError;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnPageScroll;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnTap;
import com.privevel.camscanner.documentscanner.pdfviewer.scroll.Handle_DefaultScroll;
import com.privevel.camscanner.documentscanner.pdfviewer.util.Fit_Policy;
import com.privevel.camscanner.documentscanner.pdfviewer.util.pdf_AnnotCommentPojo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a PDF as pages laid out one under another, each fitted to the view's width. Drag and fling
 * scroll, pinch zooms, a tap goes to a comment annotation or to the tap listener, a long press
 * selects the word under the finger. Pages are rendered on a background thread and a few are kept.
 * Opening a document is synchronous: fromUri/fromAsset(...)...load() calls onLoad or onError
 * before it returns.
 */
public class PDF_View extends View {

    /**
     * Pinching and zoomTo keep the zoom between 1, where the page width fills the view, and this
     * value.
     */
    private static final float MAX_ZOOM = 5f;
    /**
     * Bitmaps are rendered at most this wide and stretched to the zoomed page when drawn, so
     * zooming in reuses the same bitmap.
     */
    private static final int MAX_RENDER_WIDTH = 1080;
    /**
     * The cache is bounded by bytes, not pages, because sizeOf returns each bitmap's byte count. A
     * 1080×1500 page at 4 bytes per pixel takes 6,480,000 bytes, so three fit in 25,165,824 and a
     * fourth evicts the least recently used.
     */
    private static final int CACHE_BYTES = 24 * 1024 * 1024;
    /**
     * Milliseconds the scroll handle stays drawn after the last scroll notification.
     */
    private static final long HANDLE_HIDE_DELAY = 1000;

    /**
     * Where the document's bytes come from: a file, or a stream opened again when needed.
     */
    private interface StreamSource {
        InputStream open() throws IOException;
    }

    /**
     * Render results are posted here so that the caches and state are only touched on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScaleGestures;
    private final OverScroller mScroller;
    private final float mDensity;

    private final Paint mPagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mNightPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mPaperPaint = new Paint();
    private final Paint mFoundPaint = new Paint();
    private final Paint mSelectPaint = new Paint();
    private final RectF mRect = new RectF();

    private final LruCache<Integer, Bitmap> mBitmaps = new LruCache<Integer, Bitmap>(CACHE_BYTES) {
        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Holds the text of up to eight pages, counted by entry because the default sizeOf counts each
     * entry as one.
     */
    private final LruCache<Integer, PdfDocument.PageText> mTexts = new LruCache<>(8);
    /**
     * Pages queued or being rendered, so that onDraw, which runs every frame, queues a missing
     * page only once.
     */
    private final Set<Integer> mRendering = new HashSet<>();
    /**
     * Created on the first render request and shut down on detach. Being single-threaded, it runs
     * renders and the closing of an old document in the order they were queued.
     */
    private ExecutorService mRenderThread;

    private PdfDocument mDoc;
    private Configurator mConfig;
    /**
     * Incremented by recycle(). A render result stamped with an older value belongs to a closed
     * document.
     */
    private int mGeneration;
    private int mPageCount;
    /**
     * One {width, height} pair per page in PDF units; the layout uses their ratio, and pageScale
     * uses the width.
     */
    private float[][] mPageSizes;

    // Page tops and heights at zoom 1, in pixels; null until both a document and a width exist.
    private float[] mPageTops;
    private float[] mPageHeights;
    /**
     * Height of the whole column at zoom 1, without spacing after the last page.
     */
    private float mContentHeight;
    private float mZoom = 1f;
    /**
     * Scroll position in zoomed pixels: the distance of the view's left and top edges from the
     * content's left and top.
     */
    private float mOffsetX;
    private float mOffsetY;
    /**
     * -1 until the first jump after a load, so that jump always reports its page.
     */
    private int mCurrentPage = -1;
    /**
     * True while an animated jumpTo runs, so computeScroll keeps mCurrentPage at the target
     * instead of stepping through the pages passed on the way.
     */
    private boolean mJumping;
    private boolean mNightMode;
    /**
     * Whether the scroll handle is drawn; every scroll notification sets it, and mHideHandle
     * clears it.
     */
    private boolean mHandleShown;

    private String mSearch;
    /**
     * Page and character index of the current match, and also where the next search step starts.
     * -1 marks a position before the start and Integer.MAX_VALUE one after the end.
     */
    private int mFoundPage;
    private int mFoundIndex;
    /**
     * True once a match has been found since the search was started or reset.
     */
    private boolean mMatched;
    /**
     * Whether onDraw highlights the current match.
     */
    private boolean mMarkFound;

    /**
     * Page of the selected word, or -1; mSelStart and mSelEnd are a half-open range of indices
     * into that page's text.
     */
    private int mSelPage = -1;
    private int mSelStart;
    private int mSelEnd;

    private final Runnable mHideHandle = new Runnable() {
        @Override
        public void run() {
            mHandleShown = false;
            invalidate();
        }
    };

    public PDF_View(Context context) {
        this(context, null);
    }

    public PDF_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mScroller = new OverScroller(context);
        mGestures = new GestureDetector(context, new GestureListener());
        mScaleGestures = new ScaleGestureDetector(context, new ScaleListener());
        // Quick scale (double tap then drag) is off, so a double tap does not zoom.
        mScaleGestures.setQuickScaleEnabled(false);
        mPaperPaint.setColor(Color.WHITE);
        mFoundPaint.setColor(0x80FFC107);
        mSelectPaint.setColor(0x603F51B5);
        // The matrix maps each colour channel c to 255 − c and keeps alpha, so night mode inverts
        // pages and white paper becomes black.
        mNightPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0})));
    }

    public Configurator fromAsset(final String assetName) {
        // The asset is opened again each time a stream is needed, both by load and by saveToFile.
        return new Configurator(null, new StreamSource() {
            @Override
            public InputStream open() throws IOException {
                return getContext().getAssets().open(assetName);
            }
        });
    }

    /**
     * content:// is read through the ContentResolver; any other Uri names a file by its path.
     */
    public Configurator fromUri(final Uri uri) {
        if ("content".equals(uri.getScheme())) {
            return new Configurator(null, new StreamSource() {
                @Override
                public InputStream open() throws IOException {
                    return getContext().getContentResolver().openInputStream(uri);
                }
            });
        }
        return new Configurator(new File(uri.getPath()), null);
    }

    public class Configurator {
        private final File file;
        private final StreamSource source;
        private int defaultPage = 0;
        private boolean annotationRendering = false;
        private int spacingDp = 0;
        private String password;
        private Handle_DefaultScroll scrollHandle;
        private Listener_OnPageChange onPageChange;
        private Listener_OnLoadComplete onLoad;
        private Listener_OnPageError onPageError;
        private Listener_OnError onError;
        private Listener_OnPageScroll onPageScroll;
        private Listener_OnTap onTap;
        private Listener_OnLongPress onLongPress;

        private Configurator(File file, StreamSource source) {
            this.file = file;
            this.source = source;
        }

        /**
         * jumpTo clamps this after loading, so an out-of-range value lands on the first or last
         * page.
         */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(Listener_OnPageChange listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            annotationRendering = enable;
            return this;
        }

        public Configurator onLoad(Listener_OnLoadComplete listener) {
            onLoad = listener;
            return this;
        }

        public Configurator scrollHandle(Handle_DefaultScroll handle) {
            scrollHandle = handle;
            return this;
        }

        /**
         * Space between pages, in dp.
         */
        public Configurator spacing(int dp) {
            spacingDp = dp;
            return this;
        }

        public Configurator onPageError(Listener_OnPageError listener) {
            onPageError = listener;
            return this;
        }

        public Configurator onError(Listener_OnError listener) {
            onError = listener;
            return this;
        }

        /**
         * Pages are always fitted to the view's width.
         */
        public Configurator pageFitPolicy(Fit_Policy policy) {
            return this;
        }

        public Configurator onPageScroll(Listener_OnPageScroll listener) {
            onPageScroll = listener;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator onTap(Listener_OnTap listener) {
            onTap = listener;
            return this;
        }

        public Configurator onLongPress(Listener_OnLongPress listener) {
            onLongPress = listener;
            return this;
        }

        /**
         * Returns only after the document has opened or failed; the listeners run on the calling
         * thread.
         */
        public void load() {
            PDF_View.this.load(this);
        }
    }

    private void load(Configurator config) {
        // The old document is dropped first, so a failed load leaves the view empty rather than
        // showing the previous file.
        recycle();
        // Set before opening, so the listeners and saveToFile use this configuration even when
        // opening fails.
        mConfig = config;
        PdfDocument doc;
        try {
            if (config.file != null) {
                doc = PdfDocument.open(config.file, config.password);
            } else {
                InputStream in = config.source.open();
                try {
                    doc = PdfDocument.open(in, config.password);
                } finally {
                    // The stream is closed whether or not opening succeeds.
                    in.close();
                }
            }
            mPageCount = doc.getPageCount();
            mPageSizes = new float[mPageCount][];
            for (int i = 0; i < mPageCount; i++) {
                mPageSizes[i] = doc.getPageSize(i);
            }
        } catch (Throwable t) {
            if (config.onError != null) {
                config.onError.onError(t);
            }
            return;
        }
        mDoc = doc;
        // With no width yet, computeLayout leaves mPageTops null, and onSizeChanged does the
        // layout later.
        computeLayout();
        if (config.onLoad != null) {
            config.onLoad.loadComplete(mPageCount);
        }
        // Runs after onLoad. Because recycle left mCurrentPage at -1, onPageChange always fires
        // for this page.
        jumpTo(config.defaultPage, false);
    }

    /**
     * Closes the open document and forgets everything about it.
     */
    private void recycle() {
        // Renders still running for the old document finish with a stale generation and are
        // discarded.
        mGeneration++;
        if (mDoc != null) {
            final PdfDocument doc = mDoc;
            if (mRenderThread != null) {
                // Closed on the render thread, after any page it is still rendering.
                mRenderThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        doc.close();
                    }
                });
            } else {
                doc.close();
            }
        }
        mDoc = null;
        mPageCount = 0;
        mPageTops = null;
        mCurrentPage = -1;
        mZoom = 1f;
        mOffsetX = 0;
        mOffsetY = 0;
        mScroller.forceFinished(true);
        // Bitmaps and texts are keyed only by page number, so they must be cleared together with
        // the document.
        mBitmaps.evictAll();
        mTexts.evictAll();
        // Cleared so that pages of the next document are not taken as already queued.
        mRendering.clear();
        mSearch = null;
        mMatched = false;
        mSelPage = -1;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
        // shutdown still runs the queued close of the document before the thread ends.
        if (mRenderThread != null) {
            mRenderThread.shutdown();
            mRenderThread = null;
        }
    }

    private void computeLayout() {
        if (mDoc == null || getWidth() == 0) {
            mPageTops = null;
            return;
        }
        // For example, 8dp at density 2.5 gives 20 px between pages.
        float spacing = mConfig.spacingDp * mDensity;
        mPageTops = new float[mPageCount];
        mPageHeights = new float[mPageCount];
        float y = 0;
        for (int i = 0; i < mPageCount; i++) {
            mPageTops[i] = y;
            // Scales each page so its width equals the view's: a 612×792 page in a 1080 px view is
            // 1080 × 792 / 612 ≈ 1397.6 px tall.
            mPageHeights[i] = mPageSizes[i][1] * getWidth() / mPageSizes[i][0];
            y += mPageHeights[i] + spacing;
        }
        // The loop added spacing after the last page too, so that spacing is taken back off.
        mContentHeight = y - spacing;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeLayout();
        if (mPageTops != null && mCurrentPage >= 0) {
            mOffsetX = clampX(mOffsetX);
            // Old offsets refer to the old page heights, so a resize scrolls back to the top of
            // the current page.
            mOffsetY = clampY(mPageTops[mCurrentPage] * mZoom);
        }
    }

    private float clampX(float x) {
        // Horizontal scrolling exists only when zoomed: at zoom 2 in a 1080 px view, x runs from 0
        // to 1080.
        return Math.max(0, Math.min(x, getWidth() * mZoom - getWidth()));
    }

    private float maxOffsetY() {
        // Zero when the content is no taller than the view, so it cannot scroll.
        return Math.max(0, mContentHeight * mZoom - getHeight());
    }

    private float clampY(float y) {
        return Math.max(0, Math.min(y, maxOffsetY()));
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void jumpTo(int page) {
        jumpTo(page, false);
    }

    /**
     * page is 0-based and kept within the document.
     */
    public void jumpTo(int page, boolean withAnimation) {
        if (mDoc == null) {
            return;
        }
        // A page outside 0..count−1 goes to the nearer end.
        page = Math.max(0, Math.min(page, mPageCount - 1));
        // Before layout only the current page is set; onSizeChanged scrolls to it later.
        if (mPageTops != null) {
            float target = clampY(mPageTops[page] * mZoom);
            mScroller.forceFinished(true);
            if (withAnimation) {
                mJumping = true;
                // The scroll lasts 400 ms, and computeScroll applies each step.
                mScroller.startScroll((int) mOffsetX, (int) mOffsetY, 0, (int) (target - mOffsetY), 400);
                postInvalidateOnAnimation();
            } else {
                mOffsetY = target;
            }
        }
        // The target page is reported at once, even while an animated jump is running.
        setCurrentPage(page, mCurrentPage == -1);
        notifyScrolled();
        invalidate();
    }

    public void zoomTo(float zoom) {
        zoomAround(zoom, getWidth() / 2f, getHeight() / 2f);
    }

    private void zoomAround(float zoom, float focusX, float focusY) {
        zoom = Math.max(1f, Math.min(zoom, MAX_ZOOM));
        // Scaling offset plus focus by the factor keeps the content point under the focus in
        // place. For example, offset 0, focus 540 and zoom 1→2 give (0 + 540) × 2 − 540 = 540.
        float factor = zoom / mZoom;
        mZoom = zoom;
        mOffsetX = clampX((mOffsetX + focusX) * factor - focusX);
        mOffsetY = clampY((mOffsetY + focusY) * factor - focusY);
        invalidate();
    }

    private void setCurrentPage(int page, boolean always) {
        if (page != mCurrentPage || always) {
            mCurrentPage = page;
            if (mConfig.onPageChange != null) {
                mConfig.onPageChange.onPageChanged(page, mPageCount);
            }
        }
    }

    /**
     * The page in the middle of the view; the first and last pages when scrolled to either end.
     */
    private void updateCurrentPage() {
        if (mPageTops == null) {
            return;
        }
        int page;
        // The two ends are checked first, so a short last page, whose top may never reach the
        // middle of the view, still becomes current.
        if (mOffsetY <= 0) {
            page = 0;
        } else if (mOffsetY >= maxOffsetY()) {
            page = mPageCount - 1;
        } else {
            // The middle of the view in zoom-1 content coordinates, to compare with the page tops.
            float y = (mOffsetY + getHeight() / 2f) / mZoom;
            page = 0;
            // Stops at the last page whose top is at or above the middle; a middle that falls in
            // the spacing counts as the page above.
            while (page + 1 < mPageCount && mPageTops[page + 1] <= y) {
                page++;
            }
        }
        setCurrentPage(page, false);
    }

    private float positionOffset() {
        float max = maxOffsetY();
        // Runs from 0 at the top to 1 at the bottom, and is 0 when the content cannot scroll.
        return max > 0 ? mOffsetY / max : 0;
    }

    private void notifyScrolled() {
        if (mConfig.onPageScroll != null) {
            mConfig.onPageScroll.onPageScrolled(mCurrentPage, positionOffset());
        }
        mHandleShown = true;
        // Restarting the delay keeps the handle visible while scrolling goes on and hides it one
        // second after the last notification.
        removeCallbacks(mHideHandle);
        postDelayed(mHideHandle, HANDLE_HIDE_DELAY);
    }

    private void scrollByPixels(float dx, float dy) {
        mOffsetX = clampX(mOffsetX + dx);
        mOffsetY = clampY(mOffsetY + dy);
        updateCurrentPage();
        notifyScrolled();
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mOffsetX = clampX(mScroller.getCurrX());
            mOffsetY = clampY(mScroller.getCurrY());
            // During an animated jump the page has already been set to the target.
            if (!mJumping) {
                updateCurrentPage();
            }
            notifyScrolled();
            postInvalidateOnAnimation();
        } else {
            // The jump flag lasts until the scroller finishes.
            mJumping = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a document, gestures are not consumed.
        if (mDoc == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, the scale detector first.
        boolean handled = mScaleGestures.onTouchEvent(event);
        handled |= mGestures.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any fling or animated jump where it is.
            mScroller.forceFinished(true);
            mJumping = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollByPixels(distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mPageTops == null) {
                return false;
            }
            mJumping = false;
            // The velocities are negated because a finger moving down must lower the offset.
            // clampX(Float.MAX_VALUE) gives the largest x offset, and maxOffsetY the largest y.
            mScroller.fling((int) mOffsetX, (int) mOffsetY, (int) -velocityX, (int) -velocityY,
                    0, (int) clampX(Float.MAX_VALUE), 0, (int) maxOffsetY());
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap that opens a comment is not passed on to onTap.
            if (!openCommentAt(e.getX(), e.getY()) && mConfig != null && mConfig.onTap != null) {
                mConfig.onTap.onTap(e);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // The word is selected before the listener runs, so the listener can read it with
            // getMarkedTextValue.
            selectWordAt(e.getX(), e.getY());
            if (mConfig != null && mConfig.onLongPress != null) {
                mConfig.onLongPress.onLongPress(e);
            }
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The gesture's scale factor multiplies the current zoom, and zoomAround clamps the
            // result to 1..MAX_ZOOM.
            zoomAround(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            updateCurrentPage();
            notifyScrolled();
            return true;
        }
    }

    /**
     * The page under a point of the view, or -1 (between pages, or nothing laid out).
     */
    private int pageAt(float viewY) {
        if (mPageTops == null) {
            return -1;
        }
        // Converts to zoom-1 content coordinates. Both edges are inclusive, so a point exactly on
        // a boundary goes to the earlier page.
        float y = (viewY + mOffsetY) / mZoom;
        for (int i = 0; i < mPageCount; i++) {
            if (y >= mPageTops[i] && y <= mPageTops[i] + mPageHeights[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pixels on screen per PDF point on this page.
     */
    private float pageScale(int page) {
        // For example, a 612-point-wide page in a 1080 px view at zoom 2 gives 2160 / 612 ≈ 3.53
        // px per point.
        return getWidth() * mZoom / mPageSizes[page][0];
    }

    private float pageX(int page, float viewX) {
        return (viewX + mOffsetX) / pageScale(page);
    }

    private float pageY(int page, float viewY) {
        // Subtracts the page's zoomed top, then divides by the scale, giving PDF points in the
        // same frame as the annotation and text boxes.
        return (viewY + mOffsetY - mPageTops[page] * mZoom) / pageScale(page);
    }

    private boolean openCommentAt(float x, float y) {
        Context context = getContext();
        // Unwraps ContextWrappers until one implements the listener, so a wrapped or themed
        // context still reaches the activity behind it.
        while (!(context instanceof Listener_OnCommentAnnotClicked) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        int page = pageAt(y);
        if (!(context instanceof Listener_OnCommentAnnotClicked) || page < 0) {
            return false;
        }
        List<PdfDocument.CommentAnnot> annots;
        try {
            // A page whose annotations cannot be read counts as having none.
            annots = mDoc.getCommentAnnots(page);
        } catch (Exception e) {
            return false;
        }
        float px = pageX(page, x);
        float py = pageY(page, y);
        // A finger covers more than a comment icon: allow 12dp around it.
        float slop = 12 * mDensity / pageScale(page);
        // The first annotation in list order that is within reach wins.
        for (PdfDocument.CommentAnnot annot : annots) {
            RectF r = annot.rect;
            if (px >= r.left - slop && px <= r.right + slop && py >= r.top - slop && py <= r.bottom + slop) {
                ((Listener_OnCommentAnnotClicked) context).onCommentAnnotClicked(new pdf_AnnotCommentPojo(
                        annot.contents == null ? "" : annot.contents,
                        annot.author == null ? "" : annot.author,
                        annot.creationDate == null ? "" : annot.creationDate,
                        annot.color));
                return true;
            }
        }
        return false;
    }

    private PdfDocument.PageText pageText(int page) {
        // Each page's text is read once and reused until it is evicted or the document changes.
        PdfDocument.PageText text = mTexts.get(page);
        if (text == null) {
            try {
                text = mDoc.getPageText(page);
            } catch (Exception e) {
                // A failed read is not cached, so the next call tries again.
                return null;
            }
            mTexts.put(page, text);
        }
        return text;
    }

    /**
     * The text of a page, words split by spaces and lines by '\n'; empty when it has none.
     */
    public String getAllPageText(int page) {
        if (mDoc == null) {
            return "";
        }
        PdfDocument.PageText text = pageText(page);
        return text == null ? "" : text.text;
    }

    private void selectWordAt(float x, float y) {
        mSelPage = -1;
        int page = pageAt(y);
        PdfDocument.PageText text = page < 0 ? null : pageText(page);
        if (text != null) {
            float px = pageX(page, x);
            float py = pageY(page, y);
            int hit = -1;
            // Only characters within 10dp, converted to PDF points, are candidates. The distance
            // is the larger of the horizontal and vertical gaps to the box, and 0 inside it.
            float best = 10 * mDensity / pageScale(page);
            for (int i = 0; i < text.boxes.length; i++) {
                RectF box = text.boxes[i];
                // boxes is indexed like text, so character i has box i; whitespace and characters
                // without a box are never picked.
                if (box == null || Character.isWhitespace(text.text.charAt(i))) {
                    continue;
                }
                float dx = Math.max(0, Math.max(box.left - px, px - box.right));
                float dy = Math.max(0, Math.max(box.top - py, py - box.bottom));
                float distance = Math.max(dx, dy);
                // Because the test is <=, a later character at the same distance replaces an
                // earlier one.
                if (distance <= best) {
                    best = distance;
                    hit = i;
                }
            }
            if (hit >= 0) {
                int start = hit;
                int end = hit + 1;
                // Grows the range out to the whitespace on both sides, giving a half-open word
                // [start, end).
                while (start > 0 && !Character.isWhitespace(text.text.charAt(start - 1))) {
                    start--;
                }
                while (end < text.text.length() && !Character.isWhitespace(text.text.charAt(end))) {
                    end++;
                }
                mSelPage = page;
                mSelStart = start;
                mSelEnd = end;
            }
        }
        invalidate();
    }

    /**
     * The selected text, or "" when nothing is selected.
     */
    public String getMarkedTextValue() {
        if (mSelPage < 0) {
            return "";
        }
        PdfDocument.PageText text = pageText(mSelPage);
        return text == null ? "" : text.text.substring(mSelStart, mSelEnd);
    }

    public void clearTextSelection() {
        mSelPage = -1;
        invalidate();
    }

    /**
     * Starts a search at the current page: forward to the end, or backward to the start. True when
     * a match was found; it becomes the current match.
     */
    public boolean findTextStartInDocument(String text, boolean forward) {
        mSearch = text;
        mMatched = false;
        // Starts on the current page, or on page 0 before any page has been shown.
        mFoundPage = Math.max(mCurrentPage, 0);
        if (forward) {
            // -1 makes textFindNext begin at index 0.
            mFoundIndex = -1;
            return textFindNext();
        }
        mFoundIndex = Integer.MAX_VALUE;
        return textFindPrev();
    }

    /**
     * Moves to the next match, across pages. False (and the current match kept) after the last.
     */
    public boolean textFindNext() {
        if (mSearch == null || mDoc == null) {
            return false;
        }
        // Starting one character after the current match finds overlapping matches: "aa" in "aaa"
        // is found at 0 and then at 1.
        int from = mFoundIndex + 1;
        for (int page = mFoundPage; page < mPageCount; page++) {
            int index = indexOf(getAllPageText(page), mSearch, from);
            if (index >= 0) {
                setMatch(page, index);
                return true;
            }
            // Later pages are searched from their start.
            from = 0;
        }
        return false;
    }

    /**
     * Moves to the previous match, across pages. False (and the current match kept) before the
     * first.
     */
    public boolean textFindPrev() {
        if (mSearch == null || mDoc == null) {
            return false;
        }
        // Integer.MAX_VALUE − 1 still means "from the end", because lastIndexOf clamps the start.
        int from = mFoundIndex - 1;
        for (int page = mFoundPage; page >= 0; page--) {
            int index = lastIndexOf(getAllPageText(page), mSearch, from);
            if (index >= 0) {
                setMatch(page, index);
                return true;
            }
            // Earlier pages are searched from their end.
            from = Integer.MAX_VALUE;
        }
        return false;
    }

    /**
     * Puts the search before the document's start (forward) or after its end, so the next step
     * finds the first or the last match.
     */
    public void resetLastPageFound(boolean forward) {
        mMatched = false;
        if (forward) {
            mFoundPage = 0;
            mFoundIndex = -1;
        } else {
            mFoundPage = mPageCount - 1;
            mFoundIndex = Integer.MAX_VALUE;
        }
    }

    private void setMatch(int page, int index) {
        mFoundPage = page;
        mFoundIndex = index;
        mMatched = true;
    }

    private static int indexOf(String text, String search, int from) {
        // Compares ignoring case at each position; an empty search matches at from.
        for (int i = Math.max(from, 0); i + search.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, search, 0, search.length())) {
                return i;
            }
        }
        return -1;
    }

    private static int lastIndexOf(String text, String search, int from) {
        // Clamps the start so the search fits in the text; a search longer than the text gives a
        // negative start and no match.
        for (int i = Math.min(from, text.length() - search.length()); i >= 0; i--) {
            if (text.regionMatches(true, i, search, 0, search.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Highlights the current match (or stops highlighting it) and shows its page, scrolled so the
     * match is in view.
     */
    public void markFoundText(boolean mark) {
        mMarkFound = mark;
        if (mark && mMatched) {
            if (mFoundPage != mCurrentPage) {
                // Jumps without animation so the offset is final before the match is checked
                // against the view.
                jumpTo(mFoundPage);
            }
            RectF box = textBounds(mFoundPage, mFoundIndex, mFoundIndex + mSearch.length());
            if (box != null && mPageTops != null) {
                float top = mPageTops[mFoundPage] * mZoom + box.top * pageScale(mFoundPage);
                float bottom = mPageTops[mFoundPage] * mZoom + box.bottom * pageScale(mFoundPage);
                if (top < mOffsetY || bottom > mOffsetY + getHeight()) {
                    // Puts the match a third of the way down the view, and only when it was partly
                    // or wholly out of view.
                    mOffsetY = clampY(top - getHeight() / 3f);
                    notifyScrolled();
                }
            }
        }
        invalidate();
    }

    private RectF textBounds(int page, int start, int end) {
        PdfDocument.PageText text = pageText(page);
        RectF bounds = null;
        // The union of the range's boxes in PDF points, or null when none of them has a box.
        for (int i = start; text != null && i < end && i < text.boxes.length; i++) {
            if (text.boxes[i] != null) {
                if (bounds == null) {
                    bounds = new RectF(text.boxes[i]);
                } else {
                    bounds.union(text.boxes[i]);
                }
            }
        }
        return bounds;
    }

    public void closeSearch() {
        mSearch = null;
        mMatched = false;
        mMarkFound = false;
        invalidate();
    }

    public void toggleNightMode() {
        mNightMode = !mNightMode;
        invalidate();
    }

    public PdfDocument.Meta getDocumentMeta() {
        return mDoc == null ? null : mDoc.getDocumentMeta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        try {
            return mDoc.getTableOfContents();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * The document's language, or null when it names none.
     */
    public Locale getPageLang(int page) {
        return mDoc == null ? null : mDoc.getLanguage();
    }

    /**
     * Copies the opened document, byte for byte, to path.
     */
    public File saveToFile(String path) throws IOException {
        InputStream in = mConfig.file != null ? new FileInputStream(mConfig.file) : mConfig.source.open();
        OutputStream out = new FileOutputStream(path);
        // Both streams are closed in the finally block, also when a read or write fails.
        try {
            byte[] buffer = new byte[16384];
            int read;
            // Copies in 16 KiB chunks until read reports no more bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return new File(path);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDoc == null || mPageTops == null) {
            return;
        }
        float width = getWidth() * mZoom;
        for (int i = 0; i < mPageCount; i++) {
            // Page edges in view pixels. Pages above the view are skipped, and the loop stops at
            // the first page below it, since pages are laid out top-down.
            float top = mPageTops[i] * mZoom - mOffsetY;
            float bottom = top + mPageHeights[i] * mZoom;
            if (bottom < 0) {
                continue;
            }
            if (top > getHeight()) {
                break;
            }
            // The page rectangle spans the zoomed width, shifted left by the horizontal scroll.
            mRect.set(-mOffsetX, top, width - mOffsetX, bottom);
            Bitmap bitmap = mBitmaps.get(i);
            Paint paint = mNightMode ? mNightPaint : mPagePaint;
            if (bitmap != null) {
                // The bitmap is stretched to fill the rectangle, so its render width need not
                // match the zoomed width.
                canvas.drawBitmap(bitmap, null, mRect, paint);
            } else {
                mPaperPaint.setColor(mNightMode ? Color.BLACK : Color.WHITE);
                canvas.drawRect(mRect, mPaperPaint);
                // Paints blank paper and queues the render; the invalidate after the bitmap
                // arrives draws it.
                requestRender(i);
            }
            // Highlights are drawn over the page, the selection after the search match.
            if (mMarkFound && mMatched && mFoundPage == i) {
                drawText(canvas, i, mFoundIndex, mFoundIndex + mSearch.length(), mFoundPaint);
            }
            if (mSelPage == i) {
                drawText(canvas, i, mSelStart, mSelEnd, mSelectPaint);
            }
        }
        // The handle is drawn last so it sits over the pages.
        if (mConfig.scrollHandle != null && mHandleShown) {
            mConfig.scrollHandle.draw(canvas, getWidth(), getHeight(), positionOffset(), mCurrentPage);
        }
    }

    private void drawText(Canvas canvas, int page, int start, int end, Paint paint) {
        PdfDocument.PageText text = pageText(page);
        float scale = pageScale(page);
        float left = -mOffsetX;
        float top = mPageTops[page] * mZoom - mOffsetY;
        // Maps each character box from PDF points to view pixels with the same scale and offsets
        // as the page.
        for (int i = start; text != null && i < end && i < text.boxes.length; i++) {
            RectF box = text.boxes[i];
            if (box != null) {
                canvas.drawRect(left + box.left * scale, top + box.top * scale,
                        left + box.right * scale, top + box.bottom * scale, paint);
            }
        }
    }

    /**
     * Renders a page on the render thread; the bitmap is kept and the view redrawn. A page that
     * fails goes to onPageError and is not tried again.
     */
    private void requestRender(final int page) {
        // add returns false when the page is already queued, rendering or has failed before.
        if (!mRendering.add(page)) {
            return;
        }
        if (mRenderThread == null) {
            mRenderThread = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "PDF_View render");
                // A daemon thread does not keep the process alive.
                thread.setDaemon(true);
                return thread;
            });
        }
        // Document, generation, width and option are captured on the main thread, because recycle
        // and load change these fields while the task may still be waiting.
        final PdfDocument doc = mDoc;
        final int generation = mGeneration;
        // For example, a 1440 px view renders pages 1080 px wide.
        final int width = Math.min(getWidth(), MAX_RENDER_WIDTH);
        final boolean annotations = mConfig.annotationRendering;
        mRenderThread.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = doc.renderPage(page, width, annotations);
                } catch (Throwable t) {
                    error = t;
                }
                final Bitmap rendered = bitmap;
                final Throwable failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result for a document that has since been replaced or closed is
                        // discarded instead of going into the new cache.
                        if (generation != mGeneration) {
                            return;
                        }
                        if (rendered != null) {
                            // Only a success removes the page from mRendering, so a bitmap evicted
                            // later can be rendered again while a failed page stays marked.
                            mRendering.remove(page);
                            mBitmaps.put(page, rendered);
                            invalidate();
                        } else if (mConfig.onPageError != null) {
                            mConfig.onPageError.onPageError(page, failure);
                        }
                    }
                });
            }
        });
    }
}
