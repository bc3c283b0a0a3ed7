package jp.gartador.sobaman.omiseapp.viewmodel

import app.prefs.AppPreferences
import jp.gartador.sobaman.RootActivityImpl
import org.json.JSONArray

/**
 * The sign-up in progress (RootActivityImpl.paymentViewModel): the picked shops, the
 * questionnaire and its pending answers, the name and mail address entered, and the payment
 * card. The sign-up screens fill it; the account screens and view models read it.
 */
class PaymentViewModel(private val activity: RootActivityImpl) {

    /** A payment method: its card, if one is registered. */
    class PaymentInfo(private val card: String?) {
        fun cardInfo(): String? = card
    }

    /** The questionnaire: the server's question objects. */
    class QuestionInfo(val questions: JSONArray)

    val shopIds: MutableList<Int> = mutableListOf()

    /** The answers to send ({"answer":{...}}) and the ones to keep on the device, until sign-up. */
    var cardToken: String? = null
    var customerId: String? = null

    var signupName: String? = null
    var signupEmail: String? = null
    var questionnaire: QuestionInfo? = null
    var payment: PaymentInfo? = null

    /** Whether the user was already created on the server (it has a user id). */
    fun isRegistered(): Boolean = RootActivityImpl.user_data.user_ID.isNotEmpty()

    /** Adds a pick and keeps the picks in the preferences, so a resumed screen reloads them. */
    fun addShop(shopId: Int) {
        if (!shopIds.contains(shopId)) {
            shopIds.add(shopId)
        }
        saveShops()
    }

    fun removeShop(shopId: Int) {
        shopIds.remove(shopId)
        saveShops()
    }

    fun clearShops() {
        shopIds.clear()
    }

    /** Keeps the picked shops in the preferences ("12,7"). */
    fun saveShops() {
        AppPreferences.getInstance(activity).setShopId(activity.appId, shopIds.joinToString(","))
    }

    fun paymentInfo(): PaymentInfo? = payment

    fun getUserName(): String? = signupName

    fun getUserEmail(): String? = signupEmail

    fun getQuestionInfo(): QuestionInfo? = questionnaire

    /** Forgets the sign-up: picks, answers, name, mail. */
    fun clear() {
        shopIds.clear()
        cardToken = null
        customerId = null
        signupName = null
        signupEmail = null
    }
}
