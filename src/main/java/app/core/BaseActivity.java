/*
 * The app's activity base.
 */
package app.core;

import android.app.Activity;

public class BaseActivity extends Activity {
}
