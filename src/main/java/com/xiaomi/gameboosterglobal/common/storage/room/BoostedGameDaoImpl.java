/*
 * Stores and reads the boostedGames table through Room's RoomDatabase. The constructor builds
 * three reusable statements: an insert-or-replace, an update keyed on id, and a delete-all. The
 * write methods run these inside a transaction that commits only if execution returns normally.
 * Read methods acquire a pooled RoomSQLiteQuery and bind any package names. They then either map
 * rows into BoostedGame or BoostedGameStat objects, closing the cursor and releasing the query in
 * finally, or hand the open Cursor back to the caller. Placeholder positions are fixed by each SQL
 * text, so every bind order must follow its column list.
 */
package com.xiaomi.gameboosterglobal.common.storage.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class BoostedGameDaoImpl implements BoostedGameDao {
  /**
   * Database that every statement and query here is compiled against and whose transactions wrap
   * each write.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole BoostedGame; insert and insertAll share it so the compiled INSERT is reused.
   */
  private final EntityInsertionAdapter<BoostedGame> __insertionAdapterOfBoostedGame;

  /**
   * Rewrites every column of the row whose id equals the entity's id; used by update.
   */
  private final EntityDeletionOrUpdateAdapter<BoostedGame> __updateAdapterOfBoostedGame;

  /**
   * Pooled DELETE with no arguments; each acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BoostedGameDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBoostedGame = new EntityInsertionAdapter<BoostedGame>(__db) {
      @Override
      public String createQuery() {
        // The eleven placeholders map to the column list in order. nullif turns an id of 0 into
        // NULL, so an entity whose id is still 0 is inserted without that id, while any other id
        // is written as given. Because of OR REPLACE, a row that conflicts with the new one on a
        // key or unique column is replaced rather than causing a failure.
        return "INSERT OR REPLACE INTO `boostedGames`(`pkg`,`newAdded`,`lastPlayAt`,`iconPath`,`lanIconPath`,`followHand`,`sensitivity`,`edge`,`hdr`,`game4Dfeeling`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BoostedGame value) {
        // Null strings go through bindNull so the column stores SQL NULL instead of a string.
        if (value.getPkg() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPkg());
        }
        final int _tmp;
        // Booleans are stored as integers: true binds 1 and false binds 0, and the readers below
        // turn any non-zero value back into true.
        _tmp = value.isNewAdded() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getLastPlayAt());
        if (value.getIconPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconPath());
        }
        if (value.getLanIconPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLanIconPath());
        }
        stmt.bindLong(6, value.getFollowHand());
        stmt.bindLong(7, value.getSensitivity());
        stmt.bindLong(8, value.getEdge());
        stmt.bindLong(9, value.getHdr());
        final int _tmp_1;
        _tmp_1 = value.isGame4Dfeeling() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        // Position 11 feeds nullif(?, 0), so an id of 0 here means no id is written.
        stmt.bindLong(11, value.getId());
      }
    };
    this.__updateAdapterOfBoostedGame = new EntityDeletionOrUpdateAdapter<BoostedGame>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop this statement. The id appears twice, once as
        // a new value and once in the WHERE clause, so binding needs twelve values.
        return "UPDATE OR ABORT `boostedGames` SET `pkg` = ?,`newAdded` = ?,`lastPlayAt` = ?,`iconPath` = ?,`lanIconPath` = ?,`followHand` = ?,`sensitivity` = ?,`edge` = ?,`hdr` = ?,`game4Dfeeling` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BoostedGame value) {
        if (value.getPkg() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPkg());
        }
        final int _tmp;
        _tmp = value.isNewAdded() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getLastPlayAt());
        if (value.getIconPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconPath());
        }
        if (value.getLanIconPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLanIconPath());
        }
        stmt.bindLong(6, value.getFollowHand());
        stmt.bindLong(7, value.getSensitivity());
        stmt.bindLong(8, value.getEdge());
        stmt.bindLong(9, value.getHdr());
        final int _tmp_1;
        _tmp_1 = value.isGame4Dfeeling() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, value.getId());
        // Position 11 sets the id column and position 12 selects the row. Both come from the same
        // getId, so the id itself is left unchanged by update.
        stmt.bindLong(12, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM boostedGames";
        return _query;
      }
    };
  }

  @Override
  public long insert(final BoostedGame boostedGame) {
    // The transaction makes the write atomic: if insertAndReturnId throws,
    // setTransactionSuccessful is skipped and endTransaction in finally rolls the write back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfBoostedGame.insertAndReturnId(boostedGame);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<BoostedGame> boostedGames) {
    __db.beginTransaction();
    try {
      // All entities go in one transaction, so one failure rolls back the whole batch. The
      // returned list holds one row id per input entity, in input order.
      List<Long> _result = __insertionAdapterOfBoostedGame.insertAndReturnIdsList(boostedGames);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final BoostedGame boostedGame) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed, so 0 means no row had this id and 1 means the
      // row was rewritten.
      _total += __updateAdapterOfBoostedGame.handle(boostedGame);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every boosted game and returns the number of removed rows.
  @Override
  public int deleteAll() {
    // The shared statement is acquired before the transaction and released after endTransaction in
    // finally, so it goes back to the pool whether the delete succeeds or throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows the DELETE removed, 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int count() {
    // The 0 means no bind arguments. The release in finally returns the query object to Room's
    // pool after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM boostedGames", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // COUNT(*) yields one row even on an empty table, where it gives 0; the fallback 0 covers a
      // cursor with no row.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getAllPkgs() {
    final String _sql = "SELECT pkg FROM boostedGames";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is presized to the row count. A NULL pkg value is added as a null entry rather
      // than skipped.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor queryAll() {
    // The cursor is returned open and the query is not released here, so the caller must close the
    // cursor. Higher ids come first.
    final String _sql = "SELECT * FROM boostedGames ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  @Override
  public boolean hasPkg(final String pkg) {
    final String _sql = "SELECT COUNT(*) FROM boostedGames WHERE pkg = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null pkg binds SQL NULL, and pkg = NULL is never true in SQL, so the count is 0 and the
    // method returns false.
    if (pkg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, pkg);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any non-zero count means true, so several rows with one pkg still give true.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor queryByPkgs(final String... pkgs) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM boostedGames WHERE pkg IN (");
    // One placeholder is appended per argument; for example, three names produce IN (?,?,?) and
    // bind at positions 1 to 3.
    final int _inputSize = pkgs.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY id DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : pkgs) {
      // Null names bind NULL, which IN never matches, so they add no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // As with queryAll, the caller owns the returned cursor and must close it.
    return __db.query(_statement);
  }

  @Override
  public BoostedGame getByPkg(final String pkg) {
    // == is SQLite's alternate spelling of =, so this matches exactly as hasPkg does.
    final String _sql = "SELECT * FROM boostedGames WHERE pkg == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (pkg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, pkg);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name, so the mapping does not depend on the column
      // order of SELECT *. getColumnIndexOrThrow throws if a column is missing.
      final int _cursorIndexOfPkg = _cursor.getColumnIndexOrThrow("pkg");
      final int _cursorIndexOfNewAdded = _cursor.getColumnIndexOrThrow("newAdded");
      final int _cursorIndexOfLastPlayAt = _cursor.getColumnIndexOrThrow("lastPlayAt");
      final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
      final int _cursorIndexOfLanIconPath = _cursor.getColumnIndexOrThrow("lanIconPath");
      final int _cursorIndexOfFollowHand = _cursor.getColumnIndexOrThrow("followHand");
      final int _cursorIndexOfSensitivity = _cursor.getColumnIndexOrThrow("sensitivity");
      final int _cursorIndexOfEdge = _cursor.getColumnIndexOrThrow("edge");
      final int _cursorIndexOfHdr = _cursor.getColumnIndexOrThrow("hdr");
      final int _cursorIndexOfGame4Dfeeling = _cursor.getColumnIndexOrThrow("game4Dfeeling");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final BoostedGame _result;
      // Only the first matching row is mapped. With no match the method returns null, so callers
      // must check for it.
      if(_cursor.moveToFirst()) {
        final String _tmpPkg;
        _tmpPkg = _cursor.getString(_cursorIndexOfPkg);
        // pkg is passed through the constructor, and every other column is set through a setter.
        _result = new BoostedGame(_tmpPkg);
        final boolean _tmpNewAdded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNewAdded);
        // Any non-zero integer reads back as true, matching the 1/0 written by the adapters.
        _tmpNewAdded = _tmp != 0;
        _result.setNewAdded(_tmpNewAdded);
        final long _tmpLastPlayAt;
        _tmpLastPlayAt = _cursor.getLong(_cursorIndexOfLastPlayAt);
        _result.setLastPlayAt(_tmpLastPlayAt);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _result.setIconPath(_tmpIconPath);
        final String _tmpLanIconPath;
        _tmpLanIconPath = _cursor.getString(_cursorIndexOfLanIconPath);
        _result.setLanIconPath(_tmpLanIconPath);
        final int _tmpFollowHand;
        _tmpFollowHand = _cursor.getInt(_cursorIndexOfFollowHand);
        _result.setFollowHand(_tmpFollowHand);
        final int _tmpSensitivity;
        _tmpSensitivity = _cursor.getInt(_cursorIndexOfSensitivity);
        _result.setSensitivity(_tmpSensitivity);
        final int _tmpEdge;
        _tmpEdge = _cursor.getInt(_cursorIndexOfEdge);
        _result.setEdge(_tmpEdge);
        final int _tmpHdr;
        _tmpHdr = _cursor.getInt(_cursorIndexOfHdr);
        _result.setHdr(_tmpHdr);
        final boolean _tmpGame4Dfeeling;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfGame4Dfeeling);
        _tmpGame4Dfeeling = _tmp_1 != 0;
        _result.setGame4Dfeeling(_tmpGame4Dfeeling);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Games that still lack an icon or a landscape icon.
  @Override
  public List<BoostedGame> queryGamesMissingBigIcon() {
    // Both NULL and empty strings count as missing. Because of the OR, a game that lacks just one
    // of the two paths is returned.
    final String _sql = "SELECT * FROM boostedGames WHERE iconPath IS NULL OR iconPath = '' OR lanIconPath IS NULL OR lanIconPath = ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPkg = _cursor.getColumnIndexOrThrow("pkg");
      final int _cursorIndexOfNewAdded = _cursor.getColumnIndexOrThrow("newAdded");
      final int _cursorIndexOfLastPlayAt = _cursor.getColumnIndexOrThrow("lastPlayAt");
      final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
      final int _cursorIndexOfLanIconPath = _cursor.getColumnIndexOrThrow("lanIconPath");
      final int _cursorIndexOfFollowHand = _cursor.getColumnIndexOrThrow("followHand");
      final int _cursorIndexOfSensitivity = _cursor.getColumnIndexOrThrow("sensitivity");
      final int _cursorIndexOfEdge = _cursor.getColumnIndexOrThrow("edge");
      final int _cursorIndexOfHdr = _cursor.getColumnIndexOrThrow("hdr");
      final int _cursorIndexOfGame4Dfeeling = _cursor.getColumnIndexOrThrow("game4Dfeeling");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final List<BoostedGame> _result = new ArrayList<BoostedGame>(_cursor.getCount());
      // Each row is mapped field by field as in getByPkg and appended in cursor order; no match
      // gives an empty list, not null.
      while (_cursor.moveToNext()) {
        final BoostedGame _item;
        final String _tmpPkg;
        _tmpPkg = _cursor.getString(_cursorIndexOfPkg);
        _item = new BoostedGame(_tmpPkg);
        final boolean _tmpNewAdded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNewAdded);
        _tmpNewAdded = _tmp != 0;
        _item.setNewAdded(_tmpNewAdded);
        final long _tmpLastPlayAt;
        _tmpLastPlayAt = _cursor.getLong(_cursorIndexOfLastPlayAt);
        _item.setLastPlayAt(_tmpLastPlayAt);
        final String _tmpIconPath;
        _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
        _item.setIconPath(_tmpIconPath);
        final String _tmpLanIconPath;
        _tmpLanIconPath = _cursor.getString(_cursorIndexOfLanIconPath);
        _item.setLanIconPath(_tmpLanIconPath);
        final int _tmpFollowHand;
        _tmpFollowHand = _cursor.getInt(_cursorIndexOfFollowHand);
        _item.setFollowHand(_tmpFollowHand);
        final int _tmpSensitivity;
        _tmpSensitivity = _cursor.getInt(_cursorIndexOfSensitivity);
        _item.setSensitivity(_tmpSensitivity);
        final int _tmpEdge;
        _tmpEdge = _cursor.getInt(_cursorIndexOfEdge);
        _item.setEdge(_tmpEdge);
        final int _tmpHdr;
        _tmpHdr = _cursor.getInt(_cursorIndexOfHdr);
        _item.setHdr(_tmpHdr);
        final boolean _tmpGame4Dfeeling;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfGame4Dfeeling);
        _tmpGame4Dfeeling = _tmp_1 != 0;
        _item.setGame4Dfeeling(_tmpGame4Dfeeling);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BoostedGameStat getStat() {
    // The CASE turns each non-empty path into 1 and everything else into 0. A NULL path also fails
    // the <> test, so rows with iconPath 'a', '' and NULL give total 3 and iconTotal 1.
    final String _sql = "select count(*) total, sum(case when iconPath <> '' then 1 else 0 end) iconTotal, sum(case when lanIconPath <> '' then 1 else 0 end) lanIconTotal from boostedGames";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
      final int _cursorIndexOfIconTotal = _cursor.getColumnIndexOrThrow("iconTotal");
      final int _cursorIndexOfLanIconTotal = _cursor.getColumnIndexOrThrow("lanIconTotal");
      final BoostedGameStat _result;
      // An aggregate without GROUP BY returns one row, so the null branch applies only if the
      // cursor is empty.
      if(_cursor.moveToFirst()) {
        final int _tmpTotal;
        _tmpTotal = _cursor.getInt(_cursorIndexOfTotal);
        final int _tmpIconTotal;
        _tmpIconTotal = _cursor.getInt(_cursorIndexOfIconTotal);
        final int _tmpLanIconTotal;
        _tmpLanIconTotal = _cursor.getInt(_cursorIndexOfLanIconTotal);
        _result = new BoostedGameStat(_tmpTotal,_tmpIconTotal,_tmpLanIconTotal);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteByPkgs(final String... pkgs) {
    // Builds IN (?,...) with one placeholder per name, as queryByPkgs does.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM boostedGames WHERE pkg IN (");
    final int _inputSize = pkgs.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // A fresh statement is compiled on each call because the placeholder count varies with the
    // number of arguments.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : pkgs) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Arguments are bound before the transaction begins, and only execution runs inside it. The
    // result is the number of deleted rows.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
