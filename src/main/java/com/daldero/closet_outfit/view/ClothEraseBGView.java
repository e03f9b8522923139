/*
 * Shows a loaded image, fitted and centred inside a 50-pixel margin, and lets the user make parts
 * of it transparent. A tap can start a colour flood fill, or a drag can paint with a round brush.
 * Screen touches become bitmap pixels through dstRect and scale, which updateLayout derives from
 * the view and bitmap sizes. Each erase marks cells of eraseMask, indexed [x][y] like the bitmap,
 * and clears the same pixels of erasedBitmap, while originalBitmap stays as loaded. Mask snapshots
 * let undo rebuild erasedBitmap from originalBitmap. setImageFile must have loaded an image before
 * any erase or undo.
 */
package com.daldero.closet_outfit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.billing.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ClothEraseBGView extends View {

	private int activePointerId = MotionEvent.INVALID_POINTER_ID;

	private float touchX, touchY;
	/**
	 * srcRect covers the whole bitmap; dstRect is the fitted, centred area on screen, and touch
	 * points are offset by its left and top before scaling.
	 */
	Rect srcRect,dstRect;

	private Bitmap erasedBitmap;
	private Bitmap originalBitmap;

	private int viewWidth;
	private int viewHeight;

	private Paint bitmapPaint, brushPaint;
	private int padding = 50;

	/**
	 * Mask snapshots taken before each erase step, newest last.
	 */
	private List<int[][]> maskHistory;
	private int[][] eraseMask;
	/**
	 * View pixels per bitmap pixel; dividing a view-relative offset by it gives a bitmap
	 * coordinate.
	 */
	private float scale = 1.0f;
	private int scaledWidth;
	private int scaledHeight;
	/**
	 * Brush radius in bitmap pixels, eraserSize divided by scale.
	 */
	private int scaledEraserSize;

	private boolean eraserEnabled;
	/**
	 * When true a tap starts a flood fill, taking precedence over the brush on ACTION_DOWN.
	 */
	private boolean touchEraser;

	/**
	 * handlingTouch stops a second flood fill from starting while one runs on its worker thread;
	 * undoInProgress does the same for undo.
	 */
	private boolean handlingTouch = false;
	private boolean undoInProgress = false;

	/**
	 * eraserSize is the brush radius in view pixels; eraserRate is the flood tolerance as a
	 * percentage.
	 */
	private int eraserSize = 40;
	private int eraserRate = 10;
	
    private Activity activity = null;
    private EraseListener eraseListener = null;

	/**
	 * onEraseStart is called on the calling thread before a background flood fill or undo, and
	 * onEraseEnd on the UI thread after it.
	 */
	public interface EraseListener {
		public void onEraseStart();
		public void onEraseEnd();
	}

	public ClothEraseBGView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.eraserEnabled = false;
		this.touchEraser = false;
		this.erasedBitmap = null;
		this.originalBitmap = null;
		this.touchX = 100;
		this.touchY = 100;
		this.viewWidth = 0;
		this.viewHeight = 0;
		this.eraseMask = null;
		this.maskHistory = new ArrayList<int[][]>();
		initPaints();
	}

	public ClothEraseBGView(Context context) {
		super(context);
		this.eraserEnabled = false;
		this.touchEraser = false;
		this.erasedBitmap = null;
		this.originalBitmap = null;
		this.touchX = 100;
		this.touchY = 100;
		this.viewWidth = 0;
		this.viewHeight = 0;
		this.eraseMask = null;
		this.maskHistory = new ArrayList<int[][]>();
		initPaints();
	}

	public ClothEraseBGView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.eraserEnabled = false;
		this.touchEraser = false;
		this.erasedBitmap = null;
		this.originalBitmap = null;
		this.touchX = 100;
		this.touchY = 100;
		this.viewWidth = 0;
		this.viewHeight = 0;
		this.eraseMask = null;
		this.maskHistory = new ArrayList<int[][]>();
		initPaints();
	}

	/**
	 * Pixels with alpha below 11 count as similar whatever their colour, so nearly transparent
	 * pixels always join a fill; other pixels must fall inside all four ranges.
	 */
	private boolean isSimilarPixel(int alpha, float h, float s, float v, int minAlpha, int maxAlpha, float minH, float maxH, float minS, float maxS, float minV, float maxV) {
		if (alpha < 11) return true;
		if (alpha < minAlpha || alpha > maxAlpha || h < minH || h > maxH || s < minS || s > maxS || v < minV || v > maxV) return false;
		return true;
	}

	private boolean isInside(int w, int h, int x, int y) {
		if (x < 0 || x >= w || y < 0 || y >= h) return false;
		return true;
	}

	private int distance(int x1, int y1, int x2, int y2) {
		return (int)Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	}

	// Mask values: 0 = untouched, 9 = erased, 5 = rejected during the current fill.
	private Bitmap floodErase(Bitmap bm, int x, int y, float rate) {
		// Breadth-first fill with the list as a queue: each dequeued pixel tests its four direct
		// neighbours against ranges built once from the seed pixel, so the fill cannot drift step
		// by step to a different colour.
		int w = bm.getWidth();
		int h = bm.getHeight();

		// A seed outside the bitmap or already erased leaves everything unchanged.
		if (!isInside(w, h, x, y) || eraseMask[x][y] == 9) return bm;

		eraseMask[x][y] = 9;

		List<int[]> q = new ArrayList<int[]>();
		q.add(new int[]{x,y});

		int c = bm.getPixel(x, y);
		int alpha = Color.alpha(c);
		// With rate 0.1 and a seed of alpha 255, hue 20, saturation 0.5, value 0.8, the ranges
		// become alpha 230..255 (255 ± 25, clamped), hue 0..56, saturation 0.4..0.6 and value
		// 0.7..0.9. Hue is clamped to 0..360, not wrapped around.
		int minAlpha = alpha - (int)(255*rate), maxAlpha = alpha + (int)(255*rate);
		float hsv[] = new float[3];
		Color.colorToHSV(c, hsv);
		float rateH = rate * 360.0f;
		float minH = hsv[0] - rateH, maxH = hsv[0] + rateH;
		float minS = hsv[1] - rate, maxS = hsv[1] + rate;
		float minV = hsv[2] - rate, maxV = hsv[2] + rate;
		if (minAlpha < 0) minAlpha = 0;
		if (maxAlpha > 255) maxAlpha = 255;
		if (minH < 0) minH = 0;
		if (maxH > 360) maxH = 360;
		if (minS < 0) minS = 0;
		if (maxS > 1) maxS = 1;
		if (minV < 0) minV = 0;
		if (maxV > 1) maxV = 1;


		do {
			x = q.get(0)[0];
			y = q.get(0)[1];

			// Only cells still at 0 are tested, and each tested one is marked 9 or 5, so a pixel
			// is examined at most once per fill.
			if (isInside(w, h, x, y - 1) && eraseMask[x][y - 1] == 0) {
				c = bm.getPixel(x, y - 1);
			 	alpha = Color.alpha(c);
			 	Color.colorToHSV(c, hsv);
				if (isSimilarPixel(alpha, hsv[0], hsv[1], hsv[2], minAlpha, maxAlpha, minH, maxH, minS, maxS, minV, maxV)) {
					eraseMask[x][y - 1] = 9;
					q.add(new int[]{x,y - 1});
				} else {
					eraseMask[x][y - 1] = 5;
				}
			}

			if (isInside(w, h, x, y + 1) && eraseMask[x][y + 1] == 0) {
				c = bm.getPixel(x, y + 1);
			 	alpha = Color.alpha(c);
			 	Color.colorToHSV(c, hsv);
				if (isSimilarPixel(alpha, hsv[0], hsv[1], hsv[2], minAlpha, maxAlpha, minH, maxH, minS, maxS, minV, maxV)) {
					eraseMask[x][y + 1] = 9;
					q.add(new int[]{x,y + 1});
				} else {
					eraseMask[x][y + 1] = 5;
				}
			}

			if (isInside(w, h, x - 1, y) && eraseMask[x - 1][y] == 0) {
				c = bm.getPixel(x - 1, y);
			 	alpha = Color.alpha(c);
			 	Color.colorToHSV(c, hsv);
				if (isSimilarPixel(alpha, hsv[0], hsv[1], hsv[2], minAlpha, maxAlpha, minH, maxH, minS, maxS, minV, maxV)) {
					eraseMask[x - 1][y] = 9;
					q.add(new int[]{x - 1,y});
				} else {
					eraseMask[x - 1][y] = 5;
				}
			}


			if (isInside(w, h, x + 1, y) && eraseMask[x + 1][y] == 0) {
				c = bm.getPixel(x + 1, y);
			 	alpha = Color.alpha(c);
				Color.colorToHSV(c, hsv);
				if (isSimilarPixel(alpha, hsv[0], hsv[1], hsv[2], minAlpha, maxAlpha, minH, maxH, minS, maxS, minV, maxV)) {
					eraseMask[x + 1][y] = 9;
					q.add(new int[]{x + 1,y});
				} else {
					eraseMask[x + 1][y] = 5;
				}
			}
			q.remove(0);
		} while(q.size() > 0);

		int i,j;

		// Rejected cells go back to 0 so a later fill can test them again; every cell marked 9,
		// including those from earlier erases, is set transparent.
		for(i=0; i<bm.getWidth(); i++) {
			for(j=0; j<bm.getHeight(); j++) {
				if(eraseMask[i][j] == 5)
					eraseMask[i][j] = 0;
				else if(eraseMask[i][j] == 9)
					bm.setPixel(i, j, Color.TRANSPARENT);
			}
		}
		return bm;
	}

	public Bitmap eraseWithRate(Bitmap bm, int x, int y, int erase_rate) {
		// eraserRate 10 becomes a rate of 0.1; the bitmap is changed in place and the same object
		// returned.
		floodErase(bm, x, y, (float) erase_rate / 100);
		return bm;
	}

	/**
	 * Clamps the square around the circle to the bitmap, then clears and marks 9 every unmarked
	 * pixel whose truncated distance from (x, y) is at most radius.
	 */
	public Bitmap eraseCircle(Bitmap bm, int x, int y, int radius) {

		int i, j;
		int w = bm.getWidth();
		int h = bm.getHeight();
		i = x - radius;
		int top = y - radius;
		int right = x + radius;
		int bottom = y + radius;

		if(i < 0) i = 0;
		if(top < 0) top = 0;
		if(right > w) right = w;
		if(bottom > h) bottom = h;

		for(; i < right; i++)
			for(j = top; j < bottom; j++) {
				if(eraseMask[i][j] == 0 && distance(x, y, i, j) <= radius) {
					eraseMask[i][j] = 9;
					bm.setPixel(i, j, Color.TRANSPARENT);
				}
			}
		return bm;
	}

	/**
	 * Deep copy, so later changes to eraseMask do not alter a saved snapshot.
	 */
	private int[][] copyMask() {
		int[][] mask = new int[originalBitmap.getWidth()][originalBitmap.getHeight()];
		int i,j;
		for(i=0; i<originalBitmap.getWidth(); i++)
			for(j=0; j<originalBitmap.getHeight(); j++)
				mask[i][j] = eraseMask[i][j];

		return mask;
	}

	// Keeps at most the last 5 masks for undo.
	private void pushMask() {
		// Adding a sixth snapshot drops the oldest at index 0.
		maskHistory.add(copyMask());
		if(maskHistory.size() > 5)
			maskHistory.remove(0);
	}

	/**
	 * On a worker thread, the newest snapshot becomes eraseMask and erasedBitmap is rebuilt from a
	 * fresh copy of originalBitmap with cells marked 9 made transparent, restoring pixels erased
	 * after that snapshot. setListener must have supplied the activity the worker posts to.
	 */
	public void undo() {
		if(undoInProgress || maskHistory.size() == 0) return;

		undoInProgress = true;
		 if(eraseListener != null)
			 eraseListener.onEraseStart();

		 new Thread(new Runnable() {
	    		
        	@Override
            public void run() {

				 eraseMask = maskHistory.get(maskHistory.size() - 1);
				 maskHistory.remove(maskHistory.size() - 1);
				 erasedBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
				 for(int i=0; i<erasedBitmap.getWidth(); i++)
					 for(int j=0; j<erasedBitmap.getHeight(); j++)
						 if(eraseMask[i][j] == 9)
							 erasedBitmap.setPixel(i, j, Color.TRANSPARENT);
        		
        		activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	if(eraseListener != null)
                				eraseListener.onEraseEnd();
            			invalidate();
                    }
                });
            	// Cleared on the worker right after the UI callback is posted, not after it has
            	// run.
            	undoInProgress = false;
        }}).start();
	}

	public void setEraser(boolean enabled) {
		eraserEnabled = enabled;
		invalidate();
	}

	public void setTouchEraser(boolean enabled) { touchEraser = enabled; }
	public boolean isTouchEraser() { return touchEraser; }

	public boolean isEraserEnabled() {
		return eraserEnabled;
	}

    public void setListener(EraseListener listener, Activity activity) {
    		this.eraseListener = listener;
    		this.activity = activity;
    }

	/**
	 * Keeps the bitmap-pixel radius in step: eraserSize 40 at scale 0.5 gives 80 bitmap pixels.
	 */
	public void setEraser_size(int size) {
		eraserSize = size;
		scaledEraserSize = (int)(eraserSize / scale);
		invalidate();
	}

	public void setEraser_rate(int rate) {
		eraserRate = rate;
	}

	public int getEraser_rate() {
		return eraserRate;
	}

	public int getEraser_size() {
		return eraserSize;
	}

	/**
	 * The mask is reset to all zeros and the undo history emptied for the new image. A file that
	 * does not load leaves the current image, mask and history as they are.
	 */
	public void setImageFile(String path) {
		Bitmap loaded = AppUtils.loadBitmap(path);
		if(loaded == null) return;
		originalBitmap = loaded;
        if(originalBitmap != null)
            erasedBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
		if(erasedBitmap == null) return;
		maskHistory.clear();
 		srcRect = new Rect(0, 0, erasedBitmap.getWidth(), erasedBitmap.getHeight());
		// Before layout getWidth is 0, so updateLayout returns early and onMeasure sets dstRect
		// and scale later.
		updateLayout(getWidth(), getHeight());
		eraseMask = new int[erasedBitmap.getWidth()][erasedBitmap.getHeight()];
		int i,j;

		for(i=0; i<erasedBitmap.getWidth(); i++)
			for(j=0; j<erasedBitmap.getHeight(); j++)
				eraseMask[i][j] = 0;
		invalidate();
	}

	/**
	 * Fits the bitmap into the view less padding, keeping its aspect. A 1080x1200 view leaves
	 * 980x1100; a 500x1000 bitmap is narrower (0.5 against 0.89), so height decides: scale 1.1,
	 * size 550x1100, dstRect (265, 50, 815, 1150), brush radius 40/1.1 = 36.
	 */
	private void updateLayout(int w, int h) {
		// A zero size or missing bitmap keeps the previous layout.
		if(w == 0 || h == 0) return;
		if(erasedBitmap == null) return;
		viewWidth = w;
		viewHeight = h;
		w = viewWidth - padding * 2;
		h = viewHeight - padding * 2;
		scaledWidth = w;
		scaledHeight = h;

		if((float)w / h > (float)erasedBitmap.getWidth() / erasedBitmap.getHeight()) {
			scale = (float) scaledHeight / erasedBitmap.getHeight();
			scaledWidth = (int) (erasedBitmap.getWidth() * scale);
		}
		else
		{
			scale = (float) scaledWidth / erasedBitmap.getWidth();
			scaledHeight	= (int) (erasedBitmap.getHeight() * scale);
		}

		scaledEraserSize = (int)(eraserSize / scale);

		int x = (viewWidth - scaledWidth) / 2;
		int y = (viewHeight - scaledHeight) / 2;

		dstRect = new Rect(x, y, x+scaledWidth, y+scaledHeight);
	}

	public Bitmap getEraserImage() {
		return erasedBitmap;
	}

	/**
	 * With the dstRect above, a touch at (365, 150) becomes (100, 100)/1.1 = (90, 90). Points
	 * outside the image push no snapshot and erase nothing.
	 */
	public void floodEraseAt(int x, int y) {
		x -= dstRect.left;
		y -= dstRect.top;
		x = (int)(x / scale);
		y = (int)(y / scale);

		if(!isInside(erasedBitmap.getWidth(), erasedBitmap.getHeight(), x, y)) return;

		pushMask();

		erasedBitmap = eraseWithRate(erasedBitmap, x, y, eraserRate);
	}

	/**
	 * eraseCircle clamps to the bitmap, so points off the image are harmless; the caller pushes
	 * any undo snapshot.
	 */
	public void brushEraseAt(int x, int y) {
		x -= dstRect.left;
		y -= dstRect.top;
		x = (int)(x / scale);
		y = (int)(y / scale);
				
		erasedBitmap = eraseCircle(erasedBitmap, x, y, scaledEraserSize);
		invalidate();
	}

	private void initPaints() {
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);
        bitmapPaint.setColor(Color.YELLOW);

		brushPaint = new Paint();
		brushPaint.setAntiAlias(true);
		brushPaint.setColor(Color.rgb(0,186,255));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The margin and erased pixels show as black.
		canvas.drawRGB(0,0,0);
		if(erasedBitmap != null)
			canvas.drawBitmap(erasedBitmap, srcRect, dstRect, bitmapPaint);

		// The preview uses eraserSize, the radius in view pixels, at the last touch.
		if(eraserEnabled)
			canvas.drawCircle(touchX, touchY, eraserSize, brushPaint);
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {		
		updateLayout(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		int pointerIndex = 0;

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			final float y = ev.getY();

			touchX = x;
			touchY = y;

			// Flood erase runs off the UI thread.
			if(touchEraser && !handlingTouch) {
				// Set before the thread starts, so further taps are ignored until the worker
				// clears it.
				handlingTouch = true;
				if(eraseListener != null)
					eraseListener.onEraseStart();

				new Thread(new Runnable() {

		        	@Override
		            public void run() {

						floodEraseAt((int) x, (int) y);

		        		activity.runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                		if(eraseListener != null)
		                				eraseListener.onEraseEnd();
								invalidate();
		                    }
		                });
		            	handlingTouch = false;
		            }
		        }).start();
			}
			else if(eraserEnabled) {
				handlingTouch = true;
				// The snapshot is taken only on the down event, so one whole drag is undone in a
				// single step.
				pushMask();
				brushEraseAt((int) x, (int) y);
				handlingTouch = false;
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			pointerIndex = ev.findPointerIndex(activePointerId);
			final float x = ev.getX(pointerIndex);
			final float y = ev.getY(pointerIndex);

			touchX = x;
			touchY = y;

			// The brush runs on each move while eraserEnabled, whether or not touchEraser is set.
			if(eraserEnabled) {
				handlingTouch = true;
				brushEraseAt((int) x, (int) y);
				handlingTouch = false;
			}

			invalidate();
			
			return true;
		}

		case MotionEvent.ACTION_UP: {
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			return true;
		}

		case MotionEvent.ACTION_CANCEL: {
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			return true;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			final int pointerIndex2 = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex2);

			if (pointerId != activePointerId)
				return true;

			// This was our active pointer going up. Choose a new active pointer.
			pointerIndex = pointerIndex2 == 0 ? 1 : 0;
			// The remaining pointer's coordinates are read but not kept; the break then makes it
			// the active pointer.
			ev.getX(pointerIndex);
			ev.getY(pointerIndex);
			break;
		}

		default:
			return true;
		}

		// Reached after ACTION_DOWN, where pointerIndex is 0, or after the active pointer lifts.
		activePointerId = ev.getPointerId(pointerIndex);
		return true;
	}
}
