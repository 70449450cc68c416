/*
 * One catalog section. applyFilter shows the rows whose title, licence or id holds the query
 * (any case), hides the section when none does, and returns whether any row shows.
 */
package app.core;

import android.view.View;

import java.util.List;
import java.util.Locale;

public final class CatalogSection {
    public List<SectionRow> rows;
    public View view;

    public boolean applyFilter(String query) {
        String needle = query.toLowerCase(Locale.ROOT);
        boolean any = false;
        for (SectionRow row : rows) {
            LibraryEntry entry = row.entry;
            boolean shown = (entry.title + "\n" + entry.license + "\n" + entry.id).toLowerCase(Locale.ROOT).contains(needle);
            row.row.setVisibility(shown ? View.VISIBLE : View.GONE);
            row.divider.setVisibility(shown ? View.VISIBLE : View.GONE);
            any |= shown;
        }
        view.setVisibility(any ? View.VISIBLE : View.GONE);
        return any;
    }
}
