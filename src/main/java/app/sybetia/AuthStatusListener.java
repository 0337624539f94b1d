/*
 * Handles card-authentication outcomes for MainActivity, holding the auth mode and passcode of one
 * request. A non-negative code from the string callback logs the card holder in. A negative code,
 * and every response callback that reaches its end, sends a SupremaAc event with id 0 whose map
 * carries the shown text under cardAuthError. Auth mode "1" is the passcode flow: its errors go
 * back to the passcode screen instead of a dialog.
 */
package app.sybetia;

import android.content.DialogInterface;

import app.dialog.DialogHelper;
import app.util.LogUtil;
import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.Response;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.MainActivity;

import java.util.HashMap;

public class AuthStatusListener implements RestApiRequest.RestApiAuthStatusListener {
    public final MainActivity activity;
    public final String authMode;
    public final String passcode;
    public AuthStatusListener(MainActivity activity, String tokenAuthMode, String passcode){
        this.activity = activity;
        this.authMode = tokenAuthMode;
        this.passcode = passcode;
    }
    @Override
    public void onProcess(int cardAuthCode, String errorMessage) {
        // Any value of 0 or more counts as success, and that same value is passed to
        // loginCardHolder, so 0 is a valid login code here.
        if (cardAuthCode >= 0) {
            if ("1".equals(authMode)) {
                activity.openPasscode(1001, "200", "");
            }
            activity.clearDeepLink();
            activity.startUserInfoTimer();

            activity.loginCardHolder(cardAuthCode);
        } else {
            activity.hideLoadingLayout();

            // The double-brace map is an anonymous HashMap subclass that copies errorMessage,
            // which may be null, into cardAuthError.
            HashMap data = new HashMap<String, String>() {{
                put("cardAuthError", errorMessage);
            }};
            SupremaAc.getInstance().sendEventWithData(0, "", data);
        }
    }

    @Override
    public void onProcess(int cardAuthCode, Response response) {
        String data = LogUtil.log("response data err message: ").append(response.getErrorMessage()).append("\n err code: ").append(response.getErrorCode()).append("\n repeat cnt: ").append(response.getRepeatCount()).append("\n user message: ").append(response.getUserMessage()).append("\n status: ").append(response.getStatus()).toString();
        activity.hideLoadingLayout();

        HashMap param = null;

        // In passcode mode any nonzero code is shown on the passcode screen; a code of 0, or any
        // other mode, takes the else branch and shows a dialog instead.
        if ("1".equals(authMode) && cardAuthCode != 0) {
            String show = null;
            if (response.getErrorCode() != null || response.getErrorMessage() != null) {
                // The repeat count wins over the message: error code "E1", message "bad" and
                // repeat count "2" open the passcode screen with ("E1", "2") and send
                // cardAuthError "2" together with the passcode.
                if (response.getRepeatCount() != null) {
                    show = response.getRepeatCount();
                }else{
                    show = response.getErrorMessage();
                }
                activity.openPasscode(1002, response.getErrorCode(), show);

                param = new HashMap();
                param.put("cardAuthError", show);
                param.put("passcode",  passcode);
            }else{
                // With neither an error code nor a message there is nothing to show, so no event
                // is sent.
                return;
            }
        } else {
            String show = response.getUserMessage();
            // A non-null error code replaces the server's user message with the activity's
            // description of that code.
            if(response.getErrorCode() != null){
                show = activity.describeCardLoadError(response.getErrorCode());
            }

            activity.hideLoadingLayout();

            activity.clearDeepLink();

            DialogHelper.getInstance().showMessage(activity, show, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            param = new HashMap();
            param.put("cardAuthError", show);
        }

        // param is non-null here, because the only path that leaves it null has already returned.
        SupremaAc.getInstance().sendEventWithData(0, "", param);
    }


}
