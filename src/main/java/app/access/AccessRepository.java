package app.access;

import com.belrevo.android.libsupremaac.db.room.IntelligentDatabase;

/**
 * Holds the access database that the app.access tasks read. AccessLevelManager extends this class
 * and sets database in getInstance, before it hands itself to the tasks.
 */
public class AccessRepository {
    public static IntelligentDatabase database;
}
