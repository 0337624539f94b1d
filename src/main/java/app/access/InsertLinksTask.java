/*
 * Writes an array of AccessDevice rows through the DAO's insertion adapter inside one transaction,
 * so the whole batch commits together or not at all.
 */
package app.access;

import app.db.dao.AccessDaoImpl;
import app.db.entity.AccessDevice;

import java.util.concurrent.Callable;

public class InsertLinksTask implements Callable<Void> {

    public final AccessDevice[] links;

    public InsertLinksTask(final AccessRepository repository, final AccessDevice[] links) {
        this.links = links;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.getAccessDeviceDao();
        dao.database.assertNotSuspendingTransaction();
        dao.database.beginTransaction();
        try {
            dao.accessDeviceInsertionAdapter.insert(links);
            dao.database.setTransactionSuccessful();
        } finally {
            // This runs whether or not the insert threw. Without setTransactionSuccessful, the
            // batch is rolled back.
            dao.database.endTransaction();
        }

        return null;
    }
}
