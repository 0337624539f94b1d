package app.access;

import app.db.dao.AccessDao;

import java.util.concurrent.Callable;

/**
 * Looks up a DST id by two keys and returns it exactly as the DAO gives it.
 */
public class QueryByTwoKeysTask implements Callable<String> {

    public final String firstKey;
    public final String secondKey;

    public QueryByTwoKeysTask(final AccessRepository repository, final String firstKey, final String secondKey) {
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    @Override
    public String call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        final String dstId = dao.findDstId(firstKey, secondKey);

        return dstId;
    }
}
