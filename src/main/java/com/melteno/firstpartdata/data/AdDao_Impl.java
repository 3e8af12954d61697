/*
 * Stores and reads Ad rows in the ads table through Room, and turns grouped SQL aggregates over
 * that table into AdInfoCount, AdLoadTimeAverage, AdFormatSourceLevelConcat and
 * AdFormatSourceCount results. The constructor builds the insert, delete and update adapters and
 * one shared delete-by-id statement against a single RoomDatabase, which all the read and write
 * methods then use. The writes and most reads are suspending: they wrap their work in a Callable
 * handed to CoroutinesRoom.execute with a Continuation. getCountAdActionFormatSource and both
 * getAdFormatSourceLevelConcat overloads instead run on the caller's thread and return their list
 * directly. Each read acquires a pooled RoomSQLiteQuery, binds its arguments, maps cursor rows to
 * model objects and releases both cursor and query in a finally block.
 */
package com.melteno.firstpartdata.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melteno.firstpartdata.model.Ad;
import com.melteno.firstpartdata.model.AdAction;
import com.melteno.firstpartdata.model.AdFormatSourceCount;
import com.melteno.firstpartdata.model.AdInfoCount;
import com.melteno.firstpartdata.model.AdLoadTimeAverage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements AdDao over the ads table. Every field is set once in the constructor and then shared
 * by all calls on this instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AdDao_Impl implements AdDao {
  // The database that every adapter, shared statement and query here is bound to; the write
  // methods begin and end their transactions on it directly.
  private final RoomDatabase __db;

  // Holds the INSERT statement for the seven ads columns and is reused for each insert call.
  private final EntityInsertionAdapter<Ad> __insertionAdapterOfAd;

  // Deletes by adId only; the other fields of the Ad passed in are never read.
  private final EntityDeletionOrUpdateAdapter<Ad> __deletionAdapterOfAd;

  // Rewrites all seven columns of the row whose adId equals the Ad's own adId.
  private final EntityDeletionOrUpdateAdapter<Ad> __updateAdapterOfAd;

  // A single compiled statement reused by deleteAdById. Each acquire must be paired with a release
  // so that the next call can take the cached statement again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAdById;

  // Only builds the adapter objects; no SQL runs here, and each statement is compiled when it is
  // first acquired.
  public AdDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAd = new EntityInsertionAdapter<Ad>(__db) {
      @Override
      public String createQuery() {
        // An adId of 0 is bound through nullif as NULL, so the column's own key assignment or
        // default applies, while any other id is written as given. Example: adId 5 binds 5, and
        // adId 0 binds NULL. Because of OR REPLACE, a row that clashes on a unique key is replaced
        // instead of the insert failing.
        return "INSERT OR REPLACE INTO `ads` (`adId`,`adFormat`,`adSource`,`adLevel`,`adAction`,`adLoadTime`,`adInLoginDay`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Ad value) {
        // Positions 1 to 7 follow the column list in createQuery. Changing the order on one side
        // without the other puts values into the wrong columns.
        statement.bindLong(1, value.getAdId());
        // Nullable text fields are bound as SQL NULL rather than as a string. This is why IS NULL
        // filters and the IFNULL labels in the queries below see them as missing.
        if (value.getAdFormat() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getAdFormat());
        }
        if (value.getAdSource() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getAdSource());
        }
        if (value.getAdLevel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getAdLevel());
        }
        if (value.getAdAction() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getAdAction());
        }
        // adLoadTime is boxed; a null load time is stored as NULL, and the adLoadTime IS NOT NULL
        // filters below rely on that.
        if (value.getAdLoadTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, value.getAdLoadTime());
        }
        // adInLoginDay is a primitive, so a number is always bound here; the per-day aggregate
        // queries filter on this column.
        statement.bindLong(7, value.getAdInLoginDay());
      }
    };
    this.__deletionAdapterOfAd = new EntityDeletionOrUpdateAdapter<Ad>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ads` WHERE `adId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Ad value) {
        // Only the id is bound. An Ad whose id matches no row deletes nothing and raises no error.
        statement.bindLong(1, value.getAdId());
      }
    };
    this.__updateAdapterOfAd = new EntityDeletionOrUpdateAdapter<Ad>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and throw. The surrounding
        // transaction then ends without setTransactionSuccessful, so it is rolled back.
        return "UPDATE OR ABORT `ads` SET `adId` = ?,`adFormat` = ?,`adSource` = ?,`adLevel` = ?,`adAction` = ?,`adLoadTime` = ?,`adInLoginDay` = ? WHERE `adId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Ad value) {
        // Position 1 and position 8 both receive the same adId. The SET therefore leaves the id
        // unchanged, and the WHERE picks the row to rewrite; an Ad with no matching row updates
        // nothing.
        statement.bindLong(1, value.getAdId());
        if (value.getAdFormat() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getAdFormat());
        }
        if (value.getAdSource() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getAdSource());
        }
        if (value.getAdLevel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getAdLevel());
        }
        if (value.getAdAction() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getAdAction());
        }
        if (value.getAdLoadTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, value.getAdLoadTime());
        }
        statement.bindLong(7, value.getAdInLoginDay());
        statement.bindLong(8, value.getAdId());
      }
    };
    this.__preparedStmtOfDeleteAdById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Targets the same table and key as the deletion adapter, but takes a bare id instead of
        // an Ad.
        final String _query = "DELETE FROM ads WHERE adId = ?";
        return _query;
      }
    };
  }

  // Wraps a single insert in an explicit transaction on the write path, so the insert is
  // all-or-nothing.
  @Override
  public Object insert(final Ad ad, final Continuation<? super Unit> continuation) {
    // The true flag tells CoroutinesRoom the callable is transactional, so it runs on the
    // database's transaction executor and not on the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAd.insert(ad);
          // Marks success only after insert returns. If the adapter throws, this line is skipped,
          // endTransaction rolls the write back, and the exception reaches the caller's coroutine.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on success and on failure alike, so the transaction is never left open.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Uses the same transaction pattern as insert. The affected-row count from handle is dropped, so
  // a delete that matched nothing still completes normally.
  @Override
  public Object deleteAd(final Ad ad, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the Ad's id into the DELETE and runs it once.
          __deletionAdapterOfAd.handle(ad);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Uses the same transaction pattern as insert; an Ad whose id is not in the table completes
  // without changing anything.
  @Override
  public Object updateAd(final Ad ad, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A constraint failure thrown here skips setTransactionSuccessful, so the finally rolls
          // the update back.
          __updateAdapterOfAd.handle(ad);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Deletes by a raw id, without building an Ad first, through the shared prepared statement
  // rather than an adapter.
  @Override
  public Object deleteAdById(final int adId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire returns the cached statement, or a newly compiled one if another call is still
        // holding the cached one.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAdById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, adId);
        // The statement is bound before the transaction begins. In the finally, the transaction is
        // ended first and the statement is released afterwards.
        __db.beginTransaction();
        try {
          // Removes every row whose adId matches, which is zero rows for an unknown id; the
          // returned count is not used.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Releasing frees the cached statement for the next deleteAdById. Without it, each later
          // call would compile a fresh statement.
          __preparedStmtOfDeleteAdById.release(_stmt);
        }
      }
    }, continuation);
  }

  // Reads every row with no filter and no ORDER BY, so the list order is whatever SQLite returns;
  // an empty table gives an empty list.
  @Override
  public Object getAllAds(final Continuation<? super List<Ad>> continuation) {
    final String _sql = "SELECT * FROM ads";
    // 0 is the number of bind arguments. The query object comes from a shared pool and is released
    // exactly once, in the finally inside call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Created on the caller's thread and handed to execute together with the callable.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Ad>>() {
      @Override
      public List<Ad> call() throws Exception {
        // maybeCopy is false, so the cursor is used as returned rather than first copied into
        // memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. A missing column throws
          // IllegalArgumentException, so SELECT * must keep all seven names.
          final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
          final int _cursorIndexOfAdFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "adFormat");
          final int _cursorIndexOfAdSource = CursorUtil.getColumnIndexOrThrow(_cursor, "adSource");
          final int _cursorIndexOfAdLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "adLevel");
          final int _cursorIndexOfAdAction = CursorUtil.getColumnIndexOrThrow(_cursor, "adAction");
          final int _cursorIndexOfAdLoadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "adLoadTime");
          final int _cursorIndexOfAdInLoginDay = CursorUtil.getColumnIndexOrThrow(_cursor, "adInLoginDay");
          // getCount sizes the list up front, and each pass of the loop adds one Ad.
          final List<Ad> _result = new ArrayList<Ad>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Ad _item;
            final int _tmpAdId;
            // adId and adInLoginDay are read as int with no null check. The five nullable fields
            // are checked with isNull first, so a NULL arrives as null.
            _tmpAdId = _cursor.getInt(_cursorIndexOfAdId);
            final String _tmpAdFormat;
            if (_cursor.isNull(_cursorIndexOfAdFormat)) {
              _tmpAdFormat = null;
            } else {
              _tmpAdFormat = _cursor.getString(_cursorIndexOfAdFormat);
            }
            final String _tmpAdSource;
            if (_cursor.isNull(_cursorIndexOfAdSource)) {
              _tmpAdSource = null;
            } else {
              _tmpAdSource = _cursor.getString(_cursorIndexOfAdSource);
            }
            final String _tmpAdLevel;
            if (_cursor.isNull(_cursorIndexOfAdLevel)) {
              _tmpAdLevel = null;
            } else {
              _tmpAdLevel = _cursor.getString(_cursorIndexOfAdLevel);
            }
            final String _tmpAdAction;
            if (_cursor.isNull(_cursorIndexOfAdAction)) {
              _tmpAdAction = null;
            } else {
              // adAction comes back as plain text, not as an AdAction, because the Ad constructor
              // takes the stored string.
              _tmpAdAction = _cursor.getString(_cursorIndexOfAdAction);
            }
            final Integer _tmpAdLoadTime;
            if (_cursor.isNull(_cursorIndexOfAdLoadTime)) {
              _tmpAdLoadTime = null;
            } else {
              // Read with getInt into a boxed Integer, so a row without a load time keeps null.
              _tmpAdLoadTime = _cursor.getInt(_cursorIndexOfAdLoadTime);
            }
            final int _tmpAdInLoginDay;
            _tmpAdInLoginDay = _cursor.getInt(_cursorIndexOfAdInLoginDay);
            // The arguments must follow the Ad constructor order: id, format, source, level,
            // action, load time, login day.
            _item = new Ad(_tmpAdId,_tmpAdFormat,_tmpAdSource,_tmpAdLevel,_tmpAdAction,_tmpAdLoadTime,_tmpAdInLoginDay);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }

    }, continuation);
  }

  // Returns rows where all three fields are exactly equal to the arguments. A null argument is
  // bound as NULL, and NULL == NULL is not true in SQL, so passing null for any argument returns
  // an empty list rather than rows with missing values.
  @Override
  public Object getAdsByActionFormatAndSource(final AdAction adAction, final String adFormat,
      final String adSource, final Continuation<? super List<Ad>> continuation) {
    final String _sql = "SELECT * FROM ads WHERE adAction == ? AND adFormat == ? AND adSource == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (adAction == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The enum is bound as text from __AdAction_enumToString; for example, LOAD becomes "LOAD".
      // Rows match only if adAction was stored as exactly that text.
      _statement.bindString(_argIndex, __AdAction_enumToString(adAction));
    }
    // Each index matches the position of its ? in _sql, counted from the left.
    _argIndex = 2;
    if (adFormat == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adFormat);
    }
    _argIndex = 3;
    if (adSource == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adSource);
    }
    // All arguments are bound above, on the caller's thread, before execute runs the callable,
    // which only reads.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Ad>>() {
      @Override
      public List<Ad> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
          final int _cursorIndexOfAdFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "adFormat");
          final int _cursorIndexOfAdSource = CursorUtil.getColumnIndexOrThrow(_cursor, "adSource");
          final int _cursorIndexOfAdLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "adLevel");
          final int _cursorIndexOfAdAction = CursorUtil.getColumnIndexOrThrow(_cursor, "adAction");
          final int _cursorIndexOfAdLoadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "adLoadTime");
          final int _cursorIndexOfAdInLoginDay = CursorUtil.getColumnIndexOrThrow(_cursor, "adInLoginDay");
          final List<Ad> _result = new ArrayList<Ad>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Ad _item;
            final int _tmpAdId;
            _tmpAdId = _cursor.getInt(_cursorIndexOfAdId);
            final String _tmpAdFormat;
            if (_cursor.isNull(_cursorIndexOfAdFormat)) {
              _tmpAdFormat = null;
            } else {
              _tmpAdFormat = _cursor.getString(_cursorIndexOfAdFormat);
            }
            final String _tmpAdSource;
            if (_cursor.isNull(_cursorIndexOfAdSource)) {
              _tmpAdSource = null;
            } else {
              _tmpAdSource = _cursor.getString(_cursorIndexOfAdSource);
            }
            final String _tmpAdLevel;
            if (_cursor.isNull(_cursorIndexOfAdLevel)) {
              _tmpAdLevel = null;
            } else {
              _tmpAdLevel = _cursor.getString(_cursorIndexOfAdLevel);
            }
            final String _tmpAdAction;
            if (_cursor.isNull(_cursorIndexOfAdAction)) {
              _tmpAdAction = null;
            } else {
              _tmpAdAction = _cursor.getString(_cursorIndexOfAdAction);
            }
            final Integer _tmpAdLoadTime;
            if (_cursor.isNull(_cursorIndexOfAdLoadTime)) {
              _tmpAdLoadTime = null;
            } else {
              _tmpAdLoadTime = _cursor.getInt(_cursorIndexOfAdLoadTime);
            }
            final int _tmpAdInLoginDay;
            _tmpAdInLoginDay = _cursor.getInt(_cursorIndexOfAdInLoginDay);
            _item = new Ad(_tmpAdId,_tmpAdFormat,_tmpAdSource,_tmpAdLevel,_tmpAdAction,_tmpAdLoadTime,_tmpAdInLoginDay);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

    }, continuation);
  }

  // Works like the three-field query but puts no condition on adSource, so rows from every source
  // are returned, including rows with a NULL source.
  @Override
  public Object getAdsByActionAndFormat(final AdAction adAction, final String adFormat,
      final Continuation<? super List<Ad>> continuation) {
    final String _sql = "SELECT * FROM ads WHERE adAction == ? AND adFormat == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (adAction == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, __AdAction_enumToString(adAction));
    }
    _argIndex = 2;
    if (adFormat == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adFormat);
    }
    // Binding and null handling here are the same as in getAdsByActionFormatAndSource, minus the
    // source argument.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Ad>>() {
      @Override
      public List<Ad> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
          final int _cursorIndexOfAdFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "adFormat");
          final int _cursorIndexOfAdSource = CursorUtil.getColumnIndexOrThrow(_cursor, "adSource");
          final int _cursorIndexOfAdLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "adLevel");
          final int _cursorIndexOfAdAction = CursorUtil.getColumnIndexOrThrow(_cursor, "adAction");
          final int _cursorIndexOfAdLoadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "adLoadTime");
          final int _cursorIndexOfAdInLoginDay = CursorUtil.getColumnIndexOrThrow(_cursor, "adInLoginDay");
          final List<Ad> _result = new ArrayList<Ad>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Ad _item;
            final int _tmpAdId;
            _tmpAdId = _cursor.getInt(_cursorIndexOfAdId);
            final String _tmpAdFormat;
            if (_cursor.isNull(_cursorIndexOfAdFormat)) {
              _tmpAdFormat = null;
            } else {
              _tmpAdFormat = _cursor.getString(_cursorIndexOfAdFormat);
            }
            final String _tmpAdSource;
            if (_cursor.isNull(_cursorIndexOfAdSource)) {
              _tmpAdSource = null;
            } else {
              _tmpAdSource = _cursor.getString(_cursorIndexOfAdSource);
            }
            final String _tmpAdLevel;
            if (_cursor.isNull(_cursorIndexOfAdLevel)) {
              _tmpAdLevel = null;
            } else {
              _tmpAdLevel = _cursor.getString(_cursorIndexOfAdLevel);
            }
            final String _tmpAdAction;
            if (_cursor.isNull(_cursorIndexOfAdAction)) {
              _tmpAdAction = null;
            } else {
              _tmpAdAction = _cursor.getString(_cursorIndexOfAdAction);
            }
            final Integer _tmpAdLoadTime;
            if (_cursor.isNull(_cursorIndexOfAdLoadTime)) {
              _tmpAdLoadTime = null;
            } else {
              _tmpAdLoadTime = _cursor.getInt(_cursorIndexOfAdLoadTime);
            }
            final int _tmpAdInLoginDay;
            _tmpAdInLoginDay = _cursor.getInt(_cursorIndexOfAdInLoginDay);
            _item = new Ad(_tmpAdId,_tmpAdFormat,_tmpAdSource,_tmpAdLevel,_tmpAdAction,_tmpAdLoadTime,_tmpAdInLoginDay);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

    }, continuation);
  }

  @Override
  public Object getAdsByActionAndFormatAndLoadTime(final AdAction adAction,
      final String adFormat, final Continuation<? super List<Ad>> continuation) {
    // The adLoadTime IS NOT NULL condition means every Ad returned has a load time, even though it
    // is read back into a nullable Integer.
    final String _sql = "SELECT * FROM ads WHERE adAction == ? AND adFormat == ? AND adLoadTime IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (adAction == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, __AdAction_enumToString(adAction));
    }
    _argIndex = 2;
    if (adFormat == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adFormat);
    }
    // A null action or format still yields an empty list, because the equality tests fail against
    // a bound NULL.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Ad>>() {
      @Override
      public List<Ad> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
          final int _cursorIndexOfAdFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "adFormat");
          final int _cursorIndexOfAdSource = CursorUtil.getColumnIndexOrThrow(_cursor, "adSource");
          final int _cursorIndexOfAdLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "adLevel");
          final int _cursorIndexOfAdAction = CursorUtil.getColumnIndexOrThrow(_cursor, "adAction");
          final int _cursorIndexOfAdLoadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "adLoadTime");
          final int _cursorIndexOfAdInLoginDay = CursorUtil.getColumnIndexOrThrow(_cursor, "adInLoginDay");
          final List<Ad> _result = new ArrayList<Ad>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Ad _item;
            final int _tmpAdId;
            _tmpAdId = _cursor.getInt(_cursorIndexOfAdId);
            final String _tmpAdFormat;
            if (_cursor.isNull(_cursorIndexOfAdFormat)) {
              _tmpAdFormat = null;
            } else {
              _tmpAdFormat = _cursor.getString(_cursorIndexOfAdFormat);
            }
            final String _tmpAdSource;
            if (_cursor.isNull(_cursorIndexOfAdSource)) {
              _tmpAdSource = null;
            } else {
              _tmpAdSource = _cursor.getString(_cursorIndexOfAdSource);
            }
            final String _tmpAdLevel;
            if (_cursor.isNull(_cursorIndexOfAdLevel)) {
              _tmpAdLevel = null;
            } else {
              _tmpAdLevel = _cursor.getString(_cursorIndexOfAdLevel);
            }
            final String _tmpAdAction;
            if (_cursor.isNull(_cursorIndexOfAdAction)) {
              _tmpAdAction = null;
            } else {
              _tmpAdAction = _cursor.getString(_cursorIndexOfAdAction);
            }
            final Integer _tmpAdLoadTime;
            if (_cursor.isNull(_cursorIndexOfAdLoadTime)) {
              _tmpAdLoadTime = null;
            } else {
              _tmpAdLoadTime = _cursor.getInt(_cursorIndexOfAdLoadTime);
            }
            final int _tmpAdInLoginDay;
            _tmpAdInLoginDay = _cursor.getInt(_cursorIndexOfAdInLoginDay);
            _item = new Ad(_tmpAdId,_tmpAdFormat,_tmpAdSource,_tmpAdLevel,_tmpAdAction,_tmpAdLoadTime,_tmpAdInLoginDay);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

    }, continuation);
  }

  @Override
  public Object getAdsByActionFormatSourceAndLoadTime(final AdAction adAction,
      final String adFormat, final String adSource,
      final Continuation<? super List<Ad>> continuation) {
    // Both the three-field match and a non-null load time must hold. Example: a LOAD row for
    // format f and source s whose load time is NULL is left out.
    final String _sql = "SELECT * FROM ads WHERE adAction == ? AND adFormat == ? AND adSource == ? AND adLoadTime IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (adAction == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, __AdAction_enumToString(adAction));
    }
    _argIndex = 2;
    if (adFormat == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adFormat);
    }
    _argIndex = 3;
    if (adSource == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adSource);
    }
    // Binds three arguments, in the same order as the ? marks in _sql.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Ad>>() {
      @Override
      public List<Ad> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
          final int _cursorIndexOfAdFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "adFormat");
          final int _cursorIndexOfAdSource = CursorUtil.getColumnIndexOrThrow(_cursor, "adSource");
          final int _cursorIndexOfAdLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "adLevel");
          final int _cursorIndexOfAdAction = CursorUtil.getColumnIndexOrThrow(_cursor, "adAction");
          final int _cursorIndexOfAdLoadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "adLoadTime");
          final int _cursorIndexOfAdInLoginDay = CursorUtil.getColumnIndexOrThrow(_cursor, "adInLoginDay");
          final List<Ad> _result = new ArrayList<Ad>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Ad _item;
            final int _tmpAdId;
            _tmpAdId = _cursor.getInt(_cursorIndexOfAdId);
            final String _tmpAdFormat;
            if (_cursor.isNull(_cursorIndexOfAdFormat)) {
              _tmpAdFormat = null;
            } else {
              _tmpAdFormat = _cursor.getString(_cursorIndexOfAdFormat);
            }
            final String _tmpAdSource;
            if (_cursor.isNull(_cursorIndexOfAdSource)) {
              _tmpAdSource = null;
            } else {
              _tmpAdSource = _cursor.getString(_cursorIndexOfAdSource);
            }
            final String _tmpAdLevel;
            if (_cursor.isNull(_cursorIndexOfAdLevel)) {
              _tmpAdLevel = null;
            } else {
              _tmpAdLevel = _cursor.getString(_cursorIndexOfAdLevel);
            }
            final String _tmpAdAction;
            if (_cursor.isNull(_cursorIndexOfAdAction)) {
              _tmpAdAction = null;
            } else {
              _tmpAdAction = _cursor.getString(_cursorIndexOfAdAction);
            }
            final Integer _tmpAdLoadTime;
            if (_cursor.isNull(_cursorIndexOfAdLoadTime)) {
              _tmpAdLoadTime = null;
            } else {
              _tmpAdLoadTime = _cursor.getInt(_cursorIndexOfAdLoadTime);
            }
            final int _tmpAdInLoginDay;
            _tmpAdInLoginDay = _cursor.getInt(_cursorIndexOfAdInLoginDay);
            _item = new Ad(_tmpAdId,_tmpAdFormat,_tmpAdSource,_tmpAdLevel,_tmpAdAction,_tmpAdLoadTime,_tmpAdInLoginDay);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

    }, continuation);
  }

  // Looks up one row by id and resolves to null when no row has that id.
  @Override
  public Object getAdById(final int adId, final Continuation<? super Ad> continuation) {
    final String _sql = "SELECT * FROM ads WHERE adId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is bound as a long, and nullif is not applied here; a lookup for 0 matches only a
    // row actually stored with id 0.
    _statement.bindLong(_argIndex, adId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Ad>() {
      @Override
      public Ad call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
          final int _cursorIndexOfAdFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "adFormat");
          final int _cursorIndexOfAdSource = CursorUtil.getColumnIndexOrThrow(_cursor, "adSource");
          final int _cursorIndexOfAdLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "adLevel");
          final int _cursorIndexOfAdAction = CursorUtil.getColumnIndexOrThrow(_cursor, "adAction");
          final int _cursorIndexOfAdLoadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "adLoadTime");
          final int _cursorIndexOfAdInLoginDay = CursorUtil.getColumnIndexOrThrow(_cursor, "adInLoginDay");
          final Ad _result;
          // Only the first row is mapped; any further rows with the same id would be ignored.
          if(_cursor.moveToFirst()) {
            final int _tmpAdId;
            _tmpAdId = _cursor.getInt(_cursorIndexOfAdId);
            final String _tmpAdFormat;
            if (_cursor.isNull(_cursorIndexOfAdFormat)) {
              _tmpAdFormat = null;
            } else {
              _tmpAdFormat = _cursor.getString(_cursorIndexOfAdFormat);
            }
            final String _tmpAdSource;
            if (_cursor.isNull(_cursorIndexOfAdSource)) {
              _tmpAdSource = null;
            } else {
              _tmpAdSource = _cursor.getString(_cursorIndexOfAdSource);
            }
            final String _tmpAdLevel;
            if (_cursor.isNull(_cursorIndexOfAdLevel)) {
              _tmpAdLevel = null;
            } else {
              _tmpAdLevel = _cursor.getString(_cursorIndexOfAdLevel);
            }
            final String _tmpAdAction;
            if (_cursor.isNull(_cursorIndexOfAdAction)) {
              _tmpAdAction = null;
            } else {
              _tmpAdAction = _cursor.getString(_cursorIndexOfAdAction);
            }
            final Integer _tmpAdLoadTime;
            if (_cursor.isNull(_cursorIndexOfAdLoadTime)) {
              _tmpAdLoadTime = null;
            } else {
              _tmpAdLoadTime = _cursor.getInt(_cursorIndexOfAdLoadTime);
            }
            final int _tmpAdInLoginDay;
            _tmpAdInLoginDay = _cursor.getInt(_cursorIndexOfAdInLoginDay);
            _result = new Ad(_tmpAdId,_tmpAdFormat,_tmpAdSource,_tmpAdLevel,_tmpAdAction,_tmpAdLoadTime,_tmpAdInLoginDay);
          } else {
            // No row: the continuation resumes with null, so callers must handle a missing Ad.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

    }, continuation);
  }

  // Counts the rows of one login day for each distinct action, format and source combination.
  // Unlike the suspending reads, it runs on the calling thread and returns its list directly.
  @Override
  public List<AdInfoCount> getCountAdActionFormatSource(final int adInLoginDay) {
    // GROUP BY puts NULLs together, so rows with a missing field form their own group. Example:
    // for day 3 with rows (LOAD, f, s), (LOAD, f, s) and (REQUEST, f, s), the result has two
    // items, with counts 2 and 1.
    final String _sql = "SELECT adAction, adFormat, adSource, COUNT(*) as count FROM ads WHERE adInLoginDay = ? GROUP BY adAction, adFormat, adSource";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, adInLoginDay);
    // Room rejects this blocking call with IllegalStateException when it comes from a coroutine
    // inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are read by position 0 to 3 in SELECT-list order, not by name, so reordering the
      // SELECT would swap fields without any error.
      final List<AdInfoCount> _result = new ArrayList<AdInfoCount>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AdInfoCount _item;
        final String _tmpAdAction;
        if (_cursor.isNull(0)) {
          _tmpAdAction = null;
        } else {
          _tmpAdAction = _cursor.getString(0);
        }
        final String _tmpAdFormat;
        if (_cursor.isNull(1)) {
          _tmpAdFormat = null;
        } else {
          _tmpAdFormat = _cursor.getString(1);
        }
        final String _tmpAdSource;
        if (_cursor.isNull(2)) {
          _tmpAdSource = null;
        } else {
          _tmpAdSource = _cursor.getString(2);
        }
        final int _tmpCount;
        // COUNT(*) is never NULL, and each group has at least one row, so every count is at least
        // 1.
        _tmpCount = _cursor.getInt(3);
        _item = new AdInfoCount(_tmpAdAction,_tmpAdFormat,_tmpAdSource,_tmpCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // For one login day, averages adLoadTime for each format and source pair, separately for the
  // levels Low, Middle and High, in a single pass.
  @Override
  public Object getAverageLoadTimeByFormatAndSource(final int adInLoginDay,
      final Continuation<? super List<AdLoadTimeAverage>> continuation) {
    // IFNULL writes 'null' for a missing part of the label; for example, a NULL format with source
    // s gives null_s. Grouping uses the raw columns, so a NULL format and a stored text 'null'
    // form separate groups that carry the same label. Rows with a NULL load time are dropped
    // before grouping.
    final String _sql = "\n"
            + "        SELECT \n"
            + "            IFNULL(adFormat, 'null') || '_' || IFNULL(adSource, 'null') as adFormatSource,\n"
            + "            AVG(CASE WHEN adLevel = 'Low' THEN adLoadTime ELSE NULL END) as averageLoadTimeLow,\n"
            + "            AVG(CASE WHEN adLevel = 'Middle' THEN adLoadTime ELSE NULL END) as averageLoadTimeMiddle,\n"
            + "            AVG(CASE WHEN adLevel = 'High' THEN adLoadTime ELSE NULL END) as averageLoadTimeHigh\n"
            + "        FROM \n"
            + "            ads\n"
            + "        WHERE \n"
            + "            adLoadTime IS NOT NULL AND adInLoginDay = ?\n"
            + "        GROUP BY \n"
            + "            adFormat, adSource\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, adInLoginDay);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AdLoadTimeAverage>>() {
      @Override
      public List<AdLoadTimeAverage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Read by position: 0 is the label, and 1 to 3 are the Low, Middle and High averages.
          final List<AdLoadTimeAverage> _result = new ArrayList<AdLoadTimeAverage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AdLoadTimeAverage _item;
            final String _tmpAdFormatSource;
            if (_cursor.isNull(0)) {
              _tmpAdFormatSource = null;
            } else {
              _tmpAdFormatSource = _cursor.getString(0);
            }
            final double _tmpAverageLoadTimeLow;
            // Each CASE keeps a load time only for its own level and makes the others NULL, which
            // AVG skips. Example: Low times 100 and 300 and one High time 50 give Low 200.0 and
            // High 50.0. Middle has no values, and AVG over no values is SQL NULL.
            _tmpAverageLoadTimeLow = _cursor.getDouble(1);
            final double _tmpAverageLoadTimeMiddle;
            _tmpAverageLoadTimeMiddle = _cursor.getDouble(2);
            final double _tmpAverageLoadTimeHigh;
            _tmpAverageLoadTimeHigh = _cursor.getDouble(3);
            _item = new AdLoadTimeAverage(_tmpAdFormatSource,_tmpAverageLoadTimeLow,_tmpAverageLoadTimeMiddle,_tmpAverageLoadTimeHigh);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

    }, continuation);
  }

  // Lists the levels of each format and source pair across all days. Plain || is used here, so if
  // either format or source is NULL the whole label is NULL and is read back as null.
  @Override
  public List<AdFormatSourceLevelConcat> getAdFormatSourceLevelConcat() {
    // GROUP_CONCAT joins a group's non-null levels with commas in no guaranteed order; for
    // example, Low, High and Low give a string such as "Low,High,Low". A group whose levels are
    // all NULL yields NULL.
    final String _sql = "SELECT adFormat || '_' || adSource as adFormatSource, GROUP_CONCAT(adLevel, ',') as levelsConcatenated FROM ads GROUP BY adFormat, adSource";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Applies the same blocking-call guard as getCountAdActionFormatSource.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<AdFormatSourceLevelConcat> _result = new ArrayList<AdFormatSourceLevelConcat>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AdFormatSourceLevelConcat _item;
        final String _tmpAdFormatSource;
        if (_cursor.isNull(0)) {
          _tmpAdFormatSource = null;
        } else {
          _tmpAdFormatSource = _cursor.getString(0);
        }
        final String _tmpLevelsConcatenated;
        if (_cursor.isNull(1)) {
          _tmpLevelsConcatenated = null;
        } else {
          _tmpLevelsConcatenated = _cursor.getString(1);
        }
        _item = new AdFormatSourceLevelConcat(_tmpAdFormatSource,_tmpLevelsConcatenated);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Uses the same grouping, limited to one login day, with two changes. IFNULL gives labels such
  // as null_s instead of a null label, and NULLIF turns an empty level into NULL so GROUP_CONCAT
  // leaves it out. Example: levels '', Low, '' give "Low", and a group with only empty levels
  // gives NULL.
  @Override
  public List<AdFormatSourceLevelConcat> getAdFormatSourceLevelConcat(final int adInLoginDay) {
    final String _sql = "SELECT IFNULL(adFormat, 'null') || '_' || IFNULL(adSource, 'null') as adFormatSource, GROUP_CONCAT(NULLIF(adLevel, ''), ',') as levelsConcatenated FROM ads WHERE adInLoginDay = ? GROUP BY adFormat, adSource";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The day is the only bind argument and is matched exactly.
    _statement.bindLong(_argIndex, adInLoginDay);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<AdFormatSourceLevelConcat> _result = new ArrayList<AdFormatSourceLevelConcat>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AdFormatSourceLevelConcat _item;
        final String _tmpAdFormatSource;
        if (_cursor.isNull(0)) {
          _tmpAdFormatSource = null;
        } else {
          _tmpAdFormatSource = _cursor.getString(0);
        }
        final String _tmpLevelsConcatenated;
        if (_cursor.isNull(1)) {
          _tmpLevelsConcatenated = null;
        } else {
          _tmpLevelsConcatenated = _cursor.getString(1);
        }
        _item = new AdFormatSourceLevelConcat(_tmpAdFormatSource,_tmpLevelsConcatenated);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports whether any row has a source; EXISTS can stop at the first such row rather than
  // counting all of them.
  @Override
  public Object isAnyAdSourceNonNull(final Continuation<? super Boolean> continuation) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM ads WHERE adSource IS NOT NULL)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if(_cursor.moveToFirst()) {
            final int _tmp;
            // EXISTS yields 1 or 0, and any nonzero value maps to true.
            _tmp = _cursor.getInt(0);
            _result = _tmp != 0;
          } else {
            // Falls back to false if the cursor has no row, though SELECT EXISTS returns exactly
            // one row.
            _result = false;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

    }, continuation);
  }

  // For one login day, counts the rows of each format and source pair, split by level.
  @Override
  public Object getAdFormatSourceCount(final int adInLoginDay,
      final Continuation<? super List<AdFormatSourceCount>> continuation) {
    // Each SUM adds 1 for a matching level and 0 otherwise, so an absent level counts 0 rather
    // than NULL. A row whose level is none of the three, or NULL, still makes its pair appear but
    // adds to no count. Example: levels Low, Low, High and NULL give 2, 0 and 1.
    final String _sql = "\n"
            + "        SELECT \n"
            + "            IFNULL(adFormat, 'null') || '_' || IFNULL(adSource, 'null') as adFormatSource,\n"
            + "            SUM(CASE WHEN adLevel = 'Low' THEN 1 ELSE 0 END) AS lowCount,\n"
            + "            SUM(CASE WHEN adLevel = 'Middle' THEN 1 ELSE 0 END) AS middleCount,\n"
            + "            SUM(CASE WHEN adLevel = 'High' THEN 1 ELSE 0 END) AS highCount\n"
            + "        FROM \n"
            + "            ads\n"
            + "        WHERE\n"
            + "            adInLoginDay = ?\n"
            + "        GROUP BY \n"
            + "            adFormat,\n"
            + "            adSource\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, adInLoginDay);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AdFormatSourceCount>>() {
      @Override
      public List<AdFormatSourceCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AdFormatSourceCount> _result = new ArrayList<AdFormatSourceCount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AdFormatSourceCount _item;
            final String _tmpAdFormatSource;
            if (_cursor.isNull(0)) {
              _tmpAdFormatSource = null;
            } else {
              _tmpAdFormatSource = _cursor.getString(0);
            }
            // Read by position in SELECT order: 1 is low, 2 is middle and 3 is high.
            final int _tmpLowCount;
            _tmpLowCount = _cursor.getInt(1);
            final int _tmpMiddleCount;
            _tmpMiddleCount = _cursor.getInt(2);
            final int _tmpHighCount;
            _tmpHighCount = _cursor.getInt(3);
            _item = new AdFormatSourceCount(_tmpAdFormatSource,_tmpLowCount,_tmpMiddleCount,_tmpHighCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

    }, continuation);
  }

  // The list is empty because the mappings in this class use no type converters; AdAction
  // arguments are turned into text by __AdAction_enumToString instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Turns an AdAction query argument into the text compared against the adAction column. REQUEST
  // and LOAD map to their names and null maps to null. Any other constant throws
  // IllegalArgumentException, so a query using it fails before it reaches the database.
  private String __AdAction_enumToString(final AdAction _value) {
    if (_value == null) {
      return null;
    } else {switch (_value) {
      case REQUEST: return "REQUEST";
      case LOAD: return "LOAD";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }}
  }
}
