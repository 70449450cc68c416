/*
 * Wraps a platform drawable's constant state so each new drawable it produces is a
 * VectorWrapperImpl holding the VectorDrawable made by the wrapped state. Theme and configuration
 * queries pass straight through.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

public final class VectorConstantState extends Drawable.ConstantState {
    public final Drawable.ConstantState wrapped;

    public VectorConstantState(Drawable.ConstantState constantState) {

        this.wrapped = constantState;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final boolean canApplyTheme() {
        return this.wrapped.canApplyTheme();
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public int getChangingConfigurations() {
        return this.wrapped.getChangingConfigurations();
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable() {
        // The cast requires the wrapped state to produce a VectorDrawable; any other drawable type
        // throws ClassCastException.
        VectorWrapper wrapper = new VectorWrapperImpl();
        wrapper.vector = (VectorDrawable) this.wrapped.newDrawable();
        return wrapper;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable(Resources resources) {
        VectorWrapper wrapper = new VectorWrapperImpl();
        wrapper.vector = (VectorDrawable) this.wrapped.newDrawable(resources);
        return wrapper;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable(Resources resources, Resources.Theme theme) {
        VectorWrapper wrapper = new VectorWrapperImpl();
        // The theme is passed on, so the wrapped vector is created already themed.
        wrapper.vector = (VectorDrawable) this.wrapped.newDrawable(resources, theme);
        return wrapper;
    }
}
