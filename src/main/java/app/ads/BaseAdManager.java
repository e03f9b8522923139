package app.ads;

import android.content.Context;

/**
 * Defaults for ad managers: reloadAd returns 0 and init does nothing unless overridden.
 */
public class BaseAdManager {

    /**
     * A boxed Boolean, so it stays null until a load result sets it.
     */
    Boolean audienceLoaded;
    AdEventListener listener = null;
    public int reloadAd(){
        return 0;
    }

    public void init(Context context){}
}
