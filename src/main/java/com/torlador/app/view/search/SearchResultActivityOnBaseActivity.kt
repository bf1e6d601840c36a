/*
 * Shows the search results for a word passed in the Intent, either as a two-column staggered grid
 * or as a one-column list, and pages in more results when the user scrolls to the last item.
 * find() loads the first page at start-up, and onRefresh reloads page one on a refresh event. Both
 * post a RefreshAction through runOnUiThread, which shows the empty view or builds the adapter and
 * its scroll listener once. The scroll listeners call onLoadMore, which appends to mList; mList,
 * page and the two loading flags are shared by the activity, RefreshAction, ViewTypeClickListener
 * and those listeners. Each bound item opens either JDWebViewActivity or a product detail screen,
 * and its add button goes to ItemClickListener.
 */
package com.torlador.app.view.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.umeng.analytics.MobclickAgent
import com.torlador.app.BaseApplication
import com.torlador.app.R
import com.torlador.app.common.Common
import com.torlador.app.customView.dialog.CartFullDialog
import com.torlador.app.customView.dialog.CartSoonFullDialog
import com.torlador.app.event.EnjoyEvent
import com.torlador.app.event.RxBus
import com.torlador.app.net.CommonCallback
import com.torlador.app.net.Request
import com.torlador.app.retrofit.service.SearchService
import com.torlador.app.utils.AniManager
import com.torlador.app.utils.BuyDetailDg
import com.torlador.app.utils.CartAnim
import com.torlador.app.utils.SPUtils
import com.torlador.app.utils.T
import com.torlador.app.view.login.Login
import com.torlador.app.view.search.bean.Search
import kotlinx.android.synthetic.main.search_result_activity.*
import org.json.JSONException
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import java.io.IOException

class SearchResultActivity : BaseActivity(), ActivityInterface {

    /**
     * Stays -1 when the launching Intent carries no discountId extra. It reaches the adapter as
     * text, so in that case the adapter gets "-1".
     */
    var discountId: Long = -1L
    private lateinit var word: String
    /**
     * Page size used to compute the next offset as page times limit.
     */
    private val limit = 10
    /**
     * Counts the pages already requested. onRefresh resets it to 1, and onLoadMore increments it
     * before requesting.
     */
    private var page = 1
    /**
     * Together with isLoadingMore, this keeps the scroll listeners from starting onLoadMore while
     * a request is running. RefreshAction clears both flags, and onLoadMore's callbacks clear
     * isLoadingMore.
     */
    private var isRefresh = false
    private var isLoadingMore = false
    /**
     * Assigned in onCreate and replaced by find(). Every adapter is given this same list
     * reference, which is why onRefresh clears and refills it rather than assigning a new list.
     */
    private lateinit var mList: MutableList<SearchService.SearchRes.Data.Item>
    private var mAdapter: SearchResultAdapter? = null
    /**
     * The query object used by find() and by the scroll listeners that ViewTypeClickListener
     * installs. Its start field is overwritten before each scroll-driven load.
     */
    val s: Search by lazy { Search() }
    /**
     * 0 selects the two-column grid and 1 the one-column list, both in the adapter's binding and
     * in the view holders' image sizing.
     */
    private var viewType = 0

    companion object Factory {
        /**
         * Builds the Intent that onCreate reads back, with word as a string extra and discountId
         * under the key that getLongExtra reads.
         */
        fun intent(context: Context, discountId: Long?, word: String): Intent {
            val intent = Intent(context, SearchResultActivity::class.java)
            intent.putExtra("discountId", discountId)
            intent.putExtra("word", word)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_result_activity)
        word = intent.getStringExtra("word")
        discountId = intent.getLongExtra("discountId",-1)
        mList = ArrayList()
        titleTV.text = word
        aviewTypeIV.setOnClickListener(ViewTypeClickListener(this))
        // find() runs before any adapter exists, so its RefreshAction takes the branch that
        // creates the adapter, the layout manager and the scroll listener.
        find()
        // The back control hands the current word to addSearchWordRetrofit before closing the
        // screen.
        earlyBacklTV.setOnClickListener {
            addSearchWordRetrofit(word)
            finish()
        }

    }

    /**
     * Returns the same layout that onCreate already passes to setContentView.
     */
    override fun setLayout(): Int {
        return R.layout.search_result_activity;
    }

    /**
     * Entered through the REFRESH_PRODUCT_LIST event. page goes back to 1, and isRefresh is raised
     * so that scrolling cannot start a load-more while the reload is in flight.
     */
    @AcceptEvent(action = BaseApplication.REFRESH_PRODUCT_LIST)
    fun onRefresh(s:Search){
        isRefresh = true
        isLoadingMore = false
        page = 1
        // mList is cleared and refilled instead of being replaced by the response list. This keeps
        // the list the adapter already holds, so notifyDataSetChanged in RefreshAction shows the
        // new items.
        getSearchResultRetrofit(s = s,onNext = Action1 { profileContent->
            mList.clear()
            mList.addAll(profileContent!!.data!!.items)
            runOnUiThread(RefreshAction(this,s))
        },onError =  RefreshError
        )
    }

    /**
     * Only prints the trace and does not touch isRefresh or isLoadingMore.
     */
    object RefreshError: Action1<Throwable>{
        override fun call(throwable: Throwable?) {
            throwable!!.printStackTrace()
        }
    }

    /**
     * Runs on the UI thread after a first load or a refresh. It keeps the Search it was given, so
     * its scroll listener pages with that same object.
     */
    class RefreshAction(val activity: SearchResultActivity,val s: Search):Action0{
        override fun call() {
            activity.isRefresh = false
            activity.isLoadingMore = false
            // An empty result shows no_content_rl and leaves the RecyclerView as it was.
            if(activity.mList.isEmpty()){
                activity.no_content_rl.visibility = View.VISIBLE
            }else {
                activity.no_content_rl.visibility = View.GONE
                // The adapter, the two-column layout and the scroll listener are set up only on
                // the first non-empty result. Later refreshes only notify the existing adapter.
                if(activity.mAdapter == null){
                    activity.aviewTypeIV.setImageDrawable(activity.resources.getDrawable(R.drawable.changeicon))
                    activity.viewType = 0
                        activity.mAdapter =SearchResultActivity. SearchResultAdapter(activity.supportFragmentManager,activity!!.mList,activity,activity.viewType,
                            "${activity.discountId}","${activity.word}")
                    activity.recyclerView.adapter = activity.mAdapter
                    val manager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
                    activity.recyclerView.layoutManager = manager

                    var totalDy=0
                    activity.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            totalDy -= dy
                            val itemcount = manager.itemCount
                            // findLastVisibleItemPositions gives one last position per column, and
                            // the largest one counts. With 10 items and columns ending at 8 and 9,
                            // 9 equals itemCount - 1, so a load starts. The ?: 0 covers an empty
                            // array.
                            val lastitem = manager.findLastVisibleItemPositions(null).max()?:0
                            if(itemcount>0&&lastitem >= itemcount-1){
                                if(!activity.isLoadingMore && !activity.isRefresh){
                                    // With page at 1 and limit 10, this asks for items from offset
                                    // 10, the first item after the first page.
                                    s.start = activity.page*activity.limit
                                    activity.onLoadMore(s)
                                }
                            }
                        }
                    })
                }else{
                    activity.mAdapter!!.notifyDataSetChanged()
                }

            }
        }


    }

    /**
     * Loads the first page with the activity's own Search and makes the response's item list
     * become mList itself.
     */
    fun find() {

        getSearchResultRetrofit(s = s,onNext = Action1 { profileContent->
            mList = profileContent!!.data!!.items
            runOnUiThread(RefreshAction(this,s))
        }, onError =  RefreshError
        )
    }

    /**
     * Each click flips between grid and list. It swaps the icon, builds a new adapter over the
     * same mList, installs a new layout manager and adds one more scroll listener, which pages
     * with activity.s.
     */
    class ViewTypeClickListener(val activity: SearchResultActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            Log.e("viewType",activity.viewType.toString())
            if(activity.viewType==1){
                activity.aviewTypeIV!!.setImageDrawable(activity.resources.getDrawable(R.drawable.changeicon))
                activity.viewType = 0
                activity.mAdapter =SearchResultActivity.SearchResultAdapter(activity.supportFragmentManager,activity!!.mList,activity,activity.viewType,
                    "${activity.discountId}","${activity.word}")
                activity.recyclerView.adapter = activity.mAdapter
                val manager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
                activity.recyclerView.layoutManager = manager

                var totalDy=0
                activity.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        totalDy -= dy
                        val itemcount = manager.itemCount
                        val lastitem = manager.findLastVisibleItemPositions(null).max()?:0
                        if(itemcount>0&&lastitem >= itemcount-1){
                            if(!activity.isLoadingMore && !activity.isRefresh){
                                activity.s.start = activity.page*activity.limit
                                activity.onLoadMore(activity.s)
                            }
                        }
                    }
                })
            }else{
                activity.aviewTypeIV!!.setImageDrawable(activity.resources.getDrawable(R.drawable.unchangeicon))
                activity.viewType = 1
                activity.mAdapter =SearchResultActivity.SearchResultAdapter(activity.supportFragmentManager,activity!!.mList,activity,activity.viewType,
                    "${activity.discountId}","${activity.word}")
                activity.recyclerView.adapter =  activity.mAdapter
                // A single span gives the one-column list used for viewType 1.
                val manager = StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL)
                activity.recyclerView.layoutManager = manager

                var totalDy=0
                activity.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        totalDy -= dy
                        val itemcount = manager.itemCount
                        val lastitem = manager.findLastVisibleItemPositions(null).max()?:0
                        if(itemcount>0&&lastitem >= itemcount-1){
                            if(!activity.isLoadingMore && !activity.isRefresh){
                                activity.s.start = activity.page*activity.limit
                                activity.onLoadMore(activity.s)
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Also reachable as a LOAD_MORE_PRODUCT_LIST event, in which case the offset is whatever start
     * the sender's Search already carries.
     */
    @AcceptEvent(action = BaseApplication.LOAD_MORE_PRODUCT_LIST)
    fun onLoadMore(s: Search) {
        page += 1
        isLoadingMore = true
        isRefresh = false
        // The caller sets s.start from page before this increments it, so with limit 10 a call
        // made while page is 2 asks for items from offset 20. isLoadingMore stays true until this
        // request finishes or a RefreshAction clears it, which keeps the scroll listeners from
        // firing a second request.
        getSearchResultRetrofit(s = s,
                onNext = Action1 { profileContent ->
                    Observable.just(profileContent)
                            .flatMap(LoadMoreMapper)
                            .doOnNext { mList.add(it) }
                            .toList()
                            .subscribe(Action1 { isLoadingMore = false; mAdapter!!.notifyDataSetChanged() },
                                    Action1<Throwable> { isLoadingMore = false; LoadMoreError.call(it) }
                            )
                },
                onError =  Action1<Throwable> { isLoadingMore = false; LoadMoreError.call(it) }
        )
    }

    /**
     * Turns one response into a stream of its items so onLoadMore can append them to mList one by
     * one. A null data or item list throws inside flatMap, and RxJava routes that to the
     * subscriber's error action, which clears isLoadingMore.
     */
    object LoadMoreMapper : Func1<SearchService.SearchRes, Observable<SearchService.SearchRes.Data.Item>> {
        override fun call(profileContent: SearchService.SearchRes?): Observable<SearchService.SearchRes.Data.Item> {
            return Observable.from(profileContent!!.data!!.items)
        }

    }

    /**
     * Only prints the trace. Each caller clears isLoadingMore itself before calling it.
     */
    object LoadMoreError : Action1<Throwable>{
        override fun call(throwable: Throwable?) {
            throwable!!.printStackTrace()
        }
    }

    /**
     * Hands everything to SearchRAdapter. discountId arrives as text, so the activity's default of
     * -1 becomes "-1".
     */
    class SearchResultAdapter(a:FragmentManager, data: MutableList<SearchService.SearchRes.Data.Item>, context: Context, viewType:Int, discountId:String, word:String)
        :SearchRAdapter<SearchService.SearchRes.Data.Item, SearchResultAdapter.ViewHolder>(a, data, context, viewType, discountId, word){

        /**
         * Built with the adapter's viewType, which decides how the image is sized.
         */
        class ViewHolder(itemView:View, viewType: Int)  :RecyclerView.ViewHolder(itemView){
            @BindView(R.id.img)
            open lateinit var img:ImageView
            @BindView(R.id.nameTV)
            open lateinit var nameTV:TextView
            @BindView(R.id.fobTV)
            open lateinit var fobTV:TextView
            @BindView(R.id.returnableNumberTV)
            open lateinit var returnableNumberTV:TextView
            @BindView(R.id.havebuyTV)
            open lateinit var havebuyTV:TextView
            @BindView(R.id.addToCartBtn)
            open lateinit var add:ImageView
            @BindView(R.id.addTV)
            open lateinit var addTV:TextView
            @BindView(R.id.seperate_view)
            open lateinit var sep:View

            /**
             * Assigned only for viewType 0. Reading it on a list-mode holder throws
             * UninitializedPropertyAccessException.
             */
            open lateinit var li:LinearLayout

            init{
                // ButterKnife must bind the annotated views first, because the sizing below reads
                // img.
                ButterKnife.bind(this,itemView)
                // Grid mode gives a square image of half the screen width, 30 px less when the
                // ISDIS preference is true. On a 1080 px screen that is 525 by 525 with ISDIS, or
                // 540 by 540 without it.
                if(viewType == 0){
                    li = itemView.findViewById(R.id.T1)
                    li.gravity = Gravity.CENTER
                    val preferences = PreferenceManager.getDefaultSharedPreferences(itemView.context)
                    if(preferences.getBoolean("ISDIS",false)) {
                        img.setImageWidth((itemView.context.resources.displayMetrics.widthPixels-30)/2F)
                        img.setImageHeight((itemView.context.resources.displayMetrics.widthPixels-30)/2F)
                    }else{
                        img.setImageWidth((itemView.context.resources.displayMetrics.widthPixels)/2F)
                        img.setImageHeight((itemView.context.resources.displayMetrics.widthPixels)/2F)
                    }
                }else{
                    val preferences = PreferenceManager.getDefaultSharedPreferences(itemView.context)
                    if(preferences.getBoolean("ISDIS",false)) {
                        // List mode sets only the height, a third of the width. On a 1080 px
                        // screen that is 350 px with ISDIS and 360 without it.
                        img.setImageHeight((itemView.context.resources.displayMetrics.widthPixels-30)/3F)
                    }else{
                        img.setImageHeight((itemView.context.resources.displayMetrics.widthPixels)/3F)
                    }
                }
            }
        }

        /**
         * First fills the image and text for the current viewType. Items with a positive jdSkuId
         * then overwrite the image, the name and havebuyTV, and hide the add controls.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int, item: SearchService.SearchRes.Data.Item) {
            if (viewType==0){
                Glide.with(holder.img.context).load(Common.jointUrl(item.coverUrl)).into(holder.img)
                holder.nameTV.visibility = View.VISIBLE
                holder.fobTV.visibility = View.VISIBLE
                holder.sep.visibility = View.VISIBLE
                holder.nameTV.text = item.name+" "+item.properties!!.specification
                holder.fobTV.text = "FOB Price:$"+item.price
                holder.returnableNumberTV.text = ""+item.maxSaleNumber
            }else{
                Glide.with(holder.img.context).load(Common.jointUrl(item.coverUrl)).into(holder.img)
                holder.nameTV.visibility = View.GONE
                holder.fobTV.visibility = View.GONE
                holder.sep.visibility = View.GONE
                holder.img.setPadding(15,15,15,15)
            }
            // For these items the image opens JDWebViewActivity with the name, sku and product id
            // instead of the product detail screen.
            if(item.jdSkuId!! >0){
                Glide.with(holder.img.context).load(item.jdUrl).into(holder.img)
                holder.nameTV.text = item.jdName
                holder.havebuyTV.text = "¥${item.jdPrice}"
                holder.add.visibility = View.GONE
                holder.addTV.visibility = View.GONE
                holder.img.setOnClickListener {
                    val intent = Intent()
                    intent.setClass(holder.img.context,JDWebViewActivity::class.java)
                    intent.putExtra("name",item.jdName)
                    intent.putExtra("sku",item.jdSkuId)
                    intent.putExtra("product_id",item.id)
                    holder.img.context.startActivity(intent)
                }
            }else{
                // Looks up mUserData by item.userId and copies that entry's seller fields into a
                // SellerInShop. It then opens ProductDetailActivity with the item id, the search
                // word and the source label "SearchResult".
                holder.img.setOnClickListener {
                    val u = mUserData!!.indexOf(item.userId)
                    val c = CategoryService.SellerInShop(mUserData!![u]!!.name!!, mUserData!![u]!!.userPhoto!!,mUserData!![u]!!.logo!!,mUserData!![u]!!.bannerUrl!!,mUserData!![u]!!.category!!,mUserData!![u]!!.factoryIntroduce!!,mUserData!![u]!!.hasStart,mUserData!![u]!!.chatOpenTime!!,mUserData!![u]!!.chatCloseTime!!)
                    holder.img.context.startActivity(ProductDetailActivity.intent(holder.img.context,item.id,word,c,"SearchResult"))
                }
            }

            // The tag marks which item this holder currently shows. The cart-count callbacks below
            // write only while the tag still matches, so a holder recycled for another item before
            // the reply arrives keeps its own text.
            holder.havebuyTV.tag = item.id
            // Repeats the jdSkuId test through its string form. Such items only get their name set
            // again.
            if("${item.jdSkuId}".toInt() > 0){
                holder.nameTV.text = item.jdName

            }else if(item.ps.size == 0){
                // For items without ps entries, the count is fetched in two steps. A one-record
                // query reads recordsTotal, and if that is not 0, a second query runs from start 0
                // with limit recordsTotal. With 3 records the second query asks for limit "3" and
                // shows data[0].quantity.
                val select = Select()
                select.status = "1"
                select.start = ""
                select.limit = "1"
                select.id = "${item.id}"


                holder.addTV.text = "+"
                getCartNumRetrofit(select,
                    onNext = Action1 {
                        if (it!!.recordsTotal == 0){
                            if (holder.havebuyTV.tag == item.id) holder.havebuyTV.text =  "Buy:0"
                        }else{
                            select.limit = ""+it.recordsTotal
                            select.start = "0"
                            getCartNumRetrofit(select, onNext = Action1 {
                                if (holder.havebuyTV.tag == item.id) holder.havebuyTV.text =  "Buy:"+it.data[0].quantity
                            }, onError = Action1{
                                it.printStackTrace()
                            })
                        }
                    }, onError = Action1{
                        //不用在这记录
                    })
            }else{
                // Items with ps entries show "Buy", and their click opens the buy-detail dialog in
                // ItemClickListener.
                holder.addTV.text = "Buy"
            }
            // A new listener is set on every bind, capturing this item, position and holder.
            holder.add.setOnClickListener(ItemClickListener(this,item,position,holder))
        }
    }

    /**
     * The secondary constructor fills the fields. The no-argument primary constructor leaves the
     * lateinit ones unset, so onClick would throw on an instance built that way.
     */
    class ItemClickListener() : View.OnClickListener {
        lateinit var adapter: SearchResultAdapter
        lateinit var item: SearchService.SearchRes.Data.Item
        var position = 0
        var pid = 0
        var token: String = ""
        var isLogin = false

        lateinit var holder: SearchResultAdapter.ViewHolder
        constructor(adapter: SearchResultAdapter, item: SearchService.SearchRes.Data.Item, position:Int, holder:SearchResultAdapter.ViewHolder) : this(){
            this.adapter = adapter
            this.item = item
            this.position = position
            this.holder = holder
        }

        override fun onClick(v: View?) {
            // Items with a positive jdSkuId do nothing on this button, which the adapter also
            // hides for them.
            if(item.jdSkuId!! >0){

            }else{
                MobclickAgent.onEvent(adapter.mContext, "searchProdAddCart")
                if (item.ps.size == 0) {
                    pid = item.id
                    // Login state comes from SPUtils. Only a stored LOGIN of true sends the cart
                    // request; otherwise the login screen opens.
                    token = SPUtils.getInstance().get("token", "") as String
                    isLogin = SPUtils.getInstance().get("LOGIN", false) as Boolean
                    if (isLogin!!) {
                        Request.getInstance().addShoppingCart(BaseApplication.context, pid.toString(), "1", adapter!!.word,adapter!!.discountId, object : CommonCallback() {
                            @Throws(JSONException::class, IOException::class)
                            override fun onSuccess(response: String, resultCode: Int, resultMsg: String) {
                                T.showToast(resultMsg)
                                // Code 0 runs the enjoy check and the cart animation, 10 and -10
                                // open the two cart dialogs, and -99 opens login for a result. Any
                                // other code only shows the toast above.
                                if (resultCode == 0) {
                                    // The price is read from the adapter's list at the position
                                    // captured at bind time.
                                    if (Common.isHasEnjoyProd(pid,adapter!!.mList[position].price)) {
                                        RxBus.getDefault().post(EnjoyEvent())
                                    }

                                    // The animation runs from the add button to the cate_cart_num
                                    // view, found through the context cast to an Activity. Every
                                    // adapter built here is given the SearchResultActivity as its
                                    // context, so this cast and the one below hold.
                                    CartAnim.getAnim(adapter.mContext, holder.add, (adapter.mContext as Activity).findViewById(R.id.cate_cart_num),AccelerateInterpolator()).setOnAnimListener( OnSuccessAnimListener())

                                } else if (resultCode == 10) {
                                    var cartSoonFullDialog = CartSoonFullDialog(adapter.mContext)
                                    cartSoonFullDialog.show()
                                } else if (resultCode == -10) {
                                    var cartFullDialog = CartFullDialog(adapter.mContext)
                                    cartFullDialog.show()
                                } else if (resultCode == -99) {
                                    val intent = Intent()
                                    intent.setClass(adapter.mContext, Login::class.java)
                                    // request code 8: login
                                    (adapter.mContext as SearchResultActivity).startActivityForResult(intent, 8)
                                }
                            }

                            @Throws(IOException::class, JSONException::class)
                            override fun onError(e: Exception) {

                            }
                        })

                    } else {
                        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                        // required for startActivity to succeed.
                        val intent = Intent()
                        intent.setClass(BaseApplication.context, Login::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        BaseApplication.context!!.startActivity(intent)
                    }
                } else {
                    // Items with ps entries open the buy-detail dialog instead. coverUrl, unit and
                    // the specification must be non-null, or the !! checks throw.
                    val commonData = BuyDetailDg.getCommonData(item.id,item.quantity,item.maxWeight,item.price,item.coverUrl!!,item.unit!!,item.properties!!.specification!!,item.machiningTags,item.isStepByMaxWeight,item.defaultMachiningTag,0,item.ps)
                    BuyDetailDg.showBuyDetailDialog(adapter.mContext, commonData)
                }
            }
        }

    }

    /**
     * The cart animation's success callback; it does nothing.
     */
    class OnSuccessAnimListener() :AniManager.AnimListener{
        override fun onSuccess() {
        }
    }
}
