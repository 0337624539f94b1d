/*
 * Undoes the removal prompt on a card: hides the cancel button, status area and remove button,
 * then reapplies the card's stored status through setStatus, which redraws the status area and may
 * show the remove button again.
 */
package app.listeners;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brimerix.sybeTia.R;

/**
 * Cancels the card removal, reverting to its original state.
 */
public class CardCancelRemoveListener implements View.OnClickListener {

  private final SceneCard card;

  public CardCancelRemoveListener(SceneCard card) {
    this.card = card;
  }

  @Override
  public void onClick(View v) {
    card.cancelRemoveButton.setVisibility(View.INVISIBLE);
    ConstraintLayout card_status = card.view.findViewById(R.id.card_status);
    card_status.setVisibility(View.INVISIBLE);
    card.removeButton.setVisibility(View.INVISIBLE);
    card.cancelRemoveButton.setVisibility(View.GONE);
    card.setStatus(card.status);
  }
}
