/*
 * Returns the DST id the DAO finds for two string keys, passed in constructor order, and hands the
 * String back exactly as the DAO returned it.
 */
package app.access;

import app.db.dao.AccessDao;

import java.util.concurrent.Callable;

public class QueryPairTask implements Callable<String> {

    public final String first;
    public final String second;

    public QueryPairTask(final AccessRepository repository, final String first, final String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        final String dstId = dao.findDstId(first, second);

        return dstId;
    }
}
