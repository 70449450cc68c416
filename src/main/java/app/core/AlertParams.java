/*
 * Plain holder of dialog settings, filled by ListMenuPresenter.onSubMenuSelected. It holds the
 * list adapter, click listener, header view or icon and title, and the MenuDialogHelper; it also
 * holds the themed context that child presenters inflate with.
 */
package app.core;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class AlertParams {
    public ListAdapter adapter;
    public ContextThemeWrapper themedContext;
    public boolean checked;
    public int checkedItem;
    public View customView;
    public Drawable icon;
    public LayoutInflater inflater;
    public MenuDialogHelper menuDialog;
    public DialogInterface.OnClickListener onClickListener;
    public CharSequence title;
}
