/*
 * Fetches elevator access level ids from the DAO for two string keys, first then second, and
 * returns the String array to the caller without changing it.
 */
package app.access;

import app.db.dao.AccessDao;

import java.util.concurrent.Callable;

public class QueryStringsByTwoTask implements Callable<String[]> {

    public final String first;
    public final String second;

    public QueryStringsByTwoTask(final AccessRepository repository, final String first, final String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String[] call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        final String[] values = dao.getElevatorAccessLevelIds(first, second);

        return values;
    }
}
