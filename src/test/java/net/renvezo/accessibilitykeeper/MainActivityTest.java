/*
 * Tests start the module app and its settings screen as a user would, feeding services through
 * XposedServiceHelper. A ModuleService wrapping a HostService is handed to bind(), reaches
 * ModuleApplication and updates the open screen; killing the host sends the screen back to
 * waiting. setUp clears ModuleApplication.current, its listeners and the helper's cache, because
 * these are static and would leak between tests. Settings are the KeeperHooks.GROUP preferences
 * the module writes; the crash guard report is read from device-protected storage. Tests cover the
 * status line, how the switch and mode are stored, the crash guard card and its reset, a refused
 * write, dynamic colour, and the licenses button.
 */
package net.renvezo.accessibilitykeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import io.github.libxposed.api.HostFramework;
import io.github.libxposed.service.HostService;
import io.github.libxposed.service.IXposedService;
import io.github.libxposed.service.XposedServiceHelper;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.ModuleService;

/** Starts the module app and its settings screen as a user would, with the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The group the screen writes and the hooks read; the test reads it back directly.
        settings = HostFramework.preferences(app, KeeperHooks.GROUP);
        // Static state from an earlier test would otherwise deliver or hold a service.
        ModuleApplication.current = null;
        ModuleApplication.listeners.clear();
        XposedServiceHelper.mCache.clear();
    }

    private static MainActivity open() {
        // setup() drives the activity to the resumed state.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void print(MainActivity activity) {
        // Printed for inspection only.
        System.out.println("status: " + activity.statusView.getText() + " | crash guard: " + activity.guardStatusView.getText()
                + " | keep: " + activity.enabledSwitch.isChecked() + " (enabled " + activity.enabledSwitch.isEnabled() + ")"
                + " | reconnect: " + (activity.modeGroup.getCheckedRadioButtonId() == R.id.mode_reconnect));
    }

    private static boolean modeButtonsEnabled(MainActivity activity) {
        // Children 0 and 1 of the group are the two mode buttons.
        return activity.modeGroup.getChildAt(0).isEnabled() && activity.modeGroup.getChildAt(1).isEnabled();
    }

    private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, about 5 seconds, idling the main looper each time. Unlike an
        // assert-on-timeout helper it just returns, and the caller asserts.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void statusFollowsTheServiceBothWays() {
        // Reconnect is stored before any service exists.
        settings.edit().putBoolean("reconnect", true).commit();
        MainActivity activity = open();
        print(activity);
        // Without a service the screen waits, and the switch and reconnect button are disabled.
        assertEquals(app.getString(R.string.status_waiting), activity.statusView.getText().toString());
        assertFalse(activity.enabledSwitch.isEnabled());
        assertFalse(activity.modeGroup.getChildAt(1).isEnabled());

        HostService host = new HostService(app);
        // Binding while the app runs updates the open screen with no extra refresh call.
        XposedServiceHelper.bind(new ModuleService(host));
        print(activity);
        assertEquals(app.getString(R.string.status_ready), activity.statusView.getText().toString());
        assertTrue(activity.enabledSwitch.isEnabled());
        assertTrue(modeButtonsEnabled(activity));
        // The stored reconnect setting shows once the screen is ready.
        assertEquals(R.id.mode_reconnect, activity.modeGroup.getCheckedRadioButtonId());

        // Killing the host drops the screen back to waiting.
        host.kill();
        print(activity);
        assertEquals(app.getString(R.string.status_waiting), activity.statusView.getText().toString());
        assertFalse(activity.enabledSwitch.isEnabled());
        // A dead service handed in again is not taken.
        XposedServiceHelper.bind(new ModuleService(host));
        // The dead service is refused, so no service is current.
        assertNull(ModuleApplication.current);

        // A service bound before the app starts waits in the helper and is delivered at start.
        XposedServiceHelper.mListener = null;
        // With no listener, bind() parks the service in the helper's cache; app.onCreate() then
        // takes it and empties the cache.
        XposedServiceHelper.bind(new ModuleService(new HostService(app)));
        app.onCreate();
        assertTrue(XposedServiceHelper.mCache.isEmpty());
        assertEquals(app.getString(R.string.status_ready), open().statusView.getText().toString());
    }

    @Test
    public void serviceThatDiedBeforeTheAppStartsIsDropped() {
        // Same path as above, but the host is dead before start: the cached service is dropped,
        // not delivered.
        XposedServiceHelper.mListener = null;
        HostService host = new HostService(app);
        host.kill();
        XposedServiceHelper.bind(new ModuleService(host));
        app.onCreate();
        assertTrue(XposedServiceHelper.mCache.isEmpty());
        assertNull(ModuleApplication.current);
        assertEquals(app.getString(R.string.status_waiting), open().statusView.getText().toString());
    }

    @Test
    public void switchAndModeAreStoredForTheHooks() {
        XposedServiceHelper.bind(new ModuleService(new HostService(app)));
        MainActivity activity = open();
        activity.modeGroup.check(R.id.mode_reconnect);
        // Checking the radio button stores KEY_RECONNECT at once, as seen through the remote
        // preferences.
        assertTrue(new HostFramework(app).getRemotePreferences(KeeperHooks.GROUP).getBoolean(KeeperHooks.KEY_RECONNECT, false));
        // Turning keeping off stores enabled=false and disables both mode buttons.
        activity.enabledSwitch.setChecked(false);
        assertFalse(settings.getBoolean(KeeperHooks.KEY_ENABLED, true));
        assertFalse(activity.modeGroup.getChildAt(0).isEnabled());
        assertFalse(activity.modeGroup.getChildAt(1).isEnabled());
    }

    private SharedPreferences report() {
        return app.createDeviceProtectedStorageContext().getSharedPreferences("crash_guard_status", Context.MODE_PRIVATE);
    }

    @Test
    public void crashGuardCardShowsTheReportAndResets() throws Exception {
        XposedServiceHelper.bind(new ModuleService(new HostService(app)));
        // The report is used only when its fingerprint matches this build; here it says blocked
        // with 3 failures.
        report().edit().putBoolean("has_report", true).putInt("module_version", 20).putString("fingerprint", Build.FINGERPRINT)
                .putLong("reset_epoch", 0L).putBoolean("blocked", true).putInt("failures", 3).commit();
        MainActivity activity = open();
        assertEquals(app.getString(R.string.crash_guard_status_blocked, 3), activity.guardStatusView.getText().toString());
        report().edit().putBoolean("blocked", false).commit();
        // refreshState() re-reads the report.
        activity.refreshState();
        assertEquals(app.getString(R.string.crash_guard_status_normal), activity.guardStatusView.getText().toString());
        // A report of another build is not used.
        report().edit().putString("fingerprint", "other").putBoolean("blocked", true).commit();
        // A report from another build is ignored even though it says blocked.
        activity.refreshState();
        assertEquals(app.getString(R.string.crash_guard_status_normal), activity.guardStatusView.getText().toString());
        report().edit().putString("fingerprint", Build.FINGERPRINT).commit();

        // The click disables the button; the test polls resetInProgress rather than assume the
        // reset completes inside the click.
        activity.resetGuardButton.performClick();
        assertFalse(activity.resetGuardButton.isEnabled());
        idleUntil(() -> !activity.resetInProgress);
        // The reset writes a positive epoch to settings, shows reset-pending and enables the
        // button again.
        assertTrue(settings.getLong("crash_guard_reset_epoch", 0L) > 0L);
        assertEquals(app.getString(R.string.crash_guard_status_reset_pending), activity.guardStatusView.getText().toString());
        assertTrue(activity.resetGuardButton.isEnabled());
    }

    @Test
    public void failedResetWriteShowsTheFailure() throws Exception {
        // Sets the current service directly, bypassing bind(), so the screen uses the refusing
        // preferences.
        ModuleApplication.current = new ModuleService(failingWrites(new HostService(app)));
        MainActivity activity = open();
        activity.resetGuardButton.performClick();
        idleUntil(() -> !activity.resetInProgress);
        // A commit returning false shows the reset-failed message.
        assertEquals(app.getString(R.string.crash_guard_reset_failed), activity.guardStatusView.getText().toString());
    }

    /** A service whose preference writes are refused. */
    private static IXposedService failingWrites(IXposedService service) {
        // Real preferences, so reads behave normally while writes are refused.
        SharedPreferences prefs = service.getRemotePreferences(KeeperHooks.GROUP);
        // One-element array so the handler can return the editor proxy itself, which is not yet
        // assigned when the lambda is created.
        Object[] editor = new Object[1];
        editor[0] = Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(), new Class<?>[] {SharedPreferences.Editor.class},
                (proxy, method, args) -> method.getName().equals("commit") ? false : editor[0]);
        SharedPreferences refusing = (SharedPreferences) Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(),
                new Class<?>[] {SharedPreferences.class},
                (proxy, method, args) -> method.getName().equals("edit") ? editor[0] : method.invoke(prefs, args));
        return (IXposedService) Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(), new Class<?>[] {IXposedService.class},
                (proxy, method, args) -> method.getName().equals("getRemotePreferences") ? refusing : method.invoke(service, args));
    }

    private static int primary(MainActivity activity) {
        TypedValue value = new TypedValue();
        // For a resolved colour attribute, data holds the colour value.
        activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void dynamicColourSwitchRecreatesWithOrWithoutOverlay() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        int overlay = app.getColor(R.color.dynamic_primary);
        // Dynamic colour is on by default, so the theme's primary equals the overlay colour.
        assertEquals(overlay, primary(controller.get()));
        CompoundButton dynamic = controller.get().findViewById(R.id.material_you_switch);
        // Unchecking stores dynamic=false in "app_ui" and recreates the activity; controller.get()
        // then returns the new instance.
        dynamic.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("app_ui", 0).getBoolean("dynamic", true));
        MainActivity recreated = controller.get();
        // Without the overlay, the primary colour differs.
        assertNotEquals(overlay, primary(recreated));
        ((CompoundButton) recreated.findViewById(R.id.material_you_switch)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Checking again recreates the activity with the overlay back.
        assertEquals(overlay, primary(controller.get()));
    }

    @Test
    public void licensesButtonOpensTheDocuments() {
        MainActivity activity = open();
        ViewGroup content = (ViewGroup) ((ScrollView) activity.findViewById(R.id.settings_scroll)).getChildAt(0);
        // The licenses button is the last child of the scroll view's content.
        View licenses = content.getChildAt(content.getChildCount() - 1);
        // Both buttons draw as buttons.
        assertNotNull(activity.resetGuardButton.getBackground());
        // Checked alongside the reset button, so both have a button background.
        assertNotNull(licenses.getBackground());
        licenses.performClick();
        // The click starts LicenseDocumentsActivity by its class name.
        assertEquals("net.renvezo.accessibilitykeeper.LicenseDocumentsActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
