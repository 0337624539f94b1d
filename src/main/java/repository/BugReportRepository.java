/*
 * Runs bug report reads and writes against the AppDatabase singleton, each on a fresh
 * single-thread executor while the calling thread waits for the result. Several methods reach past
 * the DAO's own methods and drive its internal fields directly: __db, the prepared delete-all
 * statement, and the insertion and update adapters. Each of these repeats the pattern of beginning
 * a transaction, marking it successful, then ending it. A failure in the worker or an interrupt is
 * printed and turned into a default: nothing for writes, null for reads, false for hasReport.
 */
package repository;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.storage.dao.BugReportDaoImpl;
import com.belrevo.android.libsupremaac.db.room.AppDatabase;
import entity.BugReport;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BugReportRepository {


    /**
     * Each callable checks this for null first, so a null instance turns every operation into a
     * no-op that returns its default.
     */
    public AppDatabase database;

    public BugReportRepository(Context context) {
        database = AppDatabase.getInstance(context);
    }

    /**
     * shutdown right after submit still lets the submitted task finish; it only refuses further
     * tasks, so the worker thread ends once the task is done. Each call therefore starts exactly
     * one new thread.
     */
    private static <T> Future<T> submitAndShutdown(Callable<T> callable) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(callable);
        } finally {
            executor.shutdown();
        }
    }

    public void clearBugReports() {
        Callable callable = new Callable() {
            public Object call() throws Exception {
                if (database != null) {
                    BugReportDaoImpl bugReportDao = (BugReportDaoImpl) database.getAcBugReportDao();
                    // The statement is acquired before the transaction and released only after
                    // endTransaction in the finally block, so it goes back to the DAO even when
                    // the delete throws.
                    bugReportDao.__db.assertNotSuspendingTransaction();
                    SupportSQLiteStatement statement = bugReportDao.__preparedStmtOfDeleteAll.acquire();
                    bugReportDao.__db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        bugReportDao.__db.setTransactionSuccessful();
                    } finally {
                        bugReportDao.__db.endTransaction();
                        bugReportDao.__preparedStmtOfDeleteAll.release(statement);
                    }
                }
                return null;
            }
        };
        // get() blocks until the delete finishes, so the caller sees the method as synchronous.
        Future future = submitAndShutdown(callable);
        try {
            future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void deleteReport(int reportType, String siteId) {

        Callable callable = new Callable() {
            public Object call() throws Exception {
                if (database != null) {
                    BugReportDaoImpl bugReportDao = (BugReportDaoImpl) database.getAcBugReportDao();
                    bugReportDao.deleteByTypeAndSite(reportType, siteId);
                }
                return null;
            }
        };
        Future future = submitAndShutdown(callable);
        try {
            future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void saveReport(int type, String siteId, HashMap data) {
        Callable callable = new Callable() {
            public Object call() throws Exception {
                if (database != null) {
                    // hasReport starts its own executor and blocks this worker until it answers;
                    // any row already holding this (type, siteId) key is then deleted before the
                    // insert below.
                    if (hasReport(type, siteId)) {
                        BugReportDaoImpl bugReportDao = (BugReportDaoImpl) database.getAcBugReportDao();
                        bugReportDao.deleteByTypeAndSite(type, siteId);
                    }
                    // The int type widens to the entity's long type field.
                    BugReport bugReport = new BugReport(type, siteId, data);
                    BugReportDaoImpl bugReportDao = (BugReportDaoImpl) database.getAcBugReportDao();
                    bugReportDao.__db.assertNotSuspendingTransaction();
                    bugReportDao.__db.beginTransaction();
                    try {
                        // If insert throws, setTransactionSuccessful is skipped and endTransaction
                        // rolls back the insert only; the delete above ran in its own DAO call and
                        // is not undone here.
                        bugReportDao.__insertionAdapterOfBugReport.insert(bugReport);
                        bugReportDao.__db.setTransactionSuccessful();
                    } finally {
                        bugReportDao.__db.endTransaction();
                    }
                }
                return null;
            }
        };
        Future future = submitAndShutdown(callable);
        try {
            future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void updateReport(BugReport bugReport) {
        Callable callable = new Callable() {
            public Object call() throws Exception {
                if (database != null) {
                    BugReportDaoImpl bugReportDao = (BugReportDaoImpl) database.getAcBugReportDao();
                    bugReportDao.__db.assertNotSuspendingTransaction();
                    bugReportDao.__db.beginTransaction();
                    try {
                        // handle's count of changed rows is not passed back to the caller.
                        bugReportDao.__updateAdapterOfBugReport.handle(bugReport);
                        bugReportDao.__db.setTransactionSuccessful();
                    } finally {
                        bugReportDao.__db.endTransaction();
                    }
                }
                return null;
            }
        };
        Future future = submitAndShutdown(callable);
        try {
            future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, Object> getReportData(int reportType, String siteId) {
        Callable<HashMap<String, Object>> callable = new Callable<HashMap<String, Object>>() {
            public HashMap<String, Object> call() throws Exception {
                if (database != null) {
                    BugReportDaoImpl bugReportDao = (BugReportDaoImpl) database.getAcBugReportDao();
                    return bugReportDao.getLog(reportType, siteId);
                }
                return null;
            }
        };
        Future<HashMap<String, Object>> future = submitAndShutdown(callable);
        try {
            // null here can come from getLog itself, from a null database, or from a failure
            // caught below.
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();

            return null;
        }
    }

    public HashMap<String, Object>[] getAllReports() {
        Callable<HashMap<String, Object>[]> callable = new Callable<HashMap<String, Object>[]>() {
            public HashMap<String, Object>[] call() throws Exception {
                if (database != null) {
                    BugReportDaoImpl bugReportDao = (BugReportDaoImpl) database.getAcBugReportDao();
                    return bugReportDao.getLogs();
                }
                return null;
            }
        };
        Future future = submitAndShutdown(callable);
        try {
            // The raw Future forces an unchecked cast back to the array type.
            return (HashMap<String, Object>[]) future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();

            return null;
        }
    }

    public boolean hasReport(int type, String siteId) {
        Callable<Boolean> callable = new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (database != null) {
                    BugReportDaoImpl bugReportDao = (BugReportDaoImpl) database.getAcBugReportDao();
                    return bugReportDao.exists(type, siteId);
                }
                return false;
            }
        };
        Future<Boolean> future = submitAndShutdown(callable);
        try {
            // false covers a null database as well as a failed or interrupted lookup.
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();

            return false;
        }
    }
}
