/*
 * Switches the card screen to its card-list state. The pager is shown with the card adapter
 * attached, and the indicator is bound to that pager. The empty-state layout is hidden, and badge
 * visibility and progress dots are recomputed.
 */
package app.listeners;

import android.view.View;

// CardPagerManager 카드 화면 UI 갱신 Runnable
public class ControllerViewUpdateRunnable implements Runnable {
    public final CardPagerManager controller;

    public ControllerViewUpdateRunnable(CardPagerManager controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.viewPager != null) {
            controller.viewPager.setVisibility(View.VISIBLE);
            controller.viewPager.setAdapter(controller.cardAdapter);
        }

        if (controller.cardIndicator != null) {
            controller.cardIndicator.setupWithViewPager(controller.viewPager, true);
        }

        // The anti-fake-time layout and the badges are updated only when noneCardLayout exists.
        if (controller.noneCardLayout != null) {
            controller.noneCardLayout.setVisibility(View.INVISIBLE);
            controller.antiFakeTimeLayout.setVisibility(View.VISIBLE);
            controller.updateBadgeVisibility();
        }

        // setupProgressDots runs even when viewPager is null.
        controller.setupProgressDots();
    }
}
