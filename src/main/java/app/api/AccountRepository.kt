package app.api

import android.content.Context
import app.model.AppConfig
import entity.UserAnswerEntity
import http.HttpRequest
import jp.gartador.sobaman.omiseapp.OmiseAppApplication
import java.util.concurrent.CompletableFuture

/**
 * The account calls of the user-account screens, on the same backend as the other app/api calls
 * (AppConfig new_db_url, with the app credentials once the user has an id). Each returns the raw
 * reply, which the view models parse.
 */
open class AccountRepository {
    companion object {
        /** The one repository; set before a view model is made, it is the one the view model uses. */
        @JvmField
        var instance: AccountRepository? = null

        @JvmStatic
        fun getInstance(): AccountRepository {
            return instance ?: synchronized(this) {
                instance ?: AccountRepository().also { instance = it }
            }
        }

        @JvmStatic
        fun create(): AccountRepository = getInstance()
    }

    private val requestUrl = AppConfig.getInstance().newDbUrl

    /**
     * Sends the form parameters, or else the JSON body, to the path; the app credentials go with
     * it when the user id is known.
     */
    private fun post(context: Context, appId: String, userId: String?, path: String, params: Map<String, String>, json: String? = null): String {
        val builder = HttpRequest.Builder()
        if (json != null) {
            builder.setHeaders(mapOf("content-type" to "application/json; charset=utf-8"))
            builder.setBody(json)
        }
        if (!userId.isNullOrEmpty()) {
            builder.setAppCredentials(context, appId = appId, userId = userId)
        }
        return builder
            .setUrl(requestUrl)
            .setParameters(params)
            .setMethod(if (json != null) "PUT" else "POST")
            .build()
            .send(path)
    }

    open fun login(context: Context, appId: String, params: Map<String, String>): String =
        post(context, appId, null, "api/user/login", params)

    open fun logout(context: Context, appId: String, userId: String): String =
        post(context, appId, userId, "api/user/logout", mapOf())

    open fun cancel(context: Context, appId: String, userId: String, note: String): String =
        post(context, appId, userId, "api/user/cancel", mapOf("note" to note))

    open fun resetPassword(context: Context, appId: String, userId: String, json: String): String =
        post(context, appId, userId, "api/user/reset_password", mapOf(), json)

    open fun updatePassword(context: Context, appId: String, userId: String, json: String): String =
        post(context, appId, userId, "api/user/password", mapOf(), json)

    open fun userCreate(context: Context, appId: String, params: Map<String, String>): String =
        post(context, appId, null, "api/user/create", params)

    open fun temporarySignup(context: Context, appId: String, userId: String, json: String): String =
        post(context, appId, userId, "api/user/temporary_signup", mapOf(), json)

    open fun updateUserQuestion(context: Context, appId: String, userId: String, answerJson: String): String =
        UserAnswerRepository.getInstance().submitFreeQuestion(context, appId, userId, answerJson)

    open fun saveUserAnswer(userAnswer: UserAnswerEntity) {
        UserAnswerRepository.getInstance().saveUserAnswer(userAnswer)
    }

    open fun republishCode(context: Context, appId: String, userId: String): String =
        post(context, appId, userId, "api/user/republish_code", mapOf())

    open fun republishEmail(context: Context, appId: String, userId: String): String =
        post(context, appId, userId, "api/user/republish_email", mapOf())

    open fun activateEmail(context: Context, appId: String, userId: String, code: String): String =
        post(context, appId, userId, "api/user/activate", mapOf("code" to code))

    open fun completeSignup(context: Context, appId: String, userId: String, code: String): String =
        post(context, appId, userId, "api/user/complete_signup", mapOf("code" to code))

    /** Wipes the user's data stored on the device (the app database), off the main thread. */
    open fun clear() {
        CompletableFuture.runAsync { OmiseAppApplication.database.clearAllTables() }
    }
}
