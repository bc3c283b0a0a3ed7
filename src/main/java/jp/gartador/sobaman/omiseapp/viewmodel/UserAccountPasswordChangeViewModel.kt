/*
 * Resets or changes a user's password through the account repository on an IO coroutine and
 * reports the outcome as a UiState flow: Idle, then Loading, then Success or Error. Both requests
 * read the reply the same way. A "success" value of 1 gives Success. A "code" of 403 clears the
 * login flag for the activity's app id and gives Error("403"). Any other reply, or any exception
 * from the call or the parsing, gives Error with a localized message. Only a successful change
 * stores the new password, which getSavedPassword reads back.
 */
package jp.gartador.sobaman.omiseapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.api.AccountRepository
import jp.gartador.sobaman.R
import jp.gartador.sobaman.RootActivityImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import app.prefs.AppPreferences
import app.prefs.CredentialStore

/**
 * PWリセット・変更用VM
 */
class UserAccountPasswordChangeViewModel(activity: RootActivityImpl) : ViewModel() {
    // The application and the app id, not the activity, which a retained ViewModel would outlive.
    private val context = activity.applicationContext
    private val activityAppId = activity.appId
    private val repository : AccountRepository = AccountRepository.getInstance()

    /**
     * Only this class writes the mutable flow; callers get the read-only view through getState.
     * MutableStateFlow accepts value writes from the IO dispatcher that the requests run on.
     */
    private val stateFlow = MutableStateFlow<UiState>(UiState.Idle)
    private val state : StateFlow<UiState> = stateFlow

    /**
     * Returns whatever savePassword last stored under the "password" key.
     */
    fun getSavedPassword(): String {
        return CredentialStore.getInstance(context).load("password")
    }

    fun getState() : StateFlow<UiState> {
        return state
    }

    /**
     * The whole try block runs in the coroutine, so a parse error in handleResetPasswordResponse
     * also ends in the generic reset error.
     */
    fun requestResetPassword(appId: String, userId: String, resetPasswordJson: String) {
        launchWithBlock {
            stateFlow.value = UiState.Loading

            try {
                val json = repository.resetPassword(
                    context, appId, userId, resetPasswordJson
                )

                handleResetPasswordResponse(json)
            } catch (e: Exception) {
                stateFlow.value = UiState.Error(
                    context.getString(R.string.error_reset_password)
                )
            }
        }
    }

    /**
     * passwordJson is sent to the server, while password is the plain value kept locally once the
     * server accepts it.
     */
    fun requestUpdatePassword(appId: String, userId: String, password: String, passwordJson: String) {
        launchWithBlock {
            stateFlow.value = UiState.Loading

            try {
                val json = repository.updatePassword(
                    context, appId, userId, passwordJson
                )

                handleUpdatePasswordResponse(json, password)
            } catch (e: Exception) {
                stateFlow.value = UiState.Error(
                    context.getString(R.string.error_update_password)
                )
            }
        }
    }

    /**
     * Lets the UI return the flow to Idle after handling a Success or Error, so the same result is
     * not handled twice.
     */
    fun resetState() {
        stateFlow.value = UiState.Idle
    }

    /**
     * ブロックをIOスレッドで実行
     */
    private fun launchWithBlock(block: suspend () -> Unit) {
        // viewModelScope cancels any request still running when the ViewModel is cleared.
        viewModelScope.launch (Dispatchers.IO) {
            block.invoke()
        }
    }

    /**
     * PW リセット処理の結果JSONを処理
     * @param json String
     */
    private fun handleResetPasswordResponse(json: String) {
        val jsonRoot = Json.parseToJsonElement(json)

        val success = jsonRoot.jsonObject.get("success")?.let {
            it.jsonPrimitive
        }
        // A missing "success" key counts as failure. A non-integer value makes .int throw, which
        // the caller's catch turns into an Error. For example, {"success":0,"code":403} falls
        // through to the 403 branch.
        val auth = success != null && (success.int == 1)

        if (auth) {
            stateFlow.value = UiState.Success
        } else {
            val code = jsonRoot.jsonObject.get("code")?.let {
                it.jsonPrimitive
            }
            // 403: ログイン状態を解除
            if (code != null && code.int == 403) {
                val prefs = AppPreferences.getInstance(context)
                prefs.setAppUserLogin(activityAppId, false)

                // Emits the bare code instead of a message, so the observer can tell the
                // logged-out case apart from ordinary failures.
                stateFlow.value = UiState.Error("403")
            } else {
                stateFlow.value = UiState.Error(
                    context.getString(R.string.error_reset_password)
                )
            }
        }
    }

    /**
     * PW 変更処理の結果JSONを処理
     * @param json String 結果JSON
     * @param password String パスワード
     */
    private fun handleUpdatePasswordResponse(json: String, password: String) {
        val jsonRoot = Json.parseToJsonElement(json)

        val success = jsonRoot.jsonObject.get("success")?.let {
            it.jsonPrimitive
        }
        val auth = success != null && (success.int == 1)

        if (auth) {
            // The password is saved before Success is emitted, so a collector that calls
            // getSavedPassword on Success sees the new value.
            savePassword(password)

            stateFlow.value = UiState.Success
        } else {
            val code = jsonRoot.jsonObject.get("code")?.let {
                it.jsonPrimitive
            }
            // 403: ログイン状態を解除
            if (code != null && code.int == 403) {
                val prefs = AppPreferences.getInstance(context)
                prefs.setAppUserLogin(activityAppId, false)

                stateFlow.value = UiState.Error("403")
            } else {
                stateFlow.value = UiState.Error(
                    context.getString(R.string.error_update_password)
                )
            }
        }
    }

    /**
     * PWを保存
     * @param password String
     */
    private fun savePassword(password: String) {
        CredentialStore.getInstance(context).save("password", password)
    }

    /**
     * Hands the activity to the constructor, which keeps only its application context and app id.
     */
    internal class Factory(private val activity: RootActivityImpl) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            UserAccountPasswordChangeViewModel(activity) as T
    }
}
