/*
 * Gets the access level ids the DAO returns for a device identified by two string keys. The keys
 * are passed in the order the constructor received them, and the array is returned directly.
 */
package app.access;

import app.db.dao.AccessDao;

import java.util.concurrent.Callable;

public class QueryStringsByPairTask implements Callable<String[]> {

    public final String first;
    public final String second;

    public QueryStringsByPairTask(final AccessRepository repository, final String first, final String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String[] call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        final String[] ids = dao.getAccessLevelIdsByDevice(first, second);

        return ids;
    }
}
