package app.util

import android.content.Context
import android.util.TypedValue

object DisplayUtil {
    /** Pixels of the dp value on the context's display, rounded down. */
    fun dpToPx(context: Context, dp: Double): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
    }
}
