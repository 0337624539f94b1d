/*
 * Writes one AccessSchedule row using the DAO's insertion adapter inside a transaction, and
 * returns null once the transaction has ended.
 */
package app.access;

import app.db.dao.AccessDaoImpl;
import app.db.entity.AccessSchedule;

import java.util.concurrent.Callable;

public class InsertRecordTask implements Callable<Void> {

    public final AccessSchedule schedule;

    public InsertRecordTask(final AccessRepository repository, final AccessSchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public Void call() throws Exception {

        // The DAO is cast to AccessDaoImpl because the adapter and database fields are reached
        // through that class. Any other DAO implementation would fail this cast.
        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.getAccessDeviceDao();
        dao.database.assertNotSuspendingTransaction();
        dao.database.beginTransaction();
        try {
            dao.accessScheduleInsertionAdapter.insert(schedule);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }

        return null;
    }
}
