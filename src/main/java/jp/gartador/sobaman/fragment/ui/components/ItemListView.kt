package jp.gartador.sobaman.fragment.ui.components

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of cells: a tap on a row goes to the click listener with the row's position. A row is
 * enabled only when its adapter says it can be selected.
 */
class ItemListView(context: Context) : RecyclerView(context) {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    abstract class ItemListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var listView: ItemListView? = null

        open fun isItemEnabled(holder: RecyclerView.ViewHolder?): Boolean = false

        open fun isSelectable(holder: RecyclerView.ViewHolder?): Boolean = isItemEnabled(holder)

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            listView = recyclerView as? ItemListView
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            listView = null
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            onBindViewHolder(holder, position)
            holder.itemView.isEnabled = isSelectable(holder)
            holder.itemView.setOnClickListener { view ->
                listView?.itemClickListener?.onItemClick(view, holder.bindingAdapterPosition)
            }
        }
    }
}
