package app.db.dao;

import androidx.room.Dao;

/**
 * Declares no queries, so Room generates an implementation with no methods.
 */
@Dao
public interface AccessDao {
}
