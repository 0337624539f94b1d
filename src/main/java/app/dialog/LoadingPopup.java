/*
 * Loading dialog built fully in its constructor, so its spinner exists before the first show.
 * startLoading shows it and runs the fade animation on the spinner; when that animation ends,
 * FadeListener calls onFadeOutEnd, which hides the dialog and calls back. stopLoading takes the
 * same path early. The hidden flag allows at most one onHidden call after each startLoading.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import com.brimerix.sybeTia.R;

public class LoadingPopup extends AppCompatDialog {
    public Context context;

    public ImageView spinner;

    public interface LoadingCallback {
        void onHidden();
    }

    public LoadingCallback callback;

    public Animation fadeAnimation;

    public boolean hidden = true;

    public LoadingPopup (Context context, LoadingCallback callback){
        super(context);
        new Handler();
        this.context = context;
        this.callback = callback;
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.stAniLoadingDevice;
        setContentView(R.layout.popup_device_loading);

        spinner = findViewById(R.id.iv_device_loading_oval);

        fadeAnimation = AnimationUtils.loadAnimation(context,R.anim.fade_in);
        fadeAnimation.setAnimationListener(new FadeListener(this));
    }

    public void startLoading(){
        if(spinner==null) return;
        show();
        spinner.startAnimation(fadeAnimation);
        hidden = false;
    }

    public void onFadeOutEnd(){
        // Returns without hiding or calling back when no animation is attached to the spinner, or
        // when already hidden: stopLoading's clearAnimation ends a running animation and calls back
        // here a second time.
        if(spinner.getAnimation()==null || hidden){
            return;
        }
        // Set before calling back, so a stopLoading made from inside onHidden finds it true and
        // skips the end handling.
        hidden = true;
        callback.onHidden();
        hide();
    }

    public void stopLoading(){
        // Runs the end handling before clearing, since onFadeOutEnd returns early once the spinner
        // has no animation.
        if(!hidden) onFadeOutEnd();
        spinner.clearAnimation();
    }
}
