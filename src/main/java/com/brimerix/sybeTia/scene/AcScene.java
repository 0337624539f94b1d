/*
 * Base activity for the app's scenes; it adds an app lock and forwards lifecycle events to
 * SupremaAc. On pause, each scene stores its class name in the static lastSceneName. On resume, a
 * matching name means the same scene came back without another scene resuming in between, and
 * showLockScreen then opens the PIN or pattern screen if one is set. onCreate also requests
 * authentication when the primary key has no token.
 */
package com.brimerix.sybeTia.scene;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.card.CardStore;

import com.belrevo.android.libsupremaac.SupremaAc;

public class AcScene extends AppCompatActivity {
    public enum LifecycleState {
        CREATE,
        DESTROY,
        RESUME,
        PAUSE
    }

    /**
     * Static, so it is shared by every scene. It starts empty, so the first resume after launch
     * never matches.
     */
    public static String lastSceneName = "";
    public Boolean isLocked() {
        return !CardStore.getInstance().getUsage2faPin().isEmpty()
                || !CardStore.getInstance().getUsage2faPattern().isEmpty();
    }

    /**
     * Lets the lock screens, which are scenes themselves, avoid opening another lock on top of
     * themselves.
     */
    public Boolean isLockScreen() {
        String sceneName = getClass().getSimpleName();
        String pinName = PinCodeLock.class.getSimpleName();
        String patternName = PatternLock.class.getSimpleName();

        return sceneName.equals(pinName) || sceneName.equals(patternName);
   }

   public void showLockScreen() {
       if (isLockScreen()) {
           return;
       }

       // A stored PIN takes precedence over a pattern. With neither set, nothing is opened.
       if (!CardStore.getInstance().getUsage2faPin().isEmpty()) {
           Intent intent = new Intent(AcScene.this, PinCodeLock.class);
           intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
           intent.putExtra("STATUS_TYPE", "STATUS_LOCK_CHECK");

           startActivityForResult(intent, 100);
       } else if (!CardStore.getInstance().getUsage2faPattern().isEmpty()) {
           Intent intent = new Intent(AcScene.this, PatternLock.class);
           intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
           intent.putExtra("STATUS_TYPE", "STATUS_LOCK_CHECK");

           startActivityForResult(intent, 100);

       }
   }

   @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

       // Authentication is requested only when the primary key's authToken is null or empty.
       if (SupremaAc.getInstance().getKeyManager() != null
               && (SupremaAc.getInstance().getKeyManager().getPrimary().authToken == null || "".equals(SupremaAc.getInstance().getKeyManager().getPrimary().authToken))
               && SupremaAc.getInstance().getKeyManager() != null) {
           SupremaAc.getInstance().getKeyManager().getPrimary().requestAuth();
       }
   }

   @Override
    public void onStart() {
        super.onStart();

        SupremaAc.getInstance().updateHardwareStates();

    }


    @Override
    public void onResume() {
        super.onResume();

        String sceneName = getClass().getSimpleName();

        // Example: MainActivity pauses when the app goes to the background and later resumes; both
        // names are MainActivity, so the lock is shown. If MainActivity opens another scene
        // instead, that scene resumes with lastSceneName MainActivity, and no lock is shown.
        if (sceneName.equals(lastSceneName)) {
            showLockScreen();
        }

        SupremaAc.getInstance().onResumeEvent();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Must be recorded in onPause so the next onResume can compare against it.
        lastSceneName = getClass().getSimpleName();

        SupremaAc.getInstance().onPauseEvent();
    }


    @Override
    public void onStop() {
        super.onStop();
    }



}
