package app.access;

import app.db.dao.AccessDaoImpl;
import app.db.entity.HolidayAccessTime;
import app.db.entity.HolidayTime;

import java.util.concurrent.Callable;

/**
 * Stores the devices, then the profiles, each array in its own transaction.
 */
public class InsertDevicesAndProfilesTask implements Callable<Void> {

    public final HolidayTime[] devices;
    public final HolidayAccessTime[] profiles;

    public InsertDevicesAndProfilesTask(AccessRepository repository, HolidayTime[] devices, HolidayAccessTime[] profiles) {
        this.devices = devices;
        this.profiles = profiles;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.accessDao();
        dao.db.assertNotSuspendingTransaction();
        dao.db.beginTransaction();
        try {
            dao.insertionAdapterOfHolidayTime.insert(devices);
            dao.db.setTransactionSuccessful();
        } finally {
            dao.db.endTransaction();
        }

        // This is a separate transaction. If this insert fails, the devices committed above stay
        // stored and the exception propagates from call().
        final AccessDaoImpl profileDao = (AccessDaoImpl) AccessRepository.database.accessDao();
        profileDao.db.assertNotSuspendingTransaction();
        profileDao.db.beginTransaction();
        try {
            profileDao.insertionAdapterOfHolidayAccessTime.insert(profiles);
            profileDao.db.setTransactionSuccessful();
        } finally {
            profileDao.db.endTransaction();
        }

        return null;
    }
}
