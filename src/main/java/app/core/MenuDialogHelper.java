/*
 * Ties a submenu dialog to its menu. Clicks perform the chosen adapter item, and dismissal reports
 * the menu closed through the presenter. Two key codes are tracked from press to release so that
 * they close the whole menu. Any other key goes to the menu's shortcut handling.
 */
package app.core;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public final class MenuDialogHelper implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener, PresenterCallback {
    /**
     * All three fields are set by ListMenuPresenter.onSubMenuSelected before the dialog is shown.
     */
    public MenuBuilder menu;
    public AlertDialog dialog;
    public ListMenuPresenter presenter;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MenuBuilder menuBuilder = this.menu;
        ListMenuPresenter listPresenter = this.presenter;
        // The adapter is created lazily, the same way the presenter does it; the item is performed
        // with no presenter.
        MenuAdapter menuAdapter = listPresenter.adapter;
        if (menuAdapter == null) {
            menuAdapter = new MenuAdapter(listPresenter);
            listPresenter.adapter = menuAdapter;
        }
        menuBuilder.performItem(menuAdapter.getItem(i), null, 0);
    }

    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder, boolean z) {
        // Dismisses when every menu is closing, or when the closing menu is this submenu.
        if (z || menuBuilder == this.menu) {
            AlertDialog dialog = this.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The presenter's callback is this helper, so this call comes back into onCloseMenu with
        // true and dismisses the dialog again.
        this.presenter.onCloseMenu(this.menu, true);
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        MenuBuilder menuBuilder = this.menu;
        if (i == 82 || i == 4) {
            // A first, unrepeated event of action 0 starts tracking. A later uncancelled action 1
            // that the dispatcher was tracking closes every menu and dismisses the dialog.
            if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
                Window window = this.dialog.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        KeyEvent.DispatcherState keyDispatcherState = decorView.getKeyDispatcherState();
                        if (keyDispatcherState != null) {
                            keyDispatcherState.startTracking(keyEvent, this);
                            return true;
                        }
                    }
                }
            } else if (keyEvent.getAction() == 1 && !keyEvent.isCanceled()) {
                Window window2 = this.dialog.getWindow();
                if (window2 != null) {
                    View decorView2 = window2.getDecorView();
                    if (decorView2 != null) {
                        KeyEvent.DispatcherState keyDispatcherState2 = decorView2.getKeyDispatcherState();
                        if (keyDispatcherState2 != null && keyDispatcherState2.isTracking(keyEvent)) {
                            menuBuilder.close(true);
                            dialogInterface.dismiss();
                            return true;
                        }
                    }
                }
            }
        }
        // Keys not consumed above are tried as menu shortcuts.
        return menuBuilder.performShortcut(i, keyEvent, 0);
    }

    @Override
    public final boolean onOpenSubMenu(MenuBuilder menuBuilder) {
        return false;
    }
}
