/*
 * Firestore listener bound to one card ID: each event's snapshot is cast to DocumentSnapshot and
 * passed, along with that ID, to CardPagerManager.onSiteSnapshot.
 */
package app.listeners;

import androidx.annotation.Nullable;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

public class DocumentSnapshotListener implements EventListener {

    public final CardPagerManager owner;
    public final String cardId;

    public DocumentSnapshotListener(CardPagerManager owner, String cardId) {
        this.owner = owner;
        this.cardId = cardId;
    }

    @Override
    public void onEvent(@Nullable Object snapshots_, @Nullable FirebaseFirestoreException e) {
        // The exception argument is not checked, so the snapshot from a failed event is passed on
        // as it comes.
        DocumentSnapshot snapshot = (DocumentSnapshot) snapshots_;
        owner.onSiteSnapshot(cardId, snapshot);
    }
}
