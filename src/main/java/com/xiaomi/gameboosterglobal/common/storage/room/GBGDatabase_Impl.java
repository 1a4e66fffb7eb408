/*
 * Defines the Room database behind four tables and hands out one lazily built DAO per table.
 * createOpenHelper wraps a RoomOpenHelper delegate whose methods create or drop the tables and
 * forward create and open events to registered callbacks. After a migration, the delegate compares
 * each table's live structure with the expected columns and indices. The resulting helper comes
 * from the configured factory. On open, the delegate stores the database and starts the
 * invalidation tracker, which watches the same four tables, before it forwards to the callbacks.
 * Each DAO getter uses double-checked locking on a volatile field, so concurrent callers share one
 * instance.
 */
package com.xiaomi.gameboosterglobal.common.storage.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class GBGDatabase_Impl extends GBGDatabase {
    /**
     * Each field stays null until its getter first runs, and volatile makes a fully built DAO
     * visible to other threads without taking the lock.
     */
    private volatile GameDao gameDao;
    private volatile BoostedGameDao boostedGameDao;
    private volatile BlackListDao blackListGameDao;
    private volatile WhiteListDao whiteListAppDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 here is the schema version. The hash at the end is checked against the hash
        // stored in room_master_table, so any schema change must update it together with the
        // INSERT below.
        RoomOpenHelper helper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `games` (`pkg` TEXT NOT NULL, `category` INTEGER NOT NULL, PRIMARY KEY(`pkg`))");
                // The autoincrement id is the key here, so pkg alone is not a key; the unique
                // index on the next line keeps it one row per package.
                db.execSQL("CREATE TABLE IF NOT EXISTS `boostedGames` (`pkg` TEXT NOT NULL, `newAdded` INTEGER NOT NULL, `lastPlayAt` INTEGER NOT NULL, `iconPath` TEXT NOT NULL, `lanIconPath` TEXT NOT NULL, `followHand` INTEGER NOT NULL, `sensitivity` INTEGER NOT NULL, `edge` INTEGER NOT NULL, `hdr` INTEGER NOT NULL, `game4Dfeeling` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // This index is what makes inserting a second boostedGames row with an existing
                // pkg a constraint conflict.
                db.execSQL("CREATE UNIQUE INDEX `index_boostedGames_pkg` ON `boostedGames` (`pkg`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `blackListGames` (`pkg` TEXT NOT NULL, PRIMARY KEY(`pkg`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `whiteListApps` (`pkg` TEXT NOT NULL, PRIMARY KEY(`pkg`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // A fixed row id with INSERT OR REPLACE keeps exactly one row, overwritten on each
                // create. The hash must equal the hash passed to RoomOpenHelper.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1ca31fce845035d42ff875e283827416\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // room_master_table is left in place, and a following createAllTables overwrites
                // its single row.
                db.execSQL("DROP TABLE IF EXISTS `games`");
                db.execSQL("DROP TABLE IF EXISTS `boostedGames`");
                db.execSQL("DROP TABLE IF EXISTS `blackListGames`");
                db.execSQL("DROP TABLE IF EXISTS `whiteListApps`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks is null when no callbacks were registered, and then nothing is
                // forwarded.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is stored before the tracker is set up and before callbacks run, so
                // both can already use it.
                mDatabase = db;
                GBGDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // The Column arguments are name, type, notNull and primary key position, where 1
                // marks the first key column and 0 a column outside the key. For example, games
                // has pkg at 1 and category at 0.
                final HashMap<String, TableInfo.Column> gamesColumns = new HashMap<String, TableInfo.Column>(2);
                gamesColumns.put("pkg", new TableInfo.Column("pkg", "TEXT", true, 1));
                gamesColumns.put("category", new TableInfo.Column("category", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> gamesForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> gamesIndices = new HashSet<TableInfo.Index>(0);
                final TableInfo gamesExpected = new TableInfo("games", gamesColumns, gamesForeignKeys, gamesIndices);
                // TableInfo.read builds the same shape from the live schema. Any difference in
                // columns, foreign keys or indices makes equals fail, and the throw aborts opening
                // the database.
                final TableInfo gamesFound = TableInfo.read(db, "games");
                if (!gamesExpected.equals(gamesFound)) {
                    throw new IllegalStateException("Migration didn't properly handle games(com.xiaomi.gameboosterglobal.common.storage.room.Game).\n"
                            + " Expected:\n" + gamesExpected + "\n"
                            + " Found:\n" + gamesFound);
                }

                final HashMap<String, TableInfo.Column> boostedColumns = new HashMap<String, TableInfo.Column>(11);
                boostedColumns.put("pkg", new TableInfo.Column("pkg", "TEXT", true, 0));
                boostedColumns.put("newAdded", new TableInfo.Column("newAdded", "INTEGER", true, 0));
                boostedColumns.put("lastPlayAt", new TableInfo.Column("lastPlayAt", "INTEGER", true, 0));
                boostedColumns.put("iconPath", new TableInfo.Column("iconPath", "TEXT", true, 0));
                boostedColumns.put("lanIconPath", new TableInfo.Column("lanIconPath", "TEXT", true, 0));
                boostedColumns.put("followHand", new TableInfo.Column("followHand", "INTEGER", true, 0));
                boostedColumns.put("sensitivity", new TableInfo.Column("sensitivity", "INTEGER", true, 0));
                boostedColumns.put("edge", new TableInfo.Column("edge", "INTEGER", true, 0));
                boostedColumns.put("hdr", new TableInfo.Column("hdr", "INTEGER", true, 0));
                boostedColumns.put("game4Dfeeling", new TableInfo.Column("game4Dfeeling", "INTEGER", true, 0));
                boostedColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                final HashSet<TableInfo.ForeignKey> boostedForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> boostedIndices = new HashSet<TableInfo.Index>(1);
                // The expected index must match the created one by name, unique flag and column
                // list, or validation fails.
                boostedIndices.add(new TableInfo.Index("index_boostedGames_pkg", true, Arrays.asList("pkg")));
                final TableInfo boostedExpected = new TableInfo("boostedGames", boostedColumns, boostedForeignKeys, boostedIndices);
                final TableInfo boostedFound = TableInfo.read(db, "boostedGames");
                if (!boostedExpected.equals(boostedFound)) {
                    throw new IllegalStateException("Migration didn't properly handle boostedGames(com.xiaomi.gameboosterglobal."
                            + "common.storage.room.BoostedGame).\n"
                            + " Expected:\n" + boostedExpected + "\n"
                            + " Found:\n" + boostedFound);
                }

                // blackListGames is expected to hold exactly one column, pkg, which is both NOT
                // NULL and the whole primary key.
                final HashMap<String, TableInfo.Column> blackColumns = new HashMap<String, TableInfo.Column>(1);
                blackColumns.put("pkg", new TableInfo.Column("pkg", "TEXT", true, 1));
                final HashSet<TableInfo.ForeignKey> blackForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> blackIndices = new HashSet<TableInfo.Index>(0);
                final TableInfo blackExpected = new TableInfo("blackListGames", blackColumns, blackForeignKeys, blackIndices);
                final TableInfo blackFound = TableInfo.read(db, "blackListGames");
                if (!blackExpected.equals(blackFound)) {
                    throw new IllegalStateException("Migration didn't properly handle blackListGames(com.xiaomi.gameboosterglobal."
                            + "common.storage.room.BlackListGame).\n"
                            + " Expected:\n" + blackExpected + "\n"
                            + " Found:\n" + blackFound);
                }

                // whiteListApps has the same single-key shape as blackListGames and is checked the
                // same way.
                final HashMap<String, TableInfo.Column> whiteColumns = new HashMap<String, TableInfo.Column>(1);
                whiteColumns.put("pkg", new TableInfo.Column("pkg", "TEXT", true, 1));
                final HashSet<TableInfo.ForeignKey> whiteForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> whiteIndices = new HashSet<TableInfo.Index>(0);
                final TableInfo whiteExpected = new TableInfo("whiteListApps", whiteColumns, whiteForeignKeys, whiteIndices);
                final TableInfo whiteFound = TableInfo.read(db, "whiteListApps");
                if (!whiteExpected.equals(whiteFound)) {
                    throw new IllegalStateException("Migration didn't properly handle whiteListApps(com.xiaomi.gameboosterglobal."
                            + "common.storage.room.WhiteListApp).\n"
                            + " Expected:\n" + whiteExpected + "\n"
                            + " Found:\n" + whiteFound);
                }
            }
        }, "1ca31fce845035d42ff875e283827416");
        // The helper is passed as the callback, so create, upgrade and open events on the named
        // database file are routed to the delegate above.
        final SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(helper)
                .build();
        return configuration.sqliteOpenHelperFactory.create(builder);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the tables created above, because the tracker reports writes only
        // for the tables listed here.
        return new InvalidationTracker(this, "games", "boostedGames", "blackListGames", "whiteListApps");
    }

    @Override
    public GameDao gameDao() {
        // The first check runs without the lock, so later calls return the existing DAO cheaply.
        if (gameDao != null) {
            return gameDao;
        } else {
            synchronized(this) {
                // A second check inside the lock stops two threads that both saw null from each
                // building a DAO.
                if(gameDao == null) {
                    gameDao = new GameDaoImpl(this);
                }
                return gameDao;
            }
        }
    }

    @Override
    public BoostedGameDao boostedGameDao() {
        if (boostedGameDao != null) {
            return boostedGameDao;
        } else {
            synchronized(this) {
                if(boostedGameDao == null) {
                    boostedGameDao = new BoostedGameDaoImpl(this);
                }
                return boostedGameDao;
            }
        }
    }

    @Override
    public BlackListDao blackListDAO() {
        if (blackListGameDao != null) {
            return blackListGameDao;
        } else {
            synchronized(this) {
                if(blackListGameDao == null) {
                    // The DAO keeps this database and runs its transactions and queries through
                    // it.
                    blackListGameDao = new BlackListGameDao_Impl(this);
                }
                return blackListGameDao;
            }
        }
    }

    @Override
    public WhiteListDao whiteListDAO() {
        if (whiteListAppDao != null) {
            return whiteListAppDao;
        } else {
            synchronized(this) {
                if(whiteListAppDao == null) {
                    whiteListAppDao = new WhiteListDaoImpl(this);
                }
                return whiteListAppDao;
            }
        }
    }
}
