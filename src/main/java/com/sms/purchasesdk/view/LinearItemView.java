/*
 * Configures one LinearLayout for a dialog container node and returns the same instance on each
 * createView call. It applies the node's size, padding, margins, orientation, gravity and weight,
 * plus any normal background.
 */
package com.sms.purchasesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.dialog.ViewNode;

public class LinearItemView extends LayoutItemView {
    private LinearLayout linearLayout;

    public LinearItemView(ViewNode product, Context context) {
        super(product, context);
        linearLayout = new LinearLayout(mContext);
    }

    public View createView() {
        if (linearLayout == null) {
            linearLayout = new LinearLayout(mContext);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(product.getWidth(), product.getHeight());
        // Padding and margins are read straight from the node rather than from ItemView's cached
        // fields, which were filled from the same getters at construction.
        linearLayout.setPadding(product.getPaddingLeft(), product.getTopPadding(), product
                .getPaddingRight(), product.getBottomPadding());
        params.setMargins(product.getMarginLeft(), product.getMarginTop(), product.getMarginRight(),
                product.getMarginBottom());

        // The value is passed unchanged, so it must be LinearLayout.HORIZONTAL (0) or VERTICAL
        // (1).
        linearLayout.setOrientation(product.getOrientation());
        params.gravity = combineFlags(product.getGravity());
        // A zero weight leaves the LayoutParams default of 0.
        if (product.getWeight() != 0) {
            params.weight = product.getWeight();
        }
        linearLayout.setLayoutParams(params);
        if (normalBackground != null) {
            linearLayout.setBackgroundDrawable(normalBackground);
        }

        return linearLayout;
    }

    @Override
    public Bitmap loadImage(Context context, String name) {
        Bitmap bm = DialogResources.loadBitmap(context, name);
        return scaleBitmap(DialogResources.scale, DialogResources.scale, bm);
    }

}
