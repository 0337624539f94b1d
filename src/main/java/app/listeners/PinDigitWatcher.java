/*
 * Keeps six PIN dots in step with the watched text: each change stores the new length in the
 * lock's pinLength and recolours dots, green for entered digits and gray for empty places. When
 * the sixth character arrives it calls PinCodeLock.onPinEntered. Only onTextChanged acts; the
 * before and after callbacks are empty.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.PinCodeLock;

public class PinDigitWatcher implements TextWatcher {
    public final PinCodeLock pinCodeLock;

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void afterTextChanged(Editable editable) {
    }

    public PinDigitWatcher(PinCodeLock pinCodeLock) {
        this.pinCodeLock = pinCodeLock;
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        PinCodeLock pinCodeLock = this.pinCodeLock;
        // pinLength is written before the switch, so the lock already holds the current length
        // when onPinEntered runs at six.
        pinCodeLock.pinLength = charSequence.length();
        switch (this.pinCodeLock.pinLength) {
            case 0:
                // An empty text, such as after the input is cleared from any length, turns all six
                // dots gray at once.
                this.pinCodeLock.dot1.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_gray));
                this.pinCodeLock.dot2.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_gray));
                this.pinCodeLock.dot3.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_gray));
                this.pinCodeLock.dot4.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_gray));
                this.pinCodeLock.dot5.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_gray));
                this.pinCodeLock.dot6.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_gray));
                return;
            case 1:
                // Each case from 1 to 5 paints dot n green and dot n+1 gray, which covers one
                // character added or removed: going from 4 to 3 characters turns dot4 gray again
                // while dot3 stays green.
                this.pinCodeLock.dot1.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_green));
                this.pinCodeLock.dot2.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_gray));
                return;
            case 2:
                this.pinCodeLock.dot2.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_green));
                this.pinCodeLock.dot3.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_gray));
                return;
            case 3:
                this.pinCodeLock.dot3.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_green));
                this.pinCodeLock.dot4.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_gray));
                return;
            case 4:
                this.pinCodeLock.dot4.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_green));
                this.pinCodeLock.dot5.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_gray));
                return;
            case 5:
                this.pinCodeLock.dot5.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_green));
                this.pinCodeLock.dot6.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_gray));
                return;
            case 6:
                // At six characters the last dot turns green and the lock takes over the full PIN.
                this.pinCodeLock.dot6.setBackground(ContextCompat.getDrawable(this.pinCodeLock.getApplicationContext(), R.drawable.ellipse_green));
                PinCodeLock.onPinEntered(this.pinCodeLock);
                return;
            // Text longer than six changes no dot and does not call onPinEntered.
            default:
                return;
        }
    }
}
