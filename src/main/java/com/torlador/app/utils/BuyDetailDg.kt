/*
 * Builds a bottom-anchored purchase dialog for one product and sends the chosen item to the cart.
 * Callers first pack product fields into a CommonData with one of the getCommonData overloads,
 * then pass it to showBuyDetailDialog. That method fills the layout, tracks the chosen count in a
 * local counter and the chosen processing label in the shared tagId field. The add button then
 * calls Api.addCard for type 0 or addCard2 for type 1. addCard2 signs the request, updates the
 * stored cart count on success and opens Login when the user is not logged in.
 */
package com.torlador.app.utils

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.torlador.app.R
import com.torlador.app.constant.Constant
import com.torlador.app.event.PurchaseRefreshEvent
import com.torlador.app.event.RxBus
import com.torlador.app.net.CommonCallback
import com.torlador.app.net.Request
import com.torlador.app.view.login.Login
import com.torlador.app.view.order.OrderList
import com.torlador.app.view.product.MachiningAdapter
import com.torlador.app.view.product.bean.ProcessingLabelBean
import org.jetbrains.anko.find

object BuyDetailDg {
    /**
     * Id of the processing label picked in the open dialog; 0 means none is picked. It lives on
     * the singleton, so showBuyDetailDialog resets it on every call and the add button reads it.
     */
    var tagId = 0

    /**
     * Copies the arguments into a new CommonData; discountId and dcid keep their empty-string
     * defaults, so this form fits the type 0 path, which does not read them.
     */
    fun getCommonData(
            id: Int,
            quantity: Int,
            maxWeight: Double,
            price: Double,
            coverUrl: String,
            unit: String,
            specification: String,
            machiningTags: String,
            isStepByMaxWeight: Int,
            defaultMachiningTag: String?,
            type: Int,
            processingLabelBeanList: List<ProcessingLabelBean>
    ): CommonData {
        val item = CommonData()
        item.id = id
        item.quantity = quantity
        item.maxWeight = maxWeight
        item.price = price
        item.coverUrl = coverUrl
        item.unit = unit
        item.specification = specification
        item.machiningTags = machiningTags
        item.isStepByMaxWeight = isStepByMaxWeight
        item.defaultMachiningTag = defaultMachiningTag
        item.type = type
        item.processingLabelBeanList = processingLabelBeanList
        return item
    }

    /**
     * Same copy as the first overload, plus discountId and dcid, which addCard2 sends when the
     * type 1 add button is pressed.
     */
    fun getCommonData(
            id: Int,
            quantity: Int,
            maxWeight: Double,
            price: Double,
            coverUrl: String,
            unit: String,
            specification: String,
            machiningTags: String,
            isStepByMaxWeight: Int,
            defaultMachiningTag: String?,
            type: Int,
            discountId: String,
            dcid: String,
            processingLabelBeanList: List<ProcessingLabelBean>
    ): CommonData {
        val item = CommonData()
        item.id = id
        item.quantity = quantity
        item.maxWeight = maxWeight
        item.price = price
        item.coverUrl = coverUrl
        item.unit = unit
        item.specification = specification
        item.machiningTags = machiningTags
        item.isStepByMaxWeight = isStepByMaxWeight
        item.defaultMachiningTag = defaultMachiningTag
        item.type = type
        item.discountId = discountId
        item.dcid = dcid
        item.processingLabelBeanList = processingLabelBeanList
        return item
    }

    /**
     * Fills the same fields as the overload above.
     */
    fun getCommonData(
            isSeachPage: Boolean,
            id: Int,
            quantity: Int,
            maxWeight: Double,
            price: Double,
            coverUrl: String,
            unit: String,
            specification: String,
            machiningTags: String,
            isStepByMaxWeight: Int,
            defaultMachiningTag: String?,
            type: Int,
            discountId: String,
            dcid: String,
            processingLabelBeanList: List<ProcessingLabelBean>
    ): CommonData {
        val item = CommonData()
        item.id = id
        item.quantity = quantity
        item.maxWeight = maxWeight
        item.price = price
        item.coverUrl = coverUrl
        item.unit = unit
        item.specification = specification
        item.machiningTags = machiningTags
        item.isStepByMaxWeight = isStepByMaxWeight
        item.defaultMachiningTag = defaultMachiningTag
        item.type = type
        item.discountId = discountId
        item.dcid = dcid
        item.processingLabelBeanList = processingLabelBeanList
        return item
    }

    /**
     * Shows the dialog for item and wires every control. All listeners share item, dialog,
     * decorView and the local counter num, so each dialog keeps its own count. The chosen label is
     * the exception: it goes through the object-wide tagId.
     */
    @SuppressLint("SetTextI18n")
    fun showBuyDetailDialog(
            context: Context,
            item: CommonData
    ) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.AnimationDialog)
        val dialog = builder.create()
        // Back presses and outside taps do not close the dialog; only the close icon or the add
        // button dismiss it.
        dialog.setCancelable(false)
        dialog.show()
        // The window is set up after show(), so the buy_detail layout replaces the content the
        // builder put there. Width then matches the screen and the sheet sits at the bottom.
        val window = dialog.window
        window.setContentView(R.layout.buy_detail)
        window.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        val decorView = window.decorView
        // Type 1 items hide the change_box section.
        if (item.type == 1) {
            decorView.find<LinearLayout>(R.id.change_box).visibility = View.GONE
        }
        // The cover skips Picasso's memory cache both ways and decodes as RGB_565, two bytes per
        // pixel.
        Picasso.with(context).load(item.coverUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565).into(decorView.find<ImageView>(R.id.select_prod_img))
        // With a weight set, the shown price is price × maxWeight / 500; e.g. price 20 and
        // maxWeight 250 give 20 × 250 / 500 = 10. With maxWeight 0 the raw price is shown.
        if (item.maxWeight != 0.0) {
            decorView.find<TextView>(R.id.select_prod_price).text = "¥" + OrderList.df.format(item.price * item.maxWeight / 500f)
        } else {
            decorView.find<TextView>(R.id.select_prod_price).text = "¥" + OrderList.df.format(item.price)
        }
        decorView.find<TextView>(R.id.select_prod_unit3).text = "/" + item.unit
        decorView.find<TextView>(R.id.select_prod_unit).text = "规格：" + item.specification
        // In weight-step mode one counter step stands for maxWeight grams. Stock shows quantity ×
        // maxWeight, e.g. 4 × 250 = 1000.0g, and the count shows num × maxWeight cut to an Int.
        if (item.isStepByMaxWeight == 1) {
            decorView.find<TextView>(R.id.select_prod_unit_b).text = "购买数量：(g)"
            decorView.find<TextView>(R.id.select_prod_stock).text = "库存：" + item.quantity * item.maxWeight + "g"
            // Without stock the display starts at zero. With stock it starts at one step, to match
            // num's starting value of 1.
            if (item.quantity <= 0) {
                decorView.find<TextView>(R.id.select_pro_num).text = "已选：" + 0 + " g"
                decorView.find<TextView>(R.id.prod_buy_num).text = (0 * item.maxWeight).toInt().toString() + "g"
            } else {
                decorView.find<TextView>(R.id.prod_buy_num).text = (1 * item.maxWeight).toInt().toString() + "g"
                decorView.find<TextView>(R.id.select_pro_num).text = "已选：" + (1 * item.maxWeight).toInt() + "g"
            }
        } else {
            decorView.find<TextView>(R.id.select_prod_unit_b).text = "购买数量：(" + item.unit + ")"
            decorView.find<TextView>(R.id.select_prod_stock).text = "库存：" + item.quantity + item.unit
            if (item.quantity <= 0) {
                decorView.find<TextView>(R.id.select_pro_num).text = "已选：" + 0 + item.unit
                decorView.find<TextView>(R.id.prod_buy_num).text = "0"
            } else {
                decorView.find<TextView>(R.id.select_pro_num).text = "已选：" + 1 + item.unit
                decorView.find<TextView>(R.id.prod_buy_num).text = "1"
            }
        }
        // Both weight controls stay in their layout state unless maxWeight is nonzero. Both open
        // the same BottomStyleDialog.
        if (item.maxWeight != 0.0) {
            decorView.find<TextView>(R.id.weight_btn).visibility = View.VISIBLE
            decorView.find<ImageView>(R.id.weight_instruct).visibility = View.VISIBLE
        }
        decorView.find<ImageView>(R.id.weight_instruct).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BottomStyleDialog.getInstance(context).show()
            }
        })
        decorView.find<TextView>(R.id.weight_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BottomStyleDialog.getInstance(context).show()
            }
        })
        // Selected count in units. It starts at 1 and is kept between 1 and quantity by the plus
        // and minus handlers, and the type 0 add call sends it.
        var num = 1
        decorView.find<TextView>(R.id.plus_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no stock, neither button changes num or the display.
                if (item.quantity <= 0) {
                    Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show()
                    return
                }
                num += 1
                // Clamp to stock: with quantity 3 and num 3, a tap makes num 4, shows the toast
                // and sets it back to 3, so the display still reads 3.
                if (num > item.quantity) {
                    Toast.makeText(context, "数量不能大于库存", Toast.LENGTH_SHORT).show()
                    num = item.quantity
                }
                if (item.isStepByMaxWeight == 1) {
                    decorView.find<TextView>(R.id.prod_buy_num).text = (num * item.maxWeight).toInt().toString() + "g"
                    decorView.find<TextView>(R.id.select_pro_num).text = "已选：" + (num * item.maxWeight).toInt() + "g"
                } else {
                    decorView.find<TextView>(R.id.prod_buy_num).text = "" + num
                    decorView.find<TextView>(R.id.select_pro_num).text = "已选：" + num + item.unit
                }
            }
        })
        decorView.find<TextView>(R.id.minus_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (item.quantity <= 0) {
                    Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show()
                    return
                }
                num -= 1
                // The count never drops below 1. Zero can only appear in the start-up display of
                // an out-of-stock item.
                if (num <= 1) {
                    num = 1
                }
                if (item.isStepByMaxWeight == 1) {
                    decorView.find<TextView>(R.id.prod_buy_num).text = (num * item.maxWeight).toInt().toString() + "g"
                    decorView.find<TextView>(R.id.select_pro_num).text = "已选：" + (num * item.maxWeight).toInt() + "g"
                } else {
                    decorView.find<TextView>(R.id.prod_buy_num).text = "" + num
                    decorView.find<TextView>(R.id.select_pro_num).text = "已选：" + num + item.unit
                }
            }
        })
        // Clears any label left from an earlier dialog. Every label's default flag is then set
        // false before the adapter receives the list.
        tagId = 0
        for (i in 0 until item.processingLabelBeanList.size) {
            item.processingLabelBeanList[i].setIs_default(false)
        }
        // The label picker, its divider and a flow-layout RecyclerView with 10dp spacing appear
        // only when the product has labels.
        if (item.processingLabelBeanList.size > 0) {
            decorView.find<LinearLayout>(R.id.machining_llt).visibility = View.VISIBLE
            decorView.find<View>(R.id.line0).visibility = View.VISIBLE
            val machiningAdapter = MachiningAdapter(item.processingLabelBeanList,context)
            decorView.find<RecyclerView>(R.id.recyelerview).setLayoutManager(FlowLayoutManager())
            decorView.find<RecyclerView>(R.id.recyelerview).addItemDecoration(SpaceItemDecoration(0, 0, Tt.dp2px(10f), Tt.dp2px(10f)))
            decorView.find<RecyclerView>(R.id.recyelerview).adapter = machiningAdapter
            // Selecting a label stores its id in tagId; the adapter's buy callback does nothing
            // here.
            machiningAdapter.setOnMachiningAddCountListener(object : MachiningAdapter.OnMachiningAddCountListener {
                override fun check(key: String, id: Int) {
                    tagId = id
                }

                override fun buy() {}
            })
        } else {
            decorView.find<LinearLayout>(R.id.machining_llt).visibility = View.GONE
            decorView.find<View>(R.id.line0).visibility = View.GONE
        }
        decorView.find<ImageView>(R.id.product_pop_close).setOnClickListener { dialog.dismiss() }
        decorView.find<Button>(R.id.prod_add_cart_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in order: a label is required when labels exist, then stock is
                // required for type 0. Either failure shows a message and keeps the dialog open.
                if (tagId == 0 && item.processingLabelBeanList.size > 0) {
                    Tt.say("请选择加工标签")
                    return
                }
                if (item.type == 0 && item.quantity <= 0) {
                    Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show()
                    return
                }
                // Type 0 sends the count num; type 1 sends discountId and dcid instead and does
                // not use num.
                if (item.type == 0) {
                    Api.addCard(context, num.toString(), item.id.toString(), tagId)
                } else if (item.type == 1) {
                    addCard2(context, item.discountId, item.id.toString(), tagId, item.dcid)
                }

                // Once the checks pass, the dialog closes right after the add call for its type.
                // When type is neither 0 nor 1, it closes without any call.
                dialog.dismiss()
            }
        })
    }

    /**
     * Adds a type 1 item to the cart. It needs the stored LOGIN flag to be true; otherwise it
     * opens Login and sends nothing. pid, discountId, dcid and tagId go out as productId, id, dcid
     * and psid.
     */
    fun addCard2(context: Context, discountId: String, pid: String, tagId: Int, dcid: String) {
        val isLogin = SPUtils.getInstance()
                .get("LOGIN", false) as Boolean
        if (isLogin) {
            val token = SPUtils.getInstance().get("token", "") as String
            val params = HashMap<String, String>()
            params["productId"] = pid
            params["id"] = discountId
            params["dcid"] = dcid
            params["psid"] = tagId.toString()
            // ts goes into the map before Encryption(params) runs, so the signature covers it. The
            // sign entry is added only afterwards.
            val ts = Encryption.getTs()
            params["ts"] = ts
            params["sign"] = Encryption(params).sign
            Request.getInstance().changePuchase(context, Constant.ADD_CHANGE_PUCHASE, params, object : CommonCallback() {
                override fun onSuccess(response: String, resultCode: Int, resultMsg: String) {
                    T.showToast(resultMsg)
                    // Every response message is toasted. Code 0 raises the stored cart count by
                    // one and posts PurchaseRefreshEvent so listeners refresh; code -99 opens
                    // Login.
                    if (resultCode == 0) {
                        var count = SPUtils.getInstance().get("shoppingcart_count", 0) as Int
                        count += 1
                        SPUtils.getInstance().put("shoppingcart_count", count)
                        RxBus.getDefault().post(PurchaseRefreshEvent())
                    } else if (resultCode == -99) {
                        val intent = Intent()
                        intent.setClass(context, Login::class.java)
                        context.startActivity(intent)
                    }
                }

                override fun onError(e: Exception) {}
            })
        } else {
            val intent = Intent()
            intent.setClass(context, Login::class.java)
            context.startActivity(intent)
        }
    }

    fun addcard() {}

    /**
     * Mutable holder of the product fields the dialog reads. Every field has a default, so a bare
     * CommonData() shows zero stock, zero price and no label section.
     */
    class CommonData {
        var id = 0
        var isStepByMaxWeight = 0
        var maxWeight = 0.0
        var price = 0.0
        var quantity = 0
        var type = 0
        var coverUrl = ""
        var unit = ""
        /**
         * An empty list hides the machining section, and the add button then needs no label.
         */
        var processingLabelBeanList: List<ProcessingLabelBean> = ArrayList()
        var specification = ""
        var machiningTags = ""
        var defaultMachiningTag: String? = ""
        var discountId = ""
        var dcid = ""//加入购物车时候使用
    }


}
