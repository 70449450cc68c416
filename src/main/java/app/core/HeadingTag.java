/*
 * An accessibility property of a view: from minSdk on it is set on the view itself (here the
 * heading flag), below that it is kept as the view's tag under tagKey.
 */
package app.core;

import android.os.Build;
import android.view.View;

public final class HeadingTag {
    public final int tagKey;
    public final Class<?> type;
    public final int contentChangeType;
    public final int minSdk;

    public HeadingTag(int tagKey, Class<?> type, int contentChangeType, int minSdk, byte kind) {
        this.tagKey = tagKey;
        this.type = type;
        this.contentChangeType = contentChangeType;
        this.minSdk = minSdk;
    }

    public void apply(View view, Object value) {
        if (Build.VERSION.SDK_INT >= minSdk) view.setAccessibilityHeading((Boolean) value);
        else view.setTag(tagKey, value);
    }
}
