/*
 * Checks LogRepository on IntelligentDatabase, closing its static INSTANCE and setting it to null
 * around each test. Two logs are inserted; log 1 then gets new data and log 2 a new time, and
 * getAllLogs must return only log 1, carrying the updated "granted" event.
 */
package repository;

import static org.junit.Assert.assertEquals;

import com.belrevo.android.libsupremaac.db.room.IntelligentDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LogRepositoryTest {
    @Before
    @After
    public void resetDatabase() {
        if (IntelligentDatabase.INSTANCE != null) IntelligentDatabase.INSTANCE.close();
        IntelligentDatabase.INSTANCE = null;
    }

    static HashMap<String, Object> event(String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("event", name);
        return map;
    }

    @Test
    public void uploadedLogsLeaveThePendingList() {
        LogRepository logs = new LogRepository(RuntimeEnvironment.getApplication(), 7);
        logs.insertLog(1, event("open"), 1000L);
        logs.insertLog(2, event("deny"), 2000L);
        // Both inserts are counted before any update, so the later drop to one entry comes from
        // updateLogTime alone.
        assertEquals(2, logs.countLogs());

        logs.updateLogData(1, event("granted"));
        logs.updateLogTime(2, 3000L);
        HashMap[] pending = logs.getAllLogs();
        assertEquals(1, pending.length);
        assertEquals("granted", pending[0].get("event"));
    }
}
