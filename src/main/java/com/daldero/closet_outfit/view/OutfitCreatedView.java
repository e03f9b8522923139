/*
 * Holds clothing images as stickers drawn in list order, so later entries appear on top, and lets
 * the user pick, drag and pinch-scale them. A tap selects the topmost sticker under the finger and
 * deselects the rest. A drag moves the selected sticker by the finger's change since the last
 * event, and a pinch resizes the first selected sticker around the pinch focus. Each sticker added
 * from an OutfitInfo becomes the only selected one. getItemBounds and getOutputBitmap give the
 * layout and a flattened image without selection outlines.
 */
package com.daldero.closet_outfit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.billing.AppUtils;
import app.model.OutfitInfo;
import app.model.Sticker;

import java.util.ArrayList;
import java.util.List;

public class OutfitCreatedView extends View {

	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	private float lastTouchX;
	private float lastTouchY;

	private ScaleGestureDetector scaleDetector;

	private Paint itemPaint, selectionPaint;
	private List<Sticker> items;
	/**
	 * Product of all pinch factors so far; scaleItem uses only the ratio of its new to old value.
	 */
	private float scaleFactor = 1.f;

	public OutfitCreatedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.items = new ArrayList<Sticker>();
		initPaints();
	}

	public OutfitCreatedView(Context context) {
		super(context);
		this.items = new ArrayList<Sticker>();
		initPaints();
	}	

	public OutfitCreatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.items = new ArrayList<Sticker>();
		initPaints();
	}
	
	private Paint dashPaint;
	private Paint whitePaint;
	private Paint dimPaint;
	private void initPaints() {

		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

		dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    dashPaint.setColor(Color.BLACK);
	    dashPaint.setStyle(Paint.Style.STROKE);
	    dashPaint.setStrokeWidth(3.0f);
	    dashPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));

		selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    selectionPaint.setColor(Color.rgb(151, 223, 235));
	    selectionPaint.setStyle(Paint.Style.STROKE);
	    selectionPaint.setStrokeWidth(5.0f);
	    selectionPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		
		itemPaint = new Paint();
		itemPaint.setAntiAlias(true);
		itemPaint.setFilterBitmap(true);
		itemPaint.setDither(true);
        itemPaint.setColor(Color.YELLOW);

		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setColor(Color.WHITE);
		
		dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dimPaint.setColor(Color.argb(180,0,0,0));
	}
	
	/**
	 * Returns the first selected sticker after removing it, or null if none is selected; returning
	 * right after the removal ends the for-each before its iterator is used again.
	 */
	public Sticker removeSelected() {
		for(Sticker sticker : items) {
			if(sticker.isSelected()) {
				items.remove(sticker);
				invalidate();
				return sticker;
			}
		}
		return null;
	}

	public void addItem(Context context, OutfitInfo info) {
		Bitmap bitmap = AppUtils.loadBitmap(AppUtils.resolveFilePath(context, info.getImage()));

		// Before layout the size is 0, so a 600-pixel square is assumed.
		int unitW = (getWidth() > 0 ? getWidth() : 600);
		int unitH = (getHeight() > 0 ? getHeight() : 600);
		// The sticker is a third of the view wide and keeps the image aspect: a 900-wide view and
		// a 400x800 image give 300x600.
		int w = unitW / 3;
		int h = bitmap.getHeight() * w / bitmap.getWidth();

		// Placement between 0 and unitW - w, and between 0 and unitH - h, keeps the sticker inside
		// the view when it fits.
		int x = AppUtils.randomInt(0, unitW - w);
		int y = AppUtils.randomInt(0, unitH - h);

		for(Sticker sticker : items)
			sticker.setSelected(false);

		// Appended last, so the new sticker is drawn on top.
		Sticker sticker = new Sticker( 0, info.getId(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), x, y, w, h);
		sticker.applyInfo(info);
		sticker.setBitmap(bitmap);
		sticker.setSelected(true);
		items.add(sticker);
		invalidate();
	}
	
	/**
	 * bound is {x, y, width, height}, the order getItemBounds produces, so a saved layout can be
	 * restored.
	 */
	public void addItemWithBounds(Context context, OutfitInfo info, Integer[] bound) {
		Bitmap bitmap = AppUtils.loadBitmap(AppUtils.resolveFilePath(context, info.getImage()));

		for(Sticker sticker : items)
			sticker.setSelected(false);

		Sticker sticker = new Sticker( 0, info.getId(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), bound[0], bound[1], bound[2], bound[3]);
		sticker.applyInfo(info);
		sticker.setBitmap(bitmap);
		sticker.setSelected(true);
		items.add(sticker);
		invalidate();
	}
	

	public List<Integer[]> getItemBounds() {
		List<Integer[]> bounds = new ArrayList<Integer[]>();
		for(Sticker sticker : items)
			bounds.add(new Integer[]{sticker.getX(), sticker.getY(), sticker.getWidth(), sticker.getHeight()});
		return bounds;
	}

	public Bitmap getOutputBitmap() {
		// Needs a laid-out view, since Bitmap.createBitmap rejects a zero width or height; areas
		// without a sticker stay transparent.
		Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		for(Sticker sticker : items)
			canvas.drawBitmap(sticker.getBitmap(), new Rect(sticker.getLayer(), sticker.getRotation(), sticker.getLayer()+sticker.getAlpha(), sticker.getRotation()+sticker.getZOrder()), new Rect(sticker.getX(), sticker.getY(), sticker.getX()+sticker.getWidth(), sticker.getY()+sticker.getHeight()), itemPaint);

		return output;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		

		for(Sticker sticker : items) {
			// The source rectangle is built from four Sticker values, and the destination from x,
			// y, width and height.
			canvas.drawBitmap(sticker.getBitmap(), new Rect(sticker.getLayer(), sticker.getRotation(), sticker.getLayer()+sticker.getAlpha(), sticker.getRotation()+sticker.getZOrder()), new Rect(sticker.getX(), sticker.getY(), sticker.getX()+sticker.getWidth(), sticker.getY()+sticker.getHeight()), itemPaint);
			if(sticker.isSelected())
			canvas.drawRect(new Rect(sticker.getX(), sticker.getY(), sticker.getX()+sticker.getWidth(), sticker.getY()+sticker.getHeight()), selectionPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Fed each event first, so isInProgress below reflects this event.
		scaleDetector.onTouchEvent(ev);

		final int action = ev.getAction();

		int pointerIndex = 0;

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			final float y = ev.getY();

			// Select the topmost item under the touch point
			if (!scaleDetector.isInProgress()) {
				int i;
				boolean selected = false;

				// Walking from the end finds the topmost sticker; every other one is deselected,
				// and all are when none is hit.
				for(i=items.size()-1; i>=0; i--) {
					Sticker sticker =  items.get(i);
					if(!selected && sticker.containsPoint((int)x, (int)y))
					{
						sticker.setSelected(true);
						selected = true;
					}
					else {
						sticker.setSelected(false);
					}
				}
				invalidate();
			}

			// Stored even during a pinch, so the next move measures from here and the sticker does
			// not jump.
			lastTouchX = x;
			lastTouchY = y;			
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			pointerIndex = ev.findPointerIndex(activePointerId);
			final float x = ev.getX(pointerIndex);
			final float y = ev.getY(pointerIndex);

			// Only move if the ScaleGestureDetector isn't processing a gesture.
			if (!scaleDetector.isInProgress()) {
				// Offsets are truncated to whole pixels on each event before being added.
				final float dx = x - lastTouchX;
				final float dy = y - lastTouchY;

				for(Sticker sticker : items)
				{
					if(sticker.isSelected()) {
						sticker.setX(sticker.getX() + (int)dx);
						sticker.setY(sticker.getY() + (int)dy);
					}
				}
				
				this.invalidate();
			}

			lastTouchX = x;
			lastTouchY = y;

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

			// This was our active pointer going up. Choose a new active pointer and adjust accordingly.
			pointerIndex = pointerIndex2 == 0 ? 1 : 0;
			// Continuing from the remaining finger keeps the next move from jumping by the
			// distance between the fingers.
			lastTouchX = ev.getX(pointerIndex);
			lastTouchY = ev.getY(pointerIndex);
			break;
		}

		default:
			return true;
		}

		activePointerId = ev.getPointerId(pointerIndex);
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float oldScale = scaleFactor;
			scaleFactor *= detector.getScaleFactor();

			scaleItem(oldScale, detector.getFocusX(), detector.getFocusY());
			invalidate();
			return true;
		}
	}
	
	/**
	 * Resizes the first selected sticker by the ratio of new to old scaleFactor, keeping the focus
	 * at the same relative place within it.
	 */
	private void scaleItem(float oldScale, float focusX, float focusY) {
		Sticker sticker = null;
		for(Sticker item : items)
			if(item.isSelected()) {
				sticker = item;
				break;
			}
		
		if(sticker == null) return;
		
		// A width under 200 is raised to 200 and the ratio recomputed so the height keeps the
		// aspect: width 250 at ratio 0.5 becomes 200 at ratio 0.8.
		int minSize = 200;
		float scale = scaleFactor / oldScale;
		int scaledWidth = (int)(sticker.getWidth() * scale);
		if(scaledWidth < minSize)
		{
			scaledWidth = minSize;
			scale = (float)minSize / sticker.getWidth();
		}
		int scaledHeight = (int)(sticker.getHeight() * scale);
		// With x 100, width 300, focus 250 and ratio 1.2, the width becomes 360, dw is 180 and x
		// becomes 70, so the focus stays halfway across.
		int dw = (int)((focusX - sticker.getX()) * scale);
		int dh = (int)((focusY - sticker.getY()) * scale);
		sticker.setX((int)focusX - dw);
		sticker.setY((int)focusY - dh);
		sticker.setWidth(scaledWidth);
		sticker.setHeight(scaledHeight);
	}
}
