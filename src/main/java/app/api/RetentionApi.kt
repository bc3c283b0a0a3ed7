/*
 * Sends fire-and-forget tracking GETs to the tracking base URL. Each method builds a parameter map
 * that always includes user_id, adds app credentials, and runs the request on the calling thread,
 * discarding the response.
 */
package app.api

import android.content.Context
import android.os.Build
import app.model.AppConfig
import util.AppInfo
import http.HttpRequest

object RetentionApi {
    /**
     * Read once, at first access, and shared by all five reports.
     */
    private val requestUrl = AppConfig.getInstance().trackingUrl

    fun checkAppUpdate(context: Context, appId: String, userId: String) {
        val appVersion = AppInfo.versionName(context)
        // The "Android" prefix is joined straight to Build.VERSION.RELEASE, with no separator.
        val os = "Android${Build.VERSION.RELEASE}"

        val params = mapOf(
            "app_version" to appVersion,
            "os" to os,
            "user_id" to userId,
        )

        // Blocks the caller for the whole round trip, so call it off the main thread.
        HttpRequest.Builder()
            .setAppCredentials(context, appId = appId, userId = userId)
            .setUrl(requestUrl)
            .setParameters(params)
            .setMethod("GET")
            .build()
            .execute("api/activation/app_update")
   }

    /**
     * Same request shape as the other reports; only the id key and path differ.
     */
    fun reportCouponUsed(context: Context, appId: String, userId: String, couponId: String) {
        val params = mapOf(
            "coupon_id" to couponId,
            "user_id" to userId,
        )

        HttpRequest.Builder()
            .setAppCredentials(context, appId = appId, userId = userId)
            .setUrl(requestUrl)
            .setParameters(params)
            .setMethod("GET")
            .build()
            .execute("api/revenue/using_coupon")
    }

    /**
     * user_id goes both in the credentials and in the query parameters.
     */
    fun reportNewsRetention(context: Context, appId: String, userId: String, newsId: String) {
        val params = mapOf(
            "news_id" to newsId,
            "user_id" to userId,
        )

        HttpRequest.Builder()
            .setAppCredentials(context, appId = appId, userId = userId)
            .setUrl(requestUrl)
            .setParameters(params)
            .setMethod("GET")
            .build()
            .execute("api/retention/news")
    }

    /**
     * The push id is passed as given, with no check that it is numeric.
     */
    fun reportPushRetention(context: Context, appId: String, userId: String, pushNotificationId: String) {
        val params = mapOf(
            "push_notification_id" to pushNotificationId,
            "user_id" to userId,
        )

        HttpRequest.Builder()
            .setAppCredentials(context, appId = appId, userId = userId)
            .setUrl(requestUrl)
            .setParameters(params)
            .setMethod("GET")
            .build()
            .execute("api/retention/push_notification")
    }

    /**
     * The full URL is sent as a parameter value.
     */
    fun reportWebviewRetention(context: Context, appId: String, userId: String, url: String) {
        val params = mapOf(
            "url" to url,
            "user_id" to userId,
        )

        HttpRequest.Builder()
            .setAppCredentials(context, appId = appId, userId = userId)
            .setUrl(requestUrl)
            .setParameters(params)
            .setMethod("GET")
            .build()
            .execute("api/retention/webview")
    }
}
