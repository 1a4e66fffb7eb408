/*
 * Keeps the whiteListApps table, a set of package names, through Room. Inserts and deletes run
 * inside a transaction that commits only when execution returns normally. deleteAll reuses a
 * pooled statement, while deleteByPkgs compiles a new one per call to fit its argument count.
 * count and queryAll read the table, and queryAll leaves its cursor open for the caller.
 */
package com.xiaomi.gameboosterglobal.common.storage.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

public class WhiteListDaoImpl implements WhiteListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WhiteListApp> __insertionAdapterOfWhiteListApp;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WhiteListDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWhiteListApp = new EntityInsertionAdapter<WhiteListApp>(__db) {
      @Override
      public String createQuery() {
        // Because of OR IGNORE, a new row that conflicts on a key or unique column is skipped and
        // the stored row stays, instead of the insert throwing.
        return "INSERT OR IGNORE INTO `whiteListApps`(`pkg`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WhiteListApp value) {
        if (value.getPkg() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPkg());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM whiteListApps";
        return _query;
      }
    };
  }

  @Override
  public long insert(final WhiteListApp app) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfWhiteListApp.insertAndReturnId(app);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every white-listed app and returns the number of removed rows.
  @Override
  public int deleteAll() {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // the pooled statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM whiteListApps", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // COUNT(*) always produces a row, so the 0 fallback covers only a cursor with no rows.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor queryAll() {
    final String _sql = "SELECT * FROM whiteListApps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // With no ORDER BY, row order is left to SQLite. The caller must close the returned cursor.
    return __db.query(_statement);
  }

  @Override
  public int deleteByPkgs(final String... pkgs) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM whiteListApps WHERE pkg IN (");
    final int _inputSize = pkgs.length;
    // One placeholder is added per name; for example, two names give IN (?,?). Null names bind
    // NULL and match no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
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
    // Binding happens outside the transaction. The returned count is the number of rows deleted.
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
