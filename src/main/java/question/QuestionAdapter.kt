package question

import org.json.JSONArray
import org.json.JSONObject

/**
 * The questionnaire's questions, in order: the server's question objects.
 */
class QuestionAdapter(private val questions: JSONArray) {
    val count: Int
        get() = questions.length()

    fun getQuestion(index: Int): JSONObject = questions.getJSONObject(index)
}
