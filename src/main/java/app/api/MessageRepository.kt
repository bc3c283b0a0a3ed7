/*
 * Keeps the local message table in step with the server's message list, and reports message shows
 * and clicks. syncMessages blocks its caller while fetchMessageList runs a GET on a pool thread. A
 * usable response goes to storeMessages, which empties the table in one background task and, once
 * that task ends, queues one insert task per JSON item. reportMessageShown gets a user message id
 * from the server, records the show locally, then syncs again. The database writes are started but
 * never awaited, so a true result means the list was received, not that it is stored.
 */
package app.api

import android.content.Context
import dao.MessageDao
import dao.MessageShowDao
import entity.MessageEntity
import entity.MessageShowEntity
import app.model.AppConfig
import http.HttpRequest
import jp.gartador.sobaman.omiseapp.OmiseAppApplication
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

object MessageRepository {
    /**
     * Read once, when the object is first touched; every message endpoint here uses this base.
     */
    private val requestUrl = AppConfig.getInstance().newDbUrl

    /**
     * Runs from the whenComplete callback of the clearing task, so it starts only after clearing
     * has finished.
     */
    private fun parseMessages(list: JSONArray, task: Ref.ObjectRef<CompletableFuture<Unit>?>, listDao: MessageDao, result: Unit?, exception: Throwable?) {
        for (i in 0 until list.length()) {
            // Items must be JSON objects, or the cast throws.
            val item = list[i] as JSONObject
            // JSONObject.get throws if a key is absent, so every key must be present. id, app_id,
            // pattern and updated_at use hard casts and throw on a wrong type. The other fields
            // use as?, so JSONObject.NULL or a wrong type becomes null.
            val message = MessageEntity(
                id = item["id"] as Int,
                app_id = item["app_id"] as Int,
                pattern = item["pattern"] as Int,
                event_trigger = item["event_trigger"] as? String,
                image_id = item["image_id"] as? Int,
                title = item["title"] as? String,
                body = item["body"] as? String,
                button1_text = item["button1_text"] as? String,
                button1_background_color = item["button1_background_color"] as? String,
                button1_text_color = item["button1_text_color"] as? String,
                button1_destination_type = item["button1_destination_type"] as? String,
                button1_destination = item["button1_destination"] as? String,
                button2_text = item["button2_text"] as? String,
                button2_background_color = item["button2_background_color"] as? String,
                button2_text_color = item["button2_text_color"] as? String,
                button2_destination_type = item["button2_destination_type"] as? String,
                button2_destination = item["button2_destination"] as? String,
                updated_at = item["updated_at"] as String
            )
            // Each insert gets its own future, and task.element keeps only the latest one. Inserts
            // can run in parallel in any order, and nothing waits on them.
            task.element = CompletableFuture.supplyAsync {
                insertMessage(listDao, message)
            }
        }
    }

    private fun insertMessage(listDao: MessageDao, message: MessageEntity) {
        listDao.insert(message)
    }

    /**
     * Deletes rows one by one from the list read at the start.
     */
    private fun clearMessages(listDao: MessageDao) {
        val allMessages = listDao.getAll()
        for (message in allMessages) {
            listDao.delete(message)
        }
    }

    private fun storeMessages(context: Context, array: JSONArray) {
        val listDao = OmiseAppApplication.database.messageDao()
        val task = Ref.ObjectRef<CompletableFuture<Unit>?>()
        // Clearing runs first on the common pool.
        task.element = CompletableFuture.supplyAsync {
            clearMessages(listDao)
        }
        // whenComplete fires on success or failure, so the inserts are queued even if clearing
        // threw.
        task.element!!.whenComplete { result, exception ->
            parseMessages(array, task, listDao, result, exception)
        }
    }

    private fun recordMessageShow(context: Context, messageId: Int, userMessageId: Int) {
        val dao = OmiseAppApplication.database.messageShowDao()
        val messageShowInfo = MessageShowEntity(
            message_id = messageId,
            user_message_id = userMessageId
        )

        // The lookup runs on the calling thread. Only the delete and insert are moved to the pool,
        // which keeps at most one show row per message id on this path.
        val messageInfo = dao.findByMessageId(messageId)
        CompletableFuture.supplyAsync {
            if (messageInfo != null) {
                dao.delete(messageInfo)
            }
            dao.insert(messageShowInfo)
        }
    }

    /**
     * Returns false when "data" is missing or null, or has no "messages". JSONObject throws if the
     * body is not JSON.
     */
    private fun fetchMessageList(context: Context, appId: String, userId: String): Boolean {
        val response = HttpRequest.Builder()
            .setAppCredentials(context, appId = appId, userId = userId)
            .setUrl(requestUrl)
            .setMethod("GET")
            .build()
            .execute("api/message/list")

        val responseObject = JSONObject(response)
        if (!responseObject.has("data")) return false
        if (responseObject.isNull("data")) return false

        val data = responseObject.getJSONObject("data")
        if (!data.has("messages")) return false

        val array = data.getJSONArray("messages")
        // Returns at once; storage finishes later on pool threads.
        storeMessages(context, array)

        return true
    }

    /**
     * The response from send is discarded.
     */
    fun markMessageClicked(context: Context, appId: String, userId: String, userMessageId: String) {
        val params = mapOf(
            "user_message_id" to userMessageId,
        )

        HttpRequest.Builder()
            .setAppCredentials(context, appId = appId, userId = userId)
            .setUrl(requestUrl)
            .setParameters(params)
            .setMethod("PUT")
            .build()
            .send("api/message/click")
    }

    /**
     * get() blocks the caller until the fetch returns, and wraps any exception it throws in an
     * ExecutionException.
     */
    fun syncMessages(context: Context, appId: String, userId: String): Boolean {
        return CompletableFuture.supplyAsync {
            fetchMessageList(context, appId, userId)
        }.get()
    }

    /**
     * Runs on the calling thread.
     */
    fun reportMessageShown(context: Context, appId: String, userId: String, messageId: String) {
        val params = mapOf(
            "message_id" to messageId,
        )

        val response = HttpRequest.Builder()
            .setAppCredentials(context, appId = appId, userId = userId)
            .setUrl(requestUrl)
            .setParameters(params)
            .setMethod("GET")
            .build()
            .execute("api/message/show")

        val responseObject = JSONObject(response)
        if (!responseObject.has("data")) return

        val data = responseObject.getJSONObject("data")
        if (!data.has("user_message_id")) return

        val userMessageId = data.getInt("user_message_id")
        // messageId.toInt() throws NumberFormatException for a non-numeric id.
        this.recordMessageShow(context = context, messageId = messageId.toInt(), userMessageId = userMessageId)
        // Resyncs so the local list reflects the show just reported.
        this.syncMessages(context, appId = appId, userId = userId)
    }
}
