/*
 * Shows each processing label as a tappable tag with its name and price, and keeps one of them
 * marked as chosen. A tap changes the selection flags directly in the shared labels list, reports
 * the tapped label's name and id to the listener, and redraws every row from those flags.
 * setOnMachiningAddCountListener must be called before the first tap.
 */
package com.torlador.app.view.product

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torlador.app.R
import com.torlador.app.view.product.bean.ProcessingLabelBean

class MachiningAdapter(private val labels: List<ProcessingLabelBean>, private val mContext: Context) : RecyclerView.Adapter<MachiningAdapter.ViewHolder>() {
    private var listener: OnMachiningAddCountListener? = null

    fun setOnMachiningAddCountListener(listener: OnMachiningAddCountListener) {
        this.listener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lable: TextView = view.findViewById(R.id.text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachiningAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.lable_item_layout, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: MachiningAdapter.ViewHolder, position: Int) {
        // Text is the name, a space, the yen sign and the price, e.g. name "Drill" with price 12
        // shows "Drill ¥12".
        holder.lable.text = labels[position].name + " ¥" + labels[position].price
        if (labels[position].isIs_default) {
            holder.lable.setBackgroundResource(R.drawable.lable_select)
            holder.lable.setTextColor(mContext.resources.getColor(R.color.select))
        } else {
            holder.lable.setBackgroundResource(R.drawable.lable)
            holder.lable.setTextColor(mContext.resources.getColor(R.color.defaul))
        }
        holder.lable.setOnClickListener {
            // Tapping the label that is already chosen leaves every flag as it is; tapping another
            // clears all flags first, so the tapped one ends up as the only one set.
            if (labels[position].isIs_default) {
                labels[position].isIs_default = true
            } else {
                for (bean in labels) {
                    bean.isIs_default = false
                }
                labels[position].isIs_default = true
            }
            // Throws if no listener was set, and it fires even when the tapped label was already
            // chosen.
            listener!!.check(labels[position].name, labels[position].id)
            // A full refresh is needed because other rows' flags may have changed too.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return labels.size
    }

    interface OnMachiningAddCountListener {
        fun buy()

        fun check(key: String, id: Int)
    }

}
