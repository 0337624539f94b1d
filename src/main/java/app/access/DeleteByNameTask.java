/*
 * Removes rows that match one name with the DAO's shared prepared statement. The name is bound as
 * the only parameter, the delete runs in a transaction, and the statement is returned afterward.
 */
package app.access;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.dao.AccessDaoImpl;

import java.util.concurrent.Callable;

public class DeleteByNameTask implements Callable<Void> {

    public final String name;

    public DeleteByNameTask(AccessRepository repository, String name) {
        this.name = name;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.getAccessDeviceDao();
        dao.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = dao.deleteHolidayTimeStatement.acquire();
        // A null name is bound as SQL NULL instead of going through bindString.
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }
        dao.database.beginTransaction();
        try {
            // The affected row count is discarded, so deleting zero rows is not treated as an
            // error.
            statement.executeUpdateDelete();
            dao.database.setTransactionSuccessful();
        } finally {
            // This is reached on success and on failure. Without setTransactionSuccessful the
            // delete is undone, and the statement is released so it can be reused.
            dao.database.endTransaction();
            dao.deleteHolidayTimeStatement.release(statement);
        }

        return null;
    }
}
