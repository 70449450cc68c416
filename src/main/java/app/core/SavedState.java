/*
 * Parcelable base class that carries a parent view's saved state. emptyState stands for having no
 * parent state: the Parcelable constructor turns it into null, and the Parcel constructor turns a
 * null read back into it. The empty state therefore travels through a parcel as null.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class SavedState implements Parcelable {
    public static final EmptySavedState emptyState;
    public static final Parcelable.Creator<SavedState> CREATOR;
    public Parcelable superState;

    static {
        EmptySavedState savedState = new EmptySavedState();
        savedState.superState = null;
        emptyState = savedState;
        CREATOR = new SavedStateCreator((byte) 0);
    }

    public SavedState(Parcelable superState) {
        // A null superState is logged and rejected; callers pass emptyState to mean none.
        if (superState == null) {
            Logger.error("superState must not be null");
            throw null;
        }
        // Storing null for emptyState makes writeToParcel write a null parcelable.
        this.superState = superState != emptyState ? superState : null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.superState, flags);
    }

    public SavedState(Parcel in, ClassLoader loader) {
        Parcelable superState = in.readParcelable(loader);
        // A null read becomes emptyState, so superState is never null after unparcelling.
        this.superState = superState != null ? superState : emptyState;
    }

    public SavedState() {}
}
