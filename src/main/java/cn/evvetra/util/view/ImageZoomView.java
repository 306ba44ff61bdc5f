/*
 * Shows a drawable scaled through an image matrix, so the user can drag it with one finger, pinch
 * it with two, double-tap to switch between fit-to-view and scale 1, and fling it. Touch handling
 * and animations change one shared ZoomImage, which holds the scale, the image's top-left start
 * point and a fixed point. Every change ends in applyMatrix, which pushes scale and translation to
 * the view. Animations are Runnables posted per frame and driven by a ScrollerCompat; only the one
 * in imageAnimation is tracked, and a restore-zoom can only be cancelled by force. ZoomImage needs
 * initBitmapRect, run only once isReady sees a size and a drawable.
 */
package cn.evvetra.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

@SuppressWarnings("deprecation")
public class ImageZoomView extends ImageView {

    /**
     * action is the current touch mode; animation records which kind of animation imageAnimation
     * holds, so that a restore-zoom can be protected from other gestures.
     */
    private int action = ACTION_NONE;
    private int animation = ANIMATION_NONE;
    private static final int ACTION_NONE = 0;
    private static final int ACTION_DRAG = 1;
    private static final int ACTION_ZOOM = 2;

    private static final int ANIMATION_NONE = 0;
    private static final int ANIMATION_ZOOM = 1;
    private static final int ANIMATION_RESTORE_ZOOM = 2;
    private static final int ANIMATION_FLING = 3;

    /**
     * Distance between the two pointers at the last applied pinch step; each pinch move scales by
     * the ratio of the new gap to this one.
     */
    private float lastTwoPointerGap;
    /**
     * First pointer position at the last applied drag step; drag deltas are measured from here.
     */
    private PointF lastPoint;
    private ZoomImage zoomImage;
    private GestureDetectorCompat gestureDetector;
    private ImageAnimation imageAnimation;

    private boolean enableZoom = true;
    private boolean enableFling = true;

    /**
     * Reused by applyMatrix for every update instead of creating a new matrix each frame.
     */
    private Matrix matrix = null;

    public ImageZoomView(Context context) {
        super(context);
        init(context);

    }

    public ImageZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    public ImageZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Called from the constructors; the drawable the superclass set from the layout is picked up
     * here, because setImageDrawable skipped it while zoomImage was still null.
     */
    public void init(Context context) {
        action = ACTION_NONE;
        animation = ANIMATION_NONE;
        // The image matrix set in applyMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        matrix = new Matrix();
        lastPoint = new PointF();

        zoomImage = new ZoomImage();
        zoomImage.setDrawable(getDrawable());
        gestureDetector = new GestureDetectorCompat(getContext(), new DoubleClickListener());
    }

    /**
     * Each size change refits the image to the new size, dropping any zoom or pan the user had.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isReady()) {
            zoomImage.initBitmapRect(w, h);
        }
    }

    /**
     * Without a size yet, fitting waits for onSizeChanged.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        zoomImage.setDrawable(getDrawable());
        if (isReady()) {
            setBackgroundColor(Color.TRANSPARENT);
            zoomImage.initBitmapRect(getWidth(), getHeight());
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor sets an image from the layout before init has run; init
        // takes it over.
        if (zoomImage == null) {
            return;
        }
        zoomImage.setDrawable(drawable);
        if (isReady()) {
            setBackgroundColor(Color.TRANSPARENT);
            zoomImage.initBitmapRect(getWidth(), getHeight());
        }
    }

    /**
     * Jumps straight back to the fit-to-view scale, around the last fixed point, with no
     * animation.
     */
    public void resetSize() {
        if (isReady()) {
            zoomImage.resetZoomImage();
        }
    }

    public void enableFling(boolean enable) {
        this.enableFling = enable;
    }

    public void enableZoom(boolean enable) {
        this.enableZoom = enable;
    }

    /**
     * Coordinates of the first and second pointer in the event being handled.
     */
    private float x0, y0, x1, y1;

    /**
     * With zoom disabled the event is not consumed and the gesture detector is not fed, so
     * dragging, double tap and fling all stop too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        if (enableZoom) {
            x0 = event.getX(0);
            y0 = event.getY(0);

            // Masking drops the pointer index bits so a second finger's down event matches
            // ACTION_POINTER_DOWN.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running zoom or fling, but a restore-zoom keeps going.
                cancelAnimation(false);
                action = ACTION_DRAG;
                lastPoint.x = x0;
                lastPoint.y = y0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                action = ACTION_ZOOM;
                // Only the first two pointers take part in pinching.
                x1 = event.getX(1);
                y1 = event.getY(1);
                // Pinch scaling keeps the image point under the pointers' midpoint in place, until
                // fixStartPoint clamps the position.
                lastTwoPointerGap = caculateGap(x0, y0, x1, y1);
                zoomImage.initFixedPoint((x0 + x1) / 2, (y0 + y1) / 2);
                break;
            case MotionEvent.ACTION_UP:
                action = ACTION_NONE;
                // Scales past the limits are allowed during the pinch and only pulled back here,
                // once the last finger lifts.
                if (zoomImage.isOverZoomLimit()) {
                    startRestoreZoom();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    // One finger left after a pinch: the drag restarts from its current position
                    // so the image does not jump by the distance moved while pinching.
                    if (action == ACTION_ZOOM) {
                        if (zoomImage.isOverZoomLimit()) {
                            startRestoreZoom();
                        }
                        action = ACTION_DRAG;
                        lastPoint.x = x0;
                        lastPoint.y = y0;
                    } else {
                        // While a restore-zoom runs, dragging is ignored, but lastPoint follows
                        // the finger so panning resumes later without a jump.
                        if (animation == ANIMATION_RESTORE_ZOOM) {
                            lastPoint.x = x0;
                            lastPoint.y = y0;
                            break;
                        }
                        float dx = x0 - lastPoint.x;
                        float dy = y0 - lastPoint.y;
                        // Moves of one pixel or less are not applied and lastPoint stays put, so
                        // slow movement adds up until it passes the threshold.
                        if (Math.abs(dx) > 1 || Math.abs(dy) > 1) {
                            lastPoint.x = x0;
                            lastPoint.y = y0;
                            zoomImage.moveImageBy(dx, dy);
                        }
                    }
                } else {
                    x1 = event.getX(1);
                    y1 = event.getY(1);
                    float twoPointerGap = caculateGap(x0, y0, x1, y1);
                    if (Math.abs(twoPointerGap - lastTwoPointerGap) > 2) {
                        // Example: the gap grows from 100 to 150 at zoomScale 1, giving a new
                        // scale of 1.5; lastTwoPointerGap only updates when a step is applied.
                        zoomImage.zoomImageTo(zoomImage.zoomScale * twoPointerGap / lastTwoPointerGap);
                        lastTwoPointerGap = twoPointerGap;
                    }
                }
                break;
            }
            // Every event also goes to the detector so double taps and flings are recognized
            // alongside drag and pinch.
            gestureDetector.onTouchEvent(event);
            consumed = true;
        }
        return consumed;
    }

    /**
     * Scale first, then translate, so imageStartPoint is the top-left of the scaled image in view
     * coordinates.
     */
    public void applyMatrix() {
        matrix.setScale(zoomImage.zoomScale, zoomImage.zoomScale);
        matrix.postTranslate(zoomImage.imageStartPoint.x, zoomImage.imageStartPoint.y);
        setImageMatrix(matrix);
    }

    public boolean isReady() {
        return !(getWidth() * getHeight() == 0 || zoomImage.mDrawable == null);
    }

    /**
     * True when the image's left edge sits at or right of the view's left edge, so no more of the
     * image lies beyond it on that side.
     */
    public boolean isToLeftEdge() {
        return zoomImage.imageStartPoint.x >= 0;
    }

    public boolean isToRightEdge() {
        return zoomImage.imageStartPoint.x + zoomImage.showBitmapWidth <= getWidth();
    }

    public float caculateGap(float x0, float y0, float x1, float y1) {
        return (float) Math.sqrt(Math.pow(x1 - x0, 2) + Math.pow(y1 - y0, 2));
    }

    /**
     * Animates from the current scale to the nearest limit around the view center; example:
     * maxLimit 2 and scale 2.6 animate to 2. Calling it again while one runs does nothing.
     */
    private void startRestoreZoom() {
        if (zoomImage.isOverZoomLimit() && animation != ANIMATION_RESTORE_ZOOM) {
            // Forced, so a running zoom or fling is replaced by the restore.
            cancelAnimation(true);
            animation = ANIMATION_RESTORE_ZOOM;
            zoomImage.initFixedPoint(getWidth() / 2, getHeight() / 2);
            imageAnimation = new ScaleAnimation(getContext(), zoomImage, zoomImage.zoomScale, zoomImage.getTargetZoomLimit());
            ViewCompat.postOnAnimation(this, imageAnimation);
        }
    }

    /**
     * Double tap toggles around the tap point: at the fit scale (within 0.01) it animates to 1,
     * the drawable's intrinsic size, otherwise back to fit; example: fit 0.4 goes to 1, and 1.3
     * goes back to 0.4.
     */
    private void startZoom(float fixX, float fixY) {
        if (enableZoom && animation != ANIMATION_ZOOM && animation != ANIMATION_RESTORE_ZOOM) {
            cancelAnimation(false);
            animation = ANIMATION_ZOOM;
            zoomImage.initFixedPoint(fixX, fixY);
            if (Math.abs(zoomImage.zoomScale - zoomImage.zoomFullViewScale) < 0.01) {
                imageAnimation = new ScaleAnimation(getContext(), zoomImage, zoomImage.zoomScale, 1);
            } else {
                imageAnimation = new ScaleAnimation(getContext(), zoomImage, zoomImage.zoomScale, zoomImage.zoomFullViewScale);
            }
            ViewCompat.postOnAnimation(this, imageAnimation);
        }
    }

    private void startFling(float velocityX, float velocityY) {
        if (enableFling && animation != ANIMATION_FLING && animation != ANIMATION_RESTORE_ZOOM) {
            cancelAnimation(false);
            animation = ANIMATION_FLING;
            // Velocities are truncated to whole pixels per second for the scroller.
            imageAnimation = new FlingAnimation(getContext(), zoomImage, (int) velocityX, (int) velocityY);
            ViewCompat.postOnAnimation(this, imageAnimation);
        }
    }

    /**
     * The cancel flag makes the already posted frame do nothing when it runs; unforced calls leave
     * a restore-zoom running.
     */
    public void cancelAnimation(boolean force) {
        if (imageAnimation != null && (force || animation != ANIMATION_RESTORE_ZOOM)) {
            imageAnimation.cancel();
            animation = ANIMATION_NONE;
            imageAnimation = null;
        }
    }

    class ScaleAnimation extends ImageAnimation {
        /**
         * The scroller works in integers, so scales are multiplied by 512 to keep precision;
         * example: scale 0.4 becomes 204, giving steps of 1/512.
         */
        private static final float ZOOM_MULTIPLE = 512;
        private ZoomImage zoomImage;
        private float startScale;
        private float endScale;

        public ScaleAnimation(Context context, ZoomImage zoomImage, float startScale, float endScale) {
            super(context);
            this.zoomImage = zoomImage;
            this.startScale = startScale;
            this.endScale = endScale;
            // Only the x axis carries the scale; y stays 0.
            mScroller.startScroll((int) (startScale * ZOOM_MULTIPLE), 0, (int) ((endScale - startScale) * ZOOM_MULTIPLE), 0);
        }

        @Override
        public void doAnimation() {
            // Each frame sets the scale from the scroller's x and reposts itself; the last frame
            // sets the exact endScale, because the integer steps can stop short, then clears the
            // animation state.
            if (mScroller.computeScrollOffset()) {
                zoomImage.zoomImageTo(mScroller.getCurrX() / ZOOM_MULTIPLE);
                ViewCompat.postOnAnimation(ImageZoomView.this, this);
            } else {
                zoomImage.zoomImageTo(endScale);
                cancelAnimation(true);
            }
        }
    }

    class FlingAnimation extends ImageAnimation {
        private ZoomImage zoomImage;

        public FlingAnimation(Context context, ZoomImage zoomImage, int velocityX, int velocityY) {
            super(context);
            this.zoomImage = zoomImage;
            // The start point may range from view size minus shown size (negative when the image
            // is larger) up to 0, which keeps the view covered; moveImageTo then clamps again.
            mScroller.fling((int) zoomImage.imageStartPoint.x, (int) zoomImage.imageStartPoint.y, velocityX, velocityY, (int) (zoomImage.viewWidth - zoomImage.showBitmapWidth), 0,
                    (int) (zoomImage.viewHeight - zoomImage.showBitmapHeight), 0);
        }

        @Override
        public void doAnimation() {
            if (mScroller.computeScrollOffset()) {
                zoomImage.moveImageTo(mScroller.getCurrX(), mScroller.getCurrY());
                ViewCompat.postOnAnimation(ImageZoomView.this, this);
            } else {
                cancelAnimation(true);
            }
        }
    }

    /**
     * Base for per-frame animations: subclasses repost themselves while their scroller runs, and
     * cancel stops a frame already queued from running.
     */
    abstract class ImageAnimation implements Runnable {
        protected ScrollerCompat mScroller;
        private boolean isCancelled = false;

        public ImageAnimation(Context context) {
            // A linear interpolator makes scale and fling frames advance at the rate the scroller
            // gives, without easing.
            mScroller = ScrollerCompat.create(getContext(), new LinearInterpolator());
        }

        public void cancel() {
            isCancelled = true;
        }

        @Override
        public void run() {
            if (!isCancelled) {
                doAnimation();
            }

        }

        public abstract void doAnimation();
    }

    /**
     * Image state: zoomScale is relative to the drawable's intrinsic size, imageStartPoint is the
     * scaled image's top-left in view coordinates, and imageFixedPercent is the fraction of the
     * image width and height that lies under canvasFixedPoint.
     */
    private class ZoomImage {
        private Drawable mDrawable = null;
        public PointF imageFixedPercent;
        public PointF canvasFixedPoint;
        private PointF imageStartPoint;
        private float zoomFullViewScale;
        private float zoomScale;
        private float minLimit;
        private float maxLimit;
        public float showBitmapWidth;
        public float showBitmapHeight;

        private int viewWidth;
        private int viewHeight;

        public ZoomImage() {
            imageFixedPercent = new PointF();
            imageStartPoint = new PointF();
            canvasFixedPoint = new PointF();
        }

        public void setDrawable(Drawable bitmap) {
            mDrawable = bitmap;
        }

        /**
         * The fit scale is the smaller of the two view-to-image ratios, so the whole image shows
         * centered; example: view 1080x1920 and image 2000x1000 give 0.54 and 1.92, so 0.54, shown
         * 1080x540, start (0, 690).
         */
        public void initBitmapRect(int viewWidth, int viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;

            float zoomWidth = 1.0f * viewWidth / mDrawable.getIntrinsicWidth();
            float zoomHeight = 1.0f * viewHeight / mDrawable.getIntrinsicHeight();
            zoomFullViewScale = zoomWidth < zoomHeight ? zoomWidth : zoomHeight;
            zoomScale = zoomFullViewScale;
            showBitmapWidth = mDrawable.getIntrinsicWidth() * zoomScale;
            showBitmapHeight = mDrawable.getIntrinsicHeight() * zoomScale;
            setLimitZoom();
            imageStartPoint.set((this.viewWidth - mDrawable.getIntrinsicWidth() * zoomScale) / 2, (this.viewHeight - mDrawable.getIntrinsicHeight() * zoomScale) / 2);
            applyMatrix();
        }

        /**
         * Limits are 0.5 to 2, widened to take in the fit scale; example: a fit of 0.2 lowers
         * minLimit to 0.2, and a fit of 3 raises maxLimit to 3.
         */
        private void setLimitZoom() {
            minLimit = 0.5f;
            maxLimit = 2f;
            minLimit = Math.min(minLimit, zoomFullViewScale);
            maxLimit = Math.max(maxLimit, zoomFullViewScale);
        }

        public boolean isOverZoomLimit() {
            return zoomScale > maxLimit || zoomScale < minLimit;
        }

        /**
         * Clamps the current scale into the limits; a scale already inside is returned unchanged.
         */
        public float getTargetZoomLimit() {
            return zoomScale > maxLimit ? maxLimit : (zoomScale < minLimit ? minLimit : zoomScale);
        }

        /**
         * Example: start x 100, image 800 wide at the current scale, and a fixed x of 500 give a
         * fraction of 0.5.
         */
        public void initFixedPoint(float x, float y) {
            canvasFixedPoint.set(x, y);
            imageFixedPercent.set((canvasFixedPoint.x - imageStartPoint.x) / (mDrawable.getIntrinsicWidth() * zoomScale), (canvasFixedPoint.y - imageStartPoint.y)
                    / (mDrawable.getIntrinsicHeight() * zoomScale));
        }

        public void moveImageBy(float dx, float dy) {
            moveImageTo(imageStartPoint.x + dx, imageStartPoint.y + dy);
        }

        public void moveImageTo(float x, float y) {
            imageStartPoint.x = x;
            imageStartPoint.y = y;
            fixStartPoint();
            applyMatrix();
        }

        public void zoomImageTo(float zoomScale) {
            zoomImage(zoomScale);
        }

        public void resetZoomImage() {
            zoomImage(zoomFullViewScale);
        }

        /**
         * Calls with the current scale do nothing. The new start keeps the fixed fraction under
         * the fixed point, truncated to whole pixels; example: fixed x 500, fraction 0.5, new
         * width 1600 give a start x of -300.
         */
        private void zoomImage(float zoomScale) {
            if (this.zoomScale != zoomScale) {
                this.zoomScale = zoomScale;
                showBitmapWidth = mDrawable.getIntrinsicWidth() * this.zoomScale;
                showBitmapHeight = mDrawable.getIntrinsicHeight() * this.zoomScale;
                imageStartPoint.set((int) (canvasFixedPoint.x - showBitmapWidth * imageFixedPercent.x), (int) (canvasFixedPoint.y - showBitmapHeight * imageFixedPercent.y));
                fixStartPoint();
                applyMatrix();
            }
        }

        /**
         * Per axis, an image smaller than the view is centered, and a larger one may leave no gap
         * at either edge; example: view 1080 and shown 1600 turn a start of 100 into 0 and a start
         * of -600 into -520.
         */
        private void fixStartPoint() {
            if (showBitmapWidth < viewWidth) {
                imageStartPoint.x = (viewWidth - showBitmapWidth) / 2;
            } else if (imageStartPoint.x > 0) {
                imageStartPoint.x = 0;
            } else if (imageStartPoint.x + showBitmapWidth < viewWidth) {
                imageStartPoint.x = viewWidth - showBitmapWidth;
            }

            if (showBitmapHeight < viewHeight) {
                imageStartPoint.y = (viewHeight - showBitmapHeight) / 2;
            } else if (imageStartPoint.y > 0) {
                imageStartPoint.y = 0;
            } else if (imageStartPoint.y + showBitmapHeight < viewHeight) {
                imageStartPoint.y = viewHeight - showBitmapHeight;
            }
        }
    }

    /**
     * Turns double taps into zoom toggles at the tap point and flings into fling animations with
     * the detector's velocities.
     */
    private class DoubleClickListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            startZoom(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, final float velocityY) {
            startFling(velocityX, velocityY);
            return true;
        }
    }
}
