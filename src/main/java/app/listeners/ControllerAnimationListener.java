/*
 * Lets an Animator show the card pager's badges once its animation finishes; the start, repeat and
 * cancel callbacks do nothing themselves.
 */
package app.listeners;

import android.animation.Animator;

// 애니메이션 종료 시 CardPagerManager.showBadges() 호출
public class ControllerAnimationListener implements Animator.AnimatorListener {
    public final CardPagerManager controller;

    public ControllerAnimationListener(CardPagerManager controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // An Android Animator also reports end after a cancel, so a cancelled animation still
        // shows the badges.
        CardPagerManager.showBadges(controller);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
