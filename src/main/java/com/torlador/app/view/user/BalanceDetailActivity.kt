/*
 * Shows a paged list of balance changes and loads more as the user scrolls. Each load signs the
 * Balance request object, fetches one page through BalanceDetailService, appends its items to
 * mList and then refreshes BalanceAdatper, which holds that same list. The scroll listener and
 * onLoadMore share page, totalPage and isLoadingMore: a request starts only when no load is
 * running, and the next offset is page*10. Rows with an order id open OrderDetails when tapped.
 */
package com.torlador.app.view.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.loveplusplus.update.AppUtils
import com.torlador.app.R
import com.torlador.app.retrofit.RetrofitProvider
import com.torlador.app.retrofit.service.BalanceDetailService
import com.torlador.app.utils.Encryption
import com.torlador.app.utils.SPUtils
import com.torlador.app.view.order.OrderDetails

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BalanceDetailActivity : AppCompatActivity() {

    /**
     * The adapter holds this same list, so items added in onLoadMore appear once
     * notifyDataSetChanged is called.
     */
    private val mList = ArrayList<BalanceDetailService.BalanceRes.Data.Item>()
    /**
     * Replaced by the server's page count on each response; 10 only applies until the first
     * response arrives.
     */
    private var totalPage:Int=10
    private var start: Int = 0
    private lateinit var mAdapter: BalanceAdatper
    val s:Balance by lazy { Balance() }
    /**
     * Set at the start of each load and cleared only in the else branch after it ends, so it stays
     * true once every page has been loaded and blocks further requests.
     */
    var isLoadingMore:Boolean=false
    /**
     * Counts pages that loaded successfully.
     */
    var page:Int=0
    /**
     * Only the most recent request is kept, and it is cancelled in onDestroy.
     */
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance_detail)

        val close = findViewById<ImageView>(R.id.close)
        close.setOnClickListener { finish() }

        val total = findViewById<TextView>(R.id.total)
        // Text comes straight from the launching intent's "total" extra.
        total.text = intent.getStringExtra("total")
        s.start=0
        mAdapter = BalanceAdatper(mList, this)
        var  recyclerView=findViewById<RecyclerView>(R.id.recyclerView);
        recyclerView.layoutManager=LinearLayoutManager(this)
        recyclerView.adapter=mAdapter
        onLoadMore()
        recyclerView.layoutManager=LinearLayoutManager(this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItem: Int = (recyclerView.layoutManager as LinearLayoutManager)
                        .findLastVisibleItemPosition()
                val totalItemCount = recyclerView.getLayoutManager().getItemCount()
                // 判断是否滚动到底部
                if (lastVisibleItem + recyclerView.getLayoutManager().getChildCount() >= totalItemCount && !isLoadingMore) {
                    // Ten items per page: after two completed pages the next request asks for
                    // start 20.
                    s.start=page*10
                    onLoadMore()
                }
            }
        });

    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        super.onDestroy()
    }

    fun onLoadMore() {
        isLoadingMore=true
       // The current fields of s are turned into a map and signed, and the result is stored in
       // s.sign before the request is sent.
       s.ts=Encryption.getTs()
       val encryption= Encryption(s.object2Map())
        s.sign=encryption.sign
        // The request also carries deliverSiteId and token from SPUtils (empty when unset), the
        // app version name and "0".
        subscription = RetrofitProvider.getInstance()
                .create(BalanceDetailService::class.java)
                .getBalance(s,SPUtils.getInstance().get("deliverSiteId", "")!!.toString()
                        ,SPUtils.getInstance().get("token", "")!!.toString()
                        ,AppUtils.getVersionName(this),"0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                   // A response without data makes !! throw, which goes to the error handler
                   // below; in that case page does not advance.
                   totalPage= it.data!!.pages
                    Observable.from(it.data!!.items)
                }
                .doOnCompleted { page++ }
                .doAfterTerminate {
                    // Runs after both success and error; only a completed page is counted.
                    if(page>totalPage){
                        // Example: with 3 pages, page becomes 3 after the third load, the fourth
                        // request (start 30) completes, page becomes 4 > 3, and it is clamped back
                        // to 3 with the toast.
                        page=totalPage
                        Toast.makeText(this,"已加载所有内容",Toast.LENGTH_SHORT).show()
                    }else{
                        mAdapter.notifyDataSetChanged()
                        isLoadingMore=false
                    }
                }
                .subscribe({ t: BalanceDetailService.BalanceRes.Data.Item ->
                    mList.add(t)
                }, { t: Throwable -> t.printStackTrace() })
    }

    /**
     * Binds each balance item to a row: remark, time and amount, with the amount colored by its
     * sign.
     */
    class BalanceAdatper(private val mList: List<BalanceDetailService.BalanceRes.Data.Item>, private val mContext: Context) : RecyclerView.Adapter<BalanceAdatper.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.balance_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try{
                val item = mList.get(position)
                holder.text.text = item.remark
                holder.time.text = item.dateCreatedString
                holder.change.text = item.balanceString
                // Green for amounts starting with "-", red for "+", otherwise the color the layout
                // gave the view.
                if (holder.change.text.startsWith("-")) {
                    holder.change.setTextColor(Color.GREEN)
                } else if (holder.change.text.startsWith("+")) {
                    holder.change.setTextColor(Color.RED)
                } else {
                    holder.change.setTextColor(holder.defaultColor)
                }

                // Only items with a nonzero orderid get a tap that opens OrderDetails with that id
                // under "orderid".
                if (item.orderid != 0) {
                    holder.item.setOnClickListener {

                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putInt("orderid", item.orderid)
                        intent.putExtras(bundle)
                        intent.setClass(mContext, OrderDetails::class.java)
                        mContext.startActivity(intent)

                    }
                } else {
                    // 复用的条目不保留之前订单的点击事件
                    holder.item.setOnClickListener(null)
                }
            }catch (e:Exception){
                // Any failure while binding is printed and leaves the row partly filled rather
                // than crashing the list.
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int = mList.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val text by lazy { itemView.findViewById<TextView>(R.id.text) }
            val item by lazy { itemView.findViewById<RelativeLayout>(R.id.item) }
            val time by lazy { itemView.findViewById<TextView>(R.id.time) }
            val change by lazy { itemView.findViewById<TextView>(R.id.change) }
            /**
             * Read when the holder is created, before any setTextColor, so recycled rows can
             * return to the layout's own color.
             */
            val defaultColor: Int = itemView.findViewById<TextView>(R.id.change).currentTextColor

        }
    }

    /**
     * Request body for the balance query; start is the item offset, ts and sign come from
     * Encryption.
     */
    class Balance{
        var ts: String? = null
        var sign: String? = null
        var start: Int = 0

        /**
         * Entries keep the order start, sign, ts, and null fields are left out.
         */
        fun object2Map(): Map<String, String> {
            val map=LinkedHashMap<String, String>()
            map.put("start", start.toString())
            if(null!=sign){
                map.put("sign", sign as String)
            }
            if(null!=ts){
                map.put("ts", ts as String)
            }
            return map
        }


    }
}
