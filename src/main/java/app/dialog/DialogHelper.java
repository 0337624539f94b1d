/*
 * Shows the app's standard dialogs through one lazily created shared instance. Each method builds
 * a MessageDialog, TwoButtonDialog or ImageDialog with a type number that picks its layout, calls
 * show(), and only then fills in text and labels, because the dialogs look up their views in
 * onCreate, which the platform runs on the first show. The caller's listener is installed last,
 * replacing the empty one passed to the constructor.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
    public static DialogHelper instance = null;

    public static DialogHelper getInstance() {

        if (null == instance) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * show Message dialog
     */
    public void showMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        // An empty message shows no dialog at all; type 2 picks the text layout with one button.
        if (message.length() == 0) return;

        MessageDialog dlg = new MessageDialog(context, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }, 2);

        dlg.show();
        if (null != dlg.messageView) {
            dlg.messageView.setText(message);
        }
        dlg.setCanceledOnTouchOutside(false);
        dlg.listener = listener;
    }
    public void showTwoButtonDialog(Context context, String label_err, DialogInterface.OnClickListener listener) {
        // Type 3 gives the text layout with two buttons; the caller's listener becomes the yes
        // listener, so with no no-listener set the no button also reaches it, with which -1.
        TwoButtonDialog dlg = new TwoButtonDialog(context, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }, 3);

        dlg.dismiss();
        dlg.show();
        if (null != dlg.messageView) {
            dlg.messageView.setText(label_err);
        }
        dlg.setCancelable(false);
        dlg.yesListener = listener;
    }

    public void showTitledMessage(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        if (message.length() == 0) return;

        // Type 4 selects the layout that has a title view, which is filled in below.
        MessageDialog dlg = new MessageDialog(context, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }, 4);

        dlg.show();
        if (null != dlg.messageView) {
            dlg.messageView.setText(message);
        }
        if (null != dlg.titleView) {
            dlg.titleView.setText(title);
        }
        dlg.setCanceledOnTouchOutside(false);
        dlg.listener = listener;
    }

    public void showTwoButtonDialogWithLabel(Context context, String label_err, String btLabel, DialogInterface.OnClickListener listener) {
        TwoButtonDialog dlg = new TwoButtonDialog(context, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }, 3);

        dlg.dismiss();
        dlg.show();
        if(dlg.yesButton!=null) dlg.yesButton.setText(btLabel);
        if (null != dlg.messageView) {
            dlg.messageView.setText(label_err);
        }
        dlg.setCancelable(false);
        dlg.yesListener = listener;
    }

    public void showTwoAuthDialog(Context context, String title, String label_err, String yesLabel, String noLabel, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {
        // Type 5 gives the titled two-button layout; separate yes and no listeners are set, so the
        // no button reports to listenerNo.
        TwoButtonDialog dlg = new TwoButtonDialog(context, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }, 5);
        dlg.dismiss();
        dlg.show();
        if(dlg.yesButton!=null) dlg.yesButton.setText(yesLabel);
        if(dlg.noButton!=null) dlg.noButton.setText(noLabel);
        dlg.titleView.setText(title);
        if (null != dlg.messageView) {
            dlg.messageView.setText(label_err);
        }
        dlg.setCancelable(false);
        dlg.yesListener = listenerYes;
        dlg.noListener = listenerNo;
    }

    /**
     * show Image dialog when bt_img is 0
     */
    public void showImageDialog(Context context, Integer bt_img, DialogInterface.OnClickListener listener) {

        // Only an image value of 0 shows anything; type 1 selects the image layout with one
        // button, and any other value returns without a dialog.
        if (bt_img == 0) {
            ImageDialog dlg = new ImageDialog(context, listener, 1);
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        }
    }
}
