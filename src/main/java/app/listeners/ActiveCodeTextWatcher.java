package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.brimerix.sybeTia.scene.ActiveCode;

/**
 * Hands the typed activation code to the token requester, which checks it and sets the scene's
 * status.
 */
public class ActiveCodeTextWatcher implements TextWatcher {
    public final ActiveCode code;

    public ActiveCodeTextWatcher(ActiveCode code) {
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
        code.activeCodeManager.setCode(s.toString());
    }
}
