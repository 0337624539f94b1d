/*
 * Sends results of a card token request to one shared callback and checks the account and
 * verification code a user types. The constructor sets up a REST result listener. That listener
 * parses each string reply into either a StatusResult (a non-200 status, a parse failure or a
 * transport failure) or an InviteResult (a token record). It stores the result in lastResult and
 * forwards it to resultListener. setAccount and setCode strip spaces and re-run validation, and
 * the pass or fail outcome is pushed to ActiveCode.setStatus as 1 or 0.
 */
package app.card2;

import androidx.core.util.PatternsCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.belrevo.android.libsupremaac.rest.RestApiModule;
import com.brimerix.sybeTia.scene.ActiveCode;

import java.util.HashMap;
import java.util.regex.Pattern;

import app.card.ApiConfig;

public class TokenRequester {
    public static TokenRequester sharedInstance;
    /**
     * Shared by every instance; each delivery casts it to ActiveCode.TokenResultCallback, so any
     * other ResultCallback implementation throws ClassCastException when a result or validation
     * change arrives.
     */
    public static ResultCallback resultListener;
    public RestApiModule restApi;
    /**
     * Static, so each new TokenRequester replaces the listener built by the previous one.
     */
    public static RestApiModule.RestApiResultListener restListener;
    /**
     * Holds either a StatusResult or an InviteResult from the latest string reply; transport
     * failures do not update it.
     */
    public Object lastResult;

    public String account = "";
    public String verificationCode = "";
    public boolean valid = false;
    /**
     * Set by checkAccount: 2 for an email address, 1 for a digits-only account of seven or more
     * characters, 0 otherwise.
     */
    public int inputType = 0;

    /**
     * Fields start at 0 and an empty string, so whichever branch fills it, the fields that branch
     * leaves unset read as zero or empty.
     */
    public class StatusResult {
        public int status;
        public int repeatCount;
        public int maxRepeatCount;
        public String errorCode;
        public StatusResult() {
            this.status = 0;
            this.repeatCount = 0;
            this.maxRepeatCount = 0;
            this.errorCode = "";
        }
    }

    public class InviteResult {
        public String inviteToken;
        public String issuedAt;
    }

    public interface ResultCallback {
    }

    public TokenRequester() {
        restApi = RestApiModule.getInstance();

        restListener = new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object handle, String strData) {
                try {
                    JsonObject retData = new JsonParser().parse(strData).getAsJsonObject();
                    // A reply with no status field, or with status 200, falls through to the
                    // record branch below.
                    if (retData.has("status") && 200 != retData.get("status").getAsInt()) {
                        StatusResult sRet = new StatusResult();
                        // Without errorCode, repeatCount and maxRepeatCount are required; if
                        // either is absent, get returns null, getAsInt throws, and the catch below
                        // reports notifyError instead.
                        if (!retData.has("errorCode")) {
                            sRet.status = retData.get("status").getAsInt();
                            sRet.repeatCount = retData.get("repeatCount").getAsInt();
                            sRet.maxRepeatCount = retData.get("maxRepeatCount").getAsInt();
                        } else {
                            sRet.status = retData.get("status").getAsInt();
                            sRet.errorCode = retData.get("errorCode").getAsString();
                        }

                        lastResult = sRet;
                        if (null != resultListener){
                            ((ActiveCode.TokenResultCallback) resultListener).onStatusResult(sRet);
                        }
                        return;
                    }

                    // A success reply lacking record is reported as the same generic error as a
                    // parse failure.
                    if (!retData.has("record")){
                        notifyError();
                        return;
                    }

                    JsonObject record = retData.get("record").getAsJsonObject();
                    InviteResult iRet = new InviteResult();
                    // Both inviteToken and at must be present; a missing one throws and ends in
                    // notifyError, with lastResult left unchanged.
                    iRet.inviteToken = record.get("inviteToken").getAsString();
                    iRet.issuedAt = record.get("at").getAsString();

                    lastResult = iRet;
                    if (null != resultListener){
                        ((ActiveCode.TokenResultCallback) resultListener).onInviteResult(iRet);
                    }
                }
                catch(Exception e) {
                    // Catches malformed JSON, a top-level value that is not an object, and missing
                    // fields alike.
                    e.printStackTrace();
                    notifyError();
                }
            }

            // Replies delivered in map form produce no result or callback; only the string form is
            // handled.
            @Override
            public void onResult(Object handle, HashMap<String, Object> retData) {
            }

            @Override
            public void onFailure(String errorMessage) {
                String errMsg = errorMessage + "";

                //call failed
                StatusResult sRet = new StatusResult();
                // A transport failure reports status 0 with an empty errorCode, unlike the status
                // 400 that notifyError sends for bad replies.
                sRet.status = 0;
                sRet.repeatCount = 0;
                sRet.maxRepeatCount = 0;
                if (null != resultListener){
                    ((ActiveCode.TokenResultCallback) resultListener).onStatusResult(sRet);
                }
            }
        };

        String strAuthUrl = ApiConfig.serverUrl + "/holder/card/token/get";
    }

    public void setAccount(String account) {
        // "010 1234 5678" becomes "01012345678" before validation; a null argument throws
        // NullPointerException.
        this.account = account.replace(" ", "");
        validateAndNotify();
    }

    public void setCode(String code) {
        this.verificationCode = code.replace(" ", "");
        validateAndNotify();
    }

    /**
     * Runs on every account or code edit, so the screen's status flips between 1 and 0 as the user
     * types.
     */
    public boolean validateAndNotify() {
        if (checkAccount(account) && isCodeValid(verificationCode)) {
            this.valid = true;
            if (null != resultListener){
                ActiveCode.setStatus(((ActiveCode.TokenResultCallback) resultListener).outer,
                        1);
            }
            return true;
        }

        this.valid = false;
        if (null != resultListener){
            ActiveCode.setStatus(((ActiveCode.TokenResultCallback) resultListener).outer,
                    0);
        }

        return false;
    }

    public boolean isValid() {
        // valid and inputType are read before checkAccount runs again and overwrites both fields,
        // so this order decides which values are tested.
        return (valid && (inputType != 0) && isCodeValid(verificationCode) && checkAccount(account));
    }

    /**
     * It has side effects: it resets and then rewrites inputType and valid, so calling it on any
     * string changes the object's state.
     */
    public final boolean checkAccount(String account) {

        inputType = 0; //reset input type
        valid = false; //invalidate while running check
        Pattern patNumber = Pattern.compile("(^[0-9]*$)");
        // "0101234567" has ten digits, so it passes; "123456" has six, so it fails. The pattern
        // alone would accept an empty string, but the length check rules that out.
        boolean isNumberType = (account.length() >= 7) && (patNumber.matcher(account).matches());
        boolean isEmailType = PatternsCompat.EMAIL_ADDRESS.matcher(account).matches(); inputType = isEmailType ? 2 : (isNumberType ? 1 : 0);
        valid = (inputType != 0);
        return valid;
    }

    public final boolean isCodeValid(String code) {
        Pattern patNumber = Pattern.compile("(^[0-9]*$)");
        // Exactly six digits: "123456" passes, while "12345" and "12a456" fail.
        boolean bIsNumberType = (code.length() == 6) && (patNumber.matcher(code).matches());

        return (bIsNumberType);
    }

    /**
     * Sends status 400 with a fixed error code so the callback can tell an unreadable reply from a
     * server status reply.
     */
    public final void notifyError() {
        StatusResult sRet = new StatusResult();
        sRet.status = 400;
        sRet.errorCode = "u9999";
        if (null != resultListener){
            ((ActiveCode.TokenResultCallback) resultListener).onStatusResult(sRet);
        }
    }

}
