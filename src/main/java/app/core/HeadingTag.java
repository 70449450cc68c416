/*
 * An accessibility property of a view: from minSdk on it is set on the view itself (here the
 * heading flag), below that it is kept as the view's tag under tagKey.
 */
package app.core;

import android.os.Build;
import android.view.View;

public final class HeadingTag {
    public final int tagKey;
    public final int minSdk;

    public HeadingTag(int tagKey, int minSdk) {
        this.tagKey = tagKey;
        this.minSdk = minSdk;
    }

    public void apply(View view, Boolean value) {
        if (Build.VERSION.SDK_INT >= minSdk) view.setAccessibilityHeading(value);
        else view.setTag(tagKey, value);
    }
}
