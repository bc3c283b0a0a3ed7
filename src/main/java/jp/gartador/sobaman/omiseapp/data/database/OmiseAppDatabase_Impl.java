/*
 * Room implementation of OmiseAppDatabase for schema version 2, with the tables MessageList,
 * MessageShow and UserAnswer. createOpenHelper wraps a RoomOpenHelper delegate that creates and
 * drops the tables, runs registered callbacks and checks the actual schema against the expected
 * one when the database opens. The invalidation tracker watches the same three tables, and
 * clearAllTables empties them. Each DAO is created on first request and then reused, under a lock
 * on this database.
 */
package jp.gartador.sobaman.omiseapp.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.MessageDao;
import dao.MessageDao_Impl;
import dao.MessageShowDao;
import dao.MessageShowDao_Impl;
import dao.UserAnswerDao;
import dao.UserAnswerDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class OmiseAppDatabase_Impl extends OmiseAppDatabase {
  /**
   * The DAO fields are volatile so that a DAO built under the lock is fully visible to threads
   * that read the field without taking the lock.
   */
  private volatile MessageDao _messageListDao;

  private volatile MessageShowDao _messageShowDao;

  private volatile UserAnswerDao _userAnswerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 2 is the schema version that RoomOpenHelper compares with the stored database version to
    // decide whether to create the tables or migrate them.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // The columns and constraints must match the expectations built in onValidateSchema, or
        // opening the database fails validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MessageList` (`id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `pattern` INTEGER NOT NULL, `event_trigger` TEXT, `imageId` INTEGER, `title` TEXT, `body` TEXT, `button1_text` TEXT, `button1_background_color` TEXT, `button1_text_color` TEXT, `button1_destination_type` TEXT, `button1_destination` TEXT, `button2_text` TEXT, `button2_background_color` TEXT, `button2_text_color` TEXT, `button2_destination_type` TEXT, `button2_destination` TEXT, `updated_at` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `MessageShow` (`message_id` INTEGER NOT NULL, `user_message_id` INTEGER NOT NULL, PRIMARY KEY(`message_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `UserAnswer` (`user_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `answers` TEXT, PRIMARY KEY(`user_id`))");
        // room_master_table keeps the identity hash in row 42. It is the same string passed to
        // RoomOpenHelper below, so Room can tell on open whether the stored schema still matches.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '30f15fad4117fbbf1d1981ed5ad70665')");
      }

      // Used when Room rebuilds the schema destructively. Callbacks are told after the three
      // tables are dropped.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `MessageList`");
        db.execSQL("DROP TABLE IF EXISTS `MessageShow`");
        db.execSQL("DROP TABLE IF EXISTS `UserAnswer`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Callbacks run after createAllTables, so they can already use the tables.
      @Override
      protected void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // The database handle and the invalidation tracker are set up before user callbacks run, so
      // queries and observers made in onOpen work.
      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
        // Removes leftover FTS sync triggers after a migration. None of the three tables here is
        // an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // For each table, builds the expected TableInfo, reads the actual one with TableInfo.read
      // and stops at the first mismatch with a message naming the entity class. Column arguments
      // are name, type, not-null, primary-key position, default value and created-from. For
      // example, id is NOT NULL with primary-key position 1, while a position of 0 means the
      // column is not part of the key.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsMessageList = new HashMap<String, TableInfo.Column>(18);
        _columnsMessageList.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMessageList.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 0, null, 1));
        _columnsMessageList.put("pattern", new TableInfo.Column("pattern", "INTEGER", true, 0, null, 1));
        _columnsMessageList.put("event_trigger", new TableInfo.Column("event_trigger", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("imageId", new TableInfo.Column("imageId", "INTEGER", false, 0, null, 1));
        _columnsMessageList.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("button1_text", new TableInfo.Column("button1_text", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("button1_background_color", new TableInfo.Column("button1_background_color", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("button1_text_color", new TableInfo.Column("button1_text_color", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("button1_destination_type", new TableInfo.Column("button1_destination_type", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("button1_destination", new TableInfo.Column("button1_destination", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("button2_text", new TableInfo.Column("button2_text", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("button2_background_color", new TableInfo.Column("button2_background_color", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("button2_text_color", new TableInfo.Column("button2_text_color", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("button2_destination_type", new TableInfo.Column("button2_destination_type", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("button2_destination", new TableInfo.Column("button2_destination", "TEXT", false, 0, null, 1));
        _columnsMessageList.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageList = new TableInfo("MessageList", _columnsMessageList, _foreignKeysMessageList, _indicesMessageList);
        final TableInfo _existingMessageList = TableInfo.read(db, "MessageList");
        // TableInfo equality compares columns, foreign keys and indices. Any added, removed or
        // retyped column in the real table makes this check fail.
        if (! _infoMessageList.equals(_existingMessageList)) {
          return new RoomOpenHelper.ValidationResult(false, "MessageList(jp.gartador.sobaman.omiseapp.data.entity.MessageListEntity).\n"
                  + " Expected:\n" + _infoMessageList + "\n"
                  + " Found:\n" + _existingMessageList);
        }
        final HashMap<String, TableInfo.Column> _columnsMessageShow = new HashMap<String, TableInfo.Column>(2);
        _columnsMessageShow.put("message_id", new TableInfo.Column("message_id", "INTEGER", true, 1, null, 1));
        _columnsMessageShow.put("user_message_id", new TableInfo.Column("user_message_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageShow = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageShow = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageShow = new TableInfo("MessageShow", _columnsMessageShow, _foreignKeysMessageShow, _indicesMessageShow);
        final TableInfo _existingMessageShow = TableInfo.read(db, "MessageShow");
        if (! _infoMessageShow.equals(_existingMessageShow)) {
          return new RoomOpenHelper.ValidationResult(false, "MessageShow(jp.gartador.sobaman.omiseapp.data.entity.MessageShowEntity).\n"
                  + " Expected:\n" + _infoMessageShow + "\n"
                  + " Found:\n" + _existingMessageShow);
        }
        final HashMap<String, TableInfo.Column> _columnsUserAnswer = new HashMap<String, TableInfo.Column>(3);
        _columnsUserAnswer.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 1, null, 1));
        _columnsUserAnswer.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 0, null, 1));
        _columnsUserAnswer.put("answers", new TableInfo.Column("answers", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserAnswer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserAnswer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserAnswer = new TableInfo("UserAnswer", _columnsUserAnswer, _foreignKeysUserAnswer, _indicesUserAnswer);
        final TableInfo _existingUserAnswer = TableInfo.read(db, "UserAnswer");
        if (! _infoUserAnswer.equals(_existingUserAnswer)) {
          return new RoomOpenHelper.ValidationResult(false, "UserAnswer(jp.gartador.sobaman.omiseapp.data.entity.UserAnswerEntity).\n"
                  + " Expected:\n" + _infoUserAnswer + "\n"
                  + " Found:\n" + _existingUserAnswer);
        }
        // The database is valid only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "30f15fad4117fbbf1d1981ed5ad70665", "7866fa9ef8055e399622b2f41cd1e95c");
    // The helper uses the name from the Room configuration and routes its create, open and migrate
    // events to the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so the tracker watches only the three base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MessageList","MessageShow","UserAnswer");
  }

  @Override
  public void clearAllTables() {
    // Clearing is blocking disk work, so calling it on the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes run in one transaction, so either all tables are emptied or, on failure,
      // none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MessageList`");
      _db.execSQL("DELETE FROM `MessageShow`");
      _db.execSQL("DELETE FROM `UserAnswer`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so a failed delete still closes the transaction before the
      // exception propagates.
      super.endTransaction();
      // A full WAL checkpoint writes the deletions into the main file so that VACUUM can shrink
      // it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so this step is skipped while an outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations and none need a spec.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecs;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO's required type converters are listed so Room can check that they were provided
    // when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MessageDao.class, MessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessageShowDao.class, MessageShowDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserAnswerDao.class, UserAnswerDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public MessageDao messageListDao() {
    // The fast path skips the lock once the DAO exists. Checking again inside the lock ensures
    // that two threads racing here create only one MessageDao_Impl.
    if (_messageListDao != null) {
      return _messageListDao;
    } else {
      synchronized(this) {
        if(_messageListDao == null) {
          _messageListDao = new MessageDao_Impl(this);
        }
        return _messageListDao;
      }
    }
  }

  @Override
  public MessageShowDao messageShowDao() {
    // Uses the same lazy, locked creation as messageListDao, so one MessageShowDao_Impl is shared
    // by all callers.
    if (_messageShowDao != null) {
      return _messageShowDao;
    } else {
      synchronized(this) {
        if(_messageShowDao == null) {
          _messageShowDao = new MessageShowDao_Impl(this);
        }
        return _messageShowDao;
      }
    }
  }

  @Override
  public UserAnswerDao userAnswerDao() {
    // Uses the same lazy, locked creation for the single UserAnswerDao_Impl.
    if (_userAnswerDao != null) {
      return _userAnswerDao;
    } else {
      synchronized(this) {
        if(_userAnswerDao == null) {
          _userAnswerDao = new UserAnswerDao_Impl(this);
        }
        return _userAnswerDao;
      }
    }
  }
}
