/*
 * Asks the user to accept three agreements before confirming. Each tap area, each agreement text
 * and the confirm button gets its own listener built with this scene. The static on...Clicked
 * helpers open the terms of use, privacy policy or location policy page. The flags agreed1,
 * agreed2 and agreed3 start as false, true and true. updateConfirmEnabled enables the initially
 * disabled confirm button only when all three are true. Back is ignored, and onDestroy sends a
 * SEND_AGREE broadcast when the library reports the terms as accepted.
 */
package com.brimerix.sybeTia.scene;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.listeners.UserAsignFinishListener;
import app.listeners.UserAsignFirstClickListener;
import app.listeners.UserAsignFirstToggleListener;
import app.listeners.UserAsignSecondClickListener;
import app.listeners.UserAsignSecondToggleListener;
import app.listeners.UserAsignThirdClickListener;
import app.listeners.UserAsignThirdToggleListener;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;

public class UserAsign extends AcScene {

    /*
    UI Elements
     */
    public LinearLayout agreeArea1Layout = null, agreeArea2Layout = null, agreeArea3Layout = null, confirmButton = null;
    public ImageView agreeCheck1 = null, agreeCheck2 = null, agreeCheck3 = null;
    public TextView agreeShow1 = null, agreeShow2 = null, agreeShow3 = null;

    /*
    UI Events
     */
    public boolean agreed1 = false;
    /**
     * agreed2 and agreed3 start true, so with these defaults only agreed1 has to become true for
     * confirm to be enabled.
     */
    public boolean agreed2 = true;
    public boolean agreed3 = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_user_asign);
        agreeArea1Layout = findViewById(R.id.agree_click_area_1);
        agreeArea2Layout = findViewById(R.id.agree_click_area_2);
        agreeArea3Layout = findViewById(R.id.agree_click_area_3);

        confirmButton = findViewById(R.id.agree_confirm);

        agreeCheck1 = findViewById(R.id.agree_check_1);
        agreeCheck2 = findViewById(R.id.agree_check_2);
        agreeCheck3 = findViewById(R.id.agree_check_3);

        agreeShow1 = findViewById(R.id.agree_show_1);
        agreeShow2 = findViewById(R.id.agree_show_2);
        agreeShow3 = findViewById(R.id.agree_show_3);

        // Disabled at start because agreed1 is false; afterwards only updateConfirmEnabled changes
        // it.
        confirmButton.setEnabled(false);

        agreeArea1Layout.setOnClickListener(new UserAsignFirstToggleListener(this));
        agreeArea2Layout.setOnClickListener(new UserAsignSecondToggleListener(this));
        agreeArea3Layout.setOnClickListener(new UserAsignThirdToggleListener(this));
        confirmButton.setOnClickListener(new UserAsignFinishListener(this));

        agreeShow1.setOnClickListener(new UserAsignFirstClickListener(this));
        agreeShow2.setOnClickListener(new UserAsignSecondClickListener(this));
        agreeShow3.setOnClickListener(new UserAsignThirdClickListener(this));
    }



    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /*
    UI Methods
     */
    public final void openTermsOfUse() {
        // CLEAR_TOP with NEW_TASK brings an existing TermsOfUseWeb forward; it slides in from the
        // right while this screen fades.
        Intent intent = new Intent(this, TermsOfUseWeb.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    public final void openPrivacyPolicy() {
        // Same launch as openTermsOfUse, aimed at PrivacyPolicyWeb.
        Intent intent = new Intent(this, PrivacyPolicyWeb.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    public final void openLocationPolicy() {
        // Same launch as openTermsOfUse, aimed at LocationPolicyWeb.
        Intent intent = new Intent(this, LocationPolicyWeb.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }


    /*
    Listener Methods
     */
    public static void onTermsClicked(UserAsign asign) {asign.openTermsOfUse();}
    /**
     * Static forwarders to the page-opening methods of the given instance.
     */
    public static void onPrivacyClicked(UserAsign asign) {asign.openPrivacyPolicy();}
    public static void onLocationPolicyClicked(UserAsign asign) {asign.openLocationPolicy();}
    // back navigation is disabled on this screen
    @Override
    public void onBackPressed() {}
    /**
     * All three flags must be true; for example agreed1 true, agreed2 true and agreed3 false gives
     * false, so the button stays disabled.
     */
    public static void updateConfirmEnabled(UserAsign asign){
        asign.confirmButton.setEnabled(asign.agreed2&&asign.agreed1&&asign.agreed3);
    }

    /*
    Utility Methods
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The broadcast goes out on every destroy of this screen, but only while
        // SupremaAc.getInstance().hasAcceptedTerms() returns true.
        if(SupremaAc.getInstance().hasAcceptedTerms()) {
            // The intent carries only the action string, so it reaches any receiver registered for
            // that action.
            Intent intent = new Intent("com.brimerix.sybeTia.SEND_AGREE");
            sendBroadcast(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
