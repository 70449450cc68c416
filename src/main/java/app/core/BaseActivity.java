/*
 * The app's activity base: back goes to the last enabled callback added to its dispatcher, else
 * the activity finishes.
 */
package app.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
    private final BackDispatcher backDispatcher = new BackDispatcher();

    public final BackDispatcher getBackDispatcher() {
        return backDispatcher;
    }

    @Override
    public void onBackPressed() {
        for (int i = backDispatcher.callbacks.size() - 1; i >= 0; i--) {
            BackCallback callback = backDispatcher.callbacks.get(i);
            if (callback.enabled) {
                callback.handleOnBackPressed();
                return;
            }
        }
        finish();
    }

    public static final class BackDispatcher {
        final List<BackCallback> callbacks = new ArrayList<>();

        public void addCallback(Activity owner, BackCallback callback) {
            callbacks.add(callback);
        }
    }
}
