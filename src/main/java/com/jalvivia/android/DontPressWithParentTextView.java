package com.jalvivia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A custom {@link TextView} which prevents the global setPressed() call from
 * affecting state of child views. This prevents breakage of the default parent
 * "pressed list selector" when clicks are targeted at the parent and not the
 * child text views.
 *
 */
public class DontPressWithParentTextView extends TextView {

    public DontPressWithParentTextView(Context context) {
        super(context);
    }

    public DontPressWithParentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DontPressWithParentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only pressing is blocked; unpressing always passes through, so the view cannot stay pressed.
     * The parent must be a View whenever pressed is true.
     */
    @Override
    public void setPressed(boolean pressed) {
        // If the parent is pressed, do not set to pressed.
        if (pressed && ((View) getParent()).isPressed())
            return;
        super.setPressed(pressed);
    }
}
