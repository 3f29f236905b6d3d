/*
 * Base for the dialog item views: the constructor copies one ViewNode's backgrounds, padding,
 * margins and text into public fields, which subclasses then apply to the Android view they build.
 * Background images are loaded through the subclass's loadImage, except names ending in ".9.png",
 * which become nine-patch drawables. Helpers merge gravity arrays into one flag mask and scale
 * bitmaps.
 */
package com.sms.purchasesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.dialog.ViewNode;

public abstract class ItemView {
    public Context mContext;
    public ViewNode product;

    public Drawable normalBackground;
    public Drawable pressedBackground;
    public Drawable focusedBackground;
    public String text;

    public int textColor = Color.BLACK;
    public int textSize;

    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;

    public int marginTop;
    public int marginBottom;
    public int marginLeft;
    public int marginRight;

    public ItemView(ViewNode product, Context context) {
        super();
        this.product = product;
        this.mContext = context;
        // load runs inside the superclass constructor, so the subclass loadImage is called before
        // any subclass field is assigned and must not depend on those fields; the textColor
        // initializer has already run and loadText then overwrites it.
        this.load(product, mContext);
    }

    public void load(ViewNode product, Context context) {
        this.loadBackgrounds(product, context);
        this.loadPadding(product);
        this.loadMargins(product);
        this.loadText(product);
    }

    /**
     * Called only for backgrounds that are not nine-patches; each subclass decides whether the
     * bitmap is scaled.
     */
    public abstract Bitmap loadImage(Context context, String name);

    private void loadBackgrounds(ViewNode product, Context context) {
        String background = product.getBackground();
        String pressed = product.getPressedBG();
        String focused = product.getFocusedBG();

        // A null, empty or whitespace-only name leaves the matching drawable null; the pressed and
        // focused backgrounds follow the same rule.
        if (background != null && background.trim().length() > 0) {
            if (background.endsWith(".9.png")) {
                normalBackground = loadNinePatch(context, background);
            } else {
                normalBackground = new BitmapDrawable(loadImage(context, background));
            }
        }

        if (pressed != null && pressed.trim().length() > 0) {
            if (pressed.endsWith(".9.png")) {
                pressedBackground = loadNinePatch(context, pressed);
            } else {
                pressedBackground = new BitmapDrawable(loadImage(context, pressed));
            }

        }

        if (focused != null && focused.trim().length() > 0) {
            if (focused.endsWith(".9.png")) {
                focusedBackground = loadNinePatch(context, focused);
            } else {
                focusedBackground = new BitmapDrawable(loadImage(context, focused));
            }
        }
    }

    /**
     * Nine-patch images come from DialogResources.getBitmap and skip loadImage, so they are never
     * rescaled. A null bitmap makes the method return null. The padding Rect starts empty and the
     * chunk is whatever the bitmap carries.
     */
    private Drawable loadNinePatch(Context context, String name) {
        Bitmap bitmap = null;
        Rect padding;

        Drawable d = null;

        bitmap = DialogResources.getBitmap(context, name);

        if (bitmap != null) {
            byte[] chunk = bitmap.getNinePatchChunk();
            padding = new Rect();
            d = new NinePatchDrawable(bitmap, chunk, padding, null);
        }
        return d;
    }

    private void loadPadding(ViewNode product) {
        this.paddingBottom = product.getBottomPadding();
        this.paddingLeft = product.getPaddingLeft();
        this.paddingRight = product.getPaddingRight();
        this.paddingTop = product.getTopPadding();
    }

    private void loadMargins(ViewNode product) {
        this.marginTop = product.getMarginTop();
        this.marginBottom = product.getMarginBottom();
        this.marginLeft = product.getMarginLeft();
        this.marginRight = product.getMarginRight();
    }

    private void loadText(ViewNode product) {
        this.text = product.getText();
        this.textColor = product.getTextColor();
        this.textSize = product.getTextSize();
    }

    /**
     * ORs all entries into one Gravity mask, e.g. {CENTER_VERTICAL (16), RIGHT (5)} gives 21; the
     * array needs at least one element because gravity[0] is read unconditionally.
     */
    public int combineFlags(int[] gravity) {
        int ret = gravity[0];
        for (int i = 1; i < gravity.length; i++) {
            ret |= gravity[i];
        }
        return ret;
    }

    /**
     * Returns a new filtered bitmap scaled by x and y, e.g. 100x40 at 1.5 gives 150x60. An axis of
     * size 1 or less stays unscaled, so a 200x1 strip at scale 2 becomes 400x1.
     */
    public Bitmap scaleBitmap(float x, float y, Bitmap bm) {
        Matrix matrix = new Matrix();

        int h = bm.getHeight();
        int w = bm.getWidth();

        if (h > 1 && w > 1) {
            matrix.postScale(x, y);
            return Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        } else if (h <= 1) {
            matrix.postScale(x, 1f);
            return Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        } else if (w <= 1) {
            matrix.postScale(1f, y);
            return Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        }

        return bm;
    }
}
