/*
 * Deletes rows that match one tag using the DAO's shared prepared statement. It binds the tag to
 * the first parameter, executes inside a transaction, and releases the statement afterward.
 */
package app.access;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.dao.AccessDaoImpl;

import java.util.concurrent.Callable;

public class DeleteByTagTask implements Callable<Void> {

    public final String tag;

    public DeleteByTagTask(AccessRepository repository, String tag) {
        this.tag = tag;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.getAccessDeviceDao();
        dao.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = dao.deleteHolidayAccessTimeStatement.acquire();
        // A null tag is bound as SQL NULL rather than handed to bindString.
        if (tag == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, tag);
        }
        dao.database.beginTransaction();
        try {
            // The row count from the delete is not used, so a tag with no matches finishes
            // quietly.
            statement.executeUpdateDelete();
            dao.database.setTransactionSuccessful();
        } finally {
            // This runs whether or not the delete threw. The transaction commits only if it was
            // marked successful, and the statement is then returned for later reuse.
            dao.database.endTransaction();
            dao.deleteHolidayAccessTimeStatement.release(statement);
        }

        return null;
    }
}
