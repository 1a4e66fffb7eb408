/*
 * Stores and reads a table of package names, blackListGames, through Room's SQLite layer. Each
 * write (insert, insertAll, deleteAll, deleteByPkgs) runs in its own transaction on the shared
 * RoomDatabase. The transaction is committed only after setTransactionSuccessful, so an exception
 * rolls the write back. The count and hasPkg reads borrow a pooled RoomSQLiteQuery and release it
 * together with the cursor in finally. The insert adapter and the delete-all statement are built
 * once in the constructor and reused by every call, while queryAll hands its open Cursor to the
 * caller to close.
 */
package com.xiaomi.gameboosterglobal.common.storage.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.List;

public class BlackListGameDao_Impl implements BlackListDao {
    private final RoomDatabase database;

    /**
     * Compiled lazily by Room and reused across insert and insertAll, so its SQL and its bind must
     * stay in step with the single `pkg` column.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * A shared statement is handed out by acquire and must be returned with release, or later
     * calls compile a new one instead of reusing it.
     */
    private final SharedSQLiteStatement deleteAdapter;

    public BlackListGameDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<BlackListGame>(database) {
            @Override
            public String createQuery() {
                // OR IGNORE keeps the existing row for a duplicate pkg instead of failing on the
                // constraint.
                return "INSERT OR IGNORE INTO `blackListGames`(`pkg`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BlackListGame value) {
                // A null pkg is bound as SQL NULL rather than being passed to bindString.
                if (value.getPkg() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPkg());
                }
            }
        };
        this.deleteAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM blackListGames";
                return query;
            }
        };
    }

    @Override
    public long insert(BlackListGame game) {
        this.database.beginTransaction();
        try {
            // Returns the rowid of the inserted row, or -1 when the pkg was already there.
            final long insertedId = this.insertionAdapter.insertAndReturnId(game);
            this.database.setTransactionSuccessful();
            return insertedId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<Long> insertAll(List<BlackListGame> gameList) {
        this.database.beginTransaction();
        try {
            // One id comes back per list entry in list order, with -1 for each pkg that OR IGNORE
            // skipped. The whole batch shares one transaction, so an exception leaves none of it
            // inserted.
            List<Long> ids = this.insertionAdapter.insertAndReturnIdsList(gameList);
            this.database.setTransactionSuccessful();
            return ids;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        // The statement is acquired before the transaction and released after endTransaction in
        // finally, so it returns to the pool even when the delete throws.
        SupportSQLiteStatement stmt = this.deleteAdapter.acquire();
        this.database.beginTransaction();
        try {
            int count = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
            this.deleteAdapter.release(stmt);
        }
    }

    @Override
    public int count() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM blackListGames", 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            // COUNT(*) yields exactly one row, so the 0 fallback only covers a cursor that somehow
            // has no row.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Cursor queryAll() {
        final String _sql = "SELECT * FROM blackListGames";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The returned cursor stays open, and the caller must close it when done.
        return this.database.query(_statement);
    }

    @Override
    public boolean hasPkg(String pkg) {
        final String _sql = "SELECT COUNT(*) FROM blackListGames WHERE pkg = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // In SQL, `pkg = NULL` is never true, so hasPkg(null) matches no row and returns false.
        if (pkg == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, pkg);
        }
        final Cursor _cursor = this.database.query(_statement);
        try {
            final boolean _result;
            if (_cursor.moveToFirst()) {
                final int tmp = _cursor.getInt(0);
                // pkg is the table's primary key, so the count here is 0 or 1.
                _result = tmp != 0;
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
    public int deleteByPkgs(String... pkgs) {
        // The IN list gets one placeholder per argument, so three pkgs produce "IN (?,?,?)". That
        // SQL differs by argument count, which is why it is compiled on each call instead of being
        // shared.
        StringBuilder _builder = StringUtil.newStringBuilder();
        _builder.append("DELETE FROM blackListGames WHERE pkg IN (");
        final int _inputSize = pkgs.length;
        StringUtil.appendPlaceholders(_builder, _inputSize);
        _builder.append(")");
        final String _sql = _builder.toString();
        final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
        // SQLite bind indexes start at 1, matching the placeholders in order.
        int _argIndex = 1;
        for (String _item : pkgs) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database.beginTransaction();
        try {
            // Returns the rows actually removed, so pkgs that are not in the table add nothing to
            // the count.
            int count = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }
}
