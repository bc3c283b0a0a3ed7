package dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.MessageEntity;

@Dao
public interface MessageDao {
    @Query("SELECT * FROM MessageList")
    List<MessageEntity> getAll();

    /**
     * Returns one message whose event_trigger is any of the given triggers, or null if none is.
     */
    @Query("SELECT * FROM MessageList WHERE event_trigger IN (:triggers) LIMIT 1")
    MessageEntity findByTriggers(List<String> triggers);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MessageEntity message);

    @Delete
    void delete(MessageEntity message);
}
