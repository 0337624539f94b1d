package app.mobile.credential;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.sybetia.ActivityHolder;

/**
 * Receives the FCM token that SupremaAc.initialize asks for and hands it to the activity, which
 * passes it on to the SDK for upload (MainActivity.onText). A failed fetch hands on nothing.
 */
public class TokenCompleteListener implements OnCompleteListener<String> {
    public final ActivityHolder holder;

    public TokenCompleteListener(ActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            holder.activity.onText(task.getResult());
        }
    }
}
