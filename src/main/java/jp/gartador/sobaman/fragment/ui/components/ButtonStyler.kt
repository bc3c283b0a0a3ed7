package jp.gartador.sobaman.fragment.ui.components

import android.content.Context
import android.graphics.Color
import android.widget.Button
import androidx.core.content.ContextCompat
import jp.gartador.sobaman.R

/**
 * The app's button colours ("#AARRGGBB") and the style of an active button.
 */
object ButtonStyler {
    private fun colorString(context: Context, id: Int): String =
        String.format("#%08X", ContextCompat.getColor(context, id))

    fun getBackgroundColor(context: Context): String = colorString(context, R.color.user_button_background)

    fun getTextColor(context: Context): String = colorString(context, R.color.user_button_text)

    fun getPrimaryColor(context: Context): String = getBackgroundColor(context)

    fun getSecondaryColor(context: Context): String = colorString(context, R.color.user_secondary)

    /** Gives the button the app's background and text colours. */
    fun applyStyle(context: Context, button: Button) {
        button.setBackgroundColor(Color.parseColor(getBackgroundColor(context)))
        button.setTextColor(Color.parseColor(getTextColor(context)))
    }
}
