/*
 * Sends a login request on a background coroutine and reports progress to the UI through a
 * StateFlow of UiState. requestLogin builds the form fields, calls the repository and passes the
 * returned JSON text to parseLoginResult. That method picks one outcome: password change required,
 * suspended, locked, full success, or an error carrying the server's message. On success it writes
 * the token, user id, code and credentials to preferences and stores, and updates
 * RootActivityImpl's static userStore and memberSession. resetState puts the flow back to Idle,
 * and Factory supplies the activity the constructor reads from.
 */
package jp.gartador.sobaman.omiseapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.api.AccountRepository
import app.prefs.AppPreferences
import app.prefs.CredentialStore
import jp.gartador.sobaman.RootActivityImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import model.UserInfo

class UserAccountLoginViewModel(
    rootActivity: RootActivityImpl
) : ViewModel() {

    // The application and the app id, not the activity, which a retained ViewModel would outlive.
    private val context = rootActivity.applicationContext
    private val activityAppId = rootActivity.appId

    private val repository = AccountRepository.create()

    /**
     * Only this class writes the state; collectors see the read-only uiState view.
     */
    private val state = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> = state

    private fun effect(block: suspend () -> Unit) {
        // Runs on the IO dispatcher inside viewModelScope, so work stops when the ViewModel is
        // cleared; setting a MutableStateFlow value from this thread is allowed.
        viewModelScope.launch(Dispatchers.IO) { block() }
    }

    // ===== CALL API =====
    fun requestLogin(appId: String, email: String, password: String, userId: String?) = effect {
        state.value = UiState.Loading
        try {
            val response = repository.login(
                context,
                appId,
                mutableMapOf<String, String>(
                    "email" to email,
                    "password" to password
                ).apply {
                    if (!userId.isNullOrEmpty()){ this["user_id"] = userId}
                }
            )
            parseLoginResult(response, appId, email, password)


        } catch (e: Exception) {
            state.value = UiState.Error("Request login error!")
        }
    }

    // ===== PARSE RESPONSE =====
    private fun parseLoginResult(jsonResponse: String, appId: String, email: String, password: String) {
        // A body that is not a JSON object throws here, which the caller's catch turns into an
        // error state.
        val root = Json.parseToJsonElement(jsonResponse).jsonObject

        // Anything other than the integer 1, including a missing field, goes to the server-message
        // error branch.
        val success = root["success"]?.jsonPrimitive?.intOrNull
        if (success == 1
        ){

            val data = root["data"]?.jsonObject

            val changingPassword =
                data?.get("changing_password_requirement")
                    ?.jsonPrimitive
                    ?.intOrNull

            // This branch saves the email, user id and token but not the password, and it does not
            // set the login flag, so the UI must finish the password change first.
            if(changingPassword == 1) {
                saveEmail(email)
                saveUserId(data?.get("user_id")?.jsonPrimitive?.content)
                saveAccessToken(data?.get("access_token")?.jsonPrimitive?.content)
                state.value = UiState.SuccessWithData("changing_password_requirement")
                return
            }else{
                val isSuspended =
                    data?.get("is_suspended")
                        ?.jsonPrimitive
                        ?.intOrNull
                val isLocked =
                    data?.get("is_locked")
                        ?.jsonPrimitive
                        ?.intOrNull
                // Suspension is checked before lock, so a user with both flags set gets "Suspend".
                if(isSuspended == 1) {
                    state.value = UiState.Error("Suspend")
                    return
                }
                if(isLocked == 1) {
                    state.value = UiState.Error("Locked")
                    return
                }
                val user = data
                    ?.get("user")
                    ?.jsonObject
                // parseUser also publishes the user to RootActivityImpl.userStore before any
                // preferences are written.
                val userInfo = parseUser(user)
                val accessToken = data?.get("access_token")?.jsonPrimitive?.content
                saveUserInfo(userInfo)
                saveAccessToken(accessToken)
                saveCredentials(email, password)
                // The login flag is set last, after the token and credentials are stored.
                AppPreferences.getInstance(context).setAppUserLogin(activityAppId, true)
                state.value = UiState.Success
            }
        }else
            state.value = UiState.Error(root["message"]!!.jsonPrimitive.content)

    }

    private fun saveAccessToken(accessToken: String?) {
        if (accessToken != null){
            AppPreferences.getInstance(context)
                .setAppToken(activityAppId, accessToken)
        }
    }

    private fun saveEmail(email: String) {
        CredentialStore.getInstance(context).put("email", email)
    }

    private fun saveCredentials(email: String, password: String) {
        CredentialStore.getInstance(context).put("email", email)
        CredentialStore.getInstance(context).put("password", password)
    }

    private fun parseUser(userObj: JsonObject?): UserInfo? {
        if(userObj != null) {
            // Unknown keys are ignored so extra server fields do not make decoding fail.
            val userInfo = Json { ignoreUnknownKeys = true }
                .decodeFromJsonElement<UserInfo>(userObj)
                RootActivityImpl.userStore.setUser(userInfo)
                return userInfo
        }
        return null
    }

    private fun saveUserId(userId: String?) {
        if (userId != null){
            // Pads the id to seven characters, so "42" becomes "0000042"; ids of seven or more
            // characters stay as they are.
            val userIdFormat = userId.padStart(7, '0')
            RootActivityImpl.memberSession.setMemberId(userIdFormat)
            AppPreferences.getInstance(context).setUserId(activityAppId, userIdFormat)
        }
    }

    private fun saveUserInfo(userInfo: UserInfo?) {
        if (userInfo != null){
            // The numeric id gets the same seven-character padding, for example 1234 becomes
            // "0001234".
            val userIdFormat = userInfo.id.toString().padStart(7, '0')
            RootActivityImpl.memberSession.setMemberId(userIdFormat)
            RootActivityImpl.memberSession.setMemberIdCartJoy(userInfo.code)
            AppPreferences.getInstance(context).setUserId(activityAppId, userIdFormat)
            AppPreferences.getInstance(context).setTransperCode(activityAppId, userInfo.code)
        }
    }

    /**
     * Lets the UI return to Idle after it has handled a success or error outcome.
     */
    fun resetState(){
        state.value = UiState.Idle
    }

    class Factory(
        private val rootActivity: RootActivityImpl
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is not checked; every request gets a UserAccountLoginViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return UserAccountLoginViewModel(rootActivity) as T
        }
    }
}
