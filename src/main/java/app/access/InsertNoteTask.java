/*
 * Inserts one Holiday row with the DAO's insertion adapter, inside a transaction that commits only
 * when the insert returns normally.
 */
package app.access;

import app.db.dao.AccessDaoImpl;
import app.db.entity.Holiday;

import java.util.concurrent.Callable;

public class InsertNoteTask implements Callable<Void> {

    public final Holiday note;

    public InsertNoteTask(final AccessRepository repository, final Holiday note) {
        this.note = note;
    }

    @Override
    public Void call() throws Exception {

        final AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.getAccessDeviceDao();
        // The guard runs before beginTransaction, so no transaction is opened if it throws.
        dao.database.assertNotSuspendingTransaction();
        dao.database.beginTransaction();
        try {
            dao.holidayInsertionAdapter.insert(note);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }

        return null;
    }
}
