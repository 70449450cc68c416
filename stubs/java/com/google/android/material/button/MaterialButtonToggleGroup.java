/*
 * Stand-in for Material's MaterialButtonToggleGroup (not served here): a row of buttons of which
 * one is checked, with its button-checked listeners; check(id) checks that button and tells them.
 * Tapping a button checks it.
 */
package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedHashSet;

public class MaterialButtonToggleGroup extends LinearLayout {
    private final LinkedHashSet<OnButtonCheckedListener> onButtonCheckedListeners = new LinkedHashSet<>();

    public interface OnButtonCheckedListener {
        void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked);
    }

    public MaterialButtonToggleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(button -> check(button.getId()));
    }

    public void addOnButtonCheckedListener(OnButtonCheckedListener listener) {
        onButtonCheckedListeners.add(listener);
    }

    public void clearOnButtonCheckedListeners() {
        onButtonCheckedListeners.clear();
    }

    public void check(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(child.getId() == id);
        }
        for (OnButtonCheckedListener listener : onButtonCheckedListeners) listener.onButtonChecked(this, id, true);
    }
}
