package app.storage.dao;

import androidx.room.Dao;

/**
 * @noinspection UnusedDeclaration
 */
@Dao
public interface BugReportDao {
}
