/*
 * Stand-in for Material's MaterialButtonToggleGroup (not served here): a row of buttons of which
 * one is checked. m holds the button-checked listeners; l(id, checked) checks that button and
 * tells them. Tapping a button checks it.
 */
package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedHashSet;

public class MaterialButtonToggleGroup extends LinearLayout {
    public final LinkedHashSet<OnButtonCheckedListener> m = new LinkedHashSet<>();

    public interface OnButtonCheckedListener {
        void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked);
    }

    public MaterialButtonToggleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(button -> l(button.getId(), true));
    }

    public void l(int id, boolean checked) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(checked && child.getId() == id);
        }
        for (OnButtonCheckedListener listener : m) listener.onButtonChecked(this, id, checked);
    }
}
