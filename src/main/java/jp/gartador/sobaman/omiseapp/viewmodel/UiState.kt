package jp.gartador.sobaman.omiseapp.viewmodel

/**
 * 画面の状態を表す共通 sealed class。
 */
sealed class UiState {
    /** 初期状態（待機中） */
    object Idle : UiState()

    /** 処理中 */
    object Loading : UiState()

    /** 完了（データなし） */
    object Success : UiState()

    /** 完了（データあり） */
    data class SuccessWithData(val data: Any?) : UiState()

    /** エラー: error にエラーメッセージを保持 */
    data class Error(val error: String?) : UiState()
}
