package app.access;

import app.db.dao.AccessDao;
import app.db.entity.Dst;

import java.util.concurrent.Callable;

/**
 * Fetches the DST record for a group and name. Group is passed first, matching the DAO's parameter
 * order.
 */
public class QueryPairByGroupTask implements Callable<Dst> {

    public final String group;
    public final String name;

    public QueryPairByGroupTask(final AccessRepository repository, final String group, final String name) {
        this.group = group;
        this.name = name;
    }

    @Override
    public Dst call() throws Exception {

        final AccessDao dao = AccessRepository.database.accessDao();

        final Dst dstProfile = dao.getDstOffset(group, name);

        return dstProfile;
    }
}
