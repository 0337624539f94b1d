package app.access;

import app.db.dao.AccessDaoImpl;
import app.db.entity.AccessFloor;

import java.util.concurrent.Callable;

/**
 * Inserts an array of floor records in one transaction, so a failing row leaves none of them
 * stored.
 */
public class InsertReadingsTask implements Callable<Void> {

    public final AccessFloor[] readings;

    public InsertReadingsTask(final AccessRepository repository, final AccessFloor[] readings) {
        this.readings = readings;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.accessDao();
        dao.db.assertNotSuspendingTransaction();
        dao.db.beginTransaction();
        try {
            dao.insertionAdapterOfAccessFloor.insert(readings);
            // Reached only when the insert succeeded; endTransaction commits only then.
            dao.db.setTransactionSuccessful();
        } finally {
            dao.db.endTransaction();
        }

        return null;
    }
}
