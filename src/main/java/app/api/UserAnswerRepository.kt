/*
 * Stores user answers in the local database and talks to the newDbUrl server for app config and
 * free-question submissions. A lazily built shared instance takes its DAO from the application
 * database.
 */
package app.api

import android.content.Context
import dao.UserAnswerDao
import entity.UserAnswerEntity
import app.model.AppConfig
import http.HttpRequest
import jp.gartador.sobaman.omiseapp.OmiseAppApplication

class UserAnswerRepository(private val userAnswerDao: UserAnswerDao) {
    companion object {
        /**
         * Set once, under the companion's lock.
         */
        private var instance: UserAnswerRepository? = null

        /**
         * Checks twice so only the first caller pays for the lock.
         */
        fun getInstance(): UserAnswerRepository {
            return instance ?: synchronized(this) {
                instance ?: UserAnswerRepository(OmiseAppApplication.database.userAnswerDao()).also { instance = it }
            }
        }
    }

    private val requestUrl = AppConfig.getInstance().newDbUrl

    /**
     * Inserts on the calling thread.
     */
    fun saveUserAnswer(userAnswerEntity: UserAnswerEntity) {
        userAnswerDao.insert(userAnswerEntity)
    }

    /**
     * Sends only app_id, with no app credentials, and returns the raw response string.
     */
    fun fetchConfig(context: Context, appId: String): String {
        val params = mapOf(
            "app_id" to appId,
        )

        return HttpRequest.Builder()
            .setUrl(requestUrl)
            .setParameters(params)
            .setMethod("GET")
            .build()
            .execute("api/config")
    }

    /**
     * Sends answerJson as a JSON body through PUT and returns whatever send yields.
     */
    fun submitFreeQuestion(context: Context, appId: String, userId: String, answerJson: String): String {
        val headers = mapOf(
            "content-type" to "application/json; charset=utf-8",
        )

        return HttpRequest.Builder()
            .setHeaders(headers)
            .setAppCredentials(context, appId = appId, userId = userId)
            .setUrl(requestUrl)
            .setBody(answerJson)
            .setMethod("PUT")
            .build()
            .send("api/user/free_question")
    }
}
