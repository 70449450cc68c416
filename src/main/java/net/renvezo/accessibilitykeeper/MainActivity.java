/*
 * Builds the module's settings screen entirely in code and keeps it in step with the stored
 * settings. onCreate assembles a ScrollView of cards for status, crash-guard reset, the keep
 * switch and force-stop mode, a target list container, the dynamic color card and a licenses
 * button. It stores the controls that are updated later in fields. onStart adds stateListener to
 * the shared ModuleApplication.listeners set and calls refreshState, and onStop removes the
 * listener again. refreshState reads the settings SharedPreferences from PrefsProvider and sets
 * each control from them, treating null preferences as not yet connected; the crash-guard line
 * also merges a report kept in device-protected storage.
 */
package net.renvezo.accessibilitykeeper;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.ActionClickListener;
import app.core.BaseActivity;
import app.core.BlockedState;
import app.core.CheckedListener;
import app.core.HeadingTag;
import app.core.InsetsHelper;
import app.core.LayoutChangeListener;
import app.core.Logger;
import app.core.ModeChangeListener;
import app.core.NormalState;
import app.core.PrefsProvider;
import app.core.ResetPendingState;
import app.core.StateListener;
import app.core.UnknownState;
import app.core.UnreachableStateException;
import app.core.WorkerThreadFactory;

public final class MainActivity extends BaseActivity {
    /**
     * One background thread, so tasks run one at a time in submission order; onDestroy stops it
     * with shutdownNow, which drops queued tasks and interrupts the running one.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(
        new WorkerThreadFactory()
    );
    /**
     * Created in the constructor with this activity, and held in the static listeners set only
     * between onStart and onStop.
     */
    public final StateListener stateListener;
    public TextView statusView;
    public MaterialSwitch enabledSwitch;
    public RadioGroup modeGroup;
    public MaterialButton resetGuardButton;
    public TextView guardStatusView;
    /**
     * Read by refreshState: while true, the reset button stays disabled even when preferences are
     * available.
     */
    public boolean resetInProgress;
    /**
     * When true, crashGuardStatusText reports the reset failure ahead of any stored report, as
     * long as preferences are available.
     */
    public boolean resetFailed;

    public MainActivity() {
        this.stateListener = new StateListener(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(20), dpToPx(24), dpToPx(20), dpToPx(24));

        content.addView(createLabel(R.string.app_name, com.google.android.material.R.style.TextAppearance_Material3_HeadlineSmall));
        TextView summaryView = createLabel(R.string.summary, com.google.android.material.R.style.TextAppearance_Material3_BodyMedium);
        summaryView.setPadding(0, dpToPx(8), 0, dpToPx(12));
        content.addView(summaryView);

        statusView = createLabel(R.string.status_waiting, com.google.android.material.R.style.TextAppearance_Material3_TitleSmall);
        statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE); // ステータス変化をスクリーンリーダーへ通知
        MaterialCardView statusCard = new MaterialCardView(this, null, com.google.android.material.R.attr.materialCardViewFilledStyle);
        statusCard.setRadius(dpToPx(16));
        statusCard.setContentPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
        statusCard.addView(statusView);
        content.addView(statusCard);

        MaterialCardView crashGuardCard = new MaterialCardView(this, null, com.google.android.material.R.attr.materialCardViewFilledStyle);
        crashGuardCard.setRadius(dpToPx(16));
        crashGuardCard.setStrokeWidth(0);
        crashGuardCard.setCardElevation(0f);
        crashGuardCard.setContentPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
        LinearLayout.LayoutParams crashGuardCardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        crashGuardCardParams.topMargin = dpToPx(12);
        crashGuardCard.setLayoutParams(crashGuardCardParams);
        LinearLayout guardContent = new LinearLayout(this);
        guardContent.setOrientation(LinearLayout.VERTICAL);
        guardContent.addView(createLabel(R.string.crash_guard_title, com.google.android.material.R.style.TextAppearance_Material3_TitleSmall));
        guardStatusView = createLabel(
                R.string.crash_guard_status_waiting,
                com.google.android.material.R.style.TextAppearance_Material3_BodySmall
        );
        guardStatusView.setPadding(0, dpToPx(4), 0, dpToPx(8));
        guardStatusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE); // 復旧要求後の状態変化を伝える
        guardContent.addView(guardStatusView);
        resetGuardButton = new MaterialButton(this, null,
                com.google.android.material.R.attr.materialButtonOutlinedStyle);
        resetGuardButton.setText(R.string.crash_guard_reset_button);
        resetGuardButton.setMinHeight(dpToPx(48));
        // Starts disabled; refreshState turns it on only once preferences are available and no
        // reset is in progress.
        resetGuardButton.setEnabled(false);
        resetGuardButton.setOnClickListener(new ActionClickListener(this));
        guardContent.addView(resetGuardButton);
        crashGuardCard.addView(guardContent);
        content.addView(crashGuardCard);

        MaterialCardView controlCard = new MaterialCardView(this, null, com.google.android.material.R.attr.materialCardViewFilledStyle);
        controlCard.setRadius(dpToPx(24));
        controlCard.setStrokeWidth(0);
        controlCard.setCardElevation(0f);
        controlCard.setContentPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(16));
        LinearLayout.LayoutParams controlCardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        controlCardParams.topMargin = dpToPx(12);
        controlCard.setLayoutParams(controlCardParams);
        LinearLayout controlContent = new LinearLayout(this);
        controlContent.setOrientation(LinearLayout.VERTICAL);
        enabledSwitch = new MaterialSwitch(this);
        enabledSwitch.setText(R.string.keep_permission);
        enabledSwitch.setMinHeight(dpToPx(56));
        enabledSwitch.setOnCheckedChangeListener(new CheckedListener(this));
        controlContent.addView(enabledSwitch);
        TextView afterStopTitle = createLabel(
                R.string.after_force_stop,
                com.google.android.material.R.style.TextAppearance_Material3_TitleSmall
        );
        afterStopTitle.setPadding(0, dpToPx(12), 0, dpToPx(4));
        controlContent.addView(afterStopTitle);
        modeGroup = new RadioGroup(this);
        RadioButton waitMode = new RadioButton(modeGroup.getContext());
        waitMode.setId(R.id.mode_wait);
        waitMode.setText(R.string.mode_wait);
        waitMode.setMinHeight(dpToPx(48));
        modeGroup.addView(waitMode);
        RadioButton reconnectMode = new RadioButton(modeGroup.getContext());
        reconnectMode.setId(R.id.mode_reconnect);
        reconnectMode.setText(R.string.mode_reconnect);
        reconnectMode.setMinHeight(dpToPx(48));
        modeGroup.addView(reconnectMode);
        modeGroup.setOnCheckedChangeListener(new ModeChangeListener());
        controlContent.addView(modeGroup);
        TextView noteView = createLabel(R.string.mode_note, com.google.android.material.R.style.TextAppearance_Material3_BodySmall);
        noteView.setPadding(0, dpToPx(8), 0, 0);
        controlContent.addView(noteView);
        controlCard.addView(controlContent);
        content.addView(controlCard);

        TextView appsTitleView = createLabel(
                R.string.apps_title,
                com.google.android.material.R.style.TextAppearance_Material3_TitleMedium
        );
        appsTitleView.setPadding(0, dpToPx(20), 0, dpToPx(4));
        // 引継ぎ対象見出しにアクセシビリティ見出し状態を設定
        new HeadingTag(R.id.tag_accessibility_heading, Build.VERSION_CODES.P).apply(appsTitleView, Boolean.TRUE);
        content.addView(appsTitleView);
        content.addView(
            createLabel(R.string.apps_note, com.google.android.material.R.style.TextAppearance_Material3_BodySmall)
        );

        LinearLayout targetList = new LinearLayout(this);
        targetList.setOrientation(LinearLayout.VERTICAL);
        content.addView(targetList);

        View materialYouCard = getLayoutInflater().inflate(R.layout.material_you_card, content, false);
        MaterialSwitch materialYouSwitch = materialYouCard.findViewById(R.id.material_you_switch);
        // The default is true, so dynamic color counts as on until the flag is stored as false;
        // ModuleApplication.isValidMaterialYouAllowed reads the same file and key.
        boolean materialYouPreference = getSharedPreferences(
            "app_ui",
            MODE_PRIVATE
        ).getBoolean("dynamic", true);
        materialYouSwitch.setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S);
        materialYouSwitch.setChecked(materialYouPreference);
        if (!materialYouSwitch.isEnabled()) {
            ((TextView) materialYouCard.findViewById(R.id.material_you_description))
                .setText(R.string.material_you_unavailable);
        }
        materialYouSwitch.setOnCheckedChangeListener(new CheckedListener(this, true));
        content.addView(materialYouCard);

        MaterialButton licensesButton = new MaterialButton(this, null,
                com.google.android.material.R.attr.borderlessButtonStyle);
        licensesButton.setText(R.string.licenses);
        licensesButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        licensesButton.setMinHeight(dpToPx(48));
        LinearLayout.LayoutParams licensesParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        licensesParams.topMargin = dpToPx(12);
        licensesButton.setLayoutParams(licensesParams);
        licensesButton.setOnClickListener(new ActionClickListener(this, true));
        content.addView(licensesButton);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setId(R.id.settings_scroll);
        // ScrollView is a FrameLayout, so its child takes FrameLayout params; the WRAP_CONTENT
        // height lets the column grow past the screen and scroll.
        scrollView.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL
        ));
        scrollView.addOnLayoutChangeListener(new LayoutChangeListener(this, content));
        InsetsHelper.applyInsetsListener(
            scrollView,
            new Logger()
        );
        setContentView(scrollView);
    }

    @Override
    public final void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        ModuleApplication.listeners.add(stateListener);
        // Runs on every start, not only after onCreate, so values changed while the activity was
        // stopped are shown when it returns.
        refreshState();
    }

    @Override
    public final void onStop() {
        // The static set would otherwise keep a reference to this activity through stateListener
        // after it stops, so removal must pair with the add in onStart.
        ModuleApplication.listeners.remove(stateListener);
        super.onStop();
    }

    public final TextView createLabel(int resId, int styleResId) {
        TextView textView = new TextView(this);
        textView.setText(resId);
        textView.setTextAppearance(styleResId);
        return textView;
    }

    public final int dpToPx(int dp) {
        // Multiplies by display density and truncates toward zero: at density 2.75, 20 dp gives 55
        // px and 18 dp gives 49 px (49.5 cut down).
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final void refreshState() {
        SharedPreferences prefs = PrefsProvider.getSettingsPrefs();
        // Null preferences mean the settings are not reachable yet; the controls below then fall
        // back to a disabled, default state.
        statusView.setText(prefs == null ? R.string.status_waiting : R.string.status_ready);
        // With no preferences the switch still shows checked, matching the stored default of true,
        // but the next line disables it.
        boolean enabled = prefs == null || prefs.getBoolean("enabled", true);
        enabledSwitch.setEnabled(prefs != null);
        // setChecked notifies the switch's CheckedListener when the value actually changes.
        enabledSwitch.setChecked(enabled);
        // A stored reconnect of true selects reconnect mode; false, a missing key or no
        // preferences selects wait. Changing the selection also notifies the group's
        // ModeChangeListener.
        modeGroup.check(prefs != null && prefs.getBoolean("reconnect", false)
                ? R.id.mode_reconnect
                : R.id.mode_wait);
        // A mode button is usable only when preferences exist and keeping is enabled; for example,
        // preferences present with enabled false disable both buttons while the saved mode stays
        // shown.
        for (int i = 0, count = modeGroup.getChildCount(); i < count; i += 1) {
            modeGroup.getChildAt(i).setEnabled(prefs != null && enabled);
        }
        modeGroup.setVisibility(View.VISIBLE);
        resetGuardButton.setEnabled(prefs != null && !resetInProgress);
        guardStatusView.setText(crashGuardStatusText(prefs));
    }

    private String crashGuardStatusText(SharedPreferences prefs) {
        // Checks run in priority order: no preferences, then a failed reset, then the stored
        // report.
        if (prefs == null) return getString(R.string.crash_guard_status_waiting);
        if (resetFailed) return getString(R.string.crash_guard_reset_failed);
        long requestedEpoch;
        try {
            // A value stored under this key with another type makes getLong throw
            // ClassCastException; any such failure counts as no reset requested (0).
            requestedEpoch = prefs.getLong("crash_guard_reset_epoch", 0L);
        } catch (Throwable t) {
            requestedEpoch = 0L;
        }
        String fingerprint;
        try {
            // A failure reading the build fingerprint, or a null value, is normalized so the
            // equals check below never sees null.
            fingerprint = Build.FINGERPRINT;
        } catch (Throwable t) {
            fingerprint = null;
        }
        if (fingerprint == null) fingerprint = "";
        // Device-protected storage can be read even before the user unlocks the device; this file
        // is separate from the settings preferences read above.
        SharedPreferences guardPrefs = createDeviceProtectedStorageContext()
                .getSharedPreferences("crash_guard_status", MODE_PRIVATE);
        Object state;
        if (guardPrefs.getBoolean("has_report", false)) {
            int moduleVersion = guardPrefs.getInt("module_version", -1);
            String reportFingerprint = guardPrefs.getString("fingerprint", null);
            if (reportFingerprint == null) reportFingerprint = "";
            long resetEpoch = guardPrefs.getLong("reset_epoch", 0L);
            // 同じモジュール版・同じ端末ビルドで記録された報告だけを採用する
            if (moduleVersion == 20 && reportFingerprint.equals(fingerprint)) {
                // A reset counts as pending while the requested epoch is newer than the one the
                // report recorded: requested 5 with reset_epoch 3 gives pending, while 3 and 3
                // falls through to the blocked or normal state.
                if (requestedEpoch > resetEpoch) {
                    state = ResetPendingState.INSTANCE;
                } else {
                    boolean blocked = guardPrefs.getBoolean("blocked", false);
                    // The failure count appears only in the blocked message.
                    int failures = guardPrefs.getInt("failures", 0);
                    if (blocked) {
                        state = new BlockedState(failures);
                    } else {
                        state = NormalState.INSTANCE;
                    }
                }
            } else {
                state = UnknownState.INSTANCE;
            }
        } else {
            state = UnknownState.INSTANCE;
        }
        // BlockedState carries a count, so it is matched by type; the other three are single
        // instances compared with equals.
        if (state instanceof BlockedState blockedState) {
            return getString(R.string.crash_guard_status_blocked, blockedState.failures);
        } else if (state.equals(ResetPendingState.INSTANCE)) {
            return getString(R.string.crash_guard_status_reset_pending);
        } else if (state.equals(NormalState.INSTANCE)) {
            return getString(R.string.crash_guard_status_normal);
        } else if (state.equals(UnknownState.INSTANCE)) {
            // Without a usable report, the requested epoch alone decides: any positive value shows
            // reset pending, and 0 shows normal.
            return requestedEpoch > 0
                    ? getString(R.string.crash_guard_status_reset_pending)
                    : getString(R.string.crash_guard_status_normal);
        }
        throw new UnreachableStateException();
    }

}
