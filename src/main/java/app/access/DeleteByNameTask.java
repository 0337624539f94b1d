package app.access;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.dao.AccessDaoImpl;

import java.util.concurrent.Callable;

/**
 * Deletes the rows matching name in one transaction, using a shared prepared statement.
 */
public class DeleteByNameTask implements Callable<Void> {

    public final String name;

    public DeleteByNameTask(AccessRepository repository, String name) {
        this.name = name;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.accessDao();
        dao.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = dao.deleteByNameStatement.acquire();
        // A null name binds SQL NULL to the first placeholder.
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }
        dao.db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            dao.db.setTransactionSuccessful();
        } finally {
            dao.db.endTransaction();
            // Always released after the transaction ends, so later calls can reuse the statement.
            dao.deleteByNameStatement.release(statement);
        }

        return null;
    }
}
