/*
 * Asks the server to log the user out and publishes each stage as a UiState that the screen
 * observes. requestLogout emits Loading, calls the repository's logout, and passes the JSON reply
 * to handleResponse. If success equals 1, the stored email and password are erased, this app's
 * user is marked logged out, and Success is emitted. Code 403 only marks the user logged out and
 * emits Error("403"). Any other reply, or any exception, emits Error with the logout error text.
 */
package jp.gartador.sobaman.omiseapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.api.AccountRepository
import app.prefs.AppPreferences
import app.prefs.CredentialStore
import jp.gartador.sobaman.R
import jp.gartador.sobaman.RootActivityImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * ログアウトをサーバに要求し、成功時に端末内の認証情報を消去する ViewModel。
 */
class UserAccountChangeViewModel(rootActivity: RootActivityImpl) : ViewModel() {

    // The application and the app id, not the activity, which a retained ViewModel would outlive.
    private val context = rootActivity.applicationContext
    private val activityAppId = rootActivity.appId

    private val service = AccountRepository.getInstance()
    /**
     * Starts at Idle. Only this class writes it, and the screen reads it through the read-only
     * state property.
     */
    private val _state = MutableStateFlow<UiState>(UiState.Idle)
    val state: StateFlow<UiState> = _state

    private fun clearCredentials() {
        CredentialStore.get(context).remove("email")
        CredentialStore.get(context).remove("password")
        AppPreferences.getInstance(context).setAppUserLogin(activityAppId, false)
    }

    /** コルーチン実行のラッパ */
    private fun launchEffect(block: suspend () -> Unit) {
        viewModelScope.launch(Dispatchers.Main) { block() }
    }

    /** サーバ応答を解析して ログイン状態<-->ログアウト状態 を切り替え */
    private fun handleResponse(response: String) {
        // A reply that is not valid JSON, or not a JSON object, throws here. requestLogout catches
        // that and shows the generic logout error.
        val rootJson = Json.parseToJsonElement(response).jsonObject

        // 成功判定
        val isSuccess = rootJson["success"]?.jsonPrimitive?.intOrNull == 1

        // Example: {"success":1} takes this branch. {"success":true} gives a null intOrNull, so it
        // counts as failure. {"success":0,"code":403} goes to the 403 branch below.
        if (isSuccess) {
            clearCredentials()
            _state.value = UiState.Success
        } else {
            // ログイン無効化された際の対応
            val code = rootJson["code"]?.jsonPrimitive?.intOrNull
            if (code == 403) {
                AppPreferences.getInstance(context).setAppUserLogin(activityAppId, false)
                // The literal "403" is stored instead of a message, so observers can tell this
                // case apart by comparing the string.
                _state.value = UiState.Error("403")
            } else {
                _state.value = UiState.Error(context.getString(R.string.error_logout_user))
            }
        }
    }

    /**
     * appId and userId are sent to the server as given. The local login flag is updated with the
     * app id captured from the activity, not with this appId parameter.
     */
    fun requestLogout(appId: String, userId: String) {
        launchEffect {
            _state.value = UiState.Loading
            try {
                val response = service.logout(context, appId, userId)
                handleResponse(response)
            } catch (e: Exception) {
                // ネットワーク例外も含めてすべてログアウトエラーとして表示
                _state.value = UiState.Error(context.getString(R.string.error_logout_user))
            }
        }
    }

    /**
     * StateFlow replays its current value to new collectors, so a result that is not reset is seen
     * again when the screen collects anew.
     */
    fun resetState() { _state.value = UiState.Idle }

    class Factory(private val rootActivity: RootActivityImpl) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            UserAccountChangeViewModel(rootActivity) as T
    }
}
