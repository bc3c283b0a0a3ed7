/*
 * Runs the app's account signup and email verification requests on the IO dispatcher and reports
 * their progress through one StateFlow as Idle, Loading, Success, SuccessWithData or Error. Signup
 * is a chain of requests. When the payment view model is not registered, a user is created first
 * and its ID is saved. A temporary signup then stores the returned session. Only when a card token
 * and a customer ID both exist are the user questions updated and the answer saved locally. The
 * steps pass data through the activity's paymentViewModel, the shared RootActivityImpl.user_data
 * and AppPreferences, not through return values.
 */
package jp.gartador.sobaman.omiseapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import jp.gartador.sobaman.R
import jp.gartador.sobaman.RootActivityImpl

import app.api.AccountRepository
import entity.UserAnswerEntity
import app.model.AppConfig
import app.prefs.AppPreferences
import response.SessionResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import org.json.JSONObject

/**
 * Built only through Factory with the activity, whose paymentViewModel and string resources every
 * request step reads.
 */
class UserAccountRegisterViewModel(private val rootActivity: RootActivityImpl) : ViewModel() {

    /**
     * Every network call and the local answer save in this class go through this repository.
     */
    private val repository = AccountRepository.getInstance()

    /**
     * Starts Idle; each request sets Loading before its call, and the chained signup steps set
     * Loading again as each one starts.
     */
    private val mutableState = MutableStateFlow<UiState>(UiState.Idle)
    /**
     * Exposed read-only, so only this class changes the state.
     */
    val state: StateFlow<UiState> = mutableState

    /**
     * アプリ会員登録
     */
    fun requestSignup(
        appId: String,
        userId: String,
        email: String,
        password: String,
        gender: String,
        zipCode: String,
        birthday: String,
        appVersion: String,
        deviceType: String,
        deviceId: String,
        pushDeviceIdFcm: String
    ) {
        // When not registered, a user is created first and the ID it returns replaces the caller's
        // userId; when registered, the caller's userId goes straight to temporary signup.
        if (!rootActivity.paymentViewModel.isRegistered()) {
            requestUserCreate(appId, email, password, gender, zipCode, birthday, appVersion, deviceType, deviceId, pushDeviceIdFcm)
        } else {
            requestTemporarySignup(appId, userId, email, password, gender, zipCode, birthday, appVersion, deviceType, deviceId, pushDeviceIdFcm)
        }
    }

    /**
     * ユーザー新規登録(トークン保存)
     */
    private fun requestUserCreate(
        appId: String,
        email: String,
        password: String,
        gender: String,
        zipCode: String,
        birthday: String,
        appVersion: String,
        deviceType: String,
        deviceId: String,
        pushDeviceIdFcm: String
    ) {
        // launchRequest runs this on Dispatchers.IO, so the blocking repository call stays off the
        // main thread.
        launchRequest {
            mutableState.value = UiState.Loading

            try {

                // ---- 1. 送信データをまとめる ----
                val data = mutableMapOf(
                    "apps_id" to appId,
                    "device_id" to deviceId,
                    "device_type" to deviceType,
                    "app_version" to appVersion,
                    "combined_app" to AppConfig.getInstance().shopIdsPayload.toString(),
                    "push_device_id_fcm" to pushDeviceIdFcm
                )

                // Adds one indexed field per shop ID, e.g. IDs 10 and 20 give shops_id[0]=10 and
                // shops_id[1]=20; a null shopIds throws here, and the catch below reports the
                // signup error.
                for (i in 0 until rootActivity.paymentViewModel.shopIds!!.size) {
                    data["shops_id[$i]"] = "${rootActivity.paymentViewModel.shopIds!!.elementAt(i)}"
                }

                // ---- 2. API リクエスト ----
                val body = repository.userCreate(rootActivity, appId, data)

                // The callback runs only for a non-blank body; a blank body sets Error inside
                // onTokenSaved and the callback is never called.
                onTokenSaved(body) { result ->

                    if (result == true) {
                        // クリア処理
                        rootActivity.paymentViewModel.clearShops()

                        // 保存処理
                        val userId = RootActivityImpl.user_data.user_ID
                        // Saved under appId before temporary signup, which launches its own
                        // coroutine and sets Loading again.
                        AppPreferences.getInstance(rootActivity)
                            .setUserId(appId, RootActivityImpl.user_data.user_ID)
                        AppPreferences.getInstance(rootActivity)
                            .setTransperCode(appId, RootActivityImpl.user_data.transferCode)
                        AppPreferences.getInstance(rootActivity)
                            .setAppToken(appId, RootActivityImpl.user_data.token)

                        // ---- 追加処理（仮登録）----
                        requestTemporarySignup(
                            appId, userId, email, password, gender,
                            zipCode, birthday, appVersion,
                            deviceType, deviceId, pushDeviceIdFcm
                        )

                    } else {
                        // Reached only when user_data.user_ID reads back empty after onTokenSaved
                        // assigned it.
                        mutableState.value = UiState.Error(
                            rootActivity.getString(R.string.error_register_signup)
                        )
                    }
                }

            } catch (e: Exception) {
                // Any failure in building the data, the request or the callback chain ends in the
                // generic signup error.
                mutableState.value = UiState.Error(
                    rootActivity.getString(R.string.error_register_signup)
                )
            }
        }
    }

    /**
     * ユーザー新規登録(トークン保存後の処理)
     */
    private fun onTokenSaved(body: String, callback: (Boolean) -> Unit) {
        // The whole response text is used as the user ID, e.g. a body of "123" sets user_ID to
        // "123".
        if (!body.isNullOrBlank()) {
            RootActivityImpl.user_data.user_ID = body
            // Checks the value read back from user_data, so the callback gets false only if it
            // reads back empty.
            if(!RootActivityImpl.user_data.user_ID.isNullOrEmpty()) {
                callback.invoke(true)
            }else{
                callback.invoke(false)
            }
        } else {
            // A blank body ends the flow here, with no callback and no further requests.
            mutableState.value = UiState.Error(rootActivity.getString(R.string.error_register_signup))
        }
    }

    /**
     * 仮登録
     */
    private fun requestTemporarySignup(
            appId: String,
            userId: String,
            email: String,
            password: String,
            gender: String,
            zipCode: String,
            birthday: String,
            appVersion: String,
            deviceType: String,
            deviceId: String,
            pushDeviceIdFcm: String
    ) {
        launchRequest {
            mutableState.value = UiState.Loading

            try {

                // ---- 1. 送信データをまとめる ----
                val signUpJson = JSONObject().apply {
                    put("app_id", appId)
                    // user_id is added only when non-empty, so a caller without an ID omits the
                    // key instead of sending an empty string.
                    if (userId.isNotEmpty()) put("user_id", userId)
                    put("email", email)
                    put("password", password)
                    put("gender", gender)
                    put("zip_code", zipCode)
                    put("birthday", birthday)
                    put("app_version", appVersion)
                    put("device_type", deviceType)
                    put("device_id", deviceId)
                    put("push_device_id_fcm", pushDeviceIdFcm)
                }

                // ---- 2. API リクエスト ----
                val body = repository.temporarySignup(rootActivity, appId, userId, signUpJson.toString())

                // Parsing happens inside this try, so a malformed or unexpected response also ends
                // in the signup error.
                onTemporarySignupResponse(body, appId)

            } catch (e: Exception) {
                mutableState.value = UiState.Error(rootActivity.getString(R.string.error_register_signup))
            }

        }
    }

    /**
     * 仮登録後の処理
     */
    private fun onTemporarySignupResponse(body: String, app_id: String) {

        // Throws when the body is not JSON, and jsonObject below throws when it is not an object.
        val json = Json.parseToJsonElement(body)

        // Only an integer 1 counts as success; a missing key or another number takes the error
        // branch, and a non-numeric value throws.
        if (json.jsonObject["success"]?.jsonPrimitive?.int == 1) {

            // 1. session の保存
            val session = json.jsonObject["data"]?.jsonObject
            // A missing data key gives null, and saveUserSession then saves nothing.
            saveUserSession(session, app_id)

            // 2. 回答の更新
            val answerJson = rootActivity.paymentViewModel.cardToken
            val saveJson = rootActivity.paymentViewModel.customerId

            // Both must be non-blank for the question update to run; otherwise signup finishes as
            // Success here.
            if (answerJson.isNullOrBlank() || saveJson.isNullOrBlank()) {
                mutableState.value = UiState.Success
            } else {
                // saveUserSession sets memberId, not user_ID, so this is the ID set by
                // onTokenSaved or earlier.
                val user_id = RootActivityImpl.user_data.user_ID
                requestUpdateUserQuestion(
                    app_id,
                    user_id,
                    rootActivity.paymentViewModel.cardToken!!,
                    rootActivity.paymentViewModel.customerId!!
                )
            }

        } else {
            // message must be present or the !! throws, and requestTemporarySignup's catch then
            // shows the generic signup error.
            mutableState.value = UiState.Error(extractErrorMessage(json.jsonObject["message"]!!))
        }
    }

    /**
     * ユーザー属性更新用関数
     */
    private fun requestUpdateUserQuestion(appId: String, userId: String, answerJson: String, saveAnswerJson: String) {
        launchRequest {
            mutableState.value = UiState.Loading
            try {
                // Only answerJson is sent; saveAnswerJson is passed along for local storage once
                // the update succeeds.
                val body = repository.updateUserQuestion(rootActivity, appId, userId, answerJson)
                onUpdateUserQuestionResponse(body, appId, userId, saveAnswerJson)

            } catch (e: Exception) {
                mutableState.value = UiState.Error(rootActivity.getString(R.string.error_register_signup))
            }
        }
    }

    /**
     * ユーザー属性更新後の処理
     */
    private fun onUpdateUserQuestionResponse(body: String, app_id: String, user_id: String, saveAnswerJson: String) {
        val json = Json.parseToJsonElement(body)
        val is_success = json.jsonObject["success"]?.jsonPrimitive?.int == 1
        // On success, both IDs are parsed to Int for the local row; a non-numeric ID throws
        // NumberFormatException, which the caller's catch turns into Error instead of Success.
        if (is_success) {
            // DB 保存
            repository.saveUserAnswer(UserAnswerEntity(user_id.toInt(), app_id.toInt(), saveAnswerJson))
            // shops
            rootActivity.paymentViewModel.saveShops()
            // 状態更新
            mutableState.value = UiState.Success
        } else {
            mutableState.value = UiState.Error(rootActivity.getString(R.string.error_register_signup))
        }
    }

    /**
     * セッションの保存
     */
    private fun saveUserSession(session: JsonObject?, appId: String) {
        // Does nothing when session is null, leaving the member ID, token and install tag
        // unchanged.
        session?.let { sessionJson ->
            val json = Json { ignoreUnknownKeys = true }
            val sessionResponse = json.decodeFromJsonElement<SessionResponse>(sessionJson)
            // Left-pads with zeros to at least 7 characters, e.g. "4521" becomes "0004521"; IDs of
            // 7 or more characters are unchanged.
            val memberId = sessionResponse.memberId.padStart(7, '0')

            // 会員IDをメモリーに保存
            RootActivityImpl.user_data.memberId = memberId

            // 会員IDをストレージに保存
            AppPreferences.getInstance(rootActivity).setUserId(appId, memberId)

            // APPトークンをストレージに保存
            AppPreferences.getInstance(rootActivity).setAppToken(appId, sessionResponse.token)

            // The USER_SIGNUP tag is recorded only after a session has been decoded and saved.
            rootActivity.saveInstallTag(appId, "USER_SIGNUP")
        }
    }


    /**
     * メール認証コード再送
     */
    fun requestRepublishCode(appId: String, userId: String) {
        launchRequest {
            mutableState.value = UiState.Loading
            try {
                val body = repository.republishCode(rootActivity, appId, userId)
                onRepublishCodeResponse(body)
            } catch (e: Exception) {
                mutableState.value = UiState.Error(rootActivity.getString(R.string.error_register_republish_code))
            }
        }
    }

    /**
     * 認証メール再送
     */
    fun requestRepublishEmail(appId: String, userId: String) {
        launchRequest {
            mutableState.value = UiState.Loading
            try {
                val body = repository.republishEmail(rootActivity, appId, userId)
                onRepublishEmailResponse(body)
            } catch (e: Exception) {
                // Both resend requests share the republish_code error string.
                mutableState.value = UiState.Error(rootActivity.getString(R.string.error_register_republish_code))
            }
        }
    }

    /**
     * 本登録(メール認証コード付き)
     */
    fun requestActivateEmail(appId: String, userId: String, verificationCode: String) {
        launchRequest {
            mutableState.value = UiState.Loading
            try {
                val body = repository.activateEmail(rootActivity, appId, userId, verificationCode)
                onActivateEmailResponse(body)
            } catch (e: Exception) {
                mutableState.value = UiState.Error(rootActivity.getString(R.string.error_register_activate))
            }
        }
    }

    /**
     * 本登録(メール認証コード付き)の後処理
     */
    private fun onActivateEmailResponse(body: String) {
        val json = Json.parseToJsonElement(body)
        val success = json.jsonObject["success"]?.jsonPrimitive?.int
        if (success == 1) {
            // Activation and completion both report the tag "activate", so state alone does not
            // show which of them finished.
            mutableState.value = UiState.SuccessWithData("activate")
        } else {
            mutableState.value = UiState.Error(rootActivity.getString(R.string.error_register_activate))
        }
    }

    /**
     * 登録完了
     */
    fun requestCompleteSignup(appId: String, userId: String, verificationCode: String) {
        launchRequest {
            mutableState.value = UiState.Loading
            try {
                val body = repository.completeSignup(rootActivity, appId, userId, verificationCode)
                // Any failure, including an unparsable response, maps to the activate error
                // string.
                onCompleteSignupResponse(body)
            } catch (e: Exception) {
                mutableState.value = UiState.Error(rootActivity.getString(R.string.error_register_activate))
            }
        }
    }

    /**
     * 登録完了後の処理
     */
    private fun onCompleteSignupResponse(body: String) {
        val json = Json.parseToJsonElement(body)
        val success = json.jsonObject["success"]?.jsonPrimitive?.int
        if (success == 1) {
            mutableState.value = UiState.SuccessWithData("activate")
        } else {
            mutableState.value = UiState.Error(rootActivity.getString(R.string.error_register_activate))
        }
    }

    /**
     * メール認証コード再送後の後処理
     */
    private fun onRepublishCodeResponse(body: String) {
        val json = Json.parseToJsonElement(body)
        val success = json.jsonObject["success"]?.jsonPrimitive?.int
        if (success == 1) {
            // Code and email resends both report "republish".
            mutableState.value = UiState.SuccessWithData("republish")
        } else {
            mutableState.value = UiState.Error(rootActivity.getString(R.string.error_register_republish_code))
        }
    }

    /**
     * 認証メール再送後の後処理
     */
    private fun onRepublishEmailResponse(body: String) {
        val json = Json.parseToJsonElement(body)
        val success = json.jsonObject["success"]?.jsonPrimitive?.int
        if (success == 1) {
            mutableState.value = UiState.SuccessWithData("republish")
        } else {
            mutableState.value = UiState.Error(rootActivity.getString(R.string.error_register_republish_code))
        }
    }

    /** 共通処理 */
    private fun launchRequest(block: suspend () -> Unit) {
        // Runs in viewModelScope, so the request is cancelled when the ViewModel is cleared;
        // MutableStateFlow accepts the state updates made from this IO thread.
        viewModelScope.launch(Dispatchers.IO) { block() }
    }

    /**
     * エラーメッセージを取得
     */
    private fun extractErrorMessage(messageElement: JsonElement?): String {

        // A null message falls back to the generic signup error.
        if (messageElement == null) {
            return rootActivity.getString(R.string.error_register_signup)
        }

        // email のエラー
        if (messageElement.jsonObject.containsKey("email")) {
            // email errors take priority over user_id, and only the first message is shown, e.g.
            // {"email":["taken","invalid"]} yields "taken"; an empty array or a non-object message
            // throws.
            val emailArray = messageElement.jsonObject["email"]!!.jsonArray
            return emailArray[0].jsonPrimitive.content
        }

        // user_id のエラー
        if (messageElement.jsonObject.containsKey("user_id")) {
            // Checked only when there is no email error, and again only the first message is
            // returned.
            val userIdArray = messageElement.jsonObject["user_id"]!!.jsonArray
            return userIdArray[0].jsonPrimitive.content
        }

        // その他
        return rootActivity.getString(R.string.error_register_signup)
    }

    /**
     * Clears the last Success or Error, which a StateFlow otherwise replays to every new
     * collector.
     */
    fun resetState() {
        mutableState.value = UiState.Idle
    }

    /**
     * Ignores modelClass and always builds this ViewModel with the given activity, hence the
     * unchecked cast.
     */
    class Factory(private val rootActivity: RootActivityImpl) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return UserAccountRegisterViewModel(rootActivity) as T
        }
    }
}
