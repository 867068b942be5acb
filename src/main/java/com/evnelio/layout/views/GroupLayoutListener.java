/*
 * Waits for the info panel's next global layout, slides its inner layout in or out by that
 * layout's own height, then unregisters itself so it runs once per show or hide.
 */
package com.evnelio.layout.views;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class GroupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AdditionalInfoView infoView;
    final boolean expanding;

    GroupLayoutListener(final AdditionalInfoView infoView, boolean expanding) {
        this.infoView = infoView;
        this.expanding = expanding;
    }

    @Override
    public void onGlobalLayout() {
        if (infoView.innerLayout != null) {
            // A slide-out always runs. A slide-in runs only once innerLayout is taller than
            // minExpandHeight; otherwise the listener is still removed and no slide happens.
            if (!expanding || infoView.innerLayout.getHeight() > infoView.minExpandHeight) {
                float fromYDelta = infoView.innerLayout.getHeight();
                // For a height of 300, showing goes from 300 to 0 and hiding from 0 to 300.
                // Fill-after keeps a hidden panel shifted down.
                float toYDelta = expanding ? 0 : fromYDelta;
                fromYDelta = expanding ? fromYDelta : 0;
                Animation animation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
                animation.setDuration(200);
                animation.setFillAfter(true);
                animation.setAnimationListener(new CollapseAnimationListener(this));
                infoView.innerLayout.startAnimation(animation);
            }

            // The non-deprecated removal method exists from API 16; older versions use the
            // deprecated name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                infoView.innerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                //noinspection deprecation
                infoView.innerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }
}
