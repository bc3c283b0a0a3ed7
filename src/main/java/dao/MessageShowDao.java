/*
 * Room access to MessageShow rows, keyed by message id.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import entity.MessageShowEntity;

@Dao
public interface MessageShowDao {
    /**
     * Returns null when no row has this message id.
     */
    @Query("SELECT * FROM MessageShow WHERE message_id = :messageId")
    MessageShowEntity findByMessageId(int messageId);

    /**
     * Inserting a message id that is already stored overwrites its user message id, so each
     * message keeps one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MessageShowEntity messageShow);

    @Delete
    void delete(MessageShowEntity messageShow);
}
