/*
 * After each edit, updates the TextInputLayout and tracks the EditText's line count. When the
 * count falls, it resets the field's minimum height to a value taken from the layout.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class LineCountWatcher implements TextWatcher {
    public EditText editText;
    public int lastLineCount;
    public TextInputLayout inputLayout;

    @Override
    public final void afterTextChanged(Editable editable) {
        EditText caption = this.editText;
        TextInputLayout layout = this.inputLayout;
        layout.w(!layout.B0, false);
        if (layout.l) {
            layout.p(editable);
        }
        if (layout.t) {
            layout.x(editable);
        }
        int lineCount = caption.getLineCount();
        int i = this.lastLineCount;
        // Going from 3 lines to 2 resets the minimum height if it differs, while going from 2
        // lines to 4 only records 4.
        if (lineCount != i) {
            if (lineCount < i && caption.getMinimumHeight() != layout.u0) {
                caption.setMinimumHeight(layout.u0);
            }
            this.lastLineCount = lineCount;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
