/*
 * Looks up the DST ids the DAO lists for one site id and returns the DAO's array directly, without
 * filtering or reordering it.
 */
package app.access;

import app.db.dao.AccessDao;

import java.util.concurrent.Callable;

public class QueryStringsByIdTask implements Callable<String[]> {

    public final String id;

    public QueryStringsByIdTask(AccessRepository repository, String id) {
        this.id = id;
    }

    @Override
    public String[] call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        final String[] profiles = dao.getDstIdsBySite(id);

        return profiles;
    }
}
