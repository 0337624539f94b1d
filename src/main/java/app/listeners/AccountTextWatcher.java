package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.brimerix.sybeTia.scene.ActiveCode;

/**
 * Hands the typed account to the token requester, which checks it and sets the scene's status.
 */
public class AccountTextWatcher implements TextWatcher {
    public final ActiveCode code;

    public AccountTextWatcher(ActiveCode code) {
        this.code = code;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        code.activeCodeManager.setAccount(s.toString());
    }
}
