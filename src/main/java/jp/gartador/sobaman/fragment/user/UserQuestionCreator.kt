package jp.gartador.sobaman.fragment.user

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.json.JSONArray
import org.json.JSONObject
import question.QuestionAdapter

/**
 * Builds the questionnaire in the screen's contents: each question's text ("title") with a field
 * for its answer. The answers are kept under the question's "id".
 */
class UserQuestionCreator(
    private val context: Context,
    private val fragment: Fragment,
    private val contentsView: LinearLayout,
    private val questionAdapter: QuestionAdapter?
) {
    data class Theme(val primaryColorString: String, val secondaryColorString: String, val backColorString: String)

    interface AnswerListener {
        fun onAnswersChanged()
    }

    private var theme: Theme? = null
    private var answerListener: AnswerListener? = null
    private val fields = mutableListOf<Pair<String, EditText>>()

    fun setTheme(theme: Theme) {
        this.theme = theme
    }

    fun setAnswerListener(listener: AnswerListener) {
        answerListener = listener
    }

    /** Lists the questions, each with an empty answer field. */
    fun start() {
        contentsView.removeAllViews()
        fields.clear()
        theme?.let { contentsView.setBackgroundColor(Color.parseColor(it.backColorString)) }
        val adapter = questionAdapter ?: return
        for (i in 0 until adapter.count) {
            val question = adapter.getQuestion(i)
            val title = TextView(context)
            title.text = question.optString("title")
            theme?.let { title.setTextColor(Color.parseColor(it.primaryColorString)) }
            contentsView.addView(title)
            val field = EditText(context)
            field.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    answerListener?.onAnswersChanged()
                }
            })
            contentsView.addView(field)
            fields.add(Pair(question.optString("id"), field))
        }
    }

    /** Whether every question is answered. */
    fun isValid(): Boolean = fields.all { it.second.text.isNotBlank() }

    /** Puts each answer under its question's id, and the same as {"id","answer"} items to keep. */
    fun collectAnswers(answerJson: JSONObject, saveJson: JSONArray) {
        for ((id, field) in fields) {
            val answer = field.text.toString()
            if (answer.isNotBlank()) {
                answerJson.put(id, answer)
                saveJson.put(JSONObject().put("id", id).put("answer", answer))
            }
        }
    }

    /** Fills the fields from kept answers (the JSON array collectAnswers makes). */
    fun setAnswers(answers: Any?) {
        val saved = JSONArray(answers as? String ?: return)
        for (i in 0 until saved.length()) {
            val item = saved.getJSONObject(i)
            fields.firstOrNull { it.first == item.optString("id") }?.second?.setText(item.optString("answer"))
        }
    }
}
