// Stand-in for AdMob's AdSize: the sizes the app asks for, in dp (width -1 is the full width).
package com.google.android.gms.ads;

public final class AdSize {
    // banner
    public static final AdSize h = new AdSize(320, 50);
    // medium rectangle
    public static final AdSize f = new AdSize(300, 250);
    // smart banner
    public static final AdSize j = new AdSize(-1, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
