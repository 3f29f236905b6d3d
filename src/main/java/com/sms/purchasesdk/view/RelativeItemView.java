/*
 * Configures one RelativeLayout for a dialog container node from the padding, margins and normal
 * background that ItemView cached, returning the same instance on every createView call.
 */
package com.sms.purchasesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.dialog.ViewNode;

public class RelativeItemView extends LayoutItemView {
    private RelativeLayout relativeLayout;

    public RelativeItemView(ViewNode product, Context context) {
        super(product, context);
        relativeLayout = new RelativeLayout(context);
    }

    /**
     * Backgrounds are scaled by DialogResources.scale on both axes.
     */
    @Override
    public Bitmap loadImage(Context context, String name) {
        Bitmap bm = DialogResources.loadBitmap(context, name);
        return scaleBitmap(DialogResources.scale, DialogResources.scale, bm);
    }

    public View createView() {
        // RelativeLayout.LayoutParams carry no gravity or weight, so the node's gravity and weight
        // are not applied to this container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(product.getWidth(),
                product.getHeight());
        relativeLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        relativeLayout.setLayoutParams(params);
        if (normalBackground != null) {
            relativeLayout.setBackgroundDrawable(normalBackground);
        }

        return relativeLayout;
    }

}
