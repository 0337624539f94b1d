/*
 * Declares the lookup of one card template by its card id.
 */
package app.storage.dao;

import androidx.room.Dao;

import entity.CardTemplate;

/**
 * @noinspection UnusedDeclaration
 */
@Dao
public interface CardTemplateDao {
    CardTemplate findByCardId(String cardId);
}
