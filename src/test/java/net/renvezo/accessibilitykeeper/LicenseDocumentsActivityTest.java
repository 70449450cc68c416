/*
 * Tests open LicenseDocumentsActivity the way the settings screen or a library link does, then
 * read back the views it shows. start() builds the activity with an optional "library" extra, runs
 * it to a resumed state and idles the main looper. The catalog list has two sections, the project
 * and the libraries. Each section's rows sit at odd child indices of section_rows, with dividers
 * between them. Picking a row opens the reader, which shows licence or notice text and a copy
 * action in the toolbar. Back or the navigation arrow returns to the catalog, or finishes when the
 * reader was opened through the extra.
 */
package net.renvezo.accessibilitykeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.LibraryEntry;

/** Opens the license documents as the settings screen or a library link does, and reads what shows. */
@RunWith(RobolectricTestRunner.class)
public class LicenseDocumentsActivityTest {
    /**
     * Used for string resources and for the clipboard service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static ActivityController<LicenseDocumentsActivity> start(String library) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LicenseDocumentsActivity.class);
        // With no extra the activity opens on the catalog; with one it opens that library's reader
        // directly.
        if (library != null) intent.putExtra("library", library);
        ActivityController<LicenseDocumentsActivity> controller = Robolectric.buildActivity(LicenseDocumentsActivity.class, intent).setup();
        // Runs work posted to the main looper during setup before the test reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(LicenseDocumentsActivity activity, int id) {
        // Assumes the id names a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The sections in the catalog list, and in each its rows (every second child; dividers between). */
    private static ViewGroup section(LicenseDocumentsActivity activity, int index) {
        // Index 0 is the project section, index 1 the libraries section.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.license_list)).getChildAt(index);
    }

    private static View row(LicenseDocumentsActivity activity, int section, int index) {
        // Skips dividers: row index i is child 2i+1, so row 0 is child 1 and row 1 is child 3.
        return ((ViewGroup) section(activity, section).findViewById(R.id.section_rows)).getChildAt(2 * index + 1);
    }

    private static int visibleRows(LicenseDocumentsActivity activity, int section) {
        ViewGroup rows = section(activity, section).findViewById(R.id.section_rows);
        int shown = 0;
        // Counts only odd children, the rows, that are visible.
        for (int i = 1; i < rows.getChildCount(); i += 2) shown += rows.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        // A hidden section counts as zero even if its rows are still marked visible.
        return section(activity, section).getVisibility() == View.VISIBLE ? shown : 0;
    }

    private String clipboard() {
        // Reads the text of the first clip item; there must already be a clip, or this throws.
        return ((ClipboardManager) app.getSystemService(ClipboardManager.class)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void catalogListsTheProjectAndTheLibraries() {
        LicenseDocumentsActivity activity = start(null).get();
        // The summary count of 7 matches the visible rows: 1 project row plus 6 library rows.
        assertEquals(app.getString(R.string.catalog_summary, 7), text(activity, R.id.license_summary));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.license_field).getVisibility());
        assertEquals(app.getString(R.string.license_app_section), ((TextView) section(activity, 0).findViewById(R.id.section_heading)).getText().toString());
        assertEquals(app.getString(R.string.license_libraries_section), ((TextView) section(activity, 1).findViewById(R.id.section_heading)).getText().toString());
        assertEquals(1, visibleRows(activity, 0));
        assertEquals(6, visibleRows(activity, 1));
        View project = row(activity, 0, 0);
        assertEquals(app.getString(R.string.app_name), ((TextView) project.findViewById(R.id.entry_name)).getText().toString());
        View kotlin = row(activity, 1, 0);
        // Printed for inspection only; the assertions below check the same fields.
        System.out.println("row: " + ((TextView) kotlin.findViewById(R.id.entry_name)).getText() + " | "
                + ((TextView) kotlin.findViewById(R.id.entry_badge)).getText() + " | " + ((TextView) kotlin.findViewById(R.id.entry_version)).getText());
        // The first library row shows its licence badge and version.
        assertEquals("Apache-2.0", ((TextView) kotlin.findViewById(R.id.entry_badge)).getText().toString());
        assertEquals("2.4.21", ((TextView) kotlin.findViewById(R.id.entry_version)).getText().toString());
        // A library without a version shows no version label.
        assertEquals(View.GONE, row(activity, 1, 1).findViewById(R.id.entry_version).getVisibility());
    }

    @Test
    public void searchFiltersBothSectionsAndShowsTheEmptyView() {
        LicenseDocumentsActivity activity = start(null).get();
        // Surrounding spaces and case do not matter: the query leaves no project row and two
        // library rows.
        activity.searchInput.setText("  XPOSED ");
        assertEquals(0, visibleRows(activity, 0));
        assertEquals(2, visibleRows(activity, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.license_empty).getVisibility());
        // A licence-id fragment keeps all six library rows.
        activity.searchInput.setText("apache-2");
        assertEquals(6, visibleRows(activity, 1));
        // With no match in either section, the empty view shows.
        activity.searchInput.setText("zzz");
        assertEquals(0, visibleRows(activity, 0) + visibleRows(activity, 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.license_empty).getVisibility());
        // Clearing the query brings every row back and hides the empty view again.
        activity.searchInput.setText("");
        assertEquals(7, visibleRows(activity, 0) + visibleRows(activity, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.license_empty).getVisibility());
    }

    @Test
    public void readerShowsLicenceAndNoticeCopiesAndGoesBack() throws Exception {
        LicenseDocumentsActivity activity = start(null).get();
        // scrollTo may clamp, so the test reads the actual offset back instead of assuming 40.
        activity.catalogView.scrollTo(0, 40);
        int catalogScroll = activity.catalogView.getScrollY();
        // Opens the first library's reader.
        row(activity, 1, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("reader: " + text(activity, R.id.reader_title) + " | " + text(activity, R.id.reader_badge) + " | " + text(activity, R.id.reader_meta));
        assertEquals(View.VISIBLE, activity.readerView.getVisibility());
        assertEquals(View.GONE, activity.catalogView.getVisibility());
        assertEquals("Kotlin Standard Library", activity.toolbar.getTitle().toString());
        assertEquals("Kotlin Standard Library", text(activity, R.id.reader_title));
        // The meta line joins version and library id with a middle dot.
        assertEquals("2.4.21 · kotlin-stdlib", text(activity, R.id.reader_meta));
        // The body must equal the whole asset text.
        String apache = activity.readAsset("legal/Apache-2.0.txt");
        assertEquals(apache, activity.bodyView.getText().toString());
        // The checked tab is told apart by its colour, and the colours swap with the tab.
        int licenceTab = tabColour(activity, R.id.reader_license);
        // The tab colours are resolved for each tab's current drawable state, so the checked tab
        // differs from the other.
        int noticeTab = tabColour(activity, R.id.reader_notice);
        assertNotEquals(licenceTab, noticeTab);

        // The licence offset is recorded to check it comes back after switching to the notice and
        // back.
        activity.readerView.scrollTo(0, 300);
        int licenceScroll = activity.readerView.getScrollY();
        activity.findViewById(R.id.reader_notice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.bodyView.getText().toString().startsWith("Kotlin Standard Library\nCopyright"));
        assertEquals(noticeTab, tabColour(activity, R.id.reader_license));
        assertEquals(licenceTab, tabColour(activity, R.id.reader_notice));
        // Menu item id 0 is the copy action; it reports the call as handled, and the clipboard
        // then holds the shown body.
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(0, 0));
        assertEquals(activity.bodyView.getText().toString(), clipboard());
        activity.findViewById(R.id.reader_license).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(apache, activity.bodyView.getText().toString());
        assertEquals(licenceScroll, activity.readerView.getScrollY());

        // Back from the reader returns to the catalog: the activity does not finish, the title
        // resets, the menu empties and the catalog scroll is restored.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.catalogView.getVisibility());
        assertEquals(app.getString(R.string.licenses), activity.toolbar.getTitle().toString());
        assertEquals(0, activity.toolbar.getMenu().size());
        assertEquals(catalogScroll, activity.catalogView.getScrollY());

        // The project entry shows its package name, and the toolbar arrow goes back too.
        row(activity, 0, 0).performClick();
        // The project entry's meta shows a version and the app's package name, and it has no
        // licence/notice tabs.
        assertEquals("0.1.18 · " + app.getPackageName(), text(activity, R.id.reader_meta));
        assertEquals(View.GONE, activity.findViewById(R.id.reader_tabs).getVisibility());
        // The toolbar arrow clears the selection as back does.
        navigationButton(activity).performClick();
        assertNull(activity.selectedLibrary);
        assertEquals(View.VISIBLE, activity.catalogView.getVisibility());
        // Back on the catalog finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static int tabColour(LicenseDocumentsActivity activity, int id) {
        View tab = activity.findViewById(id);
        // Resolves the tint for the view's present state, so it changes when the tab is checked.
        return tab.getBackgroundTintList().getColorForState(tab.getDrawableState(), 0);
    }

    private static <T extends View> T toolbarChild(LicenseDocumentsActivity activity, Class<T> type) {
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            // Returns the first toolbar child of the requested type.
            if (type.isInstance(activity.toolbar.getChildAt(i))) return type.cast(activity.toolbar.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the toolbar");
    }

    /** The copy action's view on the toolbar. */
    private static TextView copyAction(LicenseDocumentsActivity activity) {
        // Assumes the copy action is the first child of the toolbar's menu view and is a TextView.
        return (TextView) toolbarChild(activity, ActionMenuView.class).getChildAt(0);
    }

    private static View navigationButton(LicenseDocumentsActivity activity) {
        return toolbarChild(activity, ImageButton.class);
    }

    @Test
    public void libraryExtraOpensTheReaderAndBackFinishes() {
        // Opened through the extra, the meta shows only the id, and back finishes instead of
        // showing the catalog.
        LicenseDocumentsActivity activity = start("libxposed-api").get();
        assertEquals(View.VISIBLE, activity.readerView.getVisibility());
        assertEquals("libxposed API", text(activity, R.id.reader_title));
        assertEquals("libxposed-api", text(activity, R.id.reader_meta));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A second activity checks that the arrow carries the "Navigate up" description and
        // finishes too.
        LicenseDocumentsActivity arrow = start("libxposed-api").get();
        assertEquals("Navigate up", navigationButton(arrow).getContentDescription().toString());
        navigationButton(arrow).performClick();
        assertTrue(arrow.isFinishing());
    }

    @Test
    public void recreatingKeepsQueryEntryTabAndOffsets() {
        ActivityController<LicenseDocumentsActivity> controller = start(null);
        LicenseDocumentsActivity activity = controller.get();
        // "apache" matches six rows in total, which must still hold after recreation.
        activity.searchInput.setText("apache");
        activity.catalogView.scrollTo(0, 40);
        int catalogScroll = activity.catalogView.getScrollY();
        row(activity, 1, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.readerView.scrollTo(0, 200);
        int licenceScroll = activity.readerView.getScrollY();
        activity.findViewById(R.id.reader_notice).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Recreation goes through saved instance state: the query, the selected library, the
        // notice tab and both scroll offsets must survive it.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        LicenseDocumentsActivity recreated = controller.get();
        assertEquals("apache", recreated.searchInput.getText().toString());
        assertEquals(6, visibleRows(recreated, 0) + visibleRows(recreated, 1));
        assertEquals("kotlin-stdlib", recreated.selectedLibrary.id);
        assertTrue(recreated.showingNotice);
        assertTrue(recreated.bodyView.getText().toString().startsWith("Kotlin Standard Library\nCopyright"));
        // The licence scroll is restored even though the activity was recreated while the notice
        // showed.
        recreated.findViewById(R.id.reader_license).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(licenceScroll, recreated.readerView.getScrollY());
        // Back still returns to the catalog, at its scroll.
        recreated.onBackPressed();
        // Back still lands on the catalog at its earlier scroll.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recreated.isFinishing());
        assertEquals(View.VISIBLE, recreated.catalogView.getVisibility());
        assertEquals(catalogScroll, recreated.catalogView.getScrollY());
    }

    @Test
    public void missingLicenceAssetShowsCannotReadAndDisablesCopy() {
        // Points the selected entry at an asset path that does not exist, to trigger the read
        // failure.
        LicenseDocumentsActivity activity = start("material").get();
        LibraryEntry missing = activity.selectedLibrary;
        missing.asset = "legal/missing.txt";
        // Records the action's drawable state while it is enabled, for comparison once it is
        // disabled.
        Object enabledLook = copyAction(activity).getCompoundDrawables()[0].getCurrent();
        // The static method gets menu item 0 so it can disable the copy action when the text
        // cannot be read.
        LicenseDocumentsActivity.showLicenseText(activity, missing, activity.toolbar.getMenu().getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The body shows the cannot-read message, and the copy item is disabled.
        assertEquals(app.getString(R.string.license_cannot_read), activity.bodyView.getText().toString());
        assertFalse(activity.toolbar.getMenu().getItem(0).isEnabled());
        // The disabled action looks disabled.
        assertNotSame(enabledLook, copyAction(activity).getCompoundDrawables()[0].getCurrent());
        // A disabled copy action does not handle the call.
        assertFalse(activity.toolbar.getMenu().performIdentifierAction(0, 0));
    }
}
