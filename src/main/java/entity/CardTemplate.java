/*
 * Room entity for the card_templates table, mapping each card id, the primary key, to a template
 * string.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "card_templates")
public class CardTemplate {

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "card_id")
    public String cardId;

    public String template;

    /**
     * Ignored by Room, which builds rows through the two-argument constructor instead.
     */
    @Ignore
    public CardTemplate() {
    }

    public CardTemplate(String cardId, String template) {
        this.cardId = cardId;
        this.template = template;
    }
}
