package app.mobile.credential;

import androidx.annotation.NonNull;

import app.sybetia.ActivityHolder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Hands the push token, once Firebase has fetched it, to the main screen, which passes it on to
 * the SDK the same way as a refreshed token.
 */
public class TokenCompleteListener implements OnCompleteListener<String> {
    public final ActivityHolder holder;

    public TokenCompleteListener(ActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        if (task.isSuccessful()) {
            holder.activity.onText(task.getResult());
        }
    }
}
