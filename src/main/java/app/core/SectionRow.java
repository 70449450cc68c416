/*
 * One catalog row: its entry, the divider above it and the row view.
 */
package app.core;

import android.view.View;

public final class SectionRow {
    public LibraryEntry entry;
    public DividerView divider;
    public View row;
}
