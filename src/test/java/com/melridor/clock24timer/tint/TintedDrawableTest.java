/*
 * Checks that TintedDrawable.create with a single colour resource leaves its wrapped drawable with
 * a MULTIPLY PorterDuffColorFilter of that resolved colour once the icon is set on an ImageView.
 */
package com.melridor.clock24timer.tint;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.melridor.clock24timer.AppTestSupport;
import com.melridor.clock24timer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TintedDrawableTest extends AppTestSupport {

    @Test
    public void aSingleColourTintsTheIconInAView() {
        Context context = RuntimeEnvironment.getApplication();
        TintedDrawable icon = TintedDrawable.create(context, R.drawable.ic_clock_white_24dp, R.color.accent);
        // The icon is set on a view before the check.
        new ImageView(context).setImageDrawable(icon);
        // The expected colour is resolved through ContextCompat from the same resource, and the
        // filter is read from the wrapped drawable field, not from the wrapper.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.accent), PorterDuff.Mode.MULTIPLY),
                icon.drawable.getColorFilter());
    }
}
