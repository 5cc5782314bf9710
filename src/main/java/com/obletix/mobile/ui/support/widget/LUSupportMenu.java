package com.obletix.mobile.ui.support.widget;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The menu behind LUSupportPopupMenu: appcompat's menu model (items, visibility, inflation).
 */
public class LUSupportMenu extends MenuBuilder {

    public LUSupportMenu(Context context) {
        super(context);
    }
}
