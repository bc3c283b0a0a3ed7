/*
 * Implements MessageShowDao over a RoomDatabase. The constructor builds an INSERT OR REPLACE
 * adapter for both MessageShow columns and a DELETE adapter keyed on message_id. insert and delete
 * each run their adapter inside a transaction that commits only when the adapter returns.
 * findByMessageId binds the id into a query, reads at most the first row, and frees the cursor and
 * statement in a finally block.
 */
package dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.MessageShowEntity;

import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageShowDao_Impl implements MessageShowDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MessageShowEntity> __insertionAdapterOfMessageShowEntity;

  private final EntityDeletionOrUpdateAdapter<MessageShowEntity> __deletionAdapterOfMessageShowEntity;

  public MessageShowDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageShowEntity = new EntityInsertionAdapter<MessageShowEntity>(__db) {
      @Override
      public String createQuery() {
        // As message_id is the primary key, a repeat insert for a message replaces the user
        // message id stored for it.
        return "INSERT OR REPLACE INTO `MessageShow` (`message_id`,`user_message_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageShowEntity value) {
        stmt.bindLong(1, value.getMessage_id());
        stmt.bindLong(2, value.getUser_message_id());
      }
    };
    // Binds only message_id, so deleting removes the row for that message whatever user message id
    // the entity holds.
    this.__deletionAdapterOfMessageShowEntity = new EntityDeletionOrUpdateAdapter<MessageShowEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MessageShow` WHERE `message_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageShowEntity value) {
        stmt.bindLong(1, value.getMessage_id());
      }
    };
  }

  @Override
  public void insert(final MessageShowEntity messageShow) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageShowEntity.insert(messageShow);
      // Skipped when the adapter throws, so endTransaction then rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MessageShowEntity messageShow) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMessageShowEntity.handle(messageShow);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MessageShowEntity findByMessageId(final int messageId) {
    final String _sql = "SELECT * FROM MessageShow WHERE message_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are found by name before the cursor moves, so a missing column throws even
      // when no row matches.
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfUserMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_message_id");
      final MessageShowEntity _result;
      // message_id is the primary key, so at most one row matches; no row gives null, as
      // MessageShowDao documents.
      if(_cursor.moveToFirst()) {
        final int _tmpMessage_id;
        _tmpMessage_id = _cursor.getInt(_cursorIndexOfMessageId);
        final int _tmpUser_message_id;
        _tmpUser_message_id = _cursor.getInt(_cursorIndexOfUserMessageId);
        _result = new MessageShowEntity(_tmpMessage_id,_tmpUser_message_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally runs both on return and on a
      // throw.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
