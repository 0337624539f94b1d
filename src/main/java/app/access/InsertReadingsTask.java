/*
 * Inserts an array of AccessFloor rows through the DAO's insertion adapter within one transaction,
 * which commits only after the whole insert returns.
 */
package app.access;

import app.db.dao.AccessDaoImpl;
import app.db.entity.AccessFloor;

import java.util.concurrent.Callable;

public class InsertReadingsTask implements Callable<Void> {

    public final AccessFloor[] readings;

    public InsertReadingsTask(final AccessRepository repository, final AccessFloor[] readings) {
        this.readings = readings;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.getAccessDeviceDao();
        dao.database.assertNotSuspendingTransaction();
        dao.database.beginTransaction();
        try {
            dao.accessFloorsInsertionAdapter.insert(readings);
            dao.database.setTransactionSuccessful();
        } finally {
            // If the insert throws, the transaction ends without being marked successful and the
            // batch is rolled back.
            dao.database.endTransaction();
        }

        return null;
    }
}
