package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import entity.UserAnswerEntity;

@Dao
public interface UserAnswerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UserAnswerEntity userAnswer);
}
