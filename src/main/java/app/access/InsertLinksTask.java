package app.access;

import app.db.dao.AccessDaoImpl;
import app.db.entity.AccessDevice;

import java.util.concurrent.Callable;

/**
 * Inserts all access device links in one transaction; a failure on any row rolls back the whole
 * array.
 */
public class InsertLinksTask implements Callable<Void> {

    public final AccessDevice[] links;

    public InsertLinksTask(final AccessRepository repository, final AccessDevice[] links) {
        this.links = links;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.accessDao();
        dao.db.assertNotSuspendingTransaction();
        dao.db.beginTransaction();
        try {
            dao.insertionAdapterOfAccessDevice.insert(links);
            // Without this mark, endTransaction discards the insert.
            dao.db.setTransactionSuccessful();
        } finally {
            dao.db.endTransaction();
        }

        return null;
    }
}
