/*
 * Stores card data in an app database: key/value card templates, per-site encrypted JSON records
 * grouped by an integer kind from 0 to 3, and per-site timestamps, plus a few values kept in the
 * SharedPreferences held by CardStore. Every database method wraps its work in a Callable, runs it
 * through submitAndShutdown on a fresh single-thread executor and blocks on the Future, so callers
 * get results synchronously while the database work runs on another thread. Records are saved by
 * turning maps into JSON with JsonConverter, encrypting with CryptoHelper and Base64-encoding, and
 * loaded by reversing those steps. initialize must run before any database method does useful
 * work; until then each one returns null or false, or does nothing. Save methods pick insert or
 * update by first checking whether a row for the same site and kind exists.
 */
package app.card;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.card.packet.CryptoHelper;
import app.card.packet.JsonConverter;
import app.storage.dao.CardTemplateDaoImpl;
import entity.CardTemplate;
import entity.EncryptedData;
import entity.TimestampData;
import app.util.LogUtil;
import com.belrevo.android.libsupremaac.db.room.AppDatabase;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CardRepository {
    /**
     * Passed as the log tag when encryption or decryption failures are reported through LogUtil.
     */
    public String tag = CardRepository.class.getSimpleName();
    /**
     * Lazily created by getInstance; being public and non-final, any code can read or replace it
     * directly.
     */
    public static CardRepository instance = null;
    /**
     * Null until initialize runs, and each Callable in this class checks it first and returns an
     * empty result while it is null.
     */
    public AppDatabase database;
    /**
     * In-memory copy of the site id last given to setLastUsedCard, mirrored in preferences under
     * the last-used-card key and reloaded from there by initialize.
     */
    public String lastUsedCard;

    /**
     * Synchronized so that two threads making the first call at once still end up with a single
     * instance; the constructor does no database setup, which is left to initialize.
     */
    public static synchronized CardRepository getInstance() {
        if (null == instance) {
            instance = new CardRepository();
        }
        return instance;
    }

    /**
     * Binds the database on every call, but reads the stored last-used card only while the
     * in-memory value is null or empty, so a value set earlier through setLastUsedCard is kept.
     */
    public void initialize(Context context) {
        database = AppDatabase.getInstance(context);
        if (lastUsedCard == null || lastUsedCard.isEmpty()) {
            // CardStore's preferences may not be set yet; in that case the stored value is skipped
            // and the field becomes an empty string.
            SharedPreferences prefs = CardStore.getInstance().prefs;
            String last = "";
            try {
                if (prefs != null) {
                    // SharedPreferences.getString throws ClassCastException when a non-string
                    // value is stored under this key; the catch keeps that from escaping
                    // initialize.
                    last = prefs.getString("SUPREMA_LAST_USED_CARD", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the read failed, so after initialize the field is never
                // null: it holds either the stored id or the empty string.
                lastUsedCard = last;
            }
        }
    }

    /**
     * Upserts a key/value card template; the existence check inside the callable calls
     * getValueByKey, which starts a second executor and blocks this one until it answers.
     */
    public void putValue(String key, String value) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                CardTemplate template = new CardTemplate(key, value);
                // A null result is read as "key not stored", so a row whose stored template is
                // null, or a failed lookup, also leads to the insert path.
                String encrypted = getValueByKey(template.cardId);
                // Cast to the implementation so its database handle and adapters can be used
                // directly inside an explicit transaction; a different DAO implementation would
                // make this throw ClassCastException.
                CardTemplateDaoImpl dao = (CardTemplateDaoImpl) database.getAcCardTemplateDao();
                // Insert when the key is new, otherwise update it, inside one transaction
                if (null == encrypted) {
                    dao.__db.assertNotSuspendingTransaction();
                    // endTransaction in the finally block commits only if setTransactionSuccessful
                    // was reached; if the insert throws, the transaction is rolled back and no
                    // partial write remains.
                    dao.__db.beginTransaction();
                    try {
                        dao.__insertionAdapterOfCardTemplate.insert(template);
                        dao.__db.setTransactionSuccessful();
                    } finally {
                        dao.__db.endTransaction();
                    }
                } else {
                    dao.__db.assertNotSuspendingTransaction();
                    dao.__db.beginTransaction();
                    try {
                        // The update adapter matches the existing row by the entity's primary key
                        // and overwrites its stored value with the new one.
                        dao.__updateAdapterOfCardTemplate.handle(template);
                        dao.__db.setTransactionSuccessful();
                    } finally {
                        dao.__db.endTransaction();
                    }
                }
                return null;
            }
        };
        // Blocks the caller until the write finishes; a failure inside call arrives as
        // ExecutionException and is only printed, so the caller cannot tell the value was not
        // stored.
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored template string for the key, or null when there is no database, no row,
     * or the lookup fails; putValue relies on this null to choose insert.
     */
    public String getValueByKey(String key) {
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (null == database) {
                    return null;
                }
                CardTemplate template = database.getAcCardTemplateDao().findByCardId(key);
                if (template != null) {
                    return template.template;
                }
                return null;
            }
        };
        Future<String> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the template row for the key if one exists; a missing key or missing database leaves
     * the table unchanged without any error.
     */
    public void deleteKeyValue(String key) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                // The row is looked up first so the deletion adapter receives a full entity and
                // removes it by its primary key.
                CardTemplate template = database.getAcCardTemplateDao().findByCardId(key);
                if (template != null) {
                    CardTemplateDaoImpl dao = (CardTemplateDaoImpl) database.getAcCardTemplateDao();
                    dao.__db.assertNotSuspendingTransaction();
                    dao.__db.beginTransaction();
                    try {
                        dao.__deletionAdapterOfCardTemplate.handle(template);
                        dao.__db.setTransactionSuccessful();
                    } finally {
                        dao.__db.endTransaction();
                    }
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises the whole array into a single JSON string, so each site has at most one kind 1
     * row, and saving replaces the previous array instead of appending to it: saving [a, b] and
     * then [c] leaves only [c].
     */
    public void saveRecordsKind1(HashMap<String, Object>[] records, String siteId) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                String encrypted = encryptMaps(records);
                if (encrypted != null) {
                    // The last-used card is recorded once encryption succeeds and before the row
                    // is written, so it changes even if the insert or update that follows throws.
                    setLastUsedCard(siteId);
                    EncryptedData data = new EncryptedData(siteId, encrypted, 1);
                    // hasRecord runs on another executor and blocks here; a missing pair leads to
                    // insert, an existing one to update of that site's kind 1 row.
                    boolean hasRecord = hasRecord(siteId, 1);
                    if (hasRecord == false) {
                        database.getAcEncryptedDataDao().insert(data);
                    } else {
                        database.getAcEncryptedDataDao().update(data);
                    }
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps one map in a one-element array and stores it like saveRecordsKind1, so
     * loadRecordListKind1 returns an array of length 1, and any array saved earlier for the same
     * site is overwritten.
     */
    public void saveRecordKind1(HashMap<String, Object> record, String siteId) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                // A raw HashMap array is passed where HashMap<String, Object>[] is expected, which
                // compiles only as an unchecked conversion.
                HashMap[] hash = {record};
                String encrypted = encryptMaps(hash);
                if (encrypted != null) {
                    setLastUsedCard(siteId);
                    EncryptedData data = new EncryptedData(siteId, encrypted, 1);
                    boolean hasRecord = hasRecord(siteId, 1);
                    if (hasRecord == false) {
                        database.getAcEncryptedDataDao().insert(data);
                    } else {
                        database.getAcEncryptedDataDao().update(data);
                    }
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decoded kind 1 array for a site, or null when there is no database, no row,
     * decryption fails, JSON parsing yields null, or the task fails, and callers cannot tell these
     * cases apart.
     */
    public HashMap[] loadRecordListKind1(String siteId) {
        Callable<HashMap[]> callable = new Callable<HashMap[]>() {
            @Override
            public HashMap[] call() throws Exception {
                if (null == database) {
                    return null;
                }
                EncryptedData data = database.getAcEncryptedDataDao().findBySiteAndType(siteId, 1);
                if (data == null) {
                    return null;
                }
                String record = decryptRecord(data);
                if (null == record) {
                    return null;
                }
                HashMap[] records = JsonConverter.getInstance().jsonToMapArray(record);
                if (null == records) {
                    return null;
                }
                return records;
            }
        };
        Future<HashMap[]> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            // Unlike most methods here, the failure is not printed before returning null.
            return null;
        }
    }

    /**
     * True when at least one kind 1 row exists for any site; the site id plays no part in the
     * check.
     */
    public boolean hasRecordsKind1() {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (null == database) {
                    return false;
                }
                EncryptedData[] data = database.getAcEncryptedDataDao().findByType(1);
                // An empty array from findByType means no kind 1 rows exist, which gives false.
                if (data.length <= 0) {
                    return false;
                }
                return true;
            }
        };
        Future<Boolean> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            return false;
        }
    }

    /**
     * Stores one encrypted map per site as kind 0; unlike the kind 1 saves, it does not change the
     * last-used card.
     */
    public void saveRecordKind0(String siteId, HashMap<String, Object> record) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                String encrypted = encryptMap(record);
                if (encrypted != null) {
                    EncryptedData data = new EncryptedData(siteId, encrypted, 0);
                    boolean hasRecord = hasRecord(siteId, 0);
                    if (hasRecord == false) {
                        database.getAcEncryptedDataDao().insert(data);
                    } else {
                        database.getAcEncryptedDataDao().update(data);
                    }
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses saveRecordKind0 for one site: fetch the kind 0 row, Base64-decode and decrypt it,
     * then parse the JSON into a map, returning null if any step yields nothing.
     */
    public HashMap loadRecordKind0(String siteId) {
        Callable<HashMap> callable = new Callable<HashMap>() {
            @Override
            public HashMap call() throws Exception {
                if (null == database) {
                    return null;
                }
                EncryptedData data = database.getAcEncryptedDataDao().findBySiteAndType(siteId, 0);
                if (data == null) {
                    return null;
                }
                String record = decryptRecord(data);
                if (null == record) {
                    return null;
                }
                HashMap map = JsonConverter.getInstance().jsonToMap(record);
                if (null == map) {
                    return null;
                }
                return map;
            }
        };
        Future<HashMap> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes only element 0 of the kind 0 rows, in whatever order findByType returns them; if
     * that row fails to decrypt, null is returned even when later rows would decode.
     */
    public HashMap loadFirstRecordKind0() {
        Callable<HashMap> callable = new Callable<HashMap>() {
            @Override
            public HashMap call() throws Exception {
                if (null == database) {
                    return null;
                }
                EncryptedData[] data = database.getAcEncryptedDataDao().findByType(0);
                if (data.length <= 0) {
                    return null;
                }
                String record = decryptRecord(data[0]);
                if (null == record) {
                    return null;
                }
                HashMap map = JsonConverter.getInstance().jsonToMap(record);
                if (null == map) {
                    return null;
                }
                return map;
            }
        };
        Future<HashMap> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The result has one slot per kind 0 row at the same index; a row that fails to decrypt, or
     * whose JSON parses to null, leaves its slot null, so three rows with a corrupt second one
     * give [map, null, map].
     */
    public HashMap[] loadRecordsKind0() {
        Callable<HashMap[]> callable = new Callable<HashMap[]>() {
            @Override
            public HashMap[] call() throws Exception {
                if (null == database) {
                    return null;
                }
                EncryptedData[] values = database.getAcEncryptedDataDao().findByType(0);
                // Sized from the row count, so zero rows give an empty array rather than null.
                HashMap[] result = new HashMap[values.length];
                for (int i = 0; i < values.length; i++) {
                    EncryptedData value = values[i];
                    String record = decryptRecord(value);
                    if (null == record) {
                        continue;
                    }
                    result[i] = JsonConverter.getInstance().jsonToMap(record);
                }
                return result;
            }
        };
        Future<HashMap[]> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void deleteRecordKind0(String siteId) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                // The last remaining kind 0 record is never deleted
                if (database.getAcEncryptedDataDao().findByType(0).length > 1) {
                    // The count is taken over the kind 0 rows of all sites, so with rows for sites
                    // A and B, deleting A succeeds, but with only A's row left, deleting A does
                    // nothing and reports nothing.
                    EncryptedData data = database.getAcEncryptedDataDao().findBySiteAndType(siteId, 0);
                    if (data != null) {
                        database.getAcEncryptedDataDao().delete(data);
                    }
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same upsert as the kind 0 save but with kind 2; note the parameter order here is record then
     * siteId, the reverse of saveRecordKind0 and saveRecordKind3.
     */
    public void saveRecordKind2(HashMap record, String siteId) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                String encrypted = encryptMap(record);
                if (encrypted != null) {
                    EncryptedData data = new EncryptedData(siteId, encrypted, 2);
                    boolean hasRecord = hasRecord(siteId, 2);
                    if (hasRecord == false) {
                        database.getAcEncryptedDataDao().insert(data);
                    } else {
                        database.getAcEncryptedDataDao().update(data);
                    }
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decrypted kind 2 map for a site, or null when the database, row, decrypted text
     * or parsed map is missing, or when the task fails.
     */
    public HashMap loadRecordKind2(String siteId) {
        Callable<HashMap> callable = new Callable<HashMap>() {
            @Override
            public HashMap call() throws Exception {
                if (null == database) {
                    return null;
                }
                EncryptedData data = database.getAcEncryptedDataDao().findBySiteAndType(siteId, 2);
                if (data == null) {
                    return null;
                }
                String record = decryptRecord(data);
                if (null == record) {
                    return null;
                }
                HashMap map = JsonConverter.getInstance().jsonToMap(record);
                if (null == map) {
                    return null;
                }
                return map;
            }
        };
        Future<HashMap> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns one slot per kind 2 row, in the DAO's order; slots whose row fails to decrypt or
     * parse stay null, so callers must skip nulls.
     */
    public HashMap[] loadRecordsKind2() {
        Callable<HashMap[]> callable = new Callable<HashMap[]>() {
            @Override
            public HashMap[] call() throws Exception {
                if (null == database) {
                    return null;
                }
                EncryptedData[] values = database.getAcEncryptedDataDao().findByType(2);
                HashMap[] result = new HashMap[values.length];
                for (int i = 0; i < values.length; i++) {
                    EncryptedData value = values[i];
                    String record = decryptRecord(value);
                    if (null == record) {
                        continue;
                    }
                    result[i] = JsonConverter.getInstance().jsonToMap(record);
                }
                return result;
            }
        };
        Future<HashMap[]> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes the kind 2 row for a site if present; unlike deleteRecordKind0, the last remaining
     * row of this kind can be deleted.
     */
    public void deleteRecordKind2(String siteId) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                EncryptedData data = database.getAcEncryptedDataDao().findBySiteAndType(siteId, 2);
                if (data != null) {
                    database.getAcEncryptedDataDao().delete(data);
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts the encrypted kind 3 map for a site, choosing insert or update from
     * hasRecord(siteId, 3).
     */
    public void saveRecordKind3(String siteId, HashMap record) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                String encrypted = encryptMap(record);
                if (encrypted != null) {
                    EncryptedData data = new EncryptedData(siteId, encrypted, 3);
                    boolean hasRecord = hasRecord(siteId, 3);
                    if (hasRecord == false) {
                        database.getAcEncryptedDataDao().insert(data);
                    } else {
                        database.getAcEncryptedDataDao().update(data);
                    }
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decrypted kind 3 map for a site, with null for a missing database, row,
     * decrypted text or parsed map, or a failed task.
     */
    public HashMap loadRecordKind3(String siteId) {
        Callable<HashMap> callable = new Callable<HashMap>() {
            @Override
            public HashMap call() throws Exception {
                if (null == database) {
                    return null;
                }
                EncryptedData data = database.getAcEncryptedDataDao().findBySiteAndType(siteId, 3);
                if (data == null) {
                    return null;
                }
                String record = decryptRecord(data);
                if (null == record) {
                    return null;
                }
                HashMap map = JsonConverter.getInstance().jsonToMap(record);
                if (null == map) {
                    return null;
                }
                return map;
            }
        };
        Future<HashMap> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns one slot per kind 3 row; a row that fails to decrypt or parse leaves a null slot at
     * its index.
     */
    public HashMap[] loadRecordsKind3() {
        Callable<HashMap[]> callable = new Callable<HashMap[]>() {
            @Override
            public HashMap[] call() throws Exception {
                if (null == database) {
                    return null;
                }
                EncryptedData[] values = database.getAcEncryptedDataDao().findByType(3);
                HashMap[] result = new HashMap[values.length];
                for (int i = 0; i < values.length; i++) {
                    EncryptedData value = values[i];
                    String record = decryptRecord(value);
                    if (null == record) {
                        continue;
                    }
                    result[i] = JsonConverter.getInstance().jsonToMap(record);
                }
                return result;
            }
        };
        Future<HashMap[]> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes the kind 3 row for a site when one exists, with no guard on the number of remaining
     * rows.
     */
    public void deleteRecordKind3(String siteId) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                EncryptedData data = database.getAcEncryptedDataDao().findBySiteAndType(siteId, 3);
                if (data != null) {
                    database.getAcEncryptedDataDao().delete(data);
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a row exists for the given site and kind; when the lookup task fails or is
     * interrupted it returns null rather than false.
     */
    public final Boolean hasRecord(String siteId, int type) {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (null == database) {
                    return false;
                }
                EncryptedData data = database.getAcEncryptedDataDao().findBySiteAndType(siteId, type);
                if (data == null) {
                    return false;
                }
                return true;
            }
        };
        Future<Boolean> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes only the site's kind 1 row; its kind 0, 2 and 3 rows, its timestamps and the
     * last-used card value are left unchanged.
     */
    public void deleteCard(String siteId) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }

                EncryptedData data = database.getAcEncryptedDataDao().findBySiteAndType(siteId, 1);
                if (data != null) {
                    database.getAcEncryptedDataDao().delete(data);
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read-then-write upsert of the site's timestamp row that sets only templateTimestamp; the
     * other timestamp fields of an existing row keep their values.
     */
    public void setIssueTime(String siteId, long time) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                TimestampData timestamp = database.getAcTimeStampDataDao().findBySiteId(siteId);
                if (timestamp != null) {
                    timestamp.templateTimestamp = time;
                    database.getAcTimeStampDataDao().updateTimestamp(timestamp);
                } else {
                    timestamp = new TimestampData(siteId);
                    timestamp.templateTimestamp = time;
                    database.getAcTimeStampDataDao().insertTimestamp(timestamp);
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads templateTimestamp, the field setIssueTime writes, returning null when the site has no
     * timestamp row, no database is bound or the task fails.
     */
    public Long getIssueTime(String siteId) {
        Callable<Long> callable = new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                if (null == database) {
                    return null;
                }
                TimestampData timestamp = database.getAcTimeStampDataDao().findBySiteId(siteId);
                if (timestamp != null) {
                    return timestamp.templateTimestamp;
                }
                return null;
            }
        };
        Future<Long> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same upsert pattern, but the value goes into userTemplateTimestamp; getSyncTime reads that
     * same field back.
     */
    public void setSyncTime(String siteId, long time) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                TimestampData timestamp = database.getAcTimeStampDataDao().findBySiteId(siteId);
                if (timestamp != null) {
                    timestamp.userTemplateTimestamp = time;
                    database.getAcTimeStampDataDao().updateTimestamp(timestamp);
                } else {
                    timestamp = new TimestampData(siteId);
                    timestamp.userTemplateTimestamp = time;
                    database.getAcTimeStampDataDao().insertTimestamp(timestamp);
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns userTemplateTimestamp for the site, or null when no timestamp row exists or the
     * lookup fails.
     */
    public Long getSyncTime(String siteId) {
        Callable<Long> callable = new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                if (null == database) {
                    return null;
                }
                TimestampData timestamp = database.getAcTimeStampDataDao().findBySiteId(siteId);
                if (timestamp != null) {
                    return timestamp.userTemplateTimestamp;
                }
                return null;
            }
        };
        Future<Long> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Upserts the site's timestamp row, setting cardTimestamp and leaving the other fields of an
     * existing row as they are.
     */
    public void setAccessTime(String siteId, long time) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                TimestampData timestamp = database.getAcTimeStampDataDao().findBySiteId(siteId);
                if (timestamp != null) {
                    timestamp.cardTimestamp = time;
                    database.getAcTimeStampDataDao().updateTimestamp(timestamp);
                } else {
                    timestamp = new TimestampData(siteId);
                    timestamp.cardTimestamp = time;
                    database.getAcTimeStampDataDao().insertTimestamp(timestamp);
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns cardTimestamp for the site, the field setAccessTime writes, or null when no row
     * exists.
     */
    public Long getAccessTime(String siteId) {
        Callable<Long> callable = new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                if (null == database) {
                    return null;
                }
                TimestampData timestamp = database.getAcTimeStampDataDao().findBySiteId(siteId);
                if (timestamp != null) {
                    return timestamp.cardTimestamp;
                }
                return null;
            }
        };
        Future<Long> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Upserts the site's timestamp row, storing the value in configTimestamp; getExpireTime reads
     * it back from there.
     */
    public void setExpireTime(String siteId, long time) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                TimestampData timestamp = database.getAcTimeStampDataDao().findBySiteId(siteId);
                if (timestamp != null) {
                    timestamp.configTimestamp = time;
                    database.getAcTimeStampDataDao().updateTimestamp(timestamp);
                } else {
                    timestamp = new TimestampData(siteId);
                    timestamp.configTimestamp = time;
                    database.getAcTimeStampDataDao().insertTimestamp(timestamp);
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns configTimestamp for the site, or null when the site has no timestamp row or the task
     * fails.
     */
    public Long getExpireTime(String siteId) {
        Callable<Long> callable = new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                if (null == database) {
                    return null;
                }
                TimestampData timestamp = database.getAcTimeStampDataDao().findBySiteId(siteId);
                if (timestamp != null) {
                    return timestamp.configTimestamp;
                }
                return null;
            }
        };
        Future<Long> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Upserts the site's timestamp row, storing the value in siteTimestamp, which getLastCheckTime
     * reads.
     */
    public void setLastCheckTime(String siteId, long time) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (null == database) {
                    return null;
                }
                TimestampData timestamp = database.getAcTimeStampDataDao().findBySiteId(siteId);
                if (timestamp != null) {
                    timestamp.siteTimestamp = time;
                    database.getAcTimeStampDataDao().updateTimestamp(timestamp);
                } else {
                    timestamp = new TimestampData(siteId);
                    timestamp.siteTimestamp = time;
                    database.getAcTimeStampDataDao().insertTimestamp(timestamp);
                }
                return null;
            }
        };
        Future<Void> result = submitAndShutdown(callable);
        try {
            result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns siteTimestamp for the site, or null when no timestamp row exists or the lookup
     * fails.
     */
    public Long getLastCheckTime(String siteId) {
        Callable<Long> callable = new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                if (null == database) {
                    return null;
                }
                TimestampData timestamp = database.getAcTimeStampDataDao().findBySiteId(siteId);
                if (timestamp != null) {
                    return timestamp.siteTimestamp;
                }
                return null;
            }
        };
        Future<Long> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the site id of each kind 1 row, in the DAO's order, one entry per row; an empty
     * table gives an empty array, while a failed task gives null.
     */
    public String[] listCardIds() {
        Callable<String[]> callable = new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                if (null == database) {
                    return null;
                }
                EncryptedData[] siteIds = database.getAcEncryptedDataDao().findByType(1);
                String[] result = new String[siteIds.length];
                for (int i = 0; i < siteIds.length; i++) {
                    result[i] = siteIds[i].siteId;
                }
                return result;
            }
        };
        Future<String[]> result = submitAndShutdown(callable);
        try {
            return result.get();
        } catch (ExecutionException | InterruptedException e) {
            return null;
        }
    }

    /**
     * Runs on the calling thread, here inside the save callables: the array becomes one JSON
     * string, then encryptString encrypts and encodes it; null from serialisation stops the save.
     */
    public final String encryptMaps(HashMap<String, Object>[] records) {
        String strJson = JsonConverter.getInstance().mapArrayToJson(records);
        if (null == strJson) {
            return null;
        }
        return encryptString(strJson);
    }

    /**
     * Same pipeline as encryptMaps for a single map; a null JSON string or a failed encryption
     * returns null, and the calling save then writes nothing.
     */
    public final String encryptMap(HashMap<String, Object> record) {
        String strJson = JsonConverter.getInstance().mapToJson(record);
        if (null == strJson) {
            return null;
        }
        return encryptString(strJson);
    }

    /**
     * Base64.DEFAULT wraps encoded output in lines of 76 characters, and decryptRecord decodes
     * with the same flag, which accepts those line breaks; any encryption error is logged and
     * turned into null.
     */
    public final String encryptString(String str) {
        try {
            byte[] encBytes = CryptoHelper.encryptString(str);
            String result = Base64.encodeToString(encBytes, Base64.DEFAULT);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e, LogUtil.buildMessage("Failed to encrypt data: "), tag);
            return null;
        }
    }

    public final String decryptRecord(EncryptedData data) {
        // The decode sits outside the try, so malformed Base64 throws IllegalArgumentException out
        // of the callable; the calling load method then receives ExecutionException and returns
        // null.
        byte[] byteArray = Base64.decode(data.data, Base64.DEFAULT);
        try {
            // Decryption errors are caught, logged with the class tag and turned into null, which
            // each load method treats as a missing record.
            String record = CryptoHelper.decryptToString(byteArray);
            return record;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e, LogUtil.buildMessage("Failed to decrypted data: "), tag);
            return null;
        }
    }

    /**
     * Stores the disconnect time in preferences, doing nothing when CardStore has no preferences;
     * commit writes synchronously and its success flag is ignored.
     */
    public void setDisconnectTime(long time) {
        SharedPreferences prefs = CardStore.getInstance().prefs;
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong("SUPREMA_NETWORK_DISCONNECT_TIME", time);
            prefsEditor.commit();
        }
    }

    public void clearDisconnectTime() {
        SharedPreferences prefs = CardStore.getInstance().prefs;
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Removing the key makes getDisconnectTime fall back to 0.
            prefsEditor.remove("SUPREMA_NETWORK_DISCONNECT_TIME");
            prefsEditor.commit();
        }
    }

    /**
     * Returns 0 both when preferences are unavailable and when no time was stored, so 0 means "not
     * set" to callers.
     */
    public long getDisconnectTime() {
        SharedPreferences prefs = CardStore.getInstance().prefs;
        long time = 0;
        if (prefs != null) {
            time = prefs.getLong("SUPREMA_NETWORK_DISCONNECT_TIME", 0);
        }
        return time;
    }

    public void setLastUsedCard(String lastUsedCard) {
        // The field changes even when preferences are unavailable, so the in-memory value can
        // differ from the stored one until the next successful write.
        this.lastUsedCard = lastUsedCard;
        SharedPreferences prefs = CardStore.getInstance().prefs;
        if (prefs != null) {
            LogUtil.putString(prefs, "SUPREMA_LAST_USED_CARD", lastUsedCard);
        }
    }

    // Runs callable on its own single-thread executor, which ends once the callable has run
    private static <T> Future<T> submitAndShutdown(Callable<T> callable) {
        // A new executor, and so a new thread, is created for each call; putValue and the kind 1,
        // 0, 2 and 3 saves use two, because their callables call getValueByKey or hasRecord, which
        // create their own.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<T> future = executor.submit(callable);
        // shutdown still lets the submitted task run and then ends the thread; without it each
        // executor's idle worker thread would keep running after the task.
        executor.shutdown();
        return future;
    }
}
