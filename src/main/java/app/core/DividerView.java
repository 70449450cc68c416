/*
 * A horizontal divider line: thickness pixels high, drawn between its start and end insets.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public final class DividerView extends View {
    /**
     * This must be assigned before any colour change or draw, because the constructor leaves it
     * null.
     */
    public DividerDrawable drawable;
    public int thickness;
    public int insetStart;
    public int insetEnd;

    public DividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDividerColor(int color) {
        drawable.setColor(color);
        invalidate();
    }

    /**
     * The setters only invalidate and do not request layout, since the measured size does not
     * depend on colour or insets.
     */
    public void setDividerInsetStart(int inset) {
        insetStart = inset;
        invalidate();
    }

    public void setDividerInsetEnd(int inset) {
        insetEnd = inset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, and height is always thickness, whatever
        // heightMeasureSpec asks.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), thickness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // In right-to-left layout start is on the right, so the insets swap: with width 100,
        // insetStart 16 and insetEnd 8, LTR draws 16..92 and RTL draws 8..84.
        drawable.setBounds(rtl ? insetEnd : insetStart, 0, getWidth() - (rtl ? insetStart : insetEnd), thickness);
        drawable.draw(canvas);
    }
}
