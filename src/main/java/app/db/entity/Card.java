/*
 * Room entity for card, which keeps at most one row per site. site_id is the primary key, so
 * inserting a second card for the same site conflicts unless the insert replaces the existing row.
 * Room builds rows through the single constructor.
 */
package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "card")
public class Card {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "site_id")
    public String siteId;

    @ColumnInfo(name = "card_id")
    public String cardId;

    @ColumnInfo(name = "last_modified_at")
    public long lastModifiedAt;

    public Card(@NonNull String siteId, String cardId, long lastModifiedAt) {
        this.siteId = siteId;
        this.cardId = cardId;
        this.lastModifiedAt = lastModifiedAt;
    }

    public String getCardId() {
        return cardId;
    }

    @NonNull
    public String getSiteId() {
        return siteId;
    }
}
