/*
 * Keeps the games table, which pairs a package name with an integer category, through Room. The
 * constructor prepares an insert-or-replace for Game entities and a pooled delete keyed on pkg.
 * insert and deleteByPkg run inside a transaction that commits only on normal return. Each lookup
 * binds pkg into a pooled COUNT(*) query, and hasPkgInCategory also binds the category. The
 * lookups report whether any row matched, then close the cursor and release the query.
 */
package com.xiaomi.gameboosterglobal.common.storage.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

public class GameDaoImpl implements GameDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Game> __insertionAdapterOfGame;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPkg;

  public GameDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGame = new EntityInsertionAdapter<Game>(__db) {
      @Override
      public String createQuery() {
        // Because of OR REPLACE, a new row that conflicts on a key or unique column replaces the
        // stored one rather than failing.
        return "INSERT OR REPLACE INTO `games`(`pkg`,`category`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Game value) {
        if (value.getPkg() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPkg());
        }
        stmt.bindLong(2, value.getCategory());
      }
    };
    this.__preparedStmtOfDeleteByPkg = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM games WHERE pkg = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Game game) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfGame.insertAndReturnId(game);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByPkg(final String pkg) {
    // Here the argument is bound inside the transaction. The release in finally returns the
    // statement to the pool even if binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPkg.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (pkg == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, pkg);
      }
      // Returns the number of deleted rows, which is 0 when no row has this pkg; a null pkg binds
      // NULL and matches nothing.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPkg.release(_stmt);
    }
  }

  @Override
  public boolean hasPkg(final String pkg) {
    final String _sql = "SELECT COUNT(*) FROM games WHERE pkg = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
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
  public boolean hasPkgInCategory(final String pkg, final int category) {
    final String _sql = "SELECT COUNT(*) FROM games WHERE pkg = ? AND category = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (pkg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, pkg);
    }
    _statement.bindLong(2, category);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Both conditions must match the same row, so a pkg stored only under another category
      // returns false. A null pkg always gives false.
      return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
