/*
 * Runs when the panel's slide animation ends and, only after a slide-out, returns the info view to
 * its hidden baseline so the next show starts from it. Start and repeat events are ignored.
 */
package com.evnelio.layout.views;

import android.view.animation.Animation;

class CollapseAnimationListener implements Animation.AnimationListener {
    final GroupLayoutListener groupListener;

    CollapseAnimationListener(GroupLayoutListener groupListener) {
        this.groupListener = groupListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!groupListener.expanding) {
            groupListener.infoView.hideSections();
        }
    }

}
