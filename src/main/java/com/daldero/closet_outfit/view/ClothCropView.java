/*
 * Shows a picture fitted inside a padded area of the view, dims everything outside an adjustable
 * crop rectangle, and cuts that rectangle out of the picture at the picture's own pixel size.
 * loadImage, rotate90 and every measure pass run layoutCrop, which computes the draw rectangle,
 * the view-pixels-per-bitmap-pixel scale and a crop covering the whole picture; onDraw paints from
 * that shared state. Touches drag the crop's edges or corners inside the draw rectangle.
 * getCroppedImage divides the crop by the same scale to reach bitmap pixels, so it only works
 * after a layout with a bitmap.
 */
package com.daldero.closet_outfit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.billing.AppUtils;

import java.io.IOException;

public class ClothCropView extends View {

    /**
     * Where the bitmap is drawn, in view coordinates; set only by layoutCrop, and the bound every
     * drag is clamped to.
     */
    Rect dstRect;
    /**
     * The selection in view coordinates; null until layoutCrop has run with a bitmap, which
     * onDraw, onTouchEvent and getCroppedImage check before using it.
     */
    Rect cropRect;
    /**
     * Source region to draw; null until rotate90 sets it, and a null source makes drawBitmap use
     * the whole bitmap.
     */
    Rect srcRect;

    /**
     * Dimming bands inside dstRect: top and bottom span the full width, left and right only the
     * rows between the crop's top and bottom, so no area is darkened twice.
     */
    Rect topMask, leftMask, rightMask, bottomMask;

    private Bitmap bitmap;
    private Paint imagePaint;
    private Paint borderPaint;
    private Paint handlePaint;
    private Paint maskPaint;

    private float lastTouchX;
    private float lastTouchY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Margin in pixels kept on every side of the view when fitting the bitmap.
     */
    private int padding = 50;
    /**
     * Half of touchSize, so each grab zone reaches handleSize pixels on both sides of an edge;
     * also the smallest gap allowed between opposite crop edges while dragging.
     */
    private int handleSize = 40;
    private int handleRadius = 20;
    private int touchSize = 80;

    /**
     * Which crop edges the current gesture moves; set on ACTION_DOWN and cleared on ACTION_UP or
     * ACTION_CANCEL, and a corner touch sets one vertical and one horizontal flag.
     */
    private boolean draggingTop = false;
    private boolean draggingRight = false;
    private boolean draggingBottom = false;
    private boolean draggingLeft = false;

    /**
     * View pixels per bitmap pixel, set in layoutCrop and divided out again in getCroppedImage.
     */
    private float scale = 1.0f;

    public ClothCropView(Context context) {
        super(context);
        initPaints();
    }

    public ClothCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ClothCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setFilterBitmap(true);
        imagePaint.setDither(true);

        maskPaint = new Paint();
        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(150);

        borderPaint = new Paint();
        borderPaint.setStrokeWidth(5);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAlpha(180);
        borderPaint.setColor(Color.rgb(0, 186, 255));

        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(Color.rgb(0, 186, 255));
    }

    /**
     * Mirrors left to right into a new bitmap; width and height stay the same, so the layout and
     * the current crop are kept and only a redraw is needed.
     */
    public void flipHorizontal() {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        invalidate();
    }

    /**
     * Decodes within 75% of the given bounds, turns the picture upright, shrinks it if it still
     * overflows, then fits it and resets the crop. If fixing the orientation throws IOException,
     * the decoded bitmap is kept unrotated; a null bitmap skips layout and redraw.
     */
    public void loadImage(String source, int maxW, int maxH) {
        int deviceMaxW = (int) (maxW * 0.75f);
        int deviceMaxH = (int) (maxH * 0.75f);
        bitmap = AppUtils.decodeSampledBitmap(source, deviceMaxW, deviceMaxH);

        try {
            bitmap = AppUtils.fixBitmapOrientation(bitmap, source);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            // Shrink the bitmap so it fits within the allowed size, keeping its aspect ratio
            if(bitmap.getWidth() > deviceMaxW || bitmap.getHeight() > deviceMaxH ){
                // With limits 750x600 a 1500x1200 bitmap gets width 750 and height 750*1200/1500 =
                // 600, which fits; a 600x1600 one keeps width 600, but its height exceeds 600, so
                // it becomes 600*600/1600 = 225 by 600.
                int newW = bitmap.getWidth(), newH = bitmap.getHeight();
                if(bitmap.getWidth() > deviceMaxW){
                    newW = deviceMaxW;
                    newH = deviceMaxW * bitmap.getHeight() / bitmap.getWidth();
                }
                if(newH > deviceMaxH) {
                    newW = deviceMaxH * bitmap.getWidth() / bitmap.getHeight();
                    newH = deviceMaxH;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
            }

            // Before the first layout getWidth and getHeight are zero, so layoutCrop returns at
            // once and onMeasure does the fitting later.
            layoutCrop(getWidth(), getHeight());

            invalidate();
        }
    }

    /**
     * Mirrors top to bottom, with the same kept layout as flipHorizontal.
     */
    public void flipVertical() {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        invalidate();
    }

    /**
     * Turns the picture 90 degrees counterclockwise; width and height swap, so srcRect is reset to
     * the new bounds and layoutCrop re-fits it, which also resets the crop to the whole picture.
     */
    public void rotate90() {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        layoutCrop(getWidth(), getHeight());
        invalidate();
    }

    public Bitmap getCroppedImage() {
        // No picture was decoded, so there is nothing to crop.
        if (cropRect == null) return null;

        int left = cropRect.left;
        int top = cropRect.top;
        int viewLeft = dstRect.left;
        int viewTop = dstRect.top;
        // right and bottom are already offset from dstRect's corner here, while left and top are
        // offset below, so all four end up relative to the drawn bitmap. With dstRect at (50,50),
        // scale 2 and crop (150,250)-(650,850), the bitmap region is (50,100)-(300,400), giving a
        // 250x300 result.
        int right = cropRect.right - viewLeft;
        int bottom = cropRect.bottom - viewTop;
        // Map the crop rectangle from view coordinates back to bitmap coordinates
        int cropLeft = (int) ((left - viewLeft) / scale);
        int cropTop = (int) ((top - viewTop) / scale);
        int cropRight = (int) (right / scale);
        int cropBottom = (int) (bottom / scale);

        // The new bitmap is exactly the size of the source region, so the selected pixels are
        // copied one to one.
        Bitmap result = Bitmap.createBitmap(cropRight - cropLeft, cropBottom - cropTop, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect srcRect = new Rect(cropLeft, cropTop, cropRight, cropBottom);
        Rect dstRect = new Rect(0, 0, result.getWidth(), result.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) canvas.drawBitmap(bitmap, srcRect, dstRect, imagePaint);
        // The crop area exists once a decoded picture is laid out.
        if (cropRect == null) return;

        // Masks go first, then the border and handles, so the dimming never covers them.
        canvas.drawRect(leftMask, maskPaint);
        canvas.drawRect(rightMask, maskPaint);
        canvas.drawRect(topMask, maskPaint);
        canvas.drawRect(bottomMask, maskPaint);
        canvas.drawRect(cropRect, borderPaint);

        // One handle circle is centred on each corner of the crop.
        canvas.drawCircle(cropRect.left,cropRect.top,handleRadius,handlePaint);
        canvas.drawCircle(cropRect.left,cropRect.bottom,handleRadius,handlePaint);
        canvas.drawCircle(cropRect.right,cropRect.top,handleRadius,handlePaint);
        canvas.drawCircle(cropRect.right,cropRect.bottom,handleRadius,handlePaint);

    }

    // Fits the bitmap inside the padded view and resets the crop area to cover the whole image
    private void layoutCrop(int width, int height) {
        // A zero-sized view or bitmap would divide by zero when computing aspect and scale, so
        // nothing changes until both have a size.
        if (width == 0 || height == 0 || bitmap == null) return;
        if(bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return;

        viewWidth = width;
        viewHeight = height;

        int availW = viewWidth - 2 * padding;
        int availH = viewHeight - 2 * padding;
        float areaAspect = (float) availW / availH;

        float bitmapAspect = (float) bitmap.getWidth() / bitmap.getHeight();
        // In a 1100x900 view the area is 1000x800, aspect 1.25. A 500x400 bitmap has the same
        // aspect, takes the else branch with scale 2 and fills (50,50)-(1050,850); a 225x600
        // bitmap is taller, so scale is 800/600, its width becomes 300 and it is centred at
        // (400,50)-(700,850).
        if (areaAspect > bitmapAspect) {
            scale = (float) availH / bitmap.getHeight();
            availW = (int) (scale * bitmap.getWidth());
        } else {
            scale = (float) availW / bitmap.getWidth();
            availH = (int) (scale * bitmap.getHeight());
        }

        int left = (viewWidth - availW) / 2;
        int top = (viewHeight - availH) / 2;

        dstRect = new Rect(left, top, left + availW, top + availH);
        // The crop starts equal to dstRect, so all four masks start empty.
        cropRect = new Rect(left, top, dstRect.right, dstRect.bottom);

        topMask = new Rect(dstRect.left, dstRect.top, dstRect.right, cropRect.top);
        leftMask = new Rect(dstRect.left, cropRect.top, cropRect.left, cropRect.bottom);
        rightMask = new Rect(cropRect.right, cropRect.top, dstRect.right, cropRect.bottom);
        bottomMask = new Rect(dstRect.left, cropRect.bottom, dstRect.right, dstRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Runs on every measure pass with the offered sizes, so a re-measure also re-fits the
        // picture and resets the crop to the whole image.
        layoutCrop(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Edges count as inside, so a zone of width zoneW covers zoneW + 1 pixels.
     */
    private boolean isInsideRect(int x, int y, int zoneX, int zoneY, int zoneW, int zoneH) {
        return x >= zoneX && x <= zoneX + zoneW &&
                y >= zoneY && y <= zoneY + zoneH;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true here and at the end claims the whole gesture, so later MOVE and UP events
        // keep arriving.
        if (cropRect == null) return true;
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        final int ix = (int)x, iy = (int)y;
        switch (action & MotionEvent.ACTION_MASK) {
            // Left wins over right when a narrow crop puts the touch in both zones, and top over
            // bottom likewise. With the crop at (50,50)-(1050,850), a touch at (60,60) lies in the
            // left zone (x 10 to 90, y 10 to 890) and the top zone (x 10 to 1090, y 10 to 90), so
            // that corner moves both edges.
            case MotionEvent.ACTION_DOWN:
                // Decide which edges of the crop rectangle the touch grabs
                if(isInsideRect(ix, iy, cropRect.left - handleSize, cropRect.top - handleSize,
                        touchSize, cropRect.height() + touchSize)) {
                    draggingLeft = true;
                } else if(isInsideRect(ix, iy, cropRect.right - handleSize, cropRect.top - handleSize,
                        touchSize, cropRect.height() + touchSize)){
                    draggingRight = true;
                }
                if(isInsideRect(ix, iy, cropRect.left - handleSize, cropRect.top - handleSize,
                        cropRect.width() + touchSize, touchSize)){
                    draggingTop = true;
                } else if(isInsideRect(ix, iy, cropRect.left - handleSize, cropRect.bottom - handleSize,
                        cropRect.width() + touchSize, touchSize)){
                    draggingBottom = true;
                }
                lastTouchX = x;
                lastTouchY = y;
                // The pointer's id is kept rather than its index, because indexes shift as other
                // fingers go down or up.
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float xx = event.getX(pointerIndex);
                final float yy = event.getY(pointerIndex);


                // Each moved edge shifts by the finger's change since the last event, clamped to
                // dstRect and to handleSize from the opposite edge: with top 50, bottom 850 and
                // last y 60, a move to y 100 gives top 90, while a move to y 900 stops at 810.
                if(draggingTop){
                    int newTop = cropRect.top + (int)(yy - lastTouchY);
                    if(newTop < dstRect.top) newTop = dstRect.top;
                    else if(newTop > (cropRect.bottom - handleSize)) newTop = cropRect.bottom - handleSize;
                    cropRect.set(cropRect.left, newTop, cropRect.right, cropRect.bottom);
                } else if (draggingBottom) {
                    int newBottom = cropRect.bottom + (int)(yy - lastTouchY);
                    if( newBottom < cropRect.top + handleSize) newBottom = cropRect.top + handleSize;
                    else if(newBottom > dstRect.bottom) newBottom = dstRect.bottom;
                    cropRect.set(cropRect.left, cropRect.top, cropRect.right, newBottom);
                }

                if(draggingLeft){
                    int newLeft = cropRect.left + (int)(xx - lastTouchX);
                    if(newLeft < dstRect.left) newLeft = dstRect.left;
                    else if(newLeft > (cropRect.right - handleSize)) newLeft = cropRect.right - handleSize;
                    cropRect.set( newLeft, cropRect.top, cropRect.right, cropRect.bottom);
                }else if(draggingRight) {
                    int newRight = cropRect.right + (int)(xx - lastTouchX);
                    if(newRight < (cropRect.left + handleSize)) newRight = cropRect.left + handleSize;
                    else if(newRight > dstRect.right) newRight = dstRect.right;
                    cropRect.set(cropRect.left, cropRect.top, newRight, cropRect.bottom);
                }

                // The masks are resized in place to follow the new crop before the redraw.
                topMask.set(dstRect.left, dstRect.top, dstRect.right, cropRect.top);
                leftMask.set(dstRect.left, cropRect.top, cropRect.left, cropRect.bottom);
                rightMask.set(cropRect.right, cropRect.top, dstRect.right, cropRect.bottom);
                bottomMask.set(dstRect.left, cropRect.bottom, dstRect.right, dstRect.bottom);
                invalidate();

                // The next move is measured from this position of the tracked pointer.
                lastTouchX = xx;
                lastTouchY = yy;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // Clearing all flags means the next ACTION_DOWN starts with no edge grabbed.
                draggingBottom = draggingTop = draggingRight = draggingLeft = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The lifted pointer's index is packed into the action's upper bits.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // The tracked pointer went up, continue with the other one
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // The replacement is index 1 when index 0 lifted and index 0 otherwise; taking
                    // its position as the new reference keeps the dragged edge from jumping.
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        return true;
    }
}
