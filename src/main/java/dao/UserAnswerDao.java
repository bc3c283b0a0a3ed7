package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import entity.UserAnswerEntity;

@Dao
public interface UserAnswerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UserAnswerEntity userAnswer);

    /**
     * Returns null when the user has no saved answers.
     */
    @Query("SELECT * FROM UserAnswer WHERE user_id = :userId")
    UserAnswerEntity findByUserId(int userId);
}
