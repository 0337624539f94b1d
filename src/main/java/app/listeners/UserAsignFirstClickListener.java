/*
 * Forwards a click on the attached view to UserAsign.onTermsClicked with the UserAsign screen
 * given at construction.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.UserAsign;

// UserAsign 버튼 클릭 리스너
public class UserAsignFirstClickListener implements View.OnClickListener {
    public final UserAsign userAsign;

    public UserAsignFirstClickListener(UserAsign userAsign) {
        this.userAsign = userAsign;
    }

    @Override
    public void onClick(View v) {
        UserAsign.onTermsClicked(userAsign);
    }
}
