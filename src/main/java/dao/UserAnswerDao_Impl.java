/*
 * Implements UserAnswerDao over a RoomDatabase with one INSERT OR REPLACE adapter and one query.
 * insert writes an answer row inside a transaction, so a row already stored for the same user id
 * is replaced. findByUserId reads the first row for a user id and maps it to a UserAnswerEntity,
 * keeping a NULL answers column as null. The cursor and the statement are freed in a finally
 * block.
 */
package dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.UserAnswerEntity;

import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserAnswerDao_Impl implements UserAnswerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserAnswerEntity> __insertionAdapterOfUserAnswerEntity;

  public UserAnswerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order user_id, app_id, answers fixes the bind indexes 1 to 3 below.
    this.__insertionAdapterOfUserAnswerEntity = new EntityInsertionAdapter<UserAnswerEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserAnswer` (`user_id`,`app_id`,`answers`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserAnswerEntity value) {
        stmt.bindLong(1, value.getUser_id());
        stmt.bindLong(2, value.getApp_id());
        // answers is the only nullable column and gets bindNull; the two ids are bound as numbers.
        if (value.getAnswers() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAnswers());
        }
      }
    };
  }

  @Override
  public void insert(final UserAnswerEntity userAnswer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserAnswerEntity.insert(userAnswer);
      // Commits only when insert returns; a throw skips this, and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserAnswerEntity findByUserId(final int userId) {
    final String _sql = "SELECT * FROM UserAnswer WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfAnswers = CursorUtil.getColumnIndexOrThrow(_cursor, "answers");
      final UserAnswerEntity _result;
      // user_id is the primary key, so at most one row exists; none gives null.
      if(_cursor.moveToFirst()) {
        final int _tmpUser_id;
        _tmpUser_id = _cursor.getInt(_cursorIndexOfUserId);
        final int _tmpApp_id;
        _tmpApp_id = _cursor.getInt(_cursorIndexOfAppId);
        final String _tmpAnswers;
        // isNull is checked before getString so that a NULL column maps to null explicitly.
        if (_cursor.isNull(_cursorIndexOfAnswers)) {
          _tmpAnswers = null;
        } else {
          _tmpAnswers = _cursor.getString(_cursorIndexOfAnswers);
        }
        _result = new UserAnswerEntity(_tmpUser_id,_tmpApp_id,_tmpAnswers);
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
}
