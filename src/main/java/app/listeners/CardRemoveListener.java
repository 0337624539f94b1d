/*
 * On a click, asks for confirmation with a two-button dialog that explains card deletion, wired to
 * a PendingDialogClickListener for the card's holder; a card without a holder does nothing.
 */
package app.listeners;

import android.view.View;

import app.dialog.DialogHelper;

import com.brimerix.sybeTia.R;

public class CardRemoveListener implements View.OnClickListener {

  private final SceneCard card;

  public CardRemoveListener(SceneCard card) {
    this.card = card;
  }

  @Override
  public void onClick(View v) {
    if (card.listener != null) {
      // The holder must be a PendingItemLoader; any other CardHolder makes this cast throw
      // ClassCastException.
      String cardDeleteExplain = ((PendingItemLoader) card.listener).pager.context.getResources().getString(R.string.popup_card_delete_explain);
      DialogHelper.getInstance().showTwoButtonDialog(
          ((PendingItemLoader) card.listener).pager.context,
          cardDeleteExplain,
          new PendingDialogClickListener(
              ((PendingItemLoader) card.listener)
          )
      );
    }
  }
}
