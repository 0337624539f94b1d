/*
 * Inserts a batch of HolidayTime rows and then a batch of HolidayAccessTime rows, each batch in
 * its own transaction on the DAO's database. The two transactions are separate. The first batch is
 * committed before the second starts, and it stays written if the second insert throws.
 */
package app.access;

import app.db.dao.AccessDaoImpl;
import app.db.entity.HolidayAccessTime;
import app.db.entity.HolidayTime;

import java.util.concurrent.Callable;

public class InsertDevicesAndProfilesTask implements Callable<Void> {

    public final HolidayTime[] devices;
    public final HolidayAccessTime[] profiles;

    public InsertDevicesAndProfilesTask(AccessRepository repository, HolidayTime[] devices, HolidayAccessTime[] profiles) {
        this.devices = devices;
        this.profiles = profiles;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.getAccessDeviceDao();
        dao.database.assertNotSuspendingTransaction();
        dao.database.beginTransaction();
        try {
            dao.holidayTimeInsertionAdapter.insert(devices);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }

        // The DAO is fetched again for the second batch. The profile insert starts only after the
        // device transaction has ended.
        final AccessDaoImpl profileDao = (AccessDaoImpl) AccessRepository.database.getAccessDeviceDao();
        profileDao.database.assertNotSuspendingTransaction();
        profileDao.database.beginTransaction();
        try {
            profileDao.holidayAccessTimeInsertionAdapter.insert(profiles);
            profileDao.database.setTransactionSuccessful();
        } finally {
            profileDao.database.endTransaction();
        }

        return null;
    }
}
