package app.access;

import app.db.dao.AccessDao;
import app.db.entity.DateRange;

import java.util.concurrent.Callable;

/**
 * Returns the access level date range for key, as the DAO returned it.
 */
public class QueryStringsByKeyTask implements Callable<DateRange> {

    public final String key;

    public QueryStringsByKeyTask(AccessRepository repository, String key) {
        this.key = key;
    }

    @Override
    public DateRange call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        final DateRange strings = dao.getAccessLevelDateRange(key);

        return strings;
    }
}
