package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of MessageList. The constructor uses the column names of the message list API; the
 * properties below the constructor are the names MessageDialog reads: button1 is the left button,
 * button2 the right one, and pattern is the layout style.
 */
@Entity(tableName = "MessageList")
data class MessageEntity(
    @PrimaryKey val id: Int,
    val app_id: Int,
    val pattern: Int,
    val event_trigger: String?,
    @ColumnInfo(name = "imageId") val image_id: Int?,
    val title: String?,
    val body: String?,
    val button1_text: String?,
    val button1_background_color: String?,
    val button1_text_color: String?,
    val button1_destination_type: String?,
    val button1_destination: String?,
    val button2_text: String?,
    val button2_background_color: String?,
    val button2_text_color: String?,
    val button2_destination_type: String?,
    val button2_destination: String?,
    val updated_at: String?
) {
    val messageId: Int get() = id
    val imageId: Int? get() = image_id
    val content: String? get() = body
    val layoutStyle: Int get() = pattern
    val leftButtonText: String? get() = button1_text
    val leftButtonColor: String? get() = button1_background_color
    val leftButtonTextColor: String? get() = button1_text_color
    val leftButtonDestinationType: String? get() = button1_destination_type
    val leftButtonDestination: String? get() = button1_destination
    val rightButtonText: String? get() = button2_text
    val rightButtonColor: String? get() = button2_background_color
    val rightButtonTextColor: String? get() = button2_text_color
    val rightButtonDestinationType: String? get() = button2_destination_type
    val rightButtonDestination: String? get() = button2_destination
}
