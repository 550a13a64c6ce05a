// Stand-in for the ads service's library, which is not rebuilt here: no ad is ever closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
