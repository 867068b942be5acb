/*
 * getItemOffsets reserves a gap after each non-last child equal to the drawable's intrinsic size,
 * and onDraw paints the drawable into that gap for each attached child. Both use isLast, so the
 * rows that get space and the rows that get a line match. When there is no drawable, nothing is
 * reserved or drawn.
 */
package com.evnelio.homeowner.utils.recycleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable between the rows of a list, inset from the start and end. orientation is
 * RecyclerView.VERTICAL (1: a line under each row, inset left and right) or HORIZONTAL (0: a line
 * after each column, inset top and bottom). Nothing is drawn after the last row.
 */
public class DrawableDividerDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Drawable divider;
    private final int insetStart;
    private final int insetEnd;

    public DrawableDividerDecoration(Context context, int orientation, Drawable divider, int insetStart, int insetEnd) {
        this.orientation = orientation;
        this.insetStart = insetStart;
        this.insetEnd = insetEnd;
        if (divider != null) {
            this.divider = divider;
        } else {
            // Without a drawable the theme's list divider is used.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            // If the theme defines no listDivider, this gives null, and both overridden methods
            // then do nothing.
            this.divider = a.getDrawable(0);
            a.recycle();
        }
    }

    /**
     * True for the last adapter position. Also true for a child with no adapter position, such as
     * one being removed, or when there is no adapter, so those get no divider. With 5 items,
     * position 4 is not less than 4 and is treated as last.
     */
    private boolean isLast(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == RecyclerView.VERTICAL) {
            // Drawables without a size report -1, for example a ColorDrawable, so the clamp
            // reserves 0 instead of a negative gap.
            outRect.set(0, 0, 0, Math.max(divider.getIntrinsicHeight(), 0));
        } else {
            outRect.set(0, 0, Math.max(divider.getIntrinsicWidth(), 0), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Only children currently attached are visited, so rows off screen cost nothing.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == RecyclerView.VERTICAL) {
                int left = parent.getPaddingLeft() + insetStart;
                int right = parent.getWidth() - parent.getPaddingRight() - insetEnd;
                // Adding translationY keeps the line under a row while it is animated.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // At least 1 px is drawn. With an intrinsic height of -1, the offset above is 0
                // and the 1 px line overlaps the top of the next row.
                int bottom = top + Math.max(divider.getIntrinsicHeight(), 1);
                divider.setBounds(left, top, right, bottom);
            } else {
                // In the horizontal case the two insets trim the top and the bottom instead of the
                // left and the right.
                int top = parent.getPaddingTop() + insetStart;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - insetEnd;
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                int right = left + Math.max(divider.getIntrinsicWidth(), 1);
                divider.setBounds(left, top, right, bottom);
            }
            divider.draw(c);
        }
    }
}
