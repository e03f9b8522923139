/*
 * An image placed on a canvas, with its layer, rotation, alpha, z order, bounding box and a
 * selection flag. The bitmap starts null until setBitmap is called.
 */
package app.model;

import android.graphics.Bitmap;

public class Sticker {
    private int id;
    private Bitmap bitmap;
    private int layer;
    private int rotation;
    private int alpha;
    private int zOrder;
    private int x;
    private int y;
    private int width;
    private int height;

    private boolean selected = false;

    // The first argument is accepted but not stored.
    public Sticker(int id, int fileId, int layer, int rotation, int alpha,
                   int orderId, int x, int y, int width, int height) {
        // getId returns this fileId value.
        this.id = fileId;
        bitmap = null;

        this.layer = layer;
        this.rotation = rotation;
        this.alpha = alpha;
        this.zOrder = orderId;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void applyInfo(OutfitInfo info) {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Bounds are inclusive and rotation is ignored: a sticker at (10,20) sized 50x40 contains
     * (60,60) but not (61,20).
     */
    public boolean containsPoint(int x, int y) {
        if (x <= this.x + width && x >= this.x && y >= this.y && y <= this.y + height) {
            return true;
        }
        return false;
    }

    public int getId() {
        return id;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getZOrder() {
        return zOrder;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getLayer() {
        return layer;
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {

        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isSelected() {
        return selected;
    }
}
