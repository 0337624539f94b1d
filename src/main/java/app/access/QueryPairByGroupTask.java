package app.access;

import app.db.dao.AccessDao;

import java.util.concurrent.Callable;

/**
 * Fetches the DST offset for a group and name. Group is passed first, matching the DAO's parameter
 * order.
 */
public class QueryPairByGroupTask implements Callable<Long> {

    public final String group;
    public final String name;

    public QueryPairByGroupTask(final AccessRepository repository, final String group, final String name) {
        this.group = group;
        this.name = name;
    }

    @Override
    public Long call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        final Long dstProfile = dao.getDstOffset(group, name);

        return dstProfile;
    }
}
