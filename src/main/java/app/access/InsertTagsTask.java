/*
 * Inserts an array of AccessScheduleTime rows in a single transaction through the DAO's insertion
 * adapter.
 */
package app.access;

import app.db.dao.AccessDaoImpl;
import app.db.entity.AccessScheduleTime;

import java.util.concurrent.Callable;

public class InsertTagsTask implements Callable<Void> {

    public final AccessScheduleTime[] tags;

    public InsertTagsTask(final AccessRepository repository, final AccessScheduleTime[] tags) {
        this.tags = tags;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.getAccessDeviceDao();
        dao.database.assertNotSuspendingTransaction();
        dao.database.beginTransaction();
        try {
            dao.accessScheduleTimeInsertionAdapter.insert(tags);
            // The transaction is marked successful only after every row in the array is inserted.
            // Otherwise endTransaction below discards the batch.
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }

        return null;
    }
}
