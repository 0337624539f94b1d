/*
 * Stores and queries access-control data in SQLite through Room: access levels with their devices,
 * weekly schedules and time windows, holidays with date ranges and access windows, elevator
 * floors, card sync stamps and daylight-saving rules. The constructor wires one insertion adapter
 * per table and a set of shared delete statements to a single RoomDatabase. Each query method
 * acquires a pooled RoomSQLiteQuery, binds its arguments in placeholder order, reads the first row
 * or every row from the cursor, then closes the cursor and releases the query in finally. Access
 * checks run EXISTS queries and return 1 or 0; lookups return 0, null or an empty array when
 * nothing matches.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.converter.ArrayListConverter;
import app.db.entity.AccessDevice;
import app.db.entity.AccessFloor;
import app.db.entity.AccessLevel;
import app.db.entity.AccessSchedule;
import app.db.entity.AccessScheduleTime;
import app.db.entity.Card;
import app.db.entity.DateRange;
import app.db.entity.Dst;
import app.db.entity.DstTime;
import app.db.entity.Holiday;
import app.db.entity.HolidayAccessTime;
import app.db.entity.HolidayTime;

import java.util.ArrayList;

/**
 * Implements AccessDao over one database; every adapter and statement is built once in the
 * constructor and kept in final fields, so repeated calls reuse them instead of rebuilding SQL.
 */
@SuppressWarnings("unchecked")
public final class AccessDaoImpl implements AccessDao {
  /**
   * The single database behind every adapter, shared statement and query here; each query method
   * checks its transaction state before reading.
   */
  public final RoomDatabase database;

  /**
   * Writes access_level rows; the nullable string columns get a null branch, while
   * last_modified_at, type, limitation, start_date and end_date are passed straight to bindLong
   * with no null check.
   */
  public final EntityInsertionAdapter<AccessLevel> accessLevelInsertionAdapter;

  /**
   * Writes access_schedule rows, which link to a level through access_level_id; a zero id is
   * replaced by an id assigned by SQLite.
   */
  public final EntityInsertionAdapter<AccessSchedule> accessScheduleInsertionAdapter;

  /**
   * Writes access_schedule_time rows, each holding one st/et window under a numeric
   * access_schedule_id.
   */
  public final EntityInsertionAdapter<AccessScheduleTime> accessScheduleTimeInsertionAdapter;

  /**
   * Writes holiday rows (id, name, site_id), all bound as nullable strings.
   */
  public final EntityInsertionAdapter<Holiday> holidayInsertionAdapter;

  /**
   * Writes holiday_time rows, the date ranges of a holiday that holidayTimeExists and
   * isHolidayAccessAllowed test against.
   */
  public final EntityInsertionAdapter<HolidayTime> holidayTimeInsertionAdapter;

  /**
   * Writes holiday_access_time rows, the st/et windows tied to both a holiday and one of its
   * holiday_time rows.
   */
  public final EntityInsertionAdapter<HolidayAccessTime> holidayAccessTimeInsertionAdapter;

  /**
   * Writes access_device rows, linking a device serial, device_id, time zone and public key to one
   * access level.
   */
  public final EntityInsertionAdapter<AccessDevice> accessDeviceInsertionAdapter;

  /**
   * Writes dst rows per time zone and site, carrying the dst_offset that getDstOffset returns.
   */
  public final EntityInsertionAdapter<Dst> dstInsertionAdapter;

  public final EntityInsertionAdapter<DstTime> dstTimeInsertionAdapter;

  /**
   * Writes card rows holding site_id, card_id and last_modified_at; getCardLastModified reads that
   * stamp back per site.
   */
  public final EntityInsertionAdapter<Card> cardInsertionAdapter;

  /**
   * Writes access_floors rows; the floors list is turned into one string by floorsConverter.toJson
   * before binding.
   */
  public final EntityInsertionAdapter<AccessFloor> accessFloorsInsertionAdapter;

  /**
   * Shared by the floors insert adapter (list to string) and getFloorsByDevice (string back to
   * list), so both directions go through the same converter instance and encoding.
   */
  public final ArrayListConverter floorsConverter = new ArrayListConverter();

  /**
   * Each shared delete statement removes every row of one table that matches one key column; for
   * example deleteAccessScheduleTimeStatement clears all time windows of one schedule id in a
   * single call.
   */
  public final SharedSQLiteStatement deleteAccessLevelStatement;

  public final SharedSQLiteStatement deleteAccessDeviceStatement;

  public final SharedSQLiteStatement deleteAccessScheduleStatement;

  public final SharedSQLiteStatement deleteAccessScheduleTimeStatement;

  public final SharedSQLiteStatement deleteHolidayStatement;

  public final SharedSQLiteStatement deleteHolidayTimeStatement;

  public final SharedSQLiteStatement deleteHolidayAccessTimeStatement;

  public final SharedSQLiteStatement deleteCardStatement;

  public final SharedSQLiteStatement deleteDstStatement;

  public final SharedSQLiteStatement deleteDstTimeStatement;

  public final SharedSQLiteStatement deleteAccessFloorsStatement;

  public AccessDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.accessLevelInsertionAdapter = new EntityInsertionAdapter<AccessLevel>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT: a constraint violation such as a duplicate primary key aborts this
        // statement and surfaces as an exception instead of replacing the existing row.
        return "INSERT OR ABORT INTO `access_level` (`id`,`holiday_id`,`last_modified_at`,`type`,`limitation`,`site_id`,`component`,`start_date`,`end_date`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AccessLevel entity) {
        // Placeholder numbers are 1-based and follow the column list in createQuery; bindNull
        // keeps a null Java string as SQL NULL, since bindString cannot take null.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getHolidayId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getHolidayId());
        }
        // Primitive-valued columns are bound without a null branch; their order here must keep
        // matching the column list, since position 3 is last_modified_at and position 8 is
        // start_date.
        statement.bindLong(3, entity.lastModifiedAt);
        statement.bindLong(4, entity.type);
        statement.bindLong(5, entity.limitation);
        if (entity.getSiteId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSiteId());
        }
        if (entity.getComponent() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getComponent());
        }
        statement.bindLong(8, entity.startDate);
        statement.bindLong(9, entity.endDate);
      }
    };
    this.accessScheduleInsertionAdapter = new EntityInsertionAdapter<AccessSchedule>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL so SQLite assigns a fresh id; any nonzero
        // id is stored as given. The same pattern is used for access_schedule_time,
        // holiday_access_time and dst_time.
        return "INSERT OR ABORT INTO `access_schedule` (`id`,`access_level_id`,`day_of_week`,`limitation`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AccessSchedule entity) {
        // The id is always bound as a long, even when 0, because nullif in the query is what asks
        // SQLite for a new id.
        statement.bindLong(1, entity.id);
        if (entity.getAccessLevelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAccessLevelId());
        }
        if (entity.getDayOfWeek() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDayOfWeek());
        }
        statement.bindLong(4, entity.limitation);
      }
    };
    this.accessScheduleTimeInsertionAdapter = new EntityInsertionAdapter<AccessScheduleTime>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `access_schedule_time` (`id`,`access_schedule_id`,`st`,`et`,`limitation`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AccessScheduleTime entity) {
        statement.bindLong(1, entity.id);
        // accessScheduleId has no null branch, so every window is bound to a numeric schedule id,
        // such as one returned by getLatestScheduleId.
        statement.bindLong(2, entity.accessScheduleId);
        if (entity.getStartTime() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getStartTime());
        }
        if (entity.getEndTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEndTime());
        }
        statement.bindLong(5, entity.limitation);
      }
    };
    this.holidayInsertionAdapter = new EntityInsertionAdapter<Holiday>(__db) {
      @Override
      public String createQuery() {
        // Holiday ids are strings supplied by the caller, not generated, so a repeated id fails
        // under OR ABORT.
        return "INSERT OR ABORT INTO `holiday` (`id`,`name`,`site_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Holiday entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getSiteId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSiteId());
        }
      }
    };
    this.holidayTimeInsertionAdapter = new EntityInsertionAdapter<HolidayTime>(__db) {
      @Override
      public String createQuery() {
        // start_date and end_date are stored as strings here; the holiday queries compare a bound
        // string against them with BETWEEN.
        return "INSERT OR ABORT INTO `holiday_time` (`id`,`holiday_id`,`name`,`start_date`,`end_date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HolidayTime entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getHolidayId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getHolidayId());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getStartDate() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getStartDate());
        }
        if (entity.getEndDate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEndDate());
        }
      }
    };
    this.holidayAccessTimeInsertionAdapter = new EntityInsertionAdapter<HolidayAccessTime>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `holiday_access_time` (`id`,`holiday_id`,`holiday_time_id`,`st`,`et`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HolidayAccessTime entity) {
        statement.bindLong(1, entity.id);
        if (entity.getHolidayId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getHolidayId());
        }
        if (entity.getHolidayTimeId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getHolidayTimeId());
        }
        // Column st receives getAccessTime and column et receives getAccessDate;
        // isHolidayAccessAllowed compares its third argument against exactly these two columns.
        if (entity.getAccessTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAccessTime());
        }
        if (entity.getAccessDate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAccessDate());
        }
      }
    };
    this.accessDeviceInsertionAdapter = new EntityInsertionAdapter<AccessDevice>(__db) {
      @Override
      public String createQuery() {
        // No id column is written for access_device; rows join to access_level through
        // access_level_id and to access_floors through device_id.
        return "INSERT OR ABORT INTO `access_device` (`access_level_id`,`serial`,`model`,`name`,`time_zone`,`device_id`,`device_public_key`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AccessDevice entity) {
        if (entity.getAccessLevelId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAccessLevelId());
        }
        if (entity.getSerial() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSerial());
        }
        if (entity.getModel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getModel());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getTimeZone() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTimeZone());
        }
        if (entity.getDeviceId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDeviceId());
        }
        if (entity.getDevicePublicKey() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDevicePublicKey());
        }
      }
    };
    this.dstInsertionAdapter = new EntityInsertionAdapter<Dst>(__db) {
      @Override
      public String createQuery() {
        // The dst id is a caller-supplied string; findDstId looks it up again by time zone and
        // site.
        return "INSERT OR ABORT INTO `dst` (`id`,`time_zone`,`site_id`,`dst_offset`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Dst entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getTimeZone() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTimeZone());
        }
        if (entity.getSiteId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSiteId());
        }
        // dstOffset is bound as a long and read back unchanged by getDstOffset.
        statement.bindLong(4, entity.dstOffset);
      }
    };
    this.dstTimeInsertionAdapter = new EntityInsertionAdapter<DstTime>(__db) {
      @Override
      public String createQuery() {
        // Each dst_time row points at one dst row through dst_id; findDstTime looks rows up by the
        // pair dst_id and type.
        return "INSERT OR ABORT INTO `dst_time` (`id`,`dst_id`,`type`,`year`,`month`,`week`,`day_of_week`,`time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DstTime entity) {
        statement.bindLong(1, entity.id);
        if (entity.getDstId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDstId());
        }
        statement.bindLong(3, entity.type);
        statement.bindLong(4, entity.year);
        statement.bindLong(5, entity.month);
        statement.bindLong(6, entity.week);
        if (entity.dayOfWeek == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.dayOfWeek);
        }
        if (entity.time == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.time);
        }
      }
    };
    this.cardInsertionAdapter = new EntityInsertionAdapter<Card>(__db) {
      @Override
      public String createQuery() {
        // last_modified_at is bound as a long per card row; getCardLastModified returns it for the
        // site.
        return "INSERT OR ABORT INTO `card` (`site_id`,`card_id`,`last_modified_at`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Card entity) {
        if (entity.getSiteId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getSiteId());
        }
        if (entity.getCardId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCardId());
        }
        statement.bindLong(3, entity.lastModifiedAt);
      }
    };
    this.accessFloorsInsertionAdapter = new EntityInsertionAdapter<AccessFloor>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `access_floors` (`access_level_id`,`device_id`,`floors`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AccessFloor entity) {
        if (entity.getAccessLevelId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAccessLevelId());
        }
        if (entity.getDeviceId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDeviceId());
        }
        final String _tmp;
        // toJson may return null; then column 3 is bound as NULL, and getFloorsByDevice later
        // hands that NULL back to fromJson.
        _tmp = floorsConverter.toJson(entity.floors);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
      }
    };
    // A SharedSQLiteStatement compiles its query once and reuses it across calls; a caller
    // acquires it, binds the key, executes and then releases it.
    this.deleteAccessLevelStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM access_level WHERE id = ?";
        return _query;
      }
    };
    this.deleteAccessDeviceStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Devices are deleted per access level, removing every device row linked to that level at
        // once.
        final String _query = "DELETE FROM access_device WHERE access_level_id = ?";
        return _query;
      }
    };
    this.deleteAccessScheduleStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Schedules are deleted per access level; their time windows sit in access_schedule_time
        // keyed by schedule id and are removed by the next statement.
        final String _query = "DELETE FROM access_schedule WHERE access_level_id = ?";
        return _query;
      }
    };
    this.deleteAccessScheduleTimeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keyed on the numeric schedule id, so the ids from getScheduleIds can be bound here one
        // by one.
        final String _query = "DELETE FROM access_schedule_time WHERE access_schedule_id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM holiday WHERE site_id = ?";
        return _query;
      }
    };
    // Deletes one holiday by id; the two statements after it delete holiday_time and
    // holiday_access_time rows by that same holiday id.
    this.deleteHolidayStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM holiday WHERE id = ?";
        return _query;
      }
    };
    this.deleteHolidayTimeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM holiday_time WHERE holiday_id = ?";
        return _query;
      }
    };
    this.deleteHolidayAccessTimeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM holiday_access_time WHERE holiday_id = ?";
        return _query;
      }
    };
    this.deleteCardStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Card rows are removed per site rather than per card, clearing a site's whole card set at
        // once.
        final String _query = "DELETE FROM card WHERE site_id = ?";
        return _query;
      }
    };
    this.deleteDstStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes one dst row by id; deleteDstTimeStatement below removes dst_time rows that carry
        // that id in dst_id.
        final String _query = "DELETE FROM dst WHERE id= ?";
        return _query;
      }
    };
    this.deleteDstTimeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dst_time WHERE dst_id = ?";
        return _query;
      }
    };
    this.deleteAccessFloorsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Floors rows are deleted per access level, for every device of that level.
        final String _query = "DELETE FROM access_floors WHERE access_level_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long accessLevelExistsForType(String siteId, int type) {
    // EXISTS yields exactly one row holding 1 or 0, so the cursor check below falls back to 0L
    // only if no row comes back at all.
    final String _sql = "SELECT EXISTS(SELECT id FROM access_level WHERE site_id = ? AND type = ?)";
    // acquire takes a pooled query object sized for two arguments; release in finally returns it
    // to the pool, so every path, including an exception, must reach that finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // SQL site_id = NULL is never true, so a null siteId makes the check return 0 instead of
    // matching rows with a NULL site.
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    // Room's guard that throws if this blocking call is made from inside a suspending
    // transaction's context.
    database.assertNotSuspendingTransaction();
    // false skips copying the cursor and null passes no cancellation signal; the finally block
    // closes the cursor before releasing the query.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      }
      else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long hasElevatorAccess(String serial, String siteId) {
    // Returns 1 only when a floors row exists for a device whose serial matches and whose level
    // has component 'ELEVATOR' in the given site; the stored floors list itself is not inspected,
    // so even an empty list counts.
    final String _sql = "SELECT EXISTS (SELECT f.device_id FROM access_floors f \n"
        + "JOIN access_device d ON d.device_id = f.device_id \n"
        + "JOIN access_level l ON l.id = d.access_level_id \n"
        + "WHERE l.component = 'ELEVATOR' AND d.serial = ? AND l.site_id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (serial == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serial);
    }
    _argIndex = 2;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      }
      else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long holidayExists(String holidayId) {
    // Returns 1 if any holiday row has this id and 0 otherwise, which includes a null id.
    final String _sql = "SELECT EXISTS(SELECT id FROM holiday WHERE id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (holidayId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, holidayId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      }
      else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long holidayTimeExists(String holidayId, String currentMidnight) {
    // The first argument is compared with access_level.id, not holiday.id: the query walks from
    // the level to its holiday and then to that holiday's date ranges. A range with start S and
    // end E matches when S <= currentMidnight <= E, both ends included.
    final String _sql = "SELECT EXISTS(\n"
        + "SELECT ht.id FROM holiday_time ht\n"
        + "JOIN holiday h ON h.id = ht.holiday_id\n"
        + "JOIN access_level l ON l.holiday_id = h.id\n"
        + "WHERE l.id = ? \n"
        + "AND ? BETWEEN ht.start_date AND ht.end_date)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (holidayId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, holidayId);
    }
    _argIndex = 2;
    if (currentMidnight == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentMidnight);
    }
    // Both arguments are strings, so currentMidnight must share the stored start_date/end_date
    // format for BETWEEN to order them as intended.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      }
      else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long isHolidayAccessAllowed(String holidayId, String midnightDateTime,
      String midnightTimeStamp) {
    // Three conditions must hold on one joined chain: the level id matches, the date lies within a
    // holiday_time range of that level's holiday, and the second value lies within an access
    // window attached to that same holiday_time through holiday_time_id. A window attached to a
    // different holiday_time of the same holiday does not count.
    final String _sql = "SELECT EXISTS(\n"
        + "SELECT hat.holiday_id FROM holiday_access_time hat\n"
        + "JOIN holiday_time ht ON ht.id = hat.holiday_time_id\n"
        + "JOIN holiday h ON h.id = ht.holiday_id\n"
        + "JOIN access_level l ON l.holiday_id = h.id\n"
        + "WHERE l.id = ? \n"
        + "AND ? BETWEEN ht.start_date AND ht.end_date \n"
        + "AND ? BETWEEN hat.st AND hat.et)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Arguments bind in placeholder order: level id, then the value compared with start_date and
    // end_date, then the value compared with st and et.
    int _argIndex = 1;
    if (holidayId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, holidayId);
    }
    _argIndex = 2;
    if (midnightDateTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, midnightDateTime);
    }
    _argIndex = 3;
    if (midnightTimeStamp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, midnightTimeStamp);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      }
      else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long isScheduleAccessAllowed(String dayOfWeek, String currentTimeStamp, String siteId,
      String serial) {
    // Joins each time window to its schedule, the schedule's level and the devices of that level;
    // BETWEEN is inclusive, so with st '08:00' and et '17:00' both '08:00' and '17:00' pass but
    // '17:01' does not.
    final String _sql = "SELECT EXISTS(SELECT access_schedule_id FROM access_schedule_time t \n"
        + "JOIN access_schedule s ON s.id = t.access_schedule_id \n"
        + "JOIN access_device d ON d.access_level_id = s.access_level_id \n"
        + "JOIN access_level l ON l.id = d.access_level_id \n"
        + "WHERE l.site_id = ? AND d.serial = ? AND s.day_of_week = ? AND ? BETWEEN st AND et)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // Binding follows the placeholders, not the method signature: siteId, serial, dayOfWeek, then
    // currentTimeStamp, although the parameters arrive as dayOfWeek, currentTimeStamp, siteId,
    // serial.
    int _argIndex = 1;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    _argIndex = 2;
    if (serial == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serial);
    }
    _argIndex = 3;
    if (dayOfWeek == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dayOfWeek);
    }
    _argIndex = 4;
    if (currentTimeStamp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentTimeStamp);
    }
    // A null for any of the four arguments makes its equality or BETWEEN test unknown, so the
    // result is 0.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      }
      else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertDstTime(DstTime dstTime) {
    // The insert runs in its own transaction: if it throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back; inside a caller's transaction this one nests.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Under OR ABORT a duplicate id throws here; an id of 0 instead receives a fresh id from
      // SQLite.
      dstTimeInsertionAdapter.insert(dstTime);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public String[] getAccessLevelIdsBySite(String siteId) {
    final String _sql = "SELECT id FROM access_level WHERE site_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // getCount sizes the array before iterating, so each row fills exactly one slot; no rows
      // give an empty array, never null.
      String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        // A NULL id leaves a null slot instead of being skipped, keeping the array length equal to
        // the row count.
        if (_cursor.isNull(0)) {
          _result[_index] = null;
        } else {
          _result[_index] = _cursor.getString(0);
        }
        ++_index;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getAccessLevelLastModified(String accessLevelId) {
    // Returns the first matching row's stamp, or 0 when the id is unknown, which a caller cannot
    // tell apart from a stored 0.
    final String _sql = "SELECT last_modified_at FROM access_level WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accessLevelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accessLevelId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      }
      else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ArrayList getFloorsByDevice(String accessLevelId, String serial) {
    // The join matches floors rows to devices by device_id and then filters by level and serial;
    // if several rows match, only the first is decoded and the rest are ignored.
    final String _sql = "SELECT floors FROM access_floors f \n"
        + "JOIN access_device d ON d.device_id = f.device_id \n"
        + "WHERE f.access_level_id = ? AND d.serial = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (accessLevelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accessLevelId);
    }
    _argIndex = 2;
    if (serial == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serial);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Null when no row matches; a NULL floors column is passed to fromJson as null, and what
      // comes back then depends on the converter.
      final java.util.ArrayList<java.lang.String> _result;
      if(_cursor.moveToFirst()) {
        final String _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(0);
        }
        _result = floorsConverter.fromJson(_tmp);
      }
      else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DateRange getAccessLevelDateRange(String accessLevelId) {
    // An unknown level yields null rather than a DateRange of zeros, so callers can tell a missing
    // id from stored values.
    final String _sql = "SELECT start_date, end_date FROM access_level WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accessLevelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accessLevelId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final DateRange _result;
      if(_cursor.moveToFirst()) {
        _result = new DateRange();
        // Columns are read by position, 0 for start_date and 1 for end_date, following the order
        // in the SELECT.
        _result.startDate = _cursor.getLong(0);
        _result.endDate = _cursor.getLong(1);
      }
      else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String[] getAccessLevelIdsByDevice(String siteId, String serial) {
    // Returns one id per matching device row, so a level linked to two device rows with this
    // serial appears twice.
    final String _sql = "SELECT id FROM access_level l JOIN access_device d ON d.access_level_id = l.id WHERE l.site_id = ? AND d.serial = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    _argIndex = 2;
    if (serial == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serial);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        if (_cursor.isNull(0)) {
          _result[_index] = null;
        } else {
          _result[_index] = _cursor.getString(0);
        }
        ++_index;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getCardLastModified(String siteId) {
    // If several card rows share the site, only the first row's stamp is returned; 0 when the site
    // has none.
    final String _sql = "SELECT last_modified_at FROM card WHERE site_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      }
      else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getDevicePublicKey(String siteId, String serial) {
    // Null both when no device matches and when the matching row stores NULL; only the first match
    // is returned if the serial appears under several levels of the site.
    final String _sql = "SELECT d.device_public_key FROM access_device d JOIN access_level l ON l.id = d.access_level_id WHERE l.site_id = ? AND serial = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    _argIndex = 2;
    if (serial == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serial);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      }
      else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String findDstId(String timeZone, String siteId) {
    // Returns the first matching id, or null when no dst row exists for that time zone and site.
    final String _sql = "SELECT id FROM dst WHERE time_zone= ? AND site_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (timeZone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, timeZone);
    }
    _argIndex = 2;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      }
      else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DstTime findDstTime(String dstId, long type) {
    // SELECT * means the columns are located by name below, so a change in column order does not
    // break reading, while a renamed column makes getColumnIndexOrThrow throw.
    final String _sql = "SELECT * FROM dst_time WHERE dst_id = ? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (dstId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dstId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Indexes are resolved once before moving the cursor and then reused for the single row
      // read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDstId = CursorUtil.getColumnIndexOrThrow(_cursor, "dst_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
      final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
      final int _cursorIndexOfDayOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "day_of_week");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final DstTime _result;
      if(_cursor.moveToFirst()) {
        final String _tmpDstId;
        if (_cursor.isNull(_cursorIndexOfDstId)) {
          _tmpDstId = null;
        } else {
          _tmpDstId = _cursor.getString(_cursorIndexOfDstId);
        }
        final long _tmpType;
        _tmpType = _cursor.getLong(_cursorIndexOfType);
        final long _tmpYear;
        _tmpYear = _cursor.getLong(_cursorIndexOfYear);
        final long _tmpMonth;
        _tmpMonth = _cursor.getLong(_cursorIndexOfMonth);
        final long _tmpWeek;
        _tmpWeek = _cursor.getLong(_cursorIndexOfWeek);
        final String _tmpDayOfWeek;
        if (_cursor.isNull(_cursorIndexOfDayOfWeek)) {
          _tmpDayOfWeek = null;
        } else {
          _tmpDayOfWeek = _cursor.getString(_cursorIndexOfDayOfWeek);
        }
        final String _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getString(_cursorIndexOfTime);
        }
        // The constructor takes every field except id, which is set afterwards from the row, so
        // the returned object keeps the stored id.
        _result = new DstTime(_tmpDstId,_tmpType,_tmpYear,_tmpMonth,_tmpWeek,_tmpDayOfWeek,_tmpTime);
        _result.id = _cursor.getLong(_cursorIndexOfId);
      }
      else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getDstOffset(String timeZone, String siteId) {
    // Returns 0 both when no dst row matches and when the stored offset is 0.
    final String _sql = "SELECT dst_offset FROM dst WHERE time_zone = ? AND site_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (timeZone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, timeZone);
    }
    _argIndex = 2;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      }
      else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String[] getDstIdsBySite(String siteId) {
    // Same array pattern as getAccessLevelIdsBySite: an unknown or null site gives an empty array.
    final String _sql = "SELECT id FROM dst WHERE site_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        if (_cursor.isNull(0)) {
          _result[_index] = null;
        } else {
          _result[_index] = _cursor.getString(0);
        }
        ++_index;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long[] getScheduleIds(String accessLevelId) {
    final String _sql = "SELECT id FROM access_schedule WHERE access_level_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accessLevelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accessLevelId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Ids are read as longs because the schedule insert adapter binds them with bindLong; no
      // null branch is taken, so each row yields a number.
      long[] _result = new long[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final long _item;
        _item = _cursor.getLong(0);
        _result[_index] = _item;
        ++_index;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getLatestScheduleId(String accessLevelId) {
    // ORDER BY ROWID DESC LIMIT 1 picks the level's schedule with the highest rowid, which right
    // after an insert through the adapter above is that new row; 0 when the level has no
    // schedules.
    final String _sql = "SELECT id FROM access_schedule WHERE access_level_id = ? ORDER BY ROWID DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accessLevelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accessLevelId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      }
      else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String[] getElevatorAccessLevelIds(String siteId, String serial) {
    // Same join as getAccessLevelIdsByDevice, narrowed to levels whose component equals 'ELEVATOR'
    // exactly, since SQLite's default = comparison is case-sensitive.
    final String _sql = "SELECT id FROM access_level l JOIN access_device d ON d.access_level_id = l.id WHERE l.component = 'ELEVATOR' AND l.site_id = ? AND d.serial = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    _argIndex = 2;
    if (serial == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serial);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        if (_cursor.isNull(0)) {
          _result[_index] = null;
        } else {
          _result[_index] = _cursor.getString(0);
        }
        ++_index;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String[] getHolidayIdsBySite(String siteId) {
    // One slot per holiday row of the site, null ids kept in place; an unknown site gives an empty
    // array.
    final String _sql = "SELECT id FROM holiday WHERE site_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (siteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        if (_cursor.isNull(0)) {
          _result[_index] = null;
        } else {
          _result[_index] = _cursor.getString(0);
        }
        ++_index;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getDeviceTimeZone(String serial) {
    // Looks up by serial alone with no site filter; if the serial appears on several device rows,
    // the first row's time zone is returned and the others are ignored.
    final String _sql = "SELECT time_zone FROM access_device WHERE serial = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (serial == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serial);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      }
      else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
