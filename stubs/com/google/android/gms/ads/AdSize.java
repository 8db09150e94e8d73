// Stand-in for Google Mobile Ads' AdSize (the ads library is served by no registry here): only the
// banner size that the app asks for, 50 dp high.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    int getHeightInPixels(float density) {
        return Math.round(heightDp * density);
    }
}
