/*
 * Animation listener that passes only the end of an animation to its LoadingPopup's onFadeOutEnd;
 * start and repeat do nothing.
 */
package app.dialog;

import android.view.animation.Animation;

public class FadeListener implements Animation.AnimationListener {

    public final LoadingPopup owner;

    public FadeListener(LoadingPopup loadingPopup){
        owner = loadingPopup;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.onFadeOutEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
