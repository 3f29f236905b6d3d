/*
 * Wraps a default ProgressBar created at construction; createView returns it as is, so none of the
 * size, margins, backgrounds or text that ItemView loaded is applied.
 */
package com.sms.purchasesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.dialog.ViewNode;

public class ProgressItemView extends ItemView {
    private ProgressBar progressBar;

    public ProgressItemView(ViewNode product, Context context) {
        super(product, context);
        progressBar = new ProgressBar(context);
    }

    @Override
    public Bitmap loadImage(Context context, String name) {
        Bitmap bm = DialogResources.loadBitmap(context, name);
        return scaleBitmap(DialogResources.scale, DialogResources.scale, bm);
    }

    /**
     * Returns the same ProgressBar on each call, without layout params.
     */
    public View createView() {
        return progressBar;
    }

}
