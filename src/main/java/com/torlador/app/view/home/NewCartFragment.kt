/*
 * Shows the shopping cart. It fetches details for the product ids held in Car.goods, turns each
 * into a CartModel, and files its id in the shared CartModel map under a section key: -1 for
 * products the saved delivery site can't receive, 0 for no discount, otherwise the discount id.
 * The fragment sorts those keys into sections for MyCartSectionApter, whose rows each hold a
 * nested MyCartAdapter listing that section's products. setAmount works out the total and savings
 * from the MJ and MZ rules in Discounts.discount, while row edits go through CartManager, refresh
 * the section label and post a CartAmountEvent on RxBus. Every section key above 0 needs an entry
 * in both Discounts lists, since the lookups use !!.
 */
package com.torlador.app.view.home

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.trello.rxlifecycle.components.support.RxFragment
import com.torlador.app.MainActivity
import com.torlador.app.R
import com.torlador.app.constant.Car
import com.torlador.app.constant.Discounts
import com.torlador.app.event.CartAmountEvent
import com.torlador.app.event.RxBus
import com.torlador.app.retrofit.RetrofitProvider
import com.torlador.app.retrofit.service.CartService
import com.torlador.app.utils.CartManager
import com.torlador.app.utils.SPUtils
import com.torlador.app.view.home.bean.CartModel
import com.torlador.app.view.order.OrderList
import com.torlador.app.view.product.Product
import java.text.DecimalFormat
import java.util.Collections
import kotlinx.android.synthetic.main.fragment_new_cart.*
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Fragment for the cart screen. The views of fragment_new_cart are reached through Kotlin
 * synthetic properties, which need the view inflated in onCreateView.
 */
@SuppressLint("SetTextI18n")
class NewCartFragment : RxFragment() {

    /**
     * Rebuilt by setCart on every item the cart request emits. It stays null until the first item
     * arrives, hence the safe call in the select-all listener.
     */
    private var mAdapter: MyCartSectionApter? = null
    /**
     * Mirrors the select-all icon: true while the checked icon shows. setSelect derives it from
     * the cart list, and the select-all listener flips it.
     */
    private var isSelect = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching to the container. The !! throws if the framework passes a
        // null inflater.
        return inflater!!.inflate(R.layout.fragment_new_cart, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val service = RetrofitProvider.getInstance().create(CartService::class.java)
        val request = CartService.ID()

        // The key set's toString gives a bracketed, comma-separated list, so stripping the
        // brackets turns keys {3, 7} into "3, 7". An empty cart sends an empty string.
        request.shopids = "${Car.goods.ids.keys}".removeSurrounding("[","]")
        // Each response's data list is flattened into single items. Every item is handled on the
        // main thread and is dropped once the fragment's lifecycle ends, through bindToLifecycle.
        // Errors are only printed.
        service.getCart(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.from(it.data) }
            .compose(bindToLifecycle<CartService.CartRes.Data>())
            .subscribe({
                // Copies the response fields into a new model, except count and selection, which
                // come from the local cart instead of the server.
                val model = CartModel()
                model.id = it.id
                model.name = it.name
                // Car.goods.ids maps a product id to a Pair of count and selected flag. The !! and
                // the casts throw if the server returns an id missing from that map, or if the
                // pair holds other types.
                model.count = (Car.goods.ids[it.id]!! as Pair<*,*>).first as Int
                model.select = (Car.goods.ids[it.id]!! as Pair<*,*>).second as Boolean
                model.img = it.coverUrl
                model.price = it.price
                model.originalPrice = it.originalPrice
                model.discountid  = it.discountid
                model.unit = it.unit
                model.cateid = it.cateId
                model.specification = it.specification
                // A path like "|2|5|" becomes ["2", "5"]. The !! throws when the server omits the
                // path.
                model.deliverSitesPath = it.deliverSitesPath!!.removeSurrounding("|", "|").split("|")

                // Every product goes into the flat list. The map below holds only ids, which
                // CartManager and the adapters resolve back to these models.
                CartModel.instance.getCartList().add(model)
                val modelMap = CartModel.instance.getCartMap()
                // Products that can't be delivered to the current site are grouped under -1
                if (!(it.deliverSitesPath!!.removeSurrounding("|", "|").split("|")
                        .contains("${SPUtils.getInstance().get("deliverSiteId", 0)}"))) {
                    // The delivery check compares the site ids as text against the saved
                    // deliverSiteId, which defaults to 0 when none is saved. With path "|2|5|",
                    // site 5 keeps the product deliverable, while site 3 sends it to -1. The -1
                    // list is created on first use.
                    if (modelMap.containsKey(-1)) {
                        modelMap[-1]!!.add(model.id)
                    } else {
                        modelMap[-1] = arrayListOf(model.id)
                    }
                } else {
                    // A discount id missing from the loaded discount list is reset to 0 on the
                    // response item, so the id lands in the no-discount section. This also means
                    // setAmount's lookup in discounts never meets that id.
                    if (!(Discounts.discount.discounts.any { itm-> itm.id == it.discountid })) {
                        it.discountid = 0
                    }

                    // Appends to the section's existing list or starts a new one, so products
                    // sharing a discount end up in one section.
                    if (modelMap.containsKey(it.discountid)) {
                        modelMap[it.discountid]!!.add(model.id)
                    } else {
                        modelMap[it.discountid] = arrayListOf(model.id)
                    }

                }
                // Runs after each emitted item, so the adapter and layout manager are rebuilt, and
                // the total and select-all state recomputed, once per product rather than once per
                // response.
                setCart()
                setAmount()
                setSelect()
            }, { it.printStackTrace() })

        // Toggles every product's selection and the icon together, keeping isSelect in step with
        // the icon, then redraws the rows and the total.
        cart_all_select.setOnClickListener {
            if (isSelect) {
                isSelect = false
                CartManager.setAllModelSelect(false)
                cart_all_select.setImageResource(R.drawable.default_icon_choose)
            } else {
                isSelect = true
                CartManager.setAllModelSelect(true)
                cart_all_select.setImageResource(R.drawable.default_icon_ychoose)
            }
            mAdapter?.notifyDataSetChanged()
            setAmount()
        }

        cart_prod_remove_btn.setOnClickListener {
            AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("是否确定删除?")
                .setPositiveButton("确定", { dialog, _ -> dialog.dismiss() })
                .setNegativeButton("关闭", { dialog, _ -> dialog.cancel() })
                .show()
        }
    }

    /**
     * Shows the select-all icon as checked only when no product in the list is unselected. An
     * empty list counts as all selected.
     */
    private fun setSelect() {
        if (CartModel.instance.getCartList().any { !it.select }) {
            isSelect = false
            cart_all_select.setImageResource(R.drawable.default_icon_choose)
        } else {
            isSelect = true
            cart_all_select.setImageResource(R.drawable.default_icon_ychoose)
        }
    }

    private fun setCart() {

        // Sorting descending puts discount sections first, then 0, then -1 last, so keys {0, 5,
        // -1, 3} give [5, 3, 0, -1]. The adapter's getItemViewType relies on the -1 key to pick
        // the undeliverable layout.
        val section = CartModel.instance.getCartMap().keys.toMutableList()
        if (section.size > 1) {
            Collections.sort(section)
            Collections.reverse(section)
        }
        // The adapter reads the shared map directly but keeps this sorted key list, which only
        // updateSection or another setCart call refreshes.
        mAdapter = MyCartSectionApter(context,
            section,
            CartModel.instance.getCartMap())

        val iLayoutManager = LinearLayoutManager(context,
            RecyclerView.VERTICAL, false)
        cart_prod_item_recyclerView.layoutManager = iLayoutManager
        cart_prod_item_recyclerView.adapter = mAdapter
    }

    /**
     * Sums the selected products' line totals (price times count) into amount and each section's
     * saving into discount, then writes both labels.
     */
    private fun setAmount() {
        var amount = 0.0
        var discount = 0.0

        // Only keys of 0 and above are summed, so undeliverable products never count toward the
        // total.
        CartModel.instance.getCartMap().filter { it.key >= 0 }.forEach { (k, v) ->
            when (k) {
                -1 -> {
                }
                0 -> {
                    v.forEach {
                        // Each id is looked up among selected models only, so an unselected
                        // product adds nothing. An id with no model is skipped as well.
                        val model = CartModel.instance.getCartList().filter { it.select }.firstOrNull {
                            itm -> itm.id == it
                        }
                        if (model != null) {
                            amount += model.price * model.count
                        }
                    }
                }
                else -> {
                    var tmpAmount = 0.0
                    // Both lookups use the section key as the id in discounts and in
                    // discounttypes. The !! throws if either list lacks it.
                    val rule = Discounts.discount.discounts.firstOrNull { it.id == k }!!
                    val type = Discounts.discount.discounttypes.firstOrNull { it.id == k }!!
                    v.forEach {
                        val model = CartModel.instance.getCartList().filter { it.select }.firstOrNull {
                            itm -> itm.id == it
                        }
                        if (model != null) {
                            tmpAmount += model.price * model.count
                        }
                    }
                    // For MJ, discountAmount is subtracted once the threshold is met: 120 with
                    // amount 100 and discountAmount 20 gives 100. For MZ, discountScale is out of
                    // 10: a scale of 8 turns 120 into 96, saving 24. Below the threshold the group
                    // counts at full price. discount sums the savings of all sections.
                    if (tmpAmount >= rule.amount) {
                        if (type.key == "MJ") {
                            discount += rule.discountAmount
                            amount += tmpAmount - rule.discountAmount
                        } else if (type.key == "MZ") {
                            discount += tmpAmount - tmpAmount * rule.discountScale / 10
                            amount += tmpAmount * rule.discountScale / 10
                        }
                    } else {
                        amount += tmpAmount
                    }
                }
            }
        }
        // Both figures are formatted with OrderList.df.
        cart_prod_all_discount.text = "已优惠：${OrderList.df.format(discount)}"
        // Assigning the flags leaves strike-through as the only flag on the saving label's paint.
        cart_prod_all_discount.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // The total is the discounted sum over all deliverable, selected products.
        cart_all_total.text = "¥${OrderList.df.format(amount)}"
    }

    /**
     * Outer adapter with one row per section key, in the order of section. Each row holds a nested
     * list of that key's product ids from cartMap.
     */
    class MyCartSectionApter(

        private val context: Context,
        private var section: MutableList<Int>,
        private val cartMap: Map<Int, ArrayList<Int>>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * View types are 1 for any section other than -1 and 0 for the undeliverable section.
         */
        private val TYPE_ACITVE = 1
        private var TYPE_UNACITVE = 0

        /**
         * Re-reads the keys from the shared map in the same descending order as setCart. It does
         * not notify the adapter, so the caller must.
         */
        fun updateSection() {
            this.section = CartModel.instance.getCartMap().keys.toMutableList()
            if (section.size > 1) {
                Collections.sort(section)
                Collections.reverse(section)
            }
        }

        /**
         * Inflates cart_prod for the discount and no-discount sections and
         * cart_prod_item_undistributionrange for -1. Any other view type returns null.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
            var holder: RecyclerView.ViewHolder? = null
            if (viewType == TYPE_ACITVE) {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.cart_prod, viewGroup, false)
                holder = DeliverViewHolder(view)

            } else if (viewType == TYPE_UNACITVE) {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.cart_prod_item_undistributionrange, viewGroup, false)
                holder = UnDeliverViewHolder(view)
            }
            return holder
        }

        override fun getItemViewType(position: Int): Int {
            return if (section[position] != -1) {
                TYPE_ACITVE

            } else {
                TYPE_UNACITVE
            }
        }


        /**
         * Binds a section row by looking up that section's id list. It builds a fresh nested
         * adapter and layout manager on every bind.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

            // The nested adapter receives this same list object from the map, so its removals
            // change the map's list in place.
            val sectionModel = cartMap[section[position]]
            if (viewHolder is DeliverViewHolder) {

                // Section 0 has no discount, so its header is hidden. Any other deliverable key
                // gets a header with the rule name and the current saving.
                if (section[position] != 0) {
                    viewHolder.cart_prod_discount_title.setVisibility(View.VISIBLE)

                    val rule = Discounts.discount.discounts.firstOrNull { it.id == section[position] }!!
                    val type = Discounts.discount.discounttypes.firstOrNull { it.id == section[position] }!!
                    var amount = 0.0
                    // Only selected products count, resolved through CartManager. For example,
                    // selected lines of 30 × 2 and 40 × 1 give 100.
                    sectionModel!!.forEach {
                        val model = CartManager.getModel(it)
                        if (model != null && model.select) {
                            amount += model.price * model.count
                        }
                    }

                    // For example, an MJ rule with threshold 100 and discountAmount 20 shows the
                    // rule name with 20 taken off at 100, but only the name at 99.
                    if (amount >= rule.amount) {
                        if (type.key == "MJ") {
                            viewHolder.cart_prod_discount_title_name.text = "" + rule.name + ", 已减" + rule.discountAmount + "元"
                        } else if (type.key == "MZ") {
                            // The label shows the section's saving: 120 with scale 8 shows 24.
                            viewHolder.cart_prod_discount_title_name.text = "" + rule.name + ", 已减" + (amount - amount * rule.discountScale / 10) + "元"
                        }
                    } else {
                        viewHolder.cart_prod_discount_title_name.text = rule.name
                    }
                    // The tag shows the name of the discount type.
                    viewHolder.cart_prod_tag.text = type.name
                } else {
                    viewHolder.cart_prod_discount_title.setVisibility(View.GONE)
                }
                // The header's name view is handed to the nested adapter so that count changes and
                // removals can rewrite the saving through setDiscountName. The context must be a
                // MainActivity, or the cast throws.
                val adapter = MyCartAdapter(context as MainActivity, sectionModel!!, 0, position, viewHolder.cart_prod_discount_title_name)
                viewHolder.mRec.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                viewHolder.mRec.adapter = adapter
            } else if (viewHolder is UnDeliverViewHolder) {
                // The undeliverable section uses type 1 rows and gets no label view, so
                // setDiscountName does nothing for it.
                val iLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                viewHolder.iRec.layoutManager = iLayoutManager
                viewHolder.iRec.adapter = MyCartAdapter(
                    context as MainActivity,
                    sectionModel!!, 1, position
                )
            }

        }

        /**
         * One row per map key. The section list must have the same size, or section[position] runs
         * out of range.
         */
        override fun getItemCount(): Int {
            return cartMap.size
        }

        /**
         * Holder for the -1 section, holding only the nested list.
         */
        class UnDeliverViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val iRec by lazy { itemView.findViewById(R.id.iRec) as RecyclerView }
        }

        /**
         * Holder for a deliverable section: the nested list plus the discount header, tag and
         * name. Each view is found once, on first access, through lazy.
         */
        class DeliverViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mRec by lazy { itemView.findViewById(R.id.mRec) as RecyclerView }
            val cart_prod_discount_title by lazy {
                itemView
                    .findViewById(R.id.cart_prod_discount_title) as LinearLayout
            }
            val cart_prod_tag by lazy {
                itemView
                    .findViewById(R.id.cart_prod_tag) as TextView
            }
            val cart_prod_discount_title_name by lazy {
                itemView
                    .findViewById(R.id.cart_prod_discount_title_name) as TextView
            }
        }

        /**
         * Nested adapter over product ids. Type 0 gives editable rows, and any other type gives
         * read-only undeliverable rows. sectionPositon is passed to CartManager.remove, and
         * textView is the section header label, which is null for the undeliverable section.
         */
        class MyCartAdapter(
            val context: Context,
            val cartModelList: ArrayList<Int>,
            private val type: Int,
            val sectionPositon: Int,
            val textView: TextView? = null
        ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            /**
             * Always two decimals and at least one integer digit, so 12 becomes "12.00" and 0.5
             * becomes "0.50".
             */
            val df = DecimalFormat("######0.00")


            /**
             * RequiresApi only informs lint; the method performs no version check itself.
             */
            @RequiresApi(Build.VERSION_CODES.N)
            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
                // Each row resolves its product through CartManager. When no model is found,
                // nothing in the holder is set.
                val cartModle = CartManager.getModel(cartModelList.get(position))
                if (cartModle != null) {
                    // These holder types are the nested adapter's own classes, chosen in
                    // onCreateViewHolder by type.
                    if (viewHolder is NewCartFragment.MyCartSectionApter.MyCartAdapter.UnDeliverViewHolder) {
                        Picasso.with(context).load(cartModle.img)
                            .placeholder(R.drawable.placeholder_pic).into(viewHolder.cart_prod_not_img)
                        viewHolder.cart_prod_not_name.text = cartModle.name
                        viewHolder.cart_prod_not_specification.text = "规格：" + cartModle.specification
                    } else if (viewHolder is NewCartFragment.MyCartSectionApter.MyCartAdapter.DeliverViewHolder) {
                        // An unselected product shows ¥0 as its line total, matching setAmount,
                        // which skips it.
                        if (cartModle.select) {
                            viewHolder.cart_select_icon.setImageResource(R.drawable.default_icon_ychoose)
                            viewHolder.cart_prod_price.text = "¥${df.format(cartModle.price * cartModle.count)}"
                        } else {
                            viewHolder.cart_select_icon.setImageResource(R.drawable.default_icon_choose)
                            viewHolder.cart_prod_price.text = "¥0"
                        }
                        Picasso.with(context).load(cartModle.img)
                            .placeholder(R.drawable.placeholder_pic).into(viewHolder.cart_prod_img)

                        viewHolder.cart_prod_name.text = cartModle.name
                        viewHolder.cart_prod_properties.text = "规格：" + cartModle.specification
                        viewHolder.cart_prod_price_b.text = "¥${df.format(cartModle.price)}"
                        viewHolder.cart_prod_unit.text = "/${cartModle.unit}"
                        viewHolder.cart_prod_item_num.text = "" + cartModle.count

                        // The struck-through original price shows only when it differs from the
                        // current price. The Double comparison is exact.
                        if(cartModle.price != cartModle.originalPrice) {
                            viewHolder.cart_prod_originalPrice.visibility = View.VISIBLE
                            viewHolder.cart_prod_originalPrice.text = "${df.format(cartModle.originalPrice)}"
                            viewHolder.cart_prod_originalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                        } else {
                            viewHolder.cart_prod_originalPrice.visibility = View.GONE
                        }


                        // Opens the product page, passing the product id and category id as
                        // strings.
                        viewHolder.cart_item_box.setOnClickListener {
                            val prdoDetailslIntent = Intent()
                            val bundle = Bundle()
                            bundle.putString("pid", cartModle.id.toString())
                            bundle.putString("cateid", cartModle.cateid.toString())
                            prdoDetailslIntent.putExtras(bundle)
                            prdoDetailslIntent.setClass(context, Product::class.java)
                            context.startActivity(prdoDetailslIntent)

                        }
                        viewHolder.cart_select_icon.setOnClickListener {

                            // The icon and price are then drawn from the select value the model
                            // holds after save2Local, and the RxBus event carries that same value.
                            CartManager.save2Local(cartModle, !cartModle.select)
                            if (cartModle.select) {
                                viewHolder.cart_select_icon.setImageResource(R.drawable.default_icon_ychoose)
                                viewHolder.cart_prod_price.text = "¥${df.format(cartModle.price * cartModle.count)}"
                            } else {
                                viewHolder.cart_select_icon.setImageResource(R.drawable.default_icon_choose)
                                viewHolder.cart_prod_price.text = "¥0"
                            }
                            RxBus.getDefault().post(CartAmountEvent(cartModle.select))


                        }
                        viewHolder.cart_prod_plus_btn.setOnClickListener {
                            // Adds one to the count through CartManager. It then redraws the count
                            // and line total from the model, updates the section's saving label
                            // and posts an event without a selection value.
                            CartManager.save2Local(cartModle, 1)
                            viewHolder.cart_prod_item_num.text = "" + cartModle.count
                            viewHolder.cart_prod_price.text = "¥${df.format(cartModle.price * cartModle.count)}"
                            setDiscountName(textView, cartModle.discountid)
                            RxBus.getDefault().post(CartAmountEvent())
                        }
                        viewHolder.cart_prod_minus_btn.setOnClickListener {
                            // Counts above 1 drop by one. At 1, the minus button instead asks to
                            // delete the product.
                            if (cartModle.count > 1) {
                                CartManager.save2Local(cartModle, -1)
                                viewHolder.cart_prod_item_num.text = "" + cartModle.count

                                viewHolder.cart_prod_price.text = "¥${df.format(cartModle.price * cartModle.count)}"
                                setDiscountName(textView, cartModle.discountid)
                                RxBus.getDefault().post(CartAmountEvent())
                            } else if (cartModle.count <= 1) {

                                AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("是否确定删除\\n${cartModle.name}\\n?")
                                    .setPositiveButton("确定", { dialog, id ->
                                        CartManager.remove(cartModle, sectionPositon)
                                        // The section's list is keyed by the discount id that
                                        // remove() filed the product under; it is usually this
                                        // adapter's own list, which loses the row just below.
                                        val grandFather = CartModel.instance.getCartMap()[cartModle.discountid]
                                        if (grandFather !== cartModelList) {
                                            grandFather!!.removeAt(grandFather.indexOf(cartModle.id))
                                        }
                                        // Removes from this list first, then notifies with the
                                        // same position, so the row animates out while the
                                        // remaining positions shift down.
                                        this.cartModelList.removeAt(viewHolder.adapterPosition)
                                        notifyItemRemoved(viewHolder.adapterPosition)
                                        // Recomputes the header's saving from the products left in
                                        // this section.
                                        setDiscountName(textView, cartModle.discountid)
                                        // The event carries whether the deleted product was
                                        // selected.
                                        RxBus.getDefault().post(CartAmountEvent(cartModle.select))
                                    })
                                    .setNegativeButton("关闭", { dialog, id ->
                                        // User cancelled the dialog
                                        dialog.cancel()
                                    })
                                    .show()
                            }

                        }

                    }
                }
            }

            /**
             * Rewrites a section header from its rule and from the selected products in this
             * adapter's list, using the same text as the section binding. It returns without
             * change when there is no label view, or when the id has no rule or type, as for 0.
             */
            fun setDiscountName(textView: TextView?, id: Int) {
                if (textView != null) {
                    val rule = Discounts.discount.discounts.firstOrNull { it.id == id }
                    val type = Discounts.discount.discounttypes.firstOrNull { it.id == id }
                    if (rule == null || type == null) {
                        return
                    }
                    // For example, an MZ rule with threshold 100 and scale 9 with 200 selected
                    // reports a saving of 20, while 90 selected shows just the rule name.
                    var amount = 0.0

                    cartModelList!!.forEach {
                        val model = CartManager.getModel(it)
                        if (model != null && model.select) {
                            amount += model.price * model.count
                        }
                    }

                    if (amount >= rule!!.amount) {
                        if (type!!.key == "MJ") {
                            textView.text = "${rule.name}, 已减${rule.discountAmount}元"
                        } else if (type!!.key == "MZ") {
                            textView.text = "" + rule.name + ", 已减" + (amount - amount * rule.discountScale / 10) + "元"
                        }
                    } else {
                        textView.text = "${rule.name}"
                    }
                }
            }

            /**
             * Picks the row layout by the adapter's type, not by position, so every row in one
             * nested list uses the same layout.
             */
            override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                var holder: RecyclerView.ViewHolder
                if (type == 0) {
                    val view = LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.cart_prod_item, viewGroup, false)
                    holder = DeliverViewHolder(view)
                } else {
                    val view = LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.cart_prod_not, viewGroup, false)
                    holder = UnDeliverViewHolder(view)
                }
                return holder
            }

            /**
             * One row per product id in the section's list. Removals shrink that list directly.
             */
            override fun getItemCount(): Int {
                return cartModelList!!.size
            }

            /**
             * Read-only row showing the product image, name and specification.
             */
            class UnDeliverViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                val cart_prod_not_name by lazy { itemView.findViewById(R.id.cart_prod_not_name) as TextView }
                val cart_prod_not_specification by lazy { itemView.findViewById(R.id.cart_prod_not_specification) as TextView }
                val cart_prod_not_unit by lazy { itemView.findViewById(R.id.cart_prod_not_unit) as TextView }
                val cart_prod_not_img by lazy { itemView.findViewById(R.id.cart_prod_not_img) as ImageView }
            }

            /**
             * Editable row with a selection icon, counter buttons, prices and a tappable box. Each
             * view is found once, on first access.
             */
            class DeliverViewHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView) {
                val cart_select_icon by lazy { itemView.findViewById(R.id.cart_select_icon) as ImageView }
                val cart_prod_img by lazy { itemView.findViewById(R.id.cart_prod_img) as ImageView }
                val cart_prod_name by lazy { itemView.findViewById(R.id.cart_prod_name) as TextView }
                val cart_prod_properties by lazy { itemView.findViewById(R.id.cart_prod_properties) as TextView }
                val cart_prod_item_num by lazy { itemView.findViewById(R.id.cart_prod_item_num) as TextView }
                val cart_prod_minus_btn by lazy { itemView.findViewById(R.id.cart_prod_minus_btn) as TextView }
                val cart_prod_plus_btn by lazy { itemView.findViewById(R.id.cart_prod_plus_btn) as TextView }
                val cart_prod_price_b by lazy { itemView.findViewById(R.id.cart_prod_price_b) as TextView }
                val cart_prod_unit by lazy { itemView.findViewById(R.id.cart_prod_unit) as TextView }
                val cart_prod_price by lazy { itemView.findViewById(R.id.cart_prod_price) as TextView }
                val cart_prod_originalPrice by lazy { itemView.findViewById(R.id.cart_prod_originalPrice) as TextView }
                val cart_item_box by lazy { itemView.findViewById(R.id.cart_item_box) as LinearLayout }
            }
        }
    }
}
