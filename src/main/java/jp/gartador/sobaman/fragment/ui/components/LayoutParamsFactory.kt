package jp.gartador.sobaman.fragment.ui.components

import android.widget.LinearLayout

/** Layout parameters for a view added to a LinearLayout. */
object LayoutParamsFactory {
    fun create(width: Int, height: Int): LinearLayout.LayoutParams = LinearLayout.LayoutParams(width, height)
}
