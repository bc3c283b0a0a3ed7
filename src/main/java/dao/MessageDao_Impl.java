/*
 * Implements MessageDao over a RoomDatabase. The constructor prepares two statement adapters: an
 * INSERT OR REPLACE over all eighteen MessageList columns, and a DELETE keyed on id. insert and
 * delete each run their adapter inside a transaction. Both queries acquire a RoomSQLiteQuery, bind
 * its arguments, read a cursor and turn rows into MessageEntity objects through one shared
 * converter, then close the cursor and release the statement in a finally block.
 */
package dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.MessageEntity;

import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
  private final RoomDatabase __db;

  // Its INSERT OR REPLACE matches the REPLACE conflict strategy on MessageDao.insert: a message
  // whose id is already stored overwrites that row.
  private final EntityInsertionAdapter<MessageEntity> __insertionAdapterOfMessageEntity;

  private final EntityDeletionOrUpdateAdapter<MessageEntity> __deletionAdapterOfMessageEntity;

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageEntity = new EntityInsertionAdapter<MessageEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below: id is 1, imageId is 5, updated_at is
        // 18.
        return "INSERT OR REPLACE INTO `MessageList` (`id`,`app_id`,`pattern`,`event_trigger`,`imageId`,`title`,`body`,`button1_text`,`button1_background_color`,`button1_text_color`,`button1_destination_type`,`button1_destination`,`button2_text`,`button2_background_color`,`button2_text_color`,`button2_destination_type`,`button2_destination`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getApp_id());
        stmt.bindLong(3, value.getPattern());
        bindNullableString(stmt, 4, value.getEvent_trigger());
        // image_id is a nullable Integer, so null must go to bindNull; unboxing it for bindLong
        // would throw.
        if (value.getImage_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getImage_id());
        }
        bindNullableString(stmt, 6, value.getTitle());
        bindNullableString(stmt, 7, value.getBody());
        bindNullableString(stmt, 8, value.getButton1_text());
        bindNullableString(stmt, 9, value.getButton1_background_color());
        bindNullableString(stmt, 10, value.getButton1_text_color());
        bindNullableString(stmt, 11, value.getButton1_destination_type());
        bindNullableString(stmt, 12, value.getButton1_destination());
        bindNullableString(stmt, 13, value.getButton2_text());
        bindNullableString(stmt, 14, value.getButton2_background_color());
        bindNullableString(stmt, 15, value.getButton2_text_color());
        bindNullableString(stmt, 16, value.getButton2_destination_type());
        bindNullableString(stmt, 17, value.getButton2_destination());
        bindNullableString(stmt, 18, value.getUpdated_at());
      }
    };
    // Only the primary key is bound, so a delete removes the row with the entity's id whatever its
    // other fields hold.
    this.__deletionAdapterOfMessageEntity = new EntityDeletionOrUpdateAdapter<MessageEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MessageList` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insert(final MessageEntity message) {
    __db.assertNotSuspendingTransaction();
    // The write runs in its own transaction; setTransactionSuccessful must come before
    // endTransaction, otherwise endTransaction rolls the insert back, which is what happens when
    // the adapter throws.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageEntity.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MessageEntity message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE; an id not in the table changes nothing.
      __deletionAdapterOfMessageEntity.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MessageEntity> getAll() {
    final String _sql = "SELECT * FROM MessageList";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // An empty table gives an empty list, never null.
      final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_entityMessageEntity(_cursor));
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally keeps both from leaking when
      // conversion throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MessageEntity findByTriggers(final List<String> triggers) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list gets one placeholder per trigger: for triggers ["open", "buy"] the SQL becomes
    // ... IN (?,?) LIMIT 1, and the two strings bind to indexes 1 and 2.
    _stringBuilder.append("SELECT * FROM MessageList WHERE event_trigger IN (");
    final int _inputSize = triggers.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") LIMIT 1");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : triggers) {
      // A null trigger binds SQL NULL, which never equals a stored event_trigger, so it matches no
      // row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final MessageEntity _result;
      // With several matching rows, LIMIT 1 without ORDER BY leaves unspecified which one comes
      // back; with none the result is null.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_entityMessageEntity(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private static void bindNullableString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Looks the column up by name on each call and throws if the cursor lacks it; SQL NULL becomes
  // Java null.
  private static String getString(Cursor cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(_index) ? null : cursor.getString(_index);
  }

  // Builds one MessageEntity from the cursor's current row; it neither moves nor closes the
  // cursor, which stays the caller's job.
  private MessageEntity __entityCursorConverter_entityMessageEntity(Cursor cursor) {
    // The column is named imageId while the entity property is image_id; isNull is checked first
    // so a NULL stays null instead of being read as a number.
    final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(cursor, "imageId");
    final Integer _tmpImage_id;
    if (cursor.isNull(_cursorIndexOfImageId)) {
      _tmpImage_id = null;
    } else {
      _tmpImage_id = cursor.getInt(_cursorIndexOfImageId);
    }
    // Arguments must follow the MessageEntity constructor's parameter order; columns are found by
    // name, so the order in which SELECT * returns them doesn't matter.
    return new MessageEntity(
        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id")),
        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "app_id")),
        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "pattern")),
        getString(cursor, "event_trigger"),
        _tmpImage_id,
        getString(cursor, "title"),
        getString(cursor, "body"),
        getString(cursor, "button1_text"),
        getString(cursor, "button1_background_color"),
        getString(cursor, "button1_text_color"),
        getString(cursor, "button1_destination_type"),
        getString(cursor, "button1_destination"),
        getString(cursor, "button2_text"),
        getString(cursor, "button2_background_color"),
        getString(cursor, "button2_text_color"),
        getString(cursor, "button2_destination_type"),
        getString(cursor, "button2_destination"),
        getString(cursor, "updated_at"));
  }
}
