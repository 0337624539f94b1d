/*
 * Moves focus among the six passcode boxes on a click: with all digits entered, focus goes to the
 * sixth box; otherwise, while input is enabled, it goes to the first empty box.
 */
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

    public void onClick(View view) {
        EditText editText = null;
        if (!Passcode.allDigitsEntered(this.passcode)) {
            // With input disabled and digits still missing, the click does nothing.
            if (this.passcode.inputEnabled) {
                Passcode current = this.passcode;
                // Boxes are checked from 1 to 6, so with boxes 1 and 2 filled and 3 empty, box 3
                // gets focus even if later boxes are empty too.
                if (LogUtil.isEmpty(current.editText1)) {
                    editText = current.editText1;
                } else if (LogUtil.isEmpty(current.editText2)) {
                    editText = current.editText2;
                } else if (LogUtil.isEmpty(current.editText3)) {
                    editText = current.editText3;
                } else if (LogUtil.isEmpty(current.editText4)) {
                    editText = current.editText4;
                } else if (LogUtil.isEmpty(current.editText5)) {
                    editText = current.editText5;
                } else if (LogUtil.isEmpty(current.editText6)) {
                    editText = current.editText6;
                }
                if (editText != null) {
                    // Clearing first makes requestFocus take effect again even when that box
                    // already holds focus.
                    editText.clearFocus();
                    editText.requestFocus();
                    return;
                }
                return;
            }
            return;
        }
        this.passcode.editText6.requestFocus();
    }
}
