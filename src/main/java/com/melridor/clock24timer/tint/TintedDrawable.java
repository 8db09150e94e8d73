/*
 * Wraps another drawable and forwards drawing, size, opacity, padding, alpha, bounds and color
 * filters to it. The only thing it adds is a tint taken from a ColorStateList. When the drawable's
 * state changes, the color for that state is applied to the wrapped drawable as a multiply filter,
 * which scales each of its pixels by the tint.
 */
package com.melridor.clock24timer.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class TintedDrawable extends Drawable {

    protected final Drawable drawable;
    protected ColorStateList tintList;

    protected TintedDrawable(Drawable drawable, ColorStateList tintList) {
        this.drawable = drawable;
        this.tintList = tintList;
    }

    /**
     * Both resources are read through ContextCompat. The tint list comes from colorResId and is
     * the only source of color in this class.
     */
    public static TintedDrawable create(Context context, int drawableResId, int colorResId) {
        return new TintedDrawable(
                ContextCompat.getDrawable(context, drawableResId),
                ContextCompat.getColorStateList(context, colorResId));
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return drawable.getPadding(padding);
    }

    @Override
    public void invalidateSelf() {
        drawable.invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        // Reports stateful whenever there is a tint list, even one with a single color, so that
        // views pass their state in and onStateChange applies the tint.
        return tintList != null;
    }

    @Override
    protected boolean onStateChange(int[] state) {

        // If no entry matches the state, the list's default color is used. The int and Mode
        // overload builds a PorterDuff filter and passes it to the setColorFilter override below,
        // so the filter reaches the wrapped drawable. For example, a red tint turns white pixels
        // red and leaves black ones black.
        setColorFilter(
                tintList.getColorForState(state, tintList.getDefaultColor()),
                PorterDuff.Mode.MULTIPLY);
        invalidateSelf();

        return true;

    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // super records the bounds on the wrapper. The wrapped drawable needs the same rectangle
        // because draw hands off to it.
        super.setBounds(left, top, right, bottom);
        drawable.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        drawable.setBounds(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

}
