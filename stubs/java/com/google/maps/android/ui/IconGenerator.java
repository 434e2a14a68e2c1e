// Stand-in for the maps-utils IconGenerator: draws the text on a small
// Bitmap over the given background, using the text size and colour of the given text appearance.
// It remembers the text of each bitmap it made, for tests (textOf).
package com.google.maps.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class IconGenerator {
    private static final Map<Bitmap, String> TEXTS = Collections.synchronizedMap(new WeakHashMap<Bitmap, String>());

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable background;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public IconGenerator(Context context) {
        this.context = context;
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /** Takes textSize and textColor from the style where it gives them */
    public void setTextAppearance(int styleRes) {
        // attributes in ascending id order, as obtainStyledAttributes needs
        TypedArray attrs = context.obtainStyledAttributes(styleRes,
                new int[] {android.R.attr.textSize, android.R.attr.textColor});
        try {
            paint.setTextSize(attrs.getDimension(0, paint.getTextSize()));
            paint.setColor(attrs.getColor(1, paint.getColor()));
        } finally {
            attrs.recycle();
        }
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Bitmap makeIcon(String text) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int textWidth = (int) Math.ceil(paint.measureText(text));
        int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        int width = Math.max(1, textWidth + paddingLeft + paddingRight);
        int height = Math.max(1, textHeight + paddingTop + paddingBottom);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        canvas.drawText(text, paddingLeft, paddingTop - metrics.ascent, paint);
        TEXTS.put(bitmap, text);
        return bitmap;
    }

    /** For tests: the text of a bitmap this class made, or null. */
    public static String textOf(Bitmap bitmap) {
        return bitmap == null ? null : TEXTS.get(bitmap);
    }
}
