/*
 * Configures one ScrollView for a dialog node with the node's width and height and an optional
 * background, returning the same instance on each call.
 */
package com.sms.purchasesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.dialog.ViewNode;

public class ScrollItemView extends LayoutItemView {
    private ScrollView scrollView;

    public ScrollItemView(ViewNode product, Context context) {
        super(product, context);
        scrollView = new ScrollView(context);
    }

    /**
     * Unlike the sibling views, this returns the bitmap unscaled, so its non-nine-patch
     * backgrounds keep their loaded size.
     */
    @Override
    public Bitmap loadImage(Context context, String name) {
        return DialogResources.loadBitmap(context, name);
    }

    public View createView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(product.getWidth(), product.getHeight());
        scrollView.setLayoutParams(params);
        // fillViewport stretches a shorter child to the viewport's height.
        scrollView.setFillViewport(true);
        if (normalBackground != null) {
            scrollView.setBackgroundDrawable(normalBackground);
        }

        return scrollView;
    }

}
