/*
 * Reapplies the held ButtonHolder's button content description through CacheUtils.applyDescription
 * whenever update runs.
 */
package app.core;

import com.google.android.material.internal.CheckableImageButton;

public final class ButtonDescriptionUpdater implements Updatable {
    public Object holder;

    @Override
    public final void update() {
        CheckableImageButton checkableImageButton = ((ButtonHolder) this.holder).button;
        CacheUtils.applyDescription(checkableImageButton, checkableImageButton.getContentDescription());
    }
}
