/*
 * Creates an ImageView for a dialog node, showing an optional foreground bitmap fitted inside its
 * bounds and an optional plain background. For clickable nodes it attaches a touch listener that
 * swaps in the pressed and normal backgrounds ItemView loaded. createView builds a fresh ImageView
 * on every call, so each call returns a distinct view.
 */
package com.sms.purchasesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.dialog.ViewNode;

public class ImageItemView extends ItemView {
    private ImageView imageView;
    private OnTouchListener touchListener;

    public ImageItemView(ViewNode product, Context context) {
        super(product, context);
        this.imageView = new ImageView(mContext);
        this.imageView.setClickable(true);

        // The listener is made once and shared by every view this instance creates. It changes the
        // background only on ACTION_DOWN and ACTION_UP, and only when the matching drawable
        // exists, so a cancelled touch keeps the last background set. Returning false lets click
        // handling proceed.
        touchListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (pressedBackground != null) {
                        v.setBackgroundDrawable(pressedBackground);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (normalBackground != null) {
                        v.setBackgroundDrawable(normalBackground);
                    }
                }

                return false;
            }
        };
    }

    public View createView() {
        imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                product.getWidth(), product.getHeight());
        params.gravity = combineFlags(product.getGravity());
        params.setMargins(product.getMarginLeft(), product.getMarginTop(), product
                .getMarginRight(), product.getMarginBottom());

        // The foreground bitmap does not go through scaleBitmap, so it is shown at its loaded
        // size, reduced only by CENTER_INSIDE when it is too large.
        if (product.getBitmap() != null) {
            Bitmap bm = DialogResources.loadBitmap(mContext, product.getBitmap());
            imageView.setImageBitmap(bm);
        }

        imageView.setLayoutParams(params);

        // The background is read again from the node as a plain BitmapDrawable rather than taken
        // from normalBackground, so it is unscaled and a .9.png name is not treated as a
        // nine-patch.
        if (product.getBackground() != null) {
            Bitmap bitmap = DialogResources.loadBitmap(mContext, product.getBackground());
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            imageView.setBackgroundDrawable(bd);
        }

        if (product.isClickable()) {
            imageView.setOnTouchListener(touchListener);
            imageView.setClickable(true);
        }

        return imageView;
    }

    @Override
    public Bitmap loadImage(Context context, String name) {
        Bitmap bm = DialogResources.loadBitmap(context, name);
        return scaleBitmap(DialogResources.scale, DialogResources.scale, bm);
    }

}
