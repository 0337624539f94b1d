/*
 * Click handler that requests a card token for the account and verification code held by
 * ActiveCode's activeCodeManager. It acts only when ActiveCode.status is 1. It clears the previous
 * invite token and time, and sends the request only when the requester reports itself valid.
 */
package app.listeners;

import android.view.View;

import app.util.LogUtil;
import app.card.EnvConfig;
import app.card2.TokenRequester;

import com.brimerix.sybeTia.scene.ActiveCode;

import java.util.HashMap;
import java.util.Map;

public class ActiveCodeRequestClick implements View.OnClickListener {

    public final ActiveCode code;

    public ActiveCodeRequestClick(ActiveCode code) {
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        // Any status other than 1 ignores the click, leaving inviteToken and inviteAt untouched.
        if (this.code.status != 1) {
            return;
        }
        if (code.activeCodeManager.isValid()) {
            code.showLoader();
        }
        String key = "";
        code.inviteToken = "";
        code.inviteAt = "";
        TokenRequester requester = code.activeCodeManager;
        if (requester.isValid()) {
            Map<String, String> params = new HashMap<>();
            int accountType = requester.inputType;
            // An inputType of 2 sends the account under "email" and 1 under "phone"; any other
            // value leaves key as it was first set.
            if (accountType == 2) {
                key = "email";
            } else if (accountType == 1) {
                key = "phone";
            }
            params.put(key, requester.account);
            params.put("code", requester.verificationCode);
            // Posts to serverUrl plus "/holder/card/token/get". The reply arrives through
            // TokenRequester.restListener.
            requester.restApi.post(
                    LogUtil.join(new StringBuilder(), EnvConfig.serverUrl, "/holder/card/token/get"),
                    null,
                    params,
                    TokenRequester.restListener);
        }
    }
}
