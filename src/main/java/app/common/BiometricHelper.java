/*
 * Wraps androidx BiometricPrompt for weak-biometric checks behind one shared instance.
 * canAuthenticate reports whether the device can use BIOMETRIC_WEAK right now. authenticate builds
 * the prompt text once, then creates a BiometricPrompt bound to the given activity and stores it
 * in prompt. It does not show the prompt; a caller shows it through prompt and promptInfo. A
 * lifecycle observer clears prompt when that activity is destroyed.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.brimerix.sybeTia.R;

import java.util.concurrent.Executor;

public class BiometricHelper {
    public Context context;
    public Executor executor;
    public BiometricPrompt prompt;
    public BiometricPrompt.PromptInfo promptInfo;

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    public static BiometricHelper instance;

    public BiometricHelper() {
    }

    public static BiometricHelper getInstance() {
        if (instance == null) {
            instance = new BiometricHelper();
        }
        return instance;
    }

    /**
     * True only when the result is BIOMETRIC_SUCCESS; "no hardware", "none enrolled" and every
     * other status return false.
     */
    public boolean canAuthenticate(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public void authenticate(Activity activity, BiometricPrompt.AuthenticationCallback listener) {
        context = activity.getApplicationContext();
        // promptInfo is built only once, so the title and subtitle come from the first call's
        // resources and are kept for later calls.
        if (null == promptInfo && null != context) {
            String promptTitle = context.getString(R.string.biometric_auth);
            String promptSubTitle = context.getString(R.string.biometric_auth_subtitle);
            // A fixed literal rather than a string resource, so it does not follow the device
            // language.
            String negationText = "취소";

            BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(promptTitle)
                    .setSubtitle(promptSubTitle)
                    .setConfirmationRequired(true)
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                    .setNegativeButtonText(negationText);

            promptInfo = builder.build();
        }
        executor = ContextCompat.getMainExecutor(context);

        BiometricPrompt.AuthenticationCallback callback = listener;
        // With no listener given, a callback that only forwards to the base class is used, so
        // results are ignored.
        if (null == listener) {
            callback = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                }
            };
        }
        // The activity must be a FragmentActivity or this cast throws ClassCastException.
        final BiometricPrompt created = new BiometricPrompt((FragmentActivity)activity, executor, callback);
        prompt = created;
        ((FragmentActivity) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    // The identity check keeps a newer prompt, created for another activity, from
                    // being cleared when an older activity is destroyed.
                    if (prompt == created) {
                        prompt = null;
                    }
                }
            }
        });
    }
}
