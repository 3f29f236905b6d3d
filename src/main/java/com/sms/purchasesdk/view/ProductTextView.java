/*
 * Builds a single-line marquee text view for a product node that scrolls without end, centred in
 * its parent with the node's size and margins. Its text comes from a ResultEntry supplied through
 * setProductInfo, falling back to the node's text. setProductInfo must therefore be called before
 * createView to take effect.
 */
package com.sms.purchasesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.dialog.ResultEntry;
import mm.sms.purchasesdk.dialog.ViewNode;

public class ProductTextView extends ItemView {

    private ProductItemView textView;
    private ResultEntry productInfo;

    public ProductTextView(ViewNode product, Context context) {
        super(product, context);
        textView = new ProductItemView(mContext);
    }

    public void setProductInfo(ResultEntry info) {
        productInfo = info;
    }

    public View createView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(product.getWidth(),
                product.getHeight());
        params.setMargins(product.getMarginLeft(), product.getMarginTop(), product.getMarginRight(),
                product.getMarginBottom());
        params.gravity = Gravity.CENTER;

        // The node's gravity is applied to the text only when its combined mask is non-zero; the
        // view itself is always centred by params.gravity.
        if (combineFlags(product.getGravity()) != 0) {
            textView.setGravity(combineFlags(product.getGravity()));
        }

        textView.setTextColor(product.getTextColor());
        textView.setLayoutParams(params);
        // The one-argument setTextSize reads the size as scaled pixels.
        textView.setTextSize(product.getTextSize());
        textView.setSingleLine(product.isSingleLine());
        // The no-argument setSingleLine forces one line, which marquee ellipsizing needs, and a
        // repeat limit of -1 repeats the marquee indefinitely.
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setTextColor(product.getTextColor());

        if (productInfo != null) {
            textView.setText(productInfo.mValue);
        } else {
            textView.setText(product.getText());
        }

        // Loaded straight from the node, unscaled, as a plain BitmapDrawable rather than taken
        // from normalBackground.
        if (product.getBackground() != null) {
            Bitmap bitmap = DialogResources.loadBitmap(mContext, product.getBackground());
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            textView.setBackgroundDrawable(bd);
        }

        return textView;
    }

    @Override
    public Bitmap loadImage(Context context, String name) {
        Bitmap bm = DialogResources.loadBitmap(context, name);
        return scaleBitmap(DialogResources.scale, DialogResources.scale, bm);
    }
}
