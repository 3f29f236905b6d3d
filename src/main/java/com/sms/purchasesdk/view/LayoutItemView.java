/*
 * Abstract base for container item views; only passes constructor arguments to ItemView.
 */
package com.sms.purchasesdk.view;

import android.content.Context;

import mm.sms.purchasesdk.dialog.ViewNode;

public abstract class LayoutItemView extends ItemView {

    public LayoutItemView(ViewNode product, Context context) {
        super(product, context);
    }

}
