package app.access;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.dao.AccessDaoImpl;

import java.util.concurrent.Callable;

/**
 * Deletes the rows matching tag in one transaction, using a shared prepared statement.
 */
public class DeleteByTagTask implements Callable<Void> {

    public final String tag;

    public DeleteByTagTask(AccessRepository repository, String tag) {
        this.tag = tag;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.accessDao();
        dao.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = dao.deleteByTagStatement.acquire();
        // A null tag binds SQL NULL to the first placeholder.
        if (tag == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, tag);
        }
        dao.db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            dao.db.setTransactionSuccessful();
        } finally {
            dao.db.endTransaction();
            // Always released after the transaction ends, so later calls can reuse the statement.
            dao.deleteByTagStatement.release(statement);
        }

        return null;
    }
}
