/*
 * The shared empty list.
 */
package app.core;

import java.util.Collections;
import java.util.List;

public final class ListDefaults {
    public static final List<Object> EMPTY = Collections.emptyList();
}
