/*
 * Declares storing, updating and looking up timestamp data by site id.
 */
package app.storage.dao;

import androidx.room.Dao;

import entity.TimestampData;

/**
 * @noinspection UnusedDeclaration
 */
@Dao
public interface EmptyDao {
    void insertTimestamp(TimestampData timestampData);

    void updateTimestamp(TimestampData timestampData);

    TimestampData findBySiteId(String siteId);
}
