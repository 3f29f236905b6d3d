/*
 * Builds a styled Button for one dialog node from the backgrounds, padding, margins, text and size
 * that ItemView loaded in its constructor. It swaps between the normal and pressed backgrounds as
 * touches arrive. The same Button instance is configured and returned on every createView call.
 */
package com.sms.purchasesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;

import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.dialog.ViewNode;

public class ButtonItemView extends ItemView {
    private Button button;

    public ButtonItemView(ViewNode product, Context context) {
        super(product, context);
        button = new Button(mContext);
    }

    public View createView() {
        int flags = 0;

        button.setGravity(Gravity.CENTER);

        // Every action other than ACTION_DOWN restores the normal background, including MOVE, UP
        // and CANCEL. Returning false leaves the event unconsumed, so the Button's own click
        // handling still runs.
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundDrawable(pressedBackground);
                } else {
                    v.setBackgroundDrawable(normalBackground);
                }

                return false;
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                product.getWidth(), product.getHeight());

        // The node's gravity values are ORed into one mask, which is used both for the button's
        // position in its parent and for its text alignment.
        flags = combineFlags(product.getGravity());

        params.gravity = flags;
        params.weight = product.getWeight();
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        button.setGravity(flags);
        button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        button.setText(text);
        // Size is in density-independent pixels here, whereas TextItemView and ProductTextView
        // pass scaled pixels; the text colour is fixed at white whatever the node's textColor.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        button.setTextColor(Color.WHITE);

        button.setLayoutParams(params);
        button.setBackgroundDrawable(normalBackground);

        return button;
    }

    /**
     * Non-nine-patch backgrounds are scaled by DialogResources.scale on both axes; this runs from
     * ItemView's constructor, before the button field is assigned.
     */
    @Override
    public Bitmap loadImage(Context context, String name) {
        Bitmap bm = DialogResources.loadBitmap(context, name);
        return scaleBitmap(DialogResources.scale, DialogResources.scale, bm);
    }
}
