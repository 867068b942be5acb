/*
 * Animates a view open or closed by changing its layout-params height every frame for 350 ms on a
 * decelerating curve, fading alpha along with it. expand measures the view's natural height at its
 * parent's width and grows it from zero. collapse shrinks it from its current measured height and
 * hides it at the end. Both change the view's shared LayoutParams object in place and request a
 * new layout on each frame.
 */
package com.evnelio.common.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class ViewHeightAnimator {
    public static void expand(final View view) {
        // The parent must already be laid out, because its width fixes the exact width used for
        // measuring; an unspecified height lets the content report its full natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        final int height = view.getMeasuredHeight();
        // The height is zeroed before the view becomes visible, so no frame shows it at full
        // height.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height becomes WRAP_CONTENT so later content changes can
                // still resize the view; for example, a measured height of 200 gives 100 at t =
                // 0.5.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (height * interpolatedTime);
                // Alpha starts at 0.2 and reaches 1 at t = 0.8.
                view.setAlpha(0.2f + interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(350);
        a.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(a);
    }

    public static void collapse(final View view) {
        // This relies on an earlier measure pass, so the view should already have been laid out.
        final int height = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view and does not set a height, so the layout params
                // keep the height from the frame before.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // For example, a height of 200 at t = 0.25 gives 200 - 50 = 150.
                    view.getLayoutParams().height = height - (int) (height * interpolatedTime);
                    view.setAlpha(1.2f - interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(350);
        a.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(a);
    }
}
