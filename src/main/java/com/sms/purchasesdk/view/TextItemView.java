/*
 * Builds a text view for a dialog node from the text, size, colour, padding, margins and
 * background that ItemView cached, centred in its parent. It uses ProductItemView, so the view
 * always reports focus. The same instance is returned on every createView call.
 */
package com.sms.purchasesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.dialog.ViewNode;

public class TextItemView extends ItemView {
    private TextView itemText;

    public TextItemView(ViewNode product, Context context) {
        super(product, context);
        itemText = new ProductItemView(mContext);
    }

    public View createView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(product.getWidth(),
                product.getHeight());

        params.setMargins(product.getMarginLeft(), product.getMarginTop(), product.getMarginRight(),
                product.getMarginBottom());
        params.gravity = Gravity.CENTER;

        // The last setMargins call wins, so the params keep the cached margin fields loaded at
        // construction.
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        if (combineFlags(product.getGravity()) != 0) {
            itemText.setGravity(combineFlags(product.getGravity()));
        }

        itemText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        itemText.setLayoutParams(params);

        // The one-argument setTextSize treats textSize as scaled pixels; textColor is the node's
        // colour that ItemView loaded.
        itemText.setTextSize(textSize);
        itemText.setTextColor(textColor);
        itemText.setText(text);

        if (normalBackground != null) {
            itemText.setBackgroundDrawable(normalBackground);
        }

        return itemText;
    }

    @Override
    public Bitmap loadImage(Context context, String name) {
        Bitmap bm = DialogResources.loadBitmap(context, name);
        return scaleBitmap(DialogResources.scale, DialogResources.scale, bm);
    }

}
