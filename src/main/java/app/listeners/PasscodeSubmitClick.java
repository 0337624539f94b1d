/*
 * Submit handler for the Passcode screen that acts only once all digits are entered. It starts the
 * loading animation, hides the error text, and shows a translucent blind with an attempt message.
 * It then sends the PIN one of two ways. Type 1003 authenticates email and PIN through
 * RestApiRequest with a PasscodeResultListener. Every other type broadcasts the PIN within the
 * app's own package.
 */
package app.listeners;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.Passcode;

public class PasscodeSubmitClick implements View.OnClickListener {

    public final Passcode passcode;

    public PasscodeSubmitClick(Passcode passcode) {
        this.passcode = passcode;
    }

    @Override
    public void onClick(View v) {
        // With any digit missing, the click does nothing and no loader or blind appears.
        if (Passcode.allDigitsEntered(passcode)) {
            Animation animaion = AnimationUtils.loadAnimation(passcode.context, R.anim.loading);
            passcode.loaderImage.startAnimation(animaion);
            passcode.errorText.setVisibility(View.INVISIBLE);
            passcode.middleBlind.setBackgroundColor(
                    passcode.getResources().getColor(R.color.colorPassCodeTryInputBackground, passcode.getTheme()));
            passcode.middleBlind.setAlpha((float) 0.65);
            passcode.middleBlind.setVisibility(View.VISIBLE);
            passcode.loaderBlind.setVisibility(View.VISIBLE);
            passcode.loaderImage.setVisibility(View.VISIBLE);
            passcode.middleNote.setText(R.string.otp_explain_attempt);
            passcode.middleNote.setTextColor(
                    passcode.getResources().getColor(R.color.colorPassCodeTryText, passcode.getTheme()));
            // Type 1003 checks email and passcode with authenticationAdmin. An empty email or
            // passcode skips the request and calls handleResult(false).
            if (passcode.passcodeType == 1003) {
                // fetchPin is read once and reused for both the emptiness check and the request.
                String passcodeStr = passcode.fetchPin();
                if (TextUtils.isEmpty(passcode.email) || TextUtils.isEmpty(passcodeStr)) {
                    passcode.handleResult(false);
                } else {
                    RestApiRequest.getInstance()
                            .authenticationAdmin(
                                    passcode.email,
                                    passcodeStr,
                                    new PasscodeResultListener(passcode));
                }
            } else {
                Intent intent = new Intent("com.brimerix.sybeTia.SEND_BROAD_CAST");
                // setPackage limits delivery of this broadcast, and its passcode extra, to
                // receivers in this app's package.
                intent.setPackage(passcode.getPackageName());
                intent.putExtra("passcode", passcode.fetchPin());
                passcode.sendBroadcast(intent);
            }
        }
    }
}
