/*
 * A wrapping row layout for tags. onMeasure sizes every child to its natural size and runs
 * layoutRows only to learn the total height; onLayout runs the same walk again to place the
 * children. Each child goes to the right of the previous one, and moves to a new row when it would
 * cross the right padding edge.
 */
package net.lannofen.iconman.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its child views (the preview's tags) out left to right in rows that wrap.
 */
public class TagArea extends ViewGroup {
    /**
     * Gap between neighbours in a row and between rows. It is in raw pixels and is not scaled by
     * density.
     */
    private static final int SPACING = 16;

    public TagArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Children are measured UNSPECIFIED, so each one reports its full size, even if that is
        // wider than this view.
        measureChildren(unspecified, unspecified);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(layoutRows(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The walk uses the final width r - l, which is the width the parent actually gave.
        layoutRows(r - l, true);
    }

    /**
     * Places the children in rows no wider than width and returns the height they take.
     */
    private int layoutRows(int width, boolean place) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        int right = width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x > left-padding test means a row's first child never wraps. A child wider than
            // the row still gets a row of its own. Example: width 100, no padding, children 60 and
            // 50 wide: the 60 sits at x 0, x becomes 76, 76 + 50 > 100, so the 50 starts a new
            // row.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + SPACING;
                rowHeight = 0;
            }
            if (place) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + SPACING;
            rowHeight = Math.max(rowHeight, h);
        }
        // With no children this is just the top padding plus the bottom padding.
        return y + rowHeight + getPaddingBottom();
    }
}
