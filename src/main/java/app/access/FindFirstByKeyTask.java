/*
 * Asks the DAO whether an access level exists for key, always passing 0 as the type, and returns
 * the DAO's Long unchanged.
 */
package app.access;

import app.db.dao.AccessDao;

import java.util.concurrent.Callable;

public class FindFirstByKeyTask implements Callable<Long> {

    public final String key;

    public FindFirstByKeyTask(AccessRepository repository, String key) {
        this.key = key;
    }

    @Override
    public Long call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        final Long level = dao.accessLevelExistsForType(key, 0);

        return level;
    }
}
