/*
 * Handles a tap that lowers a delivery row's quantity. At a count of one or less, it asks before
 * removing the row; otherwise it saves a change of -1 through CartManager and redraws the row's
 * count, line total and discount label. A CartAmountEvent is posted on RxBus in either case.
 */
package com.torlador.app.view.home

import android.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import com.torlador.app.event.CartAmountEvent
import com.torlador.app.event.RxBus
import com.torlador.app.utils.CartManager
import com.torlador.app.view.home.NewCartFragment.MyCartSectionApter.MyCartAdapter
import com.torlador.app.view.home.NewCartFragment.MyCartSectionApter.MyCartAdapter.DeliverViewHolder
import com.torlador.app.view.home.bean.CartModel

internal class MyCartItemClickListener(
    private val adapter: MyCartAdapter,
    private val cartModel: CartModel,
    private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        // A count of 1 or less is offered for removal in a confirm dialog instead of being reduced
        // further.
        if (cartModel.count<= 1) {
            AlertDialog.Builder(adapter.context)
                .setTitle("提示")
                .setMessage("删除该商品吗?")
                .setPositiveButton("确定") { dialog, which ->
                    adapter.cartModelList
                            .removeAt((holder as DeliverViewHolder).adapterPosition)
                    adapter.notifyItemRemoved(
                        (holder as DeliverViewHolder)
                            .adapterPosition
                    )
                    // The adapter list entry and its RecyclerView slot are removed first, and then
                    // CartManager drops the model for the adapter's section.
                    CartManager.remove(cartModel, adapter.sectionPositon)
                }
                .setNegativeButton("关闭") {dialog, which ->

                }.show()
        } else {
            // The change of -1 goes to CartManager before the labels are redrawn from
            // cartModel.count; for example, price 12.5 with count 2 shows "¥" plus
            // df.format(25.0).
            CartManager.save2Local(cartModel, -1)
            ((holder as DeliverViewHolder).cart_prod_item_num).text =
                    cartModel.count.toString() + ""
            (holder as DeliverViewHolder).cart_prod_price
                .text = "¥" + adapter.df.format(cartModel.price * cartModel.count)
            adapter.setDiscountName(adapter.textView, cartModel.discountid)
        }
        // This is posted at click time in both branches, so in the dialog case it fires before the
        // user picks a button.
        RxBus.getDefault().post(CartAmountEvent())
    }
}
