// Stand-in for the ad network, which the code does not name and which can't be had here. It acts as
// a network with no fill: it never has a banner or an interstitial to give.
package adnetwork;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mivorio.dev623844.app686905.AdState;
import com.mivorio.dev623844.app686905.InterstitialHelperBase;

public final class AdNetwork {
    private AdNetwork() {
    }

    /** The banner to show, or null when the network has none: with no fill, always null. */
    public static View requestBanner(Context context) {
        return null;
    }

    /** An interstitial that never loads, so it stays before its show and never shows. */
    public static final class Interstitial extends InterstitialHelperBase {
        @Override
        protected boolean showAd(Activity activity) {
            return false;
        }

        @Override
        protected boolean isLoaded() {
            return false;
        }

        @Override
        protected boolean canShow() {
            return false;
        }

        @Override
        protected int getState() {
            return AdState.BEFORE_SHOW;
        }

        @Override
        protected void load() {
        }

        @Override
        protected boolean tryShow() {
            return false;
        }
    }
}
