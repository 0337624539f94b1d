/*
 * Checks BugReportRepository on Room's AppDatabase under Robolectric. Saving twice for one type
 * and site keeps a single report with the later data, update replaces that data, and delete and
 * clear remove reports. The static INSTANCE is closed and set to null before and after each test,
 * so no test reuses a database left open by another.
 */
package repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belrevo.android.libsupremaac.db.room.AppDatabase;

import entity.BugReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BugReportRepositoryTest {
    @Before
    @After
    public void resetDatabase() {
        if (AppDatabase.INSTANCE != null) AppDatabase.INSTANCE.close();
        AppDatabase.INSTANCE = null;
    }

    /**
     * Puts the text under "log", the key the assertions read back from getReportData.
     */
    static HashMap<String, Object> log(String text) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("log", text);
        return map;
    }

    @Test
    public void oneReportPerTypeAndSiteUntilCleared() {
        BugReportRepository reports = new BugReportRepository(RuntimeEnvironment.getApplication());
        reports.saveReport(1, "S1", log("first"));
        reports.saveReport(1, "S1", log("second"));
        reports.saveReport(2, "S1", log("other"));
        // The repeated (1, "S1") save leaves one report holding "second", and type 2 adds the
        // second of the two reports.
        assertEquals("second", reports.getReportData(1, "S1").get("log"));
        assertEquals(2, reports.getAllReports().length);

        reports.updateReport(new BugReport(1, "S1", log("third")));
        assertEquals("third", reports.getReportData(1, "S1").get("log"));
        reports.deleteReport(2, "S1");
        assertFalse(reports.hasReport(2, "S1"));
        reports.clearBugReports();
        assertEquals(0, reports.getAllReports().length);
    }
}
