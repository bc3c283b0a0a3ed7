package jp.gartador.sobaman.omiseapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.api.AccountRepository
import app.prefs.AppPreferences
import entity.UserAnswerEntity
import jp.gartador.sobaman.R
import jp.gartador.sobaman.RootActivityImpl
import jp.gartador.sobaman.omiseapp.OmiseAppApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The questionnaire's answers: the ones kept on the device, the pending ones of a sign-up, and
 * sending changed ones to the server.
 */
class UserInfoViewModel(private val rootActivity: RootActivityImpl) : ViewModel() {

    private val repository = AccountRepository.getInstance()
    private val state = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> = state

    /** The answers to show (the JSON array text UserQuestionCreator.collectAnswers makes), or null. */
    var answers: String? = null
        private set

    private fun launchRequest(block: suspend () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) { block() }
    }

    /** Reads the answers kept on the device for the user. */
    fun fetchUserInfo(appId: String, userId: String) = launchRequest {
        state.value = UiState.Loading
        try {
            answers = OmiseAppApplication.database.userAnswerDao().findByUserId(userId.toInt())?.answers
            state.value = UiState.SuccessWithData("get_answers")
        } catch (e: Exception) {
            state.value = UiState.Error(rootActivity.getString(R.string.error_user_answers))
        }
    }

    /** Takes the pending answers of the sign-up in progress. */
    fun loadQuestions() = launchRequest {
        answers = rootActivity.paymentViewModel.customerId
        state.value = UiState.SuccessWithData("get_answers")
    }

    /** Keeps the answers for the sign-up, which sends them once the user exists. */
    fun saveAnswers(answerJson: String, saveJson: String) {
        rootActivity.paymentViewModel.cardToken = answerJson
        rootActivity.paymentViewModel.customerId = saveJson
    }

    /** Sends the answers; on success keeps them on the device. */
    fun registerUser(appId: String, userId: String, answerJson: String, saveJson: String) = launchRequest {
        state.value = UiState.Loading
        try {
            val body = repository.updateUserQuestion(rootActivity, appId, userId, answerJson)
            val root = Json.parseToJsonElement(body).jsonObject
            if (root["success"]?.jsonPrimitive?.intOrNull == 1) {
                repository.saveUserAnswer(UserAnswerEntity(userId.toInt(), appId.toInt(), saveJson))
                answers = saveJson
                state.value = UiState.SuccessWithData("update_answers")
            } else if (root["code"]?.jsonPrimitive?.intOrNull == 403) {
                AppPreferences.getInstance(rootActivity).setAppUserLogin(rootActivity.appId, false)
                state.value = UiState.Error("403")
            } else {
                state.value = UiState.Error(rootActivity.getString(R.string.error_user_answers))
            }
        } catch (e: Exception) {
            state.value = UiState.Error(rootActivity.getString(R.string.error_user_answers))
        }
    }

    fun cancelRequests() {
        viewModelScope.coroutineContext.cancelChildren()
    }

    class Factory(private val rootActivity: RootActivityImpl) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = UserInfoViewModel(rootActivity) as T
    }
}
