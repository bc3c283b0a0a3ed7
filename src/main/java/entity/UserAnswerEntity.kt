/*
 * One UserAnswer row per user id, with an app id and nullable answers.
 */
package entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "UserAnswer")
data class UserAnswerEntity(
    @PrimaryKey val user_id: Int,
    val app_id: Int,
    val answers: String?
)
