/*
 * TextView whose constructors pass straight through; its only change is the isFocused override,
 * which the text item views depend on to keep their marquee running.
 */
package com.sms.purchasesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProductItemView extends TextView {

    public ProductItemView(Context context) {
        super(context);
    }

    public ProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Always reports focus so that marquee text keeps scrolling.
    public boolean isFocused() {
        return true;
    }
}
