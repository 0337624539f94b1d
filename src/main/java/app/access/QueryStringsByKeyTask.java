package app.access;

import app.db.dao.AccessDao;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Returns the access level date range strings for key, in the list the DAO returned.
 */
public class QueryStringsByKeyTask implements Callable<List<String>> {

    public final String key;

    public QueryStringsByKeyTask(AccessRepository repository, String key) {
        this.key = key;
    }

    @Override
    public List<String> call() throws Exception {

        final AccessDao dao = AccessRepository.database.accessDao();

        final List<String> strings = dao.getAccessLevelDateRange(key);

        return strings;
    }
}
