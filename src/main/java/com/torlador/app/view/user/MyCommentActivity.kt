/*
 * Lists comments fetched from MyCommentService in a RecyclerView, with pull-to-refresh and loading
 * of further pages as the list is scrolled near its end. Both request paths reuse one request
 * object whose start offset is rewritten before each call. Both also append into one list that the
 * adapter reads directly, so each path ends with notifyDataSetChanged on the main thread. The
 * flags isRefresh and isLoadingMore keep a page load from starting while another request runs, and
 * a refresh cancels any page load in flight before resetting paging to the first page.
 */
package com.torlador.app.view.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.loveplusplus.update.AppUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import com.torlador.app.R
import com.torlador.app.retrofit.RetrofitProvider
import com.torlador.app.retrofit.service.MyCommentService
import com.torlador.app.utils.SPUtils
import com.torlador.app.view.order.OrderDetails

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyCommentActivity: AppCompatActivity(){
    /**
     * 我的评价
     */
    private var start:Int=0
    /**
     * Total comment count from the latest refresh response; onLoadMore compares the list size with
     * it to decide whether more pages remain.
     */
    private var total:Int = 0
    /**
     * Shared with the adapter by reference: both request paths add to it and the adapter reads it,
     * so changes happen on the main thread and are followed by notifyDataSetChanged.
     */
    private val mList=ArrayList<MyCommentService.CommentRes.Data.Items>()
    private lateinit var mAdapter: CommentAdapter
    /**
     * True while a request runs, and also left true once the last page has been loaded, which
     * stops further scroll loads until the next refresh resets it.
     */
    var isLoadingMore: Boolean = false
    var isRefresh = false
    /**
     * Page size sent with every request.
     */
    var limit = 10
    /**
     * Index of the next page to fetch; after a refresh it is 1, so the next scroll load starts at
     * offset 10.
     */
    var page = 1
    /**
     * One request object is reused for every call: limit is set once in onCreate and start is
     * overwritten before each request.
     */
    val data= MyCommentService.ReqData()
    /**
     * Kept so a refresh can cancel a page load that has not finished.
     */
    private var loadMoreSubscription: Subscription? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_comment)
        val close = findViewById<ImageView>(R.id.close)
        close.setOnClickListener{ finish() }
        data.limit=limit;
        mAdapter= CommentAdapter(mList,this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager= LinearLayoutManager(this)
        recyclerView.adapter=mAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // 当列表滑动到最后一个Item的时候
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = recyclerView.layoutManager!!.getItemCount()
                // Fires once the last visible position plus the number of attached children
                // reaches the item count, e.g. 10 items with 5 on screen fires when position 5 is
                // last visible, so the next page is asked for before the very end. It fires on
                // every scroll event while this holds; the flag check below keeps it to one
                // request at a time.
                if (lastVisibleItem + recyclerView.layoutManager!!.childCount >= totalItemCount) {
                    // 判断是否有正在加载
                    if (isLoadingMore || isRefresh) {
                        return
                    }
                    // 调用上拉加载更多接口
                    data.start=page*limit
                        onLoadMore()
                }
            }
        })

        // The initial load runs before the swipe listener is attached and shows the refresh
        // spinner itself.
        onRefresh()
        val srl = findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        // A swipe while a refresh is running is ignored.
        srl.setOnRefreshListener {if (!isRefresh) onRefresh() else return@setOnRefreshListener }
    }
    fun onLoadMore(){
        isLoadingMore=true
        val service=RetrofitProvider.getInstance().create(MyCommentService::class.java)
        // Site id and token come from SPUtils, along with the app version name; each item of the
        // response is emitted separately so the subscriber appends them one by one.
        loadMoreSubscription = service.getComment(data,SPUtils.getInstance().get("deliverSiteId", "")!!.toString()
                ,SPUtils.getInstance().get("token","")!!.toString(),AppUtils.getVersionName(this),"0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { Observable.from(it.data!!.items) }
                .doOnCompleted() {
                    // Runs after every item has been added; page advances only when the load
                    // succeeds.
                    page++
                    if(mList.size>=total){
                        mAdapter.notifyDataSetChanged()
                        Toast.makeText(this,"没有更多内容",Toast.LENGTH_SHORT).show()
                    }else{
                        mAdapter.notifyDataSetChanged()
                        isLoadingMore = false
                    }
                }
                .subscribe(
                        {
                            mList.add(it)
                        },{
                            it.printStackTrace()
                    // isLoadingMore is reset on this path, so a later scroll can load the page again.
                    isLoadingMore = false
                }
                )
    }
    private fun onRefresh(){
        // Cancelling the page load stops it from appending into the list after the refresh has
        // cleared it.
        loadMoreSubscription?.unsubscribe()
        page = 1
        data.start=0
        isRefresh=true
        // Both flags are set so the scroll listener makes no request during the refresh.
        isLoadingMore=true
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing=true
        val service=RetrofitProvider.getInstance().create(MyCommentService::class.java)
        service.getComment(data,SPUtils.getInstance().get("deliverSiteId", "")!!.toString()
                ,SPUtils.getInstance().get("token","")!!.toString(),AppUtils.getVersionName(this),"0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { mList.clear() }
                .flatMap {
                    total=it.data!!.total
                    // The title shows the total comment count reported in this response.
                    findViewById<TextView>(R.id.commentTitle).text="我的评价("+it.data!!.total+')'
                    Observable.from(it.data!!.items)}
                .doOnCompleted() {
                    isRefresh=false
                    isLoadingMore = false
                    findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing=false
                    // An empty result hides the list instead of showing an empty one.
                    if (mList.isEmpty()){
                        findViewById<RecyclerView>(R.id.recyclerView).visibility= View.GONE
                    }else{
                        mAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recyclerView).visibility= View.VISIBLE
                    }

                }
                .subscribe(
                        {
                            mList.add(it)
                        },{
                    it.printStackTrace()
                    // On failure the flags and spinner are reset so the user can refresh again,
                    // and the list is hidden.
                    isRefresh=false
                    isLoadingMore = false
                    findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing=false
                    findViewById<RecyclerView>(R.id.recyclerView).visibility= View.GONE
                }
                )
    }
    /**
     * Reads the activity's list directly, so it shows whatever the activity has added once
     * notified.
     */
    class CommentAdapter( private val mList:List<MyCommentService.CommentRes.Data.Items>
                          ,private val mContext:Context):RecyclerView.Adapter<CommentAdapter.ViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view=LayoutInflater.from(mContext).inflate(R.layout.comment_item,parent,false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item=mList[position]
            // An empty avatar URL falls back to the bundled default image.
            if (item.avatarUrl!=""){
                Picasso.with(mContext).load(item.avatarUrl).into(holder.avatar)
            }else{
                holder.avatar.setImageResource(R.drawable.mine_head_touxiang)
            }
            holder.name.text=item.nickname
            holder.date.text=item.dateCreated
            holder.content.text=item.content
            // Rows are recycled: clearing the shop name, cancelling any pending Picasso load into
            // shopImg and blanking it keeps a previous row's shop from showing on a comment
            // without shops.
            holder.shopName.text=""
            Picasso.with(mContext).cancelRequest(holder.shopImg)
            holder.shopImg.setImageDrawable(null)
            // Only the first shop is shown; a null or empty shop list leaves the cleared values.
            if (item.shops!=null){
                if (item.shops?.size!!>0){
                    holder.shopName.text=item.shops?.get(0)?.shopName ?: ""
                    if (item.shops!![0].shopImg!=""){
                        Picasso.with(mContext).load(item.shops!![0].shopImg).into(holder.shopImg)
                    }
                }
            }
            // Reply text and its icon are shown only when the reply is non-empty.
            if (item.replyContent!=""){
                holder.replyContent.text=item.replyContent
                holder.replyContent.visibility = View.VISIBLE
                holder.reply_icon.visibility = View.VISIBLE
            }else{
                holder.replyContent.visibility = View.GONE
                holder.reply_icon.visibility = View.GONE
            }
            if (item.shops!=null){
                if (item.shops?.size!!>0){
                    holder.shopName.text=item.shops?.get(0)?.shopName ?: ""
                    if (item.shops!![0].shopImg!=""){
                        Picasso.with(mContext).load(item.shops!![0].shopImg).into(holder.shopImg)
                    }
                }
            }
            // Tapping the shop area opens OrderDetails for this comment's order, passing orderId
            // under the "orderid" key.
            holder.shop_lt.setOnClickListener{
                mContext.startActivity(Intent(mContext,OrderDetails::class.java).putExtra("orderid",item.orderId))
            }
        }

        override fun getItemCount(): Int {
            return mList.size
        }

        /**
         * Each view is looked up by id on first access and then cached in the holder, so later
         * binds on a recycled holder skip the lookup.
         */
        class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
            val avatar: ImageView by lazy{itemView.findViewById<RoundedImageView>(R.id.avatar)}
            val shop_lt by lazy{itemView.findViewById<LinearLayout>(R.id.shop_lt)}
            val shopImg: ImageView by lazy{itemView.findViewById<RoundedImageView>(R.id.shopImg)}
            val reply_icon by lazy{itemView.findViewById<ImageView>(R.id.reply_icon)}
            val name by lazy{itemView.findViewById<TextView>(R.id.name)}
            val date by lazy{itemView.findViewById<TextView>(R.id.date)}
            val content by lazy{itemView.findViewById<TextView>(R.id.content)}
            val replyContent by lazy{itemView.findViewById<TextView>(R.id.replyContent)}
            val shopName by lazy{itemView.findViewById<TextView>(R.id.shopName)}
        }
    }
}
