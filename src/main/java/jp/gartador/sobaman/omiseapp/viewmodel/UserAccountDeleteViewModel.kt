/*
 * Asks the server to cancel the user's account and, on success, wipes that account's data from the
 * device, reporting progress through a UiState flow. requestCancel emits Loading, sends appId,
 * userId and the note through the repository's cancel call, and hands the JSON reply to
 * handleResponse. If success equals 1, clearLocalData runs and Success is emitted. Code 403 only
 * marks this app's user as logged out and emits Error("403"). Any other reply, or any thrown
 * exception, emits Error with the delete error text. resetState returns the flow to Idle once a
 * result has been handled.
 */
package jp.gartador.sobaman.omiseapp.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.api.AccountRepository
import app.model.AppConfig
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
 * アカウント削除を携帯情報端末内、サーバーに対して実行する ViewModel。
 */
class UserAccountDeleteViewModel(rootActivity: RootActivityImpl) : ViewModel() {

    // The application and the app id, not the activity, which a retained ViewModel would outlive.
    private val context = rootActivity.applicationContext
    private val activityAppId = rootActivity.appId

    private val service = AccountRepository.getInstance()
    private val _state = MutableStateFlow<UiState>(UiState.Idle)
    val state: StateFlow<UiState> = _state

    /**
     * Clears four stores in turn: the repository's data, all app preferences, the per-app
     * SharedPreferences file, and the stored email and password.
     */
    private fun clearLocalData() {
        // 端末内のユーザ情報をクリア
        service.clear()
        AppPreferences.getInstance(context).clearAll()
        // アプリID別のSharedPreferencesをクリア
        val prefsName = AppConfig.getInstance().prefKey + "_" + activityAppId
        // apply() updates memory at once and writes to disk in the
        // background.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().apply()
        // 認証情報（メール・パスワード）を消去
        CredentialStore.get(context).remove("email")
        CredentialStore.get(context).remove("password")
    }

    /** コルーチン実行のラッパ */
    private fun launchEffect(block: suspend () -> Unit) {
        // The block, including handleResponse and clearLocalData, runs on the main dispatcher.
        // viewModelScope cancels it when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.Main) { block() }
    }

    /** サーバ応答を解析して アカウントデータの削除 or アカウント無効化 を行う */
    private fun handleResponse(response: String) {
        // Non-JSON or non-object replies throw here, and requestCancel turns that into the delete
        // error.
        val rootJson = Json.parseToJsonElement(response).jsonObject

        // 成功判定
        val isSuccess = rootJson["success"]?.jsonPrimitive?.intOrNull == 1

        // Example: {"success":1} wipes local data. {"success":true} has a null intOrNull and is
        // treated as failure. {"success":0,"code":403} reaches the 403 branch.
        if (isSuccess) {
            clearLocalData()
            _state.value = UiState.Success
        } else {
            // ログイン無効化された際の対応
            val code = rootJson["code"]?.jsonPrimitive?.intOrNull
            if (code == 403) {
                AppPreferences.getInstance(context).setAppUserLogin(activityAppId, false)
                _state.value = UiState.Error("403")
            } else {
                _state.value = UiState.Error(context.getString(R.string.error_delete_user))
            }
        }
    }

    /**
     * The note is passed to the server unchanged. Local cleanup keys on the app id captured from
     * the activity, not on this appId argument.
     */
    fun requestCancel(appId: String, userId: String, note: String) {
        launchEffect {
            _state.value = UiState.Loading
            try {
                val response = service.cancel(context, appId, userId, note)
                handleResponse(response)
            } catch (e: Exception) {
                // ネットワーク例外も含めてすべて削除エラーとして表示
                _state.value = UiState.Error(context.getString(R.string.error_delete_user))
            }
        }
    }

    /**
     * Needed because StateFlow hands its last value to every new collector, which would re-show an
     * old Success or Error.
     */
    fun resetState() { _state.value = UiState.Idle }

    /**
     * create ignores modelClass and always builds this ViewModel, so the unchecked cast holds only
     * when UserAccountDeleteViewModel is requested.
     */
    class Factory(private val rootActivity: RootActivityImpl) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            UserAccountDeleteViewModel(rootActivity) as T
    }
}
