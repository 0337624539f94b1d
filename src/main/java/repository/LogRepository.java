/*
 * Wraps LogDaoImpl operations on the IntelligentDatabase singleton, running each on a new
 * single-thread executor and blocking until it finishes. The update methods read an entry by id,
 * change one field and write it back, so a missing id is skipped without notice. insertLog stamps
 * each new entry with the expiresAt value given to the constructor and a 0 in updatedAt. A failure
 * in the worker or an interrupt is printed and mapped to 0, null or no effect.
 */
package repository;

import android.content.Context;

import app.storage.dao.LogDaoImpl;
import entity.LogEntry;

import com.belrevo.android.libsupremaac.db.room.IntelligentDatabase;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LogRepository {

    public IntelligentDatabase database;

    /**
     * Set once by the constructor and copied into every entry that insertLog creates.
     */
    public int expiresAt;

    public LogRepository(Context context, int expiresDuration) {

        this.expiresAt = expiresDuration;
        database = IntelligentDatabase.getInstance(context);
    }

    /**
     * Returns the value of getLatestId; 0 also stands for a null database or a failed call.
     */
    public int countLogs() {
        Callable logCount = new Callable<Integer>() {
            public Integer call() {
                if (database != null) {
                    return ((LogDaoImpl) database.getLogDao()).getLatestId();
                }
                return 0;
            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Integer> future = executor.submit(logCount);
        // Shutting down after submit lets the task run to the end, after which the worker thread
        // exits.
        executor.shutdown();

        try {
            int res = future.get();
            return res;

        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();

            return 0;
        }
    }

    public void updateLogTime(int logId, long updatedAt) {
        Callable logTimeUpdate = new Callable<HashMap>() {
            public HashMap call() {
                if (database != null) {
                    final LogDaoImpl logDao = (LogDaoImpl) database.getLogDao();
                    // The fetch and the update are two separate DAO calls made on the same worker
                    // thread.
                    LogEntry logEntry = logDao.findById(logId);

                    if (logEntry != null) {
                        // Only updatedAt changes; every other field is written back exactly as it
                        // was read.
                        logEntry.updatedAt = updatedAt;
                        logDao.update(logEntry);
                    }
                }
                return null;

            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future future = executor.submit(logTimeUpdate);
        executor.shutdown();
        try {
            future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void updateLogData(int logId, HashMap newData) {
        Callable logDataUpdate = new Callable<HashMap>() {
            public HashMap call() {

                if (database != null) {
                    final LogDaoImpl logDao = (LogDaoImpl) database.getLogDao();
                    LogEntry logEntry = logDao.findById(logId);

                    if (logEntry != null) {
                        // Replaces the whole map rather than merging keys into the old one.
                        logEntry.data = newData;
                        logDao.update(logEntry);
                    }
                }
                return null;
            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future future = executor.submit(logDataUpdate);
        executor.shutdown();
        try {
            future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void insertLog(int logId, HashMap data, long addedAt) {
        Callable logInsert = new Callable() {
            public Object call() {
                if (database != null) {
                    // logId comes from the caller, updatedAt starts at 0 and expiresAt takes the
                    // repository's value; the int arguments widen to long.
                    LogEntry entry = new LogEntry(logId, data, addedAt, 0, expiresAt);
                    LogDaoImpl logDao = (LogDaoImpl) database.getLogDao();
                    logDao.__db.assertNotSuspendingTransaction();
                    logDao.__db.beginTransaction();
                    try {
                        // If insert throws, setTransactionSuccessful is skipped and endTransaction
                        // rolls back, so no partial row is left behind.
                        logDao.__insertionAdapterOfLogEntry.insert(entry);
                        logDao.__db.setTransactionSuccessful();
                    } finally {
                        logDao.__db.endTransaction();
                    }
                }

                return null;
            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future future = executor.submit(logInsert);
        executor.shutdown();
        try {
            future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public HashMap[] getAllLogs() {
        Callable<HashMap[]> logsFind = new Callable<HashMap[]>() {
            public HashMap[] call() {
                if (database != null) {
                    LogDaoImpl logDao = (LogDaoImpl) database.getLogDao();
                    // Returns the array from getUnuploadedLogs; null stands for a null database or
                    // a failed call.
                    return logDao.getUnuploadedLogs();
                }
                return null;
            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future future = executor.submit(logsFind);
        executor.shutdown();
        try {
            return (HashMap[]) future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();

            return null;
        }
    }
}
