/*
 * Stores one Dst row and two DstTime rows. The Dst row is inserted and committed in its own
 * transaction first. The two DstTime rows are then passed one at a time to the DAO's
 * insertDstTime, first event before second.
 */
package app.access;

import app.db.dao.AccessDaoImpl;
import app.db.entity.Dst;
import app.db.entity.DstTime;

import java.util.concurrent.Callable;

public class InsertProfileTask implements Callable<Void> {

    public final Dst device;
    public final DstTime firstEvent;
    public final DstTime secondEvent;

    public InsertProfileTask(AccessRepository repository, Dst device, DstTime firstEvent, DstTime secondEvent) {
        this.device = device;
        this.firstEvent = firstEvent;
        this.secondEvent = secondEvent;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.getAccessDeviceDao();
        dao.database.assertNotSuspendingTransaction();
        dao.database.beginTransaction();
        try {
            dao.dstInsertionAdapter.insert(device);
            dao.database.setTransactionSuccessful();
        } finally {
            // The Dst transaction ends here, before either DstTime insert runs. A failure in those
            // later inserts therefore does not undo the Dst row.
            dao.database.endTransaction();
        }
        ((AccessDaoImpl) AccessRepository.database.getAccessDeviceDao()).insertDstTime(firstEvent);
        ((AccessDaoImpl) AccessRepository.database.getAccessDeviceDao()).insertDstTime(secondEvent);

        return null;
    }
}
