package app.access;

import app.db.dao.AccessDaoImpl;
import app.db.entity.AccessScheduleTime;

import java.util.concurrent.Callable;

/**
 * Inserts the whole tag array in one transaction, so either every row is stored or none is.
 */
public class InsertTagsTask implements Callable<Void> {

    public final AccessScheduleTime[] tags;

    public InsertTagsTask(final AccessRepository repository, final AccessScheduleTime[] tags) {
        this.tags = tags;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.accessDao();
        dao.db.assertNotSuspendingTransaction();
        dao.db.beginTransaction();
        try {
            dao.insertionAdapterOfAccessScheduleTime.insert(tags);
            // Omitting this mark makes endTransaction roll the insert back.
            dao.db.setTransactionSuccessful();
        } finally {
            dao.db.endTransaction();
        }

        return null;
    }
}
