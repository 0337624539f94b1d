/*
 * Scene where the user enters an account and an activation code and requests an invite token.
 * Input watchers and click handlers in separate listener classes drive the requests.
 * TokenRequester reports back through its static resultListener, and the callback here turns each
 * report into a numeric status that setStatus applies on the UI thread through
 * ActiveCodeStateUpdater. An invite result stores the token and its issue time, and
 * launchMainScreen broadcasts both after opening the main screen.
 */
package com.brimerix.sybeTia.scene;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.card2.TokenRequester;
import app.listeners.AccountTextWatcher;
import app.listeners.ActiveCodeBackClick;
import app.listeners.ActiveCodeKeyboardHider;
import app.listeners.ActiveCodeRequestClick;
import app.listeners.ActiveCodeStateUpdater;
import app.listeners.ActiveCodeTextWatcher;

import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;

public class ActiveCode extends AcScene {
    public EditText accountInput;
    public EditText activeCodeInput;
    public Button submitButton;
    public ImageView loaderImage;
    public ViewPropertyAnimator loaderAnimator;
    public ImageView backButton;
    public FrameLayout whiteArea;
    public FrameLayout loaderLayout;
    public InputMethodManager inputMethodManager;
    public Resources.Theme theme = null;
    /**
     * Read by ActiveCodeStateUpdater. Values set in this scene: 1 after the timeout, 2 on an
     * invite result, and 3 to 6 for status results, chosen by error code.
     */
    public int status = 0;
    public TokenRequester activeCodeManager;
    /**
     * Stays empty until an invite result arrives, and is sent as it is by launchMainScreen.
     */
    public String inviteToken = "";
    public String inviteAt = "";


    public ActiveCode() {
        super();
        // Field initializers run right after super(), so callback is already built when it is
        // registered here. The last ActiveCode constructed owns the listener.
        TokenRequester.resultListener = callback;
        // One TokenRequester is shared by every ActiveCode and is created only on first use.
        if (TokenRequester.sharedInstance == null) {
            TokenRequester.sharedInstance = new TokenRequester();
        }
        this.activeCodeManager = TokenRequester.sharedInstance;
    }

    public void showTimeoutStatus() {
        // Nothing cancels this thread. Five seconds after the call, the status becomes 1 whatever
        // result arrived meanwhile.
        Thread timeOutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);

                    ActiveCode.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStatus(ActiveCode.this, 1);
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });

        timeOutThread.start();

    }

    public void navigateAfterDelay() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);

                    ActiveCode.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActiveCode.navigateToMain(ActiveCode.this);
                        }
                    });



                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        task.run();
    }
    public static void setStatus(ActiveCode code, int status) {
        code.status = status;
        // runOnUiThread runs the updater at once when already on the UI thread and posts it
        // otherwise, so setStatus may be called from any thread.
        code.runOnUiThread(new ActiveCodeStateUpdater(code));
    }

    public static void navigateToMain(ActiveCode code) {
        code.launchMainScreen();
    }

    public void resetLoader() {
        // Also runs as the end action of the loader animation, so it can run twice for one
        // request; the second run changes nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loaderImage.setRotation(0);
                loaderLayout.setAlpha(0);
                loaderLayout.setVisibility(View.INVISIBLE);
            }
        });

    }

    public final TokenRequester.ResultCallback callback = new TokenResultCallback() {
        @Override
        public void onStatusResult(TokenRequester.StatusResult status) {
            ActiveCode.this.resetLoader();
            String result = "status : " + status.status + ", count : " + status.repeatCount + ", max : " + status.maxRepeatCount;

            // errorCode must be non-null, since a switch on a null String throws. Example: u1024
            // gives status 4, and any code not listed gives 3.
            switch(status.errorCode) {
                case "u1010":
                    setStatus(ActiveCode.this, 5);
                    break;
                case "u1024":
                    setStatus(ActiveCode.this, 4);
                    break;
                case "u1008":
                    setStatus(ActiveCode.this, 6);
                    break;
                default:
                    setStatus(ActiveCode.this, 3);
                    break;
            }
        }

        @Override
        public void onInviteResult(TokenRequester.InviteResult inviteToken) {
            ActiveCode.this.resetLoader();
            String result = "inviteToken : " + inviteToken.inviteToken + ", at : " + inviteToken.issuedAt;
            // Stored on the scene so that launchMainScreen can pass them on later.
            ActiveCode.this.inviteToken =  inviteToken.inviteToken;
            ActiveCode.this.inviteAt = inviteToken.issuedAt;
            setStatus(ActiveCode.this, 2);
        }
    };

    /**
     * The type TokenRequester casts its result listener to; outer is the scene whose status it
     * sets.
     */
    public abstract class TokenResultCallback implements TokenRequester.ResultCallback {
        public final ActiveCode outer = ActiveCode.this;

        public abstract void onStatusResult(TokenRequester.StatusResult status);

        public abstract void onInviteResult(TokenRequester.InviteResult inviteToken);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which otherwise return null.
        setContentView(R.layout.scene_active_code);

        accountInput = (EditText)  findViewById(R.id.active_code_account);
        activeCodeInput = (EditText)  findViewById(R.id.active_code_active_code);
        submitButton = (Button) findViewById(R.id.active_code_bottom_button);
        loaderImage = (ImageView) findViewById(R.id.active_code_loader_image);
        backButton = findViewById(R.id.btn_back);
        whiteArea = findViewById(R.id.white_area);
        this.loaderLayout = findViewById(R.id.active_code_loader);


        // Each listener class receives this scene, so it can read and change the public fields
        // above.
        whiteArea.setOnClickListener(new ActiveCodeKeyboardHider(this));

        accountInput.addTextChangedListener(new AccountTextWatcher(this));
        activeCodeInput.addTextChangedListener(new ActiveCodeTextWatcher(this));
        backButton.setOnClickListener(new ActiveCodeBackClick(this));
        submitButton.setOnClickListener(new ActiveCodeRequestClick(this));
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        this.theme = getTheme();

    }


    public void showLoader() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActiveCode.this.loaderLayout.setVisibility(View.VISIBLE);
                ActiveCode.this.loaderLayout.setAlpha(0.65F);
                // rotation animates to an absolute 1080 degrees, three full turns over 5000 ms.
                // resetLoader sets it back to 0, so the next showLoader again turns three times.
                ActiveCode.this.loaderAnimator = loaderImage.animate().setDuration(5000).rotation(1080).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        resetLoader();
                    }
                });

                ActiveCode.this.loaderAnimator.start();
            }
        });

    }

    public final void launchMainScreen() {

        Intent intent = new Intent(this, MainActivity.class);
        // setPackage limits delivery to receivers inside this app's own package.
        Intent customIntent = new Intent("com.brimerix.sybeTia.SEND_ACTIVE_CODE");
        customIntent.setPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        customIntent.putExtra("inviteToken", this.inviteToken);
        customIntent.putExtra("at", this.inviteAt);
        // The main screen starts first, then the broadcast carries the stored token and issue time
        // under the extras inviteToken and at.
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
        sendBroadcast(customIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super so that it replaces the exit transition: no enter animation, and this
        // scene slides out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        // The listener is cleared only while it is still this scene's callback, so a newer
        // ActiveCode that has registered since keeps receiving results.
        if (TokenRequester.resultListener == callback) {
            TokenRequester.resultListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }



    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();

    }



}
