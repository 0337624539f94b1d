package app.listeners;

import android.view.View;
import android.widget.EditText;

import app.util.LogUtil;

import com.brimerix.sybeTia.scene.Passcode;

public class PasscodeClickListener implements View.OnClickListener {
    public final Passcode passcode;

    public PasscodeClickListener(Passcode passcode) {
        this.passcode = passcode;
    }

    /**
     * Focuses the first empty digit field, or the sixth when all digits are entered.
     */
    public void onClick(View view) {
        EditText editText = null;
        if (!Passcode.allDigitsEntered(this.passcode)) {
            // When input is disabled and digits are still missing, a tap does nothing.
            if (this.passcode.inputEnabled) {
                Passcode current = this.passcode;
                if (LogUtil.isEmpty(current.pinDigit1)) {
                    editText = current.pinDigit1;
                } else if (LogUtil.isEmpty(current.pinDigit2)) {
                    editText = current.pinDigit2;
                } else if (LogUtil.isEmpty(current.pinDigit3)) {
                    editText = current.pinDigit3;
                } else if (LogUtil.isEmpty(current.pinDigit4)) {
                    editText = current.pinDigit4;
                } else if (LogUtil.isEmpty(current.pinDigit5)) {
                    editText = current.pinDigit5;
                } else if (LogUtil.isEmpty(current.pinDigit6)) {
                    editText = current.pinDigit6;
                }
                if (editText != null) {
                    // Clearing focus first makes requestFocus cause a fresh focus change even if
                    // this field already has focus.
                    editText.clearFocus();
                    editText.requestFocus();
                    return;
                }
                return;
            }
            return;
        }
        this.passcode.pinDigit6.requestFocus();
    }
}
