/*
 * Builds a fresh Room database for each test and checks the answers that the access query and
 * delete tasks give. setUp fills the database with one holiday, one access level with a Monday
 * schedule, a device with two floors, and a DST rule. Each step runs through run on its own
 * single-thread executor. The get() call blocks, so the steps happen in the written order, and any
 * exception a task throws fails the test. tearDown closes the database and clears the singleton so
 * that no test sees another test's data.
 */
package app.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.db.dao.AccessDaoImpl;
import app.db.entity.AccessDevice;
import app.db.entity.AccessFloor;
import app.db.entity.AccessLevel;
import app.db.entity.AccessSchedule;
import app.db.entity.AccessScheduleTime;
import app.db.entity.DateRange;
import app.db.entity.Dst;
import app.db.entity.DstTime;
import app.db.entity.Holiday;
import app.db.entity.HolidayAccessTime;
import app.db.entity.HolidayTime;

import com.belrevo.android.libsupremaac.db.room.IntelligentDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * An access level written and read through the app.access tasks, the way AccessLevelManager's
 * setAccessLevel, checkAccessTime and removeHolidays run them (each on its own executor).
 */
@RunWith(RobolectricTestRunner.class)
public class AccessTasksTest {
    /**
     * The level, holiday and DST rule all share this site, so site-scoped queries match them;
     * "site-2" in the tests matches nothing.
     */
    static final String SITE = "site-1";
    final AccessRepository repo = new AccessRepository();

    /**
     * Blocks until the task finishes. An exception in the task comes back wrapped in
     * ExecutionException.
     */
    static <T> T run(Callable<T> task) throws Exception {
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    /**
     * Adds a holiday with one time row, whose id is the holiday id plus "-t", covering the dates
     * from to to. It also adds an access time from st to et that links the holiday to that row.
     */
    void holiday(String id, String from, String to, String st, String et) throws Exception {
        run(new InsertNoteTask(repo, new Holiday(id, "Holiday " + id, SITE)));
        run(new InsertDevicesAndProfilesTask(repo, new HolidayTime[]{new HolidayTime(id + "-t", id, "day", from, to)},
                new HolidayAccessTime[]{new HolidayAccessTime(id, id + "-t", st, et)}));
    }

    @Before
    public void setUp() throws Exception {
        // Clearing INSTANCE first makes getInstance build a new database rather than return one
        // left over from an earlier test.
        IntelligentDatabase.INSTANCE = null;
        AccessRepository.database = IntelligentDatabase.getInstance(RuntimeEnvironment.getApplication());
        AccessDaoImpl dao = (AccessDaoImpl) AccessRepository.database.getAccessDeviceDao();

        holiday("H1", "2024-12-24", "2024-12-26", "10:00", "11:59");
        // Level L1 points at holiday H1. Its 1000L and -1L come back as the startDate and endDate
        // of the DateRange read in deviceLookupsFeedTheAccessCheck.
        AccessLevel level = new AccessLevel("L1", "H1", 100L, 1L, 0L, SITE, "ELEVATOR", 1000L, -1L);
        // The level goes in directly through the DAO's insertion adapter, still inside run, so the
        // write happens off the test thread like the task writes.
        run(() -> { dao.accessLevelInsertionAdapter.insert(level); return null; });
        run(new InsertRecordTask(repo, new AccessSchedule("L1", "MONDAY", 0L)));
        // The schedule's id is read back by level so that the time row below can reference it.
        long scheduleId = run(new QueryByIdTask(repo, "L1"));
        run(new InsertTagsTask(repo, new AccessScheduleTime[]{new AccessScheduleTime(scheduleId, "09:00", "17:59", 0L)}));
        run(new InsertLinksTask(repo, new AccessDevice[]{new AccessDevice("L1", "SN1", "model", "Door 1", "Asia/Seoul", "D1", "PK1")}));
        run(new InsertReadingsTask(repo, new AccessFloor[]{new AccessFloor("L1", "D1", new ArrayList<>(Arrays.asList(3L, 5L)))}));
        // The DstTime with 1L is the row that findDstTime(.., 1L) returns: month 3 at 02:00. The
        // other row holds month 10 at 03:00.
        run(new InsertProfileTask(repo, new Dst("DST1", "Europe/Berlin", SITE, 60L),
                new DstTime("DST1", 1L, 0L, 3L, 5L, "SUNDAY", "02:00"), new DstTime("DST1", 0L, 0L, 10L, 5L, "SUNDAY", "03:00")));
    }

    @After
    public void tearDown() {
        // The database is closed before INSTANCE is cleared, so the next getInstance cannot hand
        // back a closed database.
        AccessRepository.database.close();
        IntelligentDatabase.INSTANCE = null;
    }

    @Test
    public void weekScheduleGrantsOnlyInsideItsWindowOnLevelDevices() throws Exception {
        // SN1 is a device of L1, so it maps to that level; SN2 is on no level and gives an empty
        // array.
        assertArrayEquals(new String[]{"L1"}, run(new QueryStringsByPairTask(repo, SITE, "SN1")));
        assertEquals(0, run(new QueryStringsByPairTask(repo, SITE, "SN2")).length);
        // A level of type 1 is no site-wide grant, so the schedule decides.
        assertEquals(0L, (long) run(new FindFirstByKeyTask(repo, SITE)));
        // 09:30 on Monday lies inside the 09:00–17:59 window and gives 1. Each line after changes
        // one input: 18:30 is past the window, Tuesday has no schedule row, SN2 is not on the
        // level, and site-2 is another site. Each of those gives 0.
        assertEquals(1L, (long) run(new QueryByFourKeysTask(repo, "MONDAY", "09:30", SITE, "SN1")));
        assertEquals(0L, (long) run(new QueryByFourKeysTask(repo, "MONDAY", "18:30", SITE, "SN1")));
        assertEquals(0L, (long) run(new QueryByFourKeysTask(repo, "TUESDAY", "09:30", SITE, "SN1")));
        assertEquals(0L, (long) run(new QueryByFourKeysTask(repo, "MONDAY", "09:30", SITE, "SN2")));
        assertEquals(0L, (long) run(new QueryByFourKeysTask(repo, "MONDAY", "09:30", "site-2", "SN1")));
    }

    @Test
    public void holidayRefusesOutsideItsAccessTime() throws Exception {
        // H1 covers 2024-12-24 to 2024-12-26, so the 25th is found and the 27th is not.
        assertEquals(1L, (long) run(new QueryByPairTask(repo, "L1", "2024-12-25")));
        assertEquals(0L, (long) run(new QueryByPairTask(repo, "L1", "2024-12-27")));
        // On a holiday date, only H1's access time of 10:00–11:59 counts: 10:30 passes, and 09:30
        // fails even though it lies inside the Monday window.
        assertEquals(1L, (long) run(new QueryByThreeKeysTask(repo, "L1", "2024-12-25", "10:30")));
        assertEquals(0L, (long) run(new QueryByThreeKeysTask(repo, "L1", "2024-12-25", "09:30")));
    }

    @Test
    public void deviceLookupsFeedTheAccessCheck() throws Exception {
        // A device's time zone is looked up by serial; an unknown serial gives null rather than an
        // exception.
        assertEquals("Asia/Seoul", run(new QueryByLabelTask(repo, "SN1")));
        assertNull(run(new QueryByLabelTask(repo, "SN2")));
        DateRange range = run(new QueryStringsByKeyTask(repo, "L1"));
        assertEquals(1000L, range.startDate);
        assertEquals(-1L, range.endDate);
        assertArrayEquals(new String[]{"L1"}, run(new QueryStringsByTwoTask(repo, SITE, "SN1")));
        assertEquals(Arrays.asList(3L, 5L), run(new QueryLongValuesTask(repo, "L1", "SN1")));
        assertEquals("PK1", run(() -> AccessRepository.database.getAccessDeviceDao().getDevicePublicKey(SITE, "SN1")));
    }

    @Test
    public void dstRulesAreFoundByZoneAndSite() throws Exception {
        // The DST rule is found by zone plus site; no rule was stored for Asia/Seoul, so that
        // lookup gives null.
        assertEquals("DST1", run(new QueryPairTask(repo, "Europe/Berlin", SITE)));
        assertNull(run(new QueryByTwoKeysTask(repo, "Asia/Seoul", SITE)));
        assertEquals(60L, (long) run(new QueryPairByGroupTask(repo, "Europe/Berlin", SITE)));
        DstTime start = run(() -> AccessRepository.database.getAccessDeviceDao().findDstTime("DST1", 1L));
        assertEquals(3L, start.month);
        assertEquals("02:00", start.time);
    }

    @Test
    public void removeHolidaysDeletesTimesBeforeTheHoliday() throws Exception {
        // H2 is a one-day holiday added only in this test, so deleting it cannot disturb the rows
        // that setUp made.
        holiday("H2", "2025-01-01", "2025-01-01", "00:00", "23:59");
        assertEquals(1L, (long) run(new FindByKeyTask(repo, "H2")));
        // Same order as AccessLevelManager.removeHolidays; foreign keys refuse any other.
        run(new DeleteByTagTask(repo, "H2"));
        run(new DeleteByNameTask(repo, "H2"));
        run(new DeleteByKeyTask(repo, "H2"));
        assertEquals(0L, (long) run(new FindByKeyTask(repo, "H2")));
        // H1 still counts 1, so the deletes touch only the rows of the given holiday id.
        assertEquals(1L, (long) run(new FindByKeyTask(repo, "H1")));
    }
}
