package app.access;

import app.db.dao.AccessDao;
import app.db.entity.AccessLevel;

import java.util.concurrent.Callable;

public class FindFirstByKeyTask implements Callable<AccessLevel> {

    public final String key;

    public FindFirstByKeyTask(AccessRepository repository, String key) {
        this.key = key;
    }

    @Override
    public AccessLevel call() throws Exception {

        final AccessDao dao = AccessRepository.database.accessDao();

        // The type argument is fixed at 0, so this task cannot query any other type.
        final AccessLevel level = dao.accessLevelExistsForType(key, 0);

        return level;
    }
}
