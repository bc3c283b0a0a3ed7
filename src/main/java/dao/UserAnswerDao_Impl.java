package dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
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
    this.__insertionAdapterOfUserAnswerEntity = new EntityInsertionAdapter<UserAnswerEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserAnswer` (`user_id`,`app_id`,`answers`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserAnswerEntity value) {
        stmt.bindLong(1, value.getUser_id());
        stmt.bindLong(2, value.getApp_id());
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
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
