/*
 * Declares insert, delete and update of encrypted data records, plus lookups by site and type or
 * by type alone.
 */
package app.storage.dao;

import androidx.room.Dao;

import entity.EncryptedData;

/**
 * @noinspection UnusedDeclaration
 */
@Dao
public interface EncryptedDataDao {
    void insert(EncryptedData data);

    void delete(EncryptedData data);

    void update(EncryptedData data);

    EncryptedData findBySiteAndType(String siteId, int dataType);

    EncryptedData[] findByType(int dataType);
}
