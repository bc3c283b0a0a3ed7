package entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The user message id the server returned when a message was reported as shown, one row per
 * message id. MessageDialog reads it as the result id of a button action.
 */
@Entity(tableName = "MessageShow")
data class MessageShowEntity(
    @PrimaryKey val message_id: Int,
    val user_message_id: Int
) {
    val resultId: Int get() = user_message_id
}
