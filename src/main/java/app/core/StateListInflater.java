/*
 * Parses the direct "item" children of a state-list XML element into two parallel arrays indexed
 * by size: stateSets gets each item's signed state set, and items gets a StateItem holding an
 * optional value. The value comes from the first attribute in ITEM_ATTRS. A dimension becomes
 * whole pixels and a fraction becomes a float. The first item, or any item with no state
 * attributes, also becomes defaultItem.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;

import java.io.IOException;

import net.renvezo.accessibilitykeeper.R;

import org.xmlpull.v1.XmlPullParserException;

public final class StateListInflater {
    public StateItem defaultItem = null;
    public int size = 0;
    public StateItem[] items = null;
    public int[][] stateSets = null;

    public void inflate(Context ctx, XmlResourceParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        // Direct children sit one level below the starting tag. Deeper tags are skipped, and an
        // end tag shallower than this level ends the loop.
        int startDepth = parser.getDepth() + 1;
        while (true) {
            int eventType = parser.next();
            // These are the XmlPullParser constants: 1 is END_DOCUMENT, 3 is END_TAG and 2 is
            // START_TAG.
            if (eventType == 1) return;
            int depth = parser.getDepth();
            if (depth < startDepth && eventType == 3) return;
            if (eventType != 2 || depth > startDepth || !parser.getName().equals("item")) continue;

            Resources res = ctx.getResources();
            TypedArray handle = theme == null ? res.obtainAttributes(attrs, StateListAttrs.ITEM_ATTRS) : theme.obtainStyledAttributes(attrs, StateListAttrs.ITEM_ATTRS, 0, 0);
            TypedValue peek = handle.peekValue(0);
            DimensionValue value = null;
            if (peek != null) {
                if (peek.type == TypedValue.TYPE_DIMENSION) {
                    // Dimensions are converted to whole pixels with the display metrics. Fractions
                    // use base 1, so "50%" resolves to 0.5 and "50%p" also gives 0.5.
                    value = new DimensionValue(2, TypedValue.complexToDimensionPixelSize(peek.data, handle.getResources().getDisplayMetrics()));
                } else if (peek.type == TypedValue.TYPE_FRACTION) {
                    value = new DimensionValue(1, peek.getFraction(1.0f, 1.0f));
                }
            }
            handle.recycle();

            int attrCount = attrs.getAttributeCount();
            int[] stateSet = new int[attrCount];
            int setIndex = 0;
            for (int i = 0; i < attrCount; i++) {
                int attrRes = attrs.getAttributeNameResource(i);
                if (attrRes != R.attr.widthChange) {
                    int idx = setIndex++;
                    // Every attribute other than widthChange becomes a state entry: the attribute
                    // id when its value is true, and the negated id otherwise. For example,
                    // state_pressed="false" stores the negative of the state_pressed id.
                    stateSet[idx] = attrs.getAttributeBooleanValue(i, false) ? attrRes : -attrRes;
                }
            }
            // Drops the unused tail, because widthChange attributes leave slots unfilled.
            int[] array = StateSet.trimStateSet(stateSet, setIndex);
            StateItem item = new StateItem();
            item.value = value;
            // A later item with no state attributes replaces an earlier default.
            if (size == 0 || array.length == 0) {
                defaultItem = item;
            }
            // stateSets and items must already be allocated before inflate runs. When they are
            // full, both grow by 10 slots and keep their order.
            if (size >= stateSets.length) {
                int newSize = size + 10;
                int[][] newSets = new int[newSize][];
                System.arraycopy(stateSets, 0, newSets, 0, size);
                stateSets = newSets;
                StateItem[] newItems = new StateItem[newSize];
                System.arraycopy(items, 0, newItems, 0, size);
                items = newItems;
            }
            stateSets[size] = array;
            items[size] = item;
            size++;
        }
    }
}
