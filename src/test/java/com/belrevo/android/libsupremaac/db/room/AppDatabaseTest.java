/*
 * Exercises the Room DAOs for encrypted records and timestamps. Records for two sites and two
 * kinds are inserted, updated and deleted, then read back by kind and by site and kind. A
 * timestamp row is inserted, updated and read by site id. Every DAO call runs on another thread
 * through run, and the shared INSTANCE is closed and cleared after each test.
 */
package com.belrevo.android.libsupremaac.db.room;

import static org.junit.Assert.assertEquals;

import entity.EncryptedData;
import entity.TimestampData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The encrypted-record and timestamp stores as CardRepository uses them (records keyed by site and
 * kind, one timestamp row per site), on the database that AppDatabase.getInstance opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    @After
    public void tearDown() {
        AppDatabase.INSTANCE.close();
        // If the field were not reset, the next test would find the closed instance still held in
        // INSTANCE.
        AppDatabase.INSTANCE = null;
    }

    /**
     * Each call makes a new single-thread executor and blocks on get until the task ends, so an
     * exception in the task surfaces as ExecutionException.
     */
    static <T> T run(Callable<T> task) throws Exception {
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    @Test
    public void recordsAreKeptPerSiteAndKind() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        EncryptedData[] kind0 = run(() -> {
            db.getAcEncryptedDataDao().insert(new EncryptedData("S1", "holder", 0));
            db.getAcEncryptedDataDao().insert(new EncryptedData("S1", "card", 1));
            db.getAcEncryptedDataDao().insert(new EncryptedData("S2", "holder2", 0));
            db.getAcEncryptedDataDao().update(new EncryptedData("S1", "holder-new", 0));
            // The data is null, yet the S2 holder row goes, as the single kind-0 result below
            // shows, so deletion matches on site and kind.
            db.getAcEncryptedDataDao().delete(new EncryptedData("S2", null, 0));
            return db.getAcEncryptedDataDao().findByType(0);
        });
        // Of the three kind-0 inserts, S2's was deleted and S1's updated, which leaves one row
        // with the new data.
        assertEquals(1, kind0.length);
        assertEquals("holder-new", kind0[0].data);
        assertEquals("card", run(() -> db.getAcEncryptedDataDao().findBySiteAndType("S1", 1)).data);

        TimestampData stamp = new TimestampData("S1");
        stamp.siteTimestamp = 42L;
        TimestampData read = run(() -> {
            db.getAcTimeStampDataDao().insertTimestamp(stamp);
            // The same object is changed after insert, so reading back 42 and 7 shows that the
            // update kept siteTimestamp and stored configTimestamp.
            stamp.configTimestamp = 7L;
            db.getAcTimeStampDataDao().updateTimestamp(stamp);
            return db.getAcTimeStampDataDao().findBySiteId("S1");
        });
        assertEquals(42L, read.siteTimestamp);
        assertEquals(7L, read.configTimestamp);
    }
}
