/*
 * Shows a MenuBuilder's items in a list through MenuAdapter and forwards item clicks back to that
 * menu. A submenu with visible items opens as a dialog: a fresh presenter, paired with a
 * MenuDialogHelper, is attached to the submenu and its adapter becomes the dialog's list. Close
 * and open events are forwarded to the optional callback. Expanding, collapsing and flagging
 * action items are not supported and report false.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.ExpandedMenuView;

public final class ListMenuPresenter implements MenuPresenter, AdapterView.OnItemClickListener {
    public PresenterCallback callback;
    public Context context;
    public MenuBuilder rootMenu;
    public MenuAdapter adapter;
    public LayoutInflater inflater;
    public ExpandedMenuView listView;

    /**
     * rootMenu and adapter stay null until initForMenu and adapter creation.
     */
    public ListMenuPresenter(ContextWrapper contextWrapper) {
        this.context = contextWrapper;
        this.inflater = LayoutInflater.from(contextWrapper);
    }

    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder, boolean z) {
        PresenterCallback presenterCallback = this.callback;
        if (presenterCallback != null) {
            presenterCallback.onCloseMenu(menuBuilder, z);
        }
    }

    @Override
    public final boolean collapseItem(MenuItemImpl menuItemImpl) {
        return false;
    }

    @Override
    public final boolean expandItem(MenuItemImpl menuItemImpl) {
        return false;
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menuBuilder) {
        // The context is replaced only when one is already held, and an inflater is created only
        // if none exists.
        if (this.context != null) {
            this.context = context;
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(context);
            }
        }
        this.rootMenu = menuBuilder;
        MenuAdapter listAdapter = this.adapter;
        // Refreshed so an existing list reflects the newly bound menu.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // The clicked position is mapped to an item through the adapter; this needs initForMenu to
        // have set rootMenu and an adapter to exist.
        this.rootMenu.performItem(this.adapter.getItem(i), this, 0);
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder) {
        // A submenu with no visible items opens nothing and reports false.
        if (!subMenuBuilder.hasVisibleItems()) {
            return false;
        }
        MenuDialogHelper menuDialogHelper = new MenuDialogHelper();
        menuDialogHelper.menu = subMenuBuilder;
        DialogBuilder dialogBuilder = new DialogBuilder(subMenuBuilder.context);
        // The child presenter uses the dialog builder's themed context, and the helper becomes its
        // callback, so closing the menu can dismiss the dialog.
        ListMenuPresenter listPresenter = new ListMenuPresenter(((AlertParams) dialogBuilder.params).themedContext);
        menuDialogHelper.presenter = listPresenter;
        listPresenter.callback = menuDialogHelper;
        subMenuBuilder.addPresenter(listPresenter, subMenuBuilder.context);
        ListMenuPresenter presenter = menuDialogHelper.presenter;
        MenuAdapter newListAdapter = presenter.adapter;
        // The adapter is created lazily if attaching the presenter did not create one.
        if (newListAdapter == null) {
            newListAdapter = new MenuAdapter(presenter);
            presenter.adapter = newListAdapter;
        }
        ((AlertParams) dialogBuilder.params).adapter = newListAdapter;
        ((AlertParams) dialogBuilder.params).onClickListener = menuDialogHelper;
        View view = subMenuBuilder.headerView;
        // A header view takes the place of both icon and title.
        if (view != null) {
            ((AlertParams) dialogBuilder.params).customView = view;
        } else {
            ((AlertParams) dialogBuilder.params).icon = subMenuBuilder.headerIcon;
            ((AlertParams) dialogBuilder.params).title = subMenuBuilder.headerTitle;
        }
        AlertParams alertParams = (AlertParams) dialogBuilder.params;
        alertParams.menuDialog = menuDialogHelper;
        menuDialogHelper.dialog = dialogBuilder.create();
        menuDialogHelper.dialog.setOnDismissListener(menuDialogHelper);
        // Window attributes are changed after create and before show.
        WindowManager.LayoutParams layoutParams = menuDialogHelper.dialog.getWindow().getAttributes();
        layoutParams.type = 1003;
        layoutParams.flags |= 131072;
        menuDialogHelper.dialog.show();
        // Reports true whether or not a callback is set.
        PresenterCallback presenterCallback = this.callback;
        if (presenterCallback != null) {
            presenterCallback.onOpenSubMenu(subMenuBuilder);
            return true;
        }
        return true;
    }

    @Override
    public final void setCallback(PresenterCallback presenterCallback) {
        throw null;
    }

    @Override
    public final void updateMenuView() {
        // Only refreshes an existing adapter; nothing happens before one is created.
        MenuAdapter listAdapter = this.adapter;
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
}
