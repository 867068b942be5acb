package com.evnelio.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * Builds a material Snackbar whose content is an app layout: the caller sets the layout, fills
 * the views it finds in getView(), and shows the bar over the parent view.
 */
public class SnackBarBuilder {

    public enum Duration {
        SHORT(Snackbar.LENGTH_SHORT),
        LONG(Snackbar.LENGTH_LONG),
        INDEFINITE(Snackbar.LENGTH_INDEFINITE);

        final int length;

        Duration(int length) {
            this.length = length;
        }
    }

    private final Context context;
    private int layout;
    private int backgroundColor;
    private Duration duration = Duration.SHORT;
    private View parentView;
    private View view;
    private View anchorView;
    private int anchorId;
    private int bottomMargin;
    private Snackbar snackbar;

    private SnackBarBuilder(Context context) {
        this.context = context;
    }

    public static SnackBarBuilder create(Context context) {
        return new SnackBarBuilder(context);
    }

    public SnackBarBuilder setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    /** A colour resource id. */
    public SnackBarBuilder setBackgroundColor(int colorRes) {
        this.backgroundColor = colorRes;
        return this;
    }

    public SnackBarBuilder setDuration(Duration duration) {
        this.duration = duration;
        return this;
    }

    public SnackBarBuilder setParentView(View parentView) {
        this.parentView = parentView;
        return this;
    }

    /** The bar shows above this view (and finds its parent from it when none is set). */
    public SnackBarBuilder setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    /** The bar shows above the view of this id (0: none). */
    public SnackBarBuilder setAnchorId(int anchorId) {
        this.anchorId = anchorId;
        return this;
    }

    /** Extra space in pixels under the bar. */
    public SnackBarBuilder setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
        return this;
    }

    public boolean isShowing() {
        return snackbar != null && snackbar.isShownOrQueued();
    }

    public void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /** The content view, inflated from the layout on first use. */
    public View getView() {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, null, false);
        }
        return view;
    }

    public Snackbar show() {
        snackbar = Snackbar.make(parentView != null ? parentView : anchorView, "", duration.length);
        if (anchorView != null) {
            snackbar.setAnchorView(anchorView);
        } else if (anchorId != 0) {
            snackbar.setAnchorView(anchorId);
        }
        ViewGroup bar = (ViewGroup) snackbar.getView();
        if (bottomMargin > 0 && bar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).bottomMargin += bottomMargin;
        }
        bar.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        bar.removeAllViews();
        View content = getView();
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        bar.addView(content);
        snackbar.show();
        return snackbar;
    }
}
