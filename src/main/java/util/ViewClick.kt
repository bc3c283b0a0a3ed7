package util

import android.view.View

/** Runs the action when the view is tapped. */
fun View.setOnClickAction(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

fun View.setOnClick(action: (View) -> Unit) = setOnClickAction(action)
