/*
 * Shows the app's bundled license documents: a searchable catalog that splits the app's own entry
 * from third-party libraries, and a reader pane for one entry's license or notice text. onCreate
 * loads the entries from a JSON asset and builds one CatalogSection per group. It then attaches a
 * SearchWatcher that filters both sections, and it may open an entry named in saved state or in
 * the launching intent. openLibrary swaps the catalog for the reader and showCatalog swaps it
 * back; selectedLibrary, catalogOffset, readerOffsets and showingNotice are the shared state that
 * onSaveInstanceState writes out and that onCreate and openLibrary read back. The back callback's
 * enabled flag decides whether leaving the reader returns to the catalog or finishes the activity.
 */
package net.renvezo.accessibilitykeeper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.ReaderTabListener;
import app.core.LibraryEntry;
import app.core.LayoutWatcher;
import app.core.SetUtils;
import app.core.SearchWatcher;
import app.core.KeyboardControllerImpl;
import app.core.ColorBuffers;
import app.core.Provider;
import app.core.Logger;
import app.core.DividerView;
import app.core.InsetsControllerImpl;
import app.core.CacheUtils;
import app.core.DividerDrawable;
import app.core.NavigationListener;
import app.core.BaseActivity;
import app.core.BackCallback;
import app.core.Parsers;
import app.core.RowClickListener;
import app.core.ControllableInsetsListener;
import app.core.CatalogSection;
import app.core.FrameLayoutListener;
import app.core.CopyClickListener;
import app.core.SectionRow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseDocumentsActivity extends BaseActivity {

    public static final int INITIAL_OFFSET = 0;
    public TextInputEditText searchInput;
    public NestedScrollView catalogView;
    public MaterialToolbar toolbar;
    public NestedScrollView readerView;
    public TextView bodyView;
    /**
     * openLibrary enables this only when the activity was not launched with a library extra, and
     * showCatalog finishes the activity whenever it is disabled.
     */
    public final BackCallback backCallback = new BackCallback(this);
    /**
     * Saved scroll positions of the reader: index 0 holds the license text and index 1 the notice.
     * onSaveInstanceState stores the live scroll into the slot of whichever tab is on screen.
     */
    public int[] readerOffsets = new int[2];
    /**
     * Catalog scroll position recorded when an entry is opened by a tap. onCreate restores it from
     * the bundle and falls back to 0 when there is none.
     */
    public int catalogOffset = INITIAL_OFFSET;
    /**
     * True when the reader shows the entry's notice instead of its license. openLibrary sets it
     * only for an entry whose notice is not blank.
     */
    public boolean showingNotice;
    /**
     * The entry open in the reader, or null while the catalog is showing. onSaveInstanceState
     * decides what to save by checking it for null.
     */
    public LibraryEntry selectedLibrary;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Stays empty if the JSON asset cannot be read or parsed, which leads to the cannot-read
        // message below.
        List<LibraryEntry> libraries = Collections.emptyList();
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Lets content draw behind the system bars; the insets listener attached to the frame
        // below then handles the insets.
        window.setDecorFitsSystemWindows(false);
        setContentView(R.layout.activity_licenses);
        View baseView = findViewById(R.id.license_frame);
        View pane = findViewById(R.id.license_column);
        // The surface color resolved from the theme decides whether the system bar icons are drawn
        // dark or light.
        int surface = SetUtils.resolveColor(baseView.getContext(), CacheUtils.resolveAttribute(baseView, R.attr.colorSurface));
        // The buffer is reused across calls through ColorBuffers.XYZ and created on first use. The
        // conversion below needs exactly three slots.
        double[] xyz = ColorBuffers.XYZ.get();
        if (xyz == null) {
            xyz = new double[3];
            ColorBuffers.XYZ.set(xyz);
        }
        int r = Color.red(surface);
        int g = Color.green(surface);
        int b = Color.blue(surface);
        if (xyz.length != 3) {
            Logger.error("outXyz must have a length of 3.");
            return;
        }
        // Standard sRGB linearization: channel values under 0.04045 are divided by 12.92, and the
        // rest use the 2.4 power curve. For example, 255 gives 1.0, then ((1.0 + 0.055) /
        // 1.055)^2.4 = 1.0.
        double red = r / 255.0d;
        double linearRed = red < 0.04045d ? red / 12.92d : Math.pow((red + 0.055d) / 1.055d, 2.4d);
        double green = g / 255.0d;
        double linearGreen = green < 0.04045d ? green / 12.92d : Math.pow((green + 0.055d) / 1.055d, 2.4d);
        double blue = b / 255.0d;
        double linearBlue = blue < 0.04045d ? blue / 12.92d : Math.pow((blue + 0.055d) / 1.055d, 2.4d);
        // Converts linear RGB to CIE XYZ with the sRGB matrix, scaled to the range 0 to 100.
        xyz[0] = ((0.1805d * linearBlue) + ((0.3576d * linearGreen) + (0.4124d * linearRed))) * 100.0d;
        // Y, the relative luminance, is also kept on its own because it alone decides the bar style.
        double luminance = ((0.7152d * linearGreen) + (0.2126d * linearRed) + (0.0722d * linearBlue)) * 100.0d;
        xyz[1] = luminance;
        xyz[2] = ((0.9505d * linearBlue) + ((linearGreen * 0.1192d) + (linearRed * 0.0193d))) * 100.0d;
        // The surface counts as light when luminance exceeds half. A white surface gives Y = 100
        // and counts as light; a surface of 18,18,18 gives about 0.6 and counts as dark.
        boolean isLight = luminance / 100.0d > 0.5d;
        InsetsControllerImpl bars = new InsetsControllerImpl(getWindow(), baseView);
        // Sets the status bar look twice: through the legacy light-status-bar flag on the decor
        // view, and through APPEARANCE_LIGHT_STATUS_BARS on the insets controller. Light surfaces
        // get dark icons; dark surfaces have the bit cleared.
        if (isLight) {
            if (bars.window != null) {
                View decorView = bars.window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            bars.controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            if (bars.window != null) {
                View decorView = bars.window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            bars.controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
        // Does the same for the navigation bar, with the legacy light-navigation-bar flag and
        // APPEARANCE_LIGHT_NAVIGATION_BARS.
        if (isLight) {
            if (bars.window != null) {
                View decorView = bars.window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            bars.controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
        } else {
            if (bars.window != null) {
                View decorView = bars.window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            bars.controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
        }
        Logger insetsListener = new Logger();
        // Attaches the insets listener to the frame and then a layout listener that holds this
        // activity and the column. Insets are requested last, so both listeners are in place when
        // insets are dispatched.
        baseView.setOnApplyWindowInsetsListener(insetsListener);
        FrameLayoutListener frameListener = new FrameLayoutListener();
        frameListener.activity = this;
        frameListener.column = pane;
        baseView.addOnLayoutChangeListener(frameListener);
        baseView.requestApplyInsets();
        this.toolbar = findViewById(R.id.license_toolbar);
        NavigationListener navigationListener = new NavigationListener();
        navigationListener.activity = this;
        toolbar.setNavigationOnClickListener(navigationListener);
        getBackDispatcher().addCallback(this, backCallback);
        this.catalogView = findViewById(R.id.license_catalog);
        this.readerView = findViewById(R.id.license_reader);
        this.searchInput = findViewById(R.id.license_search);
        this.bodyView = findViewById(R.id.license_text);
        try {
            libraries = loadLibraries();
        } catch (IOException | JSONException e) {
        }
        TextView summaryText = findViewById(R.id.license_summary);
        // With no entries, the search field is hidden and no sections are built, so none of the
        // search, scroll or open-entry wiring below runs.
        if (libraries.isEmpty()) {
            summaryText.setText(R.string.license_cannot_read);
            findViewById(R.id.license_field).setVisibility(View.GONE);
            return;
        }
        summaryText.setText(getString(R.string.catalog_summary, Integer.valueOf(libraries.size())));
        // The search field shows only when there are four or more entries. With 3 entries it stays
        // GONE; with 4 it becomes VISIBLE.
        findViewById(R.id.license_field).setVisibility(libraries.size() >= 4 ? View.VISIBLE : View.GONE);
        TextInputEditText textInputEditText = this.searchInput;
        if (textInputEditText == null) {
            CacheUtils.throwUninitialized("search");
            throw null;
        }
        // The restored query is set before the watcher is attached, so this setText does not reach
        // the watcher. updateEmptyState applies the query once instead.
        String query = savedInstanceState != null ? savedInstanceState.getString("query") : null;
        textInputEditText.setText(query == null ? "" : query);
        ArrayList<LibraryEntry> projectLibraries = new ArrayList<>();
        ArrayList<LibraryEntry> otherLibraries = new ArrayList<>();
        // Entries with id project go to the app section and all others to the libraries section;
        // each keeps its JSON order.
        for (LibraryEntry entry : libraries) {
            if (entry.id.equals("project")) {
                projectLibraries.add(entry);
            } else {
                otherLibraries.add(entry);
            }
        }
        CatalogSection projectSection = addSection(R.string.license_app_section, projectLibraries);
        CatalogSection otherSection = addSection(R.string.license_libraries_section, otherLibraries);
        // Applies the current, possibly restored, query to both sections before any typing
        // happens.
        updateEmptyState(this, projectSection, otherSection);
        TextInputEditText textInputEditText2 = this.searchInput;
        if (textInputEditText2 == null) {
            CacheUtils.throwUninitialized("search");
            throw null;
        }
        SearchWatcher searchWatcher = new SearchWatcher();
        searchWatcher.activity = this;
        searchWatcher.firstSection = projectSection;
        searchWatcher.secondSection = otherSection;
        textInputEditText2.addTextChangedListener(searchWatcher);
        this.catalogOffset = savedInstanceState != null ? savedInstanceState.getInt("catalogOffset") : INITIAL_OFFSET;
        NestedScrollView catalog = this.catalogView;
        if (catalog == null) {
            CacheUtils.throwUninitialized("catalog");
            throw null;
        }
        LayoutWatcher layoutWatcher = new LayoutWatcher(1);
        layoutWatcher.activity = this;
        catalog.addOnLayoutChangeListener(layoutWatcher);
        // The bundle's library id is checked first, and the intent extra only when the bundle has
        // none. This includes a bundle saved while the catalog was showing, which stores null.
        String requestedLibrary = savedInstanceState != null ? savedInstanceState.getString("library") : null;
        if (requestedLibrary == null) {
            requestedLibrary = getIntent().getStringExtra("library");
        }
        LibraryEntry opened = null;
        // Opens the first entry whose id matches. A null or unknown id matches nothing, and the
        // catalog stays in view.
        Iterator<LibraryEntry> iterator = libraries.iterator();
        while (iterator.hasNext()) {
            LibraryEntry next = iterator.next();
            if (next.id.equals(requestedLibrary)) {
                opened = next;
                break;
            }
        }
        if (opened != null) {
            // Passing the bundle lets openLibrary restore the tab and reader offsets and keep the
            // catalog offset read above.
            openLibrary(opened, savedInstanceState);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        TextInputEditText textInputEditText = this.searchInput;
        if (textInputEditText != null) {
            bundle.putString("query", String.valueOf(textInputEditText.getText()));
            // In the catalog, the live scroll position is saved. In the reader the catalog is
            // hidden, so the offset recorded when the entry was opened is saved instead.
            bundle.putInt("catalogOffset", this.selectedLibrary == null ? this.catalogView.getScrollY() : catalogOffset);
            LibraryEntry current = this.selectedLibrary;
            // This is null while the catalog is showing, and onCreate then treats the saved
            // library as absent.
            bundle.putString("library", current != null ? current.id : null);
            if (this.selectedLibrary != null) {
                // Only the tab on screen has a live scroll position; the other slot keeps the
                // value it already had.
                this.readerOffsets[this.showingNotice ? 1 : 0] = this.readerView.getScrollY();
                bundle.putIntArray("offsets", this.readerOffsets);
                bundle.putBoolean("notice", this.showingNotice);
            }
            super.onSaveInstanceState(bundle);
            return;
        }
        CacheUtils.throwUninitialized("search");
        throw null;
    }

    /**
     * Returns from the reader to the catalog. When the back callback is disabled, as after
     * launching for one library, it finishes the activity instead.
     */
    public final void showCatalog() {
        if (!backCallback.enabled) {
            finish();
            return;
        }
        this.selectedLibrary = null;
        backCallback.enabled = false;
        // Notifies the callback's change hook, if one is set, that enabled has just turned false.
        Provider enabledChanged = backCallback.onEnabledChanged;
        if (enabledChanged != null) {
            enabledChanged.invoke();
        }
        Toolbar menuToolbar = this.toolbar;
        if (menuToolbar != null) {
            // Removes the copy action that openLibrary added, so the next opening starts with an
            // empty menu.
            menuToolbar.getMenu().clear();
            Toolbar titleToolbar = this.toolbar;
            if (titleToolbar != null) {
                titleToolbar.setTitle(R.string.licenses);
                this.readerView.setVisibility(View.GONE);
                this.catalogView.setVisibility(View.VISIBLE);
                // A mode 0 layout watcher is attached only after the catalog becomes visible
                // again, so it sees the catalog's next layout pass.
                LayoutWatcher layoutWatcher = new LayoutWatcher(0);
                layoutWatcher.activity = this;
                this.catalogView.addOnLayoutChangeListener(layoutWatcher);
                return;
            }
            CacheUtils.throwUninitialized("toolbar");
            throw null;
        }
        CacheUtils.throwUninitialized("toolbar");
        throw null;
    }

    /**
     * Reads legal/libraries.json, an array of objects. Each object needs id, license and asset
     * strings, plus a title for every entry except project; version and notice are optional. A
     * missing required key throws JSONException, which onCreate treats as having no entries.
     */
    public final ArrayList<LibraryEntry> loadLibraries() throws IOException, JSONException {
        String json = readAsset("legal/libraries.json");
        JSONArray entries = new JSONArray(json);
        ArrayList<LibraryEntry> loaded = new ArrayList<>(entries.length());
        int i = 0;
        int length = entries.length();
        while (i < length) {
            JSONObject entry = entries.getJSONObject(i);
            String id = entry.getString("id");
            // The project entry takes its title from the app name and a fixed version string
            // instead of the JSON values.
            String title = id.equals("project") ? getString(R.string.app_name) : entry.getString("title");
            String license = entry.getString("license");
            String asset = entry.getString("asset");
            String version = id.equals("project") ? "0.1.18" : entry.optString("version");
            // optString yields an empty string when the key is absent. That later counts as blank,
            // which hides the version label or the notice tabs.
            String notice = entry.optString("notice");
            LibraryEntry library = new LibraryEntry();
            library.id = id;
            library.title = title;
            library.license = license;
            library.asset = asset;
            library.version = version;
            library.notice = notice;
            loaded.add(library);
            i++;
        }
        return loaded;
    }

    /**
     * Inflates a section with the given heading into the catalog list and adds a divider and a row
     * for each entry. It returns the section with one SectionRow per entry, each holding the
     * entry, its divider and its row view.
     */
    public final CatalogSection addSection(int heading, List<LibraryEntry> list) {
        LinearLayout catalogList = findViewById(R.id.license_list);
        View frame = getLayoutInflater().inflate(R.layout.license_section, catalogList, false);
        ((TextView) frame.findViewById(R.id.section_heading)).setText(heading);
        LinearLayout sectionRows = frame.findViewById(R.id.section_rows);
        catalogList.addView(frame);
        ArrayList<SectionRow> rows = new ArrayList<>(list.size());
        for (LibraryEntry it : list) {
            // Builds the divider with the material divider style, reading its thickness, insets
            // and color from the styled attributes. The insets are then overridden to 16dp below.
            DividerView divider = new DividerView(CacheUtils.wrapContext(this, null, R.attr.materialDividerStyle, R.style.Widget_MaterialComponents_MaterialDivider), null, R.attr.materialDividerStyle);
            Context context = divider.getContext();
            divider.drawable = new DividerDrawable();
            TypedArray attributes = CacheUtils.obtainStyledAttributes(context, null, R.styleable.MaterialDivider, R.attr.materialDividerStyle, R.style.Widget_MaterialComponents_MaterialDivider, new int[0]);
            divider.thickness = attributes.getDimensionPixelSize(R.styleable.MaterialDivider_dividerThickness, divider.getResources().getDimensionPixelSize(R.dimen.material_divider_thickness));
            divider.insetStart = attributes.getDimensionPixelOffset(R.styleable.MaterialDivider_dividerInsetStart, 0);
            divider.insetEnd = attributes.getDimensionPixelOffset(R.styleable.MaterialDivider_dividerInsetEnd, 0);
            divider.setDividerColor(CacheUtils.getColorStateList(context, attributes, R.styleable.MaterialDivider_dividerColor).getDefaultColor());
            // The typed array is recycled once every attribute has been read.
            attributes.recycle();
            divider.setDividerInsetStart(dpToPx(16));
            divider.setDividerInsetEnd(dpToPx(16));
            View rowView = getLayoutInflater().inflate(R.layout.license_row, sectionRows, false);
            TextView nameView = rowView.findViewById(R.id.entry_name);
            String title = it.title;
            String version = it.version;
            nameView.setText(title);
            // Catalog rows color the license badge with the secondary container color; the reader
            // uses the primary container color.
            styleBadge(rowView.findViewById(R.id.entry_badge), it.license, R.attr.colorSecondaryContainer);
            TextView versionView = rowView.findViewById(R.id.entry_version);
            versionView.setText(version);
            // The version label is hidden for blank versions, such as entries whose JSON has no
            // version key.
            versionView.setVisibility(Parsers.isBlank(version) ? View.GONE : View.VISIBLE);
            RowClickListener rowClickListener = new RowClickListener();
            rowClickListener.activity = this;
            rowClickListener.entry = it;
            rowView.setOnClickListener(rowClickListener);
            // Each divider goes in before its row, so every row, including the first, has a
            // divider above it.
            sectionRows.addView(divider);
            sectionRows.addView(rowView);
            SectionRow sectionRow = new SectionRow();
            sectionRow.entry = it;
            sectionRow.divider = divider;
            sectionRow.row = rowView;
            rows.add(sectionRow);
        }
        CatalogSection section = new CatalogSection();
        section.rows = rows;
        section.view = frame;
        return section;
    }

    /**
     * Switches to the reader for one entry. state is the restored bundle, or null for a tap. Only
     * a tap records the catalog scroll, because on restore catalogOffset already came from the
     * bundle.
     */
    public final void openLibrary(LibraryEntry entry, Bundle state) {
        String title = entry.title;
        if (state == null) {
            this.catalogOffset = this.catalogView.getScrollY();
        }
        this.selectedLibrary = entry;
        // Back returns to the catalog unless the activity was launched with a library extra; in
        // that case, showCatalog finishes it.
        backCallback.enabled = !getIntent().hasExtra("library");
        Provider enabledChanged = backCallback.onEnabledChanged;
        if (enabledChanged != null) {
            enabledChanged.invoke();
        }
        TextInputEditText search = this.searchInput;
        if (search != null) {
            // Drops focus from the search field and hides the keyboard before the catalog is
            // hidden.
            search.clearFocus();
            InsetsControllerImpl bars = new InsetsControllerImpl(getWindow(), this.searchInput);
            KeyboardControllerImpl keyboard = bars.keyboard;
            View view = keyboard.view;
            WindowInsetsController viewController = view != null ? view.getWindowInsetsController() : null;
            // With a WindowInsetsController, a temporary controllable-insets listener holding a
            // shared flag is registered and then removed. If the flag is still false, the keyboard
            // is also hidden through InputMethodManager, and then the IME inset type is hidden.
            // Without a controller, only the InputMethodManager path on the fallback view is used.
            if (viewController != null) {
                AtomicBoolean controllable = new AtomicBoolean(false);
                ControllableInsetsListener listener = new ControllableInsetsListener();
                listener.flag = controllable;
                viewController.addOnControllableInsetsChangedListener(listener);
                if (!controllable.get() && view != null) {
                    view.getContext().getSystemService(InputMethodManager.class).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                viewController.removeOnControllableInsetsChangedListener(listener);
                viewController.hide(WindowInsets.Type.ime());
            } else {
                View fallbackView = keyboard.fallbackView;
                if (fallbackView != null) {
                    fallbackView.getContext().getSystemService(InputMethodManager.class).hideSoftInputFromWindow(fallbackView.getWindowToken(), 0);
                }
            }
            bars.controller.hide(0);
            this.catalogView.setVisibility(View.GONE);
            this.readerView.setVisibility(View.VISIBLE);
            Toolbar titleToolbar = this.toolbar;
            if (titleToolbar == null) {
                CacheUtils.throwUninitialized("toolbar");
                throw null;
            }
            String notice = entry.notice;
            String id = entry.id;
            titleToolbar.setTitle(title);
            Toolbar menuToolbar = this.toolbar;
            if (menuToolbar == null) {
                CacheUtils.throwUninitialized("toolbar");
                throw null;
            }
            // The copy action is always shown on the toolbar; showCatalog clears it again.
            MenuItem copy = menuToolbar.getMenu().add(R.string.license_copy_action);
            copy.setIcon(R.drawable.ic_license_copy);
            copy.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            CopyClickListener copyClickListener = new CopyClickListener();
            copyClickListener.activity = this;
            copyClickListener.entry = entry;
            copy.setOnMenuItemClickListener(copyClickListener);
            ((TextView) findViewById(R.id.reader_title)).setText(title);
            styleBadge(findViewById(R.id.reader_badge), entry.license, R.attr.colorPrimaryContainer);
            TextView meta = findViewById(R.id.reader_meta);
            // The meta line joins the version with the id, or with the package name for project,
            // skipping blank parts. Version 1.2 and id abc give "1.2 · abc"; with no version it is
            // just "abc".
            List<String> metaParts = Arrays.asList(entry.version, id.equals("project") ? getPackageName() : id);
            ArrayList<String> nonBlankParts = new ArrayList<>();
            for (String part : metaParts) {
                if (!Parsers.isBlank(part)) {
                    nonBlankParts.add(part);
                }
            }
            meta.setText(String.join(" · ", nonBlankParts));
            // Offsets come from the bundle on restore; otherwise both slots start at zero.
            int[] offsets = state != null ? state.getIntArray("offsets") : null;
            if (offsets == null) {
                offsets = new int[2];
            }
            this.readerOffsets = offsets;
            // The notice is chosen only when restoring a bundle that had it open and the entry has
            // a notice, so a tap always starts on the license.
            this.showingNotice = !Parsers.isBlank(notice) && state != null && state.getBoolean("notice");
            MaterialButtonToggleGroup tabs = findViewById(R.id.reader_tabs);
            tabs.clearOnButtonCheckedListeners();
            // An entry without a notice gets no tabs, which leaves the license as its only text.
            tabs.setVisibility(Parsers.isBlank(notice) ? View.GONE : View.VISIBLE);
            tabs.check(this.showingNotice ? R.id.reader_notice : R.id.reader_license);
            ReaderTabListener tabListener = new ReaderTabListener();
            tabListener.activity = this;
            tabListener.entry = entry;
            tabListener.copyItem = copy;
            tabs.addOnButtonCheckedListener(tabListener);
            // Loads the text last, after showingNotice and readerOffsets have been set for this
            // entry.
            showLicenseText(this, entry, copy);
            return;
        }
        CacheUtils.throwUninitialized("search");
        throw null;
    }

    /**
     * Sets the label and a filled background in the themed color. A 999dp corner radius is far
     * beyond half of the badge's height, so the ends come out fully rounded.
     */
    public final void styleBadge(TextView badge, String label, int attr) {
        badge.setText(label);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(999));
        background.setColor(SetUtils.resolveColor(badge.getContext(), CacheUtils.resolveAttribute(badge, attr)));
        badge.setBackground(background);
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. Density 1.5 and 16dp give
        // 24.5, which truncates to 24; density 1.333 and 16dp give 21.83, which truncates to 21.
        return (int) ((getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    /**
     * Reads a whole asset into a string in chunks of 8192 characters until read returns -1.
     */
    public final String readAsset(String path) throws IOException {
        InputStream inputStream = getAssets().open(path);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8192);
        String text;
        try {
            StringWriter stringWriter = new StringWriter();
            char[] buffer = new char[8192];
            while (true) {
                int read = reader.read(buffer);
                if (read >= 0) {
                    stringWriter.write(buffer, 0, read);
                } else {
                    text = stringWriter.toString();
                    break;
                }
            }
        } catch (Throwable e) {
            CacheUtils.closeFinally(reader, e);
            throw e;
        }
        reader.close();
        return text;
    }

    /**
     * Filters both sections with the trimmed query and shows the empty-state view only when
     * neither section reports true.
     */
    public static final void updateEmptyState(LicenseDocumentsActivity activity, CatalogSection firstSection, CatalogSection secondSection) {
        TextInputEditText search = activity.searchInput;
        if (search != null) {
            String raw = String.valueOf(search.getText());
            // Trim whitespace and space characters from both ends of the query.
            int end = raw.length() - 1;
            int start = 0;
            boolean startFound = false;
            // The scan runs in two phases: start advances past leading blanks, then end moves back
            // past trailing ones. For "  ab " start stops at 2 and end at 3, which gives "ab". An
            // all-blank query leaves start past end, which yields an empty string.
            while (start <= end) {
                char current = raw.charAt(!startFound ? start : end);
                boolean blank = Character.isWhitespace(current) || Character.isSpaceChar(current);
                if (!startFound) {
                    if (!blank) {
                        startFound = true;
                        continue;
                    }
                    start++;
                    continue;
                }
                if (!blank) {
                    break;
                }
                end--;
            }
            String query = raw.subSequence(start, end + 1).toString();
            // Both sections are filtered every time, so the second section is updated even when
            // the first already has matches.
            boolean firstVisible = firstSection.applyFilter(query);
            boolean secondVisible = secondSection.applyFilter(query);
            // The empty view appears only when both sections report false.
            activity.findViewById(R.id.license_empty).setVisibility(firstVisible || secondVisible ? View.GONE : View.VISIBLE);
            return;
        }
        CacheUtils.throwUninitialized("search");
        throw null;
    }

    /**
     * Puts the license or notice text into the body view and enables the copy item. When an asset
     * read fails, it shows the cannot-read message and disables the item instead.
     */
    public static final void showLicenseText(LicenseDocumentsActivity activity, LibraryEntry entry, MenuItem menuItem) {
        try {
            TextView textView = activity.bodyView;
            if (textView != null) {
                // A notice starting with legal/ is treated as an asset path and read from assets,
                // while any other notice is shown as literal text. The license text always comes
                // from the entry's asset path.
                textView.setText(activity.showingNotice ? entry.notice.startsWith("legal/") ? activity.readAsset(entry.notice) : entry.notice : activity.readAsset(entry.asset));
                menuItem.setEnabled(true);
            } else {
                CacheUtils.throwUninitialized("body");
                throw null;
            }
        } catch (IOException e) {
            TextView errorView = activity.bodyView;
            if (errorView != null) {
                errorView.setText(R.string.license_cannot_read);
                menuItem.setEnabled(false);
            } else {
                CacheUtils.throwUninitialized("body");
                throw null;
            }
        }
        // A mode 2 layout watcher is attached and then a layout is requested, so a layout pass
        // follows the new text.
        LayoutWatcher layoutWatcher = new LayoutWatcher(2);
        layoutWatcher.activity = activity;
        activity.readerView.addOnLayoutChangeListener(layoutWatcher);
        activity.readerView.requestLayout();
    }
}
