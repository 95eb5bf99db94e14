package com.zennovex.zennovex.adapters.generic_recycler_adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.zennovex.zennovex.R

/**
 * A row: its [item] and the views of its layout.
 */
class Holder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var item: Any

    fun textView(id: Int): TextView = itemView.findViewById(id)

    fun imageView(id: Int): ImageView = itemView.findViewById(id)
}

/**
 * A kind of row: the items it [matches], its [layout] (the simple list item by default), how it
 * binds a row and what a tap on the row does.
 */
open class SimpleItemType(
    @LayoutRes var layout: Int = R.layout.list_item_product,
    var matches: (Any) -> Boolean = { true },
    private var binder: Holder.() -> Unit = {}
) {
    internal var onClick: (Holder.() -> Unit)? = null

    fun onBind(binder: Holder.() -> Unit) {
        this.binder = binder
    }

    fun onClick(onClick: Holder.() -> Unit) {
        this.onClick = onClick
    }

    internal fun bind(holder: Holder) = holder.binder()
}

/**
 * A RecyclerView adapter of rows of any item, each shown by the first item type that matches it.
 * [setItems] hands the items to the items provider (if any), which gives the rows to show.
 */
class GenericRecyclerAdapter : RecyclerView.Adapter<Holder>() {
    private val types = mutableListOf<SimpleItemType>()
    private var itemsProvider: (List<Any>) -> List<Any> = { it }
    private var rows: List<Any> = emptyList()

    /**
     * The last tapped row, or -1.
     */
    var selectedIndex = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun onSetItems(provider: (List<Any>) -> List<Any>) {
        itemsProvider = provider
    }

    fun simpleItemType(type: SimpleItemType) {
        types += type
    }

    fun simpleItemType(init: SimpleItemType.() -> Unit) = simpleItemType(SimpleItemType().apply(init))

    fun setItems(items: List<Any>) {
        rows = itemsProvider(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = types.indexOfFirst { it.matches(rows[position]) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val type = types[viewType]
        val holder = Holder(LayoutInflater.from(parent.context).inflate(type.layout, parent, false))
        holder.itemView.setOnClickListener {
            selectedIndex = holder.adapterPosition
            type.onClick?.invoke(holder)
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.item = rows[position]
        types[holder.itemViewType].bind(holder)
    }
}

/**
 * Builds an adapter: `adapter { onSetItems(...); simpleItemType { onBind { ... } } }`.
 */
fun adapter(init: GenericRecyclerAdapter.() -> Unit) = GenericRecyclerAdapter().apply(init)
