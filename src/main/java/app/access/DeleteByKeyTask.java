/*
 * Deletes rows that match one key through a prepared statement shared by the DAO. It binds the
 * key, runs the delete inside a transaction, then hands the statement back to the DAO.
 */
package app.access;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.dao.AccessDaoImpl;

import java.util.concurrent.Callable;

public class DeleteByKeyTask implements Callable<Void> {

    public final String key;

    public DeleteByKeyTask(AccessRepository repository, String key) {
        this.key = key;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.getAccessDeviceDao();
        dao.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = dao.deleteHolidayStatement.acquire();
        // A null key is bound as SQL NULL rather than passed to bindString.
        if (key == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, key);
        }
        dao.database.beginTransaction();
        try {
            // The number of deleted rows is ignored, so a key that matches nothing still completes
            // normally.
            statement.executeUpdateDelete();
            dao.database.setTransactionSuccessful();
        } finally {
            // This runs even if the delete throws. The transaction rolls back unless it was marked
            // successful, and the statement is released so it can be acquired again.
            dao.database.endTransaction();
            dao.deleteHolidayStatement.release(statement);
        }

        return null;
    }
}
