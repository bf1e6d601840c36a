/*
 * Runs the search screen: it loads the user's history keywords and hot tags into two four-column
 * grids, and a product ranking list whose rows can open a product dialog or add to the cart.
 * Submitting text or tapping a keyword opens SearchResultActivity with a "keyword" extra. Scan
 * results come back through onActivityResult and are routed, by the content of the scanned string,
 * to a signed serial-number lookup, a vendor-machine order that leads to Pay, or a coupon exchange
 * screen. A font-size event on RxBus makes every list rebind, and each row re-reads the
 * "fontSizeDy" preference as it binds.
 */
package com.torlador.app.view.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.githang.statusbar.StatusBarCompat
import com.loveplusplus.update.AppUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import com.trello.rxlifecycle.ActivityEvent
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.torlador.app.BaseApplication
import com.torlador.app.R
import com.torlador.app.common.Common
import com.torlador.app.constant.Constant
import com.torlador.app.customView.dialog.CartFullDialog
import com.torlador.app.customView.dialog.CartSoonFullDialog
import com.torlador.app.event.ControllFontSizeEvent
import com.torlador.app.event.EnjoyEvent
import com.torlador.app.event.RxBus
import com.torlador.app.event.SearchCartCountFresh
import com.torlador.app.net.CommonCallback
import com.torlador.app.net.HttpResponse
import com.torlador.app.net.Request
import com.torlador.app.retrofit.RetrofitProvider
import com.torlador.app.retrofit.service.ClearKeywordsService
import com.torlador.app.retrofit.service.KeywordAndTagsService
import com.torlador.app.utils.BuyDetailDg
import com.torlador.app.utils.Encryption
import com.torlador.app.utils.GsonUtil
import com.torlador.app.utils.MyGridView
import com.torlador.app.utils.MyStringCallback
import com.torlador.app.utils.SPUtils
import com.torlador.app.utils.T
import com.torlador.app.utils.UseCamera
import com.torlador.app.view.home.bean.RecommondBean
import com.torlador.app.view.login.Login
import com.torlador.app.view.pay.Pay
import com.torlador.app.view.product.ProductDialog
import com.torlador.app.view.user.ExCouponActivity
import com.torlador.app.view.user.NotFoundActivity
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.http.okhttp.OkHttpUtils

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_search.*

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Binding RxBus subscriptions and Retrofit calls to the activity lifecycle relies on
 * RxAppCompatActivity.
 */
class SearchActivity : RxAppCompatActivity() {
    /**
     * Request code for the scanner; onActivityResult handles scan data only under this code.
     */
    private val REQUEST_QRCODE = 1
    /**
     * Request code for NotFoundActivity; an OK result from it reopens the scanner.
     */
    private val REQUEST_QRCODE_AGAIN = 2
    private var searchAdapter: SearchAdapter? = null
    private var commonAdapter: CommonAdapter<*>? = null
    /**
     * Read once when the activity is constructed, so a login made later does not change
     * history_search_box until the activity is recreated.
     */
    private val token = SPUtils.getInstance().get("token", "")
    /**
     * Base pixel size for the ranking header, set in onCreate before the font-size subscription
     * can use it.
     */
    private var rankTitleFontSize: Float = 0.toFloat()
    private var shopIds: String? = null
    private var cateIds: String? = null

    private var rankProdNameFontSize: Float = 0.toFloat()
    private var rankSubTitleFontSize: Float = 0.toFloat()


    /**
     * Keyword used when the user submits empty text, and also shown as the search hint; it is an
     * empty string when no "recommendTag" extra was passed.
     */
    private var recommendTag: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // Sets a white status bar; the true argument is passed to StatusBarCompat as its light-bar
        // flag.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true)
        if (intent.getStringExtra("recommendTag") != null) {
            //通过recommendTag进入本页面
            recommendTag = intent.getStringExtra("recommendTag")
        } else {
            // An empty string rather than null, so the hint and the fallback keyword are never
            // null.
            recommendTag = ""
        }
        // Camera setup is delegated to UseCamera; the scanner itself opens from doOpenCamera once
        // onRequestPermissionsResult sees a grant.
        scan.setOnClickListener {
            UseCamera.getInstance(this).initCamera()
        }
        search.hint = recommendTag
        trash.setOnClickListener { clearKeyWords() }
        // Retry button on the timeout panel; a successful reload calls setMianLLt(true) and hides
        // the panel.
        again.setOnClickListener { getKeyWords() }
        closeWin.setOnClickListener {
            finish()
            Common.hintKeyBoard(this)
        }
        // History is shown only when a token was stored at construction time.
        if (token != "") {
            history_search_box.visibility = View.VISIBLE
        } else {
            history_search_box.visibility = View.GONE
        }
        //软键盘搜索操作
        search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && event.action == KeyEvent.ACTION_DOWN) {
                // Empty input falls back to recommendTag, so pressing enter on a blank box still
                // searches the hinted keyword (or "" when there is none).
                val intent = Intent(this@SearchActivity, SearchResultActivity::class.java)
                if (v.text.toString() == "") {
                    intent.putExtra("keyword", recommendTag)
                } else {
                    intent.putExtra("keyword", v.text.toString())
                }
                startActivity(intent)
            }
            // Returning false leaves the event unconsumed, so default IME handling still runs
            // after the result screen starts.
            false
        }
        // Example: if dip2px returns 32 for 16 and fontSizeDy is 4, the header is set to 36 px.
        rankTitleFontSize = Common.dip2px(this@SearchActivity, "16".toFloat()).toFloat()
        // The subscription ends at DESTROY through bindUntilEvent. Each event re-reads fontSizeDy;
        // a stored -1 (the default) leaves the header size as it is.
        RxBus.getDefault().toObservable(ControllFontSizeEvent::class.java)
                .compose(bindUntilEvent<ControllFontSizeEvent>(ActivityEvent.DESTROY))
                .subscribe { o ->
                    val fontSize = SPUtils.getInstance().get("fontSizeDy", -1.toFloat()) as Float
                    if (fontSize > -1) {
                        rank_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankTitleFontSize + fontSize)
                    }
                    // Notifying the adapters makes every row rebind, and each binder applies the
                    // current fontSizeDy. commonAdapter stays null until rank data arrives, hence
                    // the safe call.
                    hisRec.adapter?.notifyDataSetChanged()
                    hotRec.adapter?.notifyDataSetChanged()
                    commonAdapter?.notifyDataSetChanged()
                }
        // The keyword and ranking requests run independently; neither depends on the other
        // finishing first.
        getKeyWords()
        getRankData()
    }

    /**
     * Toggles between the main content and the timeout panel so exactly one of them is visible.
     */
    private fun setMianLLt(isShow: Boolean) {
        main_llt.visibility = if (isShow) View.VISIBLE else View.GONE
        timeout_rt.visibility = if (!isShow) View.VISIBLE else View.GONE
    }

    /*
    获取排行榜数据
     */
    private fun getRankData() {
        // Only resultCode 0 builds the list; other codes and errors leave the ranking grid without
        // an adapter.
        Request.getInstance().getRankData(this, object : CommonCallback() {
            override fun onSuccess(response: String, resultCode: Int, resultMsg: String) {
                Log.e("rank", response)
                if (resultCode == 0) {
                    val mResponse = GsonUtil.getGson().fromJson<HttpResponse.RankResponse>(response, HttpResponse.RankResponse::class.java)
                    // Replaces mList wholesale, and initAdapter then builds a new adapter over it
                    // instead of notifying the old one.
                    mList = mResponse.data

                    initAdapter()
                }
            }

            override fun onError(e: Exception) {

            }
        })
    }

    /*
    初始化adapter
     */

    var mList: List<RecommondBean> = ArrayList()
    /**
     * mList is the backing list shared by the rank adapter and its click handlers, which look
     * items up by position. Row sizes are recomputed here on every rebuild.
     */
    private fun initAdapter() {
        rankProdNameFontSize = Common.dip2px(this, "15".toFloat()).toFloat()
        rankSubTitleFontSize = Common.dip2px(this, "10".toFloat()).toFloat()
        commonAdapter = object : CommonAdapter<RecommondBean>(this, R.layout.rank_item, mList) {
            override fun convert(holder: ViewHolder, item: RecommondBean, position: Int) {

                val roundedImageView = holder.getView<RoundedImageView>(R.id.roundedImageView)
                // An empty coverUrl skips Picasso, so a recycled row keeps the previous image.
                if (item.coverUrl != "") {
                    Picasso.with(this@SearchActivity).load(item.coverUrl).into(roundedImageView)
                }
                // fontSizeDy is added in pixels to the dp-based base sizes; -1 means no
                // adjustment.
                val fontSize = SPUtils.getInstance().get("fontSizeDy", -1.toFloat()) as Float
                if (fontSize > -1) {
                    //如果在偏好设置改变字体大小,自然排行榜字体也要改变
                    val title = holder.getView<TextView>(R.id.title)
                    val member = holder.getView<TextView>(R.id.member)
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankProdNameFontSize + fontSize)
                    member.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankSubTitleFontSize + fontSize)
                }
                // Only the first six rows receive a rank badge drawable; later positions are not
                // set here.
                if (position == 0) {
                    holder.setImageResource(R.id.icon, R.drawable.rank_1)
                } else if (position == 1) {
                    holder.setImageResource(R.id.icon, R.drawable.rank_2)
                } else if (position == 2) {
                    holder.setImageResource(R.id.icon, R.drawable.rank_3)
                } else if (position == 3) {
                    holder.setImageResource(R.id.icon, R.drawable.rank_4)
                } else if (position == 4) {
                    holder.setImageResource(R.id.icon, R.drawable.rank_5)
                } else if (position == 5) {
                    holder.setImageResource(R.id.icon, R.drawable.rank_6)
                }
                holder.setText(R.id.title, item.name)
                holder.setText(R.id.member, item.orderCount)
                // Concatenating with "" turns priceStr into a String for setText.
                holder.setText(R.id.price, "" + item.priceStr)
                // Opens the product dialog for this row's id; the "0" argument is passed through
                // unchanged.
                holder.setOnClickListener(R.id.main) { ProductDialog(mList[position].id.toString(), "0").show(supportFragmentManager, "dialog") }


                holder.setOnClickListener(R.id.cart) {
                    //点击加入购物车
                    var productId = 0
                    // Products with an empty ps list are added to the cart directly with a
                    // quantity of "1". Others open the buy-detail dialog so the user can pick
                    // options.
                    if (item.ps.size == 0) {

                        productId = item.id
                        // This local token is not used in the request; the LOGIN flag alone
                        // decides between adding and opening Login.
                        val token = SPUtils.getInstance().get("token", "") as String
                        val LOGIN = SPUtils.getInstance().get("LOGIN", false) as Boolean

                        //加入购物车
                        if (LOGIN == true) {
                            // Uses the application context for the request, while dialogs in the
                            // callback use the adapter's mContext.
                            Request.getInstance().addShoppingCart(BaseApplication.context, productId, "1", object : CommonCallback() {
                                override fun onSuccess(response: String, resultCode: Int, resultMsg: String) {
                                    T.showToast(resultMsg!!)
                                    Log.e("加入购物车", response)
                                    // On success, an EnjoyEvent is posted when
                                    // Common.isHasEnjoyProd matches the id and price. The locally
                                    // stored cart count then goes up by one, and
                                    // SearchCartCountFresh is posted so listeners can redraw the
                                    // count.
                                    if (resultCode == 0) {
                                        if (Common.isHasEnjoyProd(productId, mList[position].price)) {
                                            RxBus.getDefault().post(EnjoyEvent())
                                        }

                                        // Example: a stored count of 3 becomes 4. The count is a
                                        // local tally, not read back from the server response.
                                        val cartCount = SPUtils.getInstance().get("shoppingcart_count", 0) as Int
                                        SPUtils.getInstance().put("shoppingcart_count", cartCount + 1)

                                        RxBus.getDefault().post(SearchCartCountFresh())
                                    } else if (resultCode == 10) {//快满了
                                        val dialog = CartSoonFullDialog(mContext)
                                        dialog.show()
                                    } else if (resultCode == -10) {//购物车满了
                                        val dialog = CartFullDialog(mContext)
                                        dialog.show()
                                    } else if (resultCode == -99) {//未登录
                                        // Opens Login with startActivityForResult and request code
                                        // 8, casting mContext to SearchActivity to reach that
                                        // call.
                                        val mIntent2 = Intent()
                                        mIntent2.setClass(mContext, Login::class.java)
                                        (mContext as SearchActivity).startActivityForResult(mIntent2, 8)
                                    }
                                }

                                override fun onError(e: Exception) {

                                }
                            })
                        } else {
                            // When the LOGIN flag is false, Login is started with a plain
                            // startActivity and no result is expected.
                            val mIntent2 = Intent()
                            mIntent2.setClass(this@SearchActivity, Login::class.java)
                            this@SearchActivity.startActivity(mIntent2)
                        }
                    } else {
                        // Copies the item's purchase fields into BuyDetailDg. The !! calls require
                        // coverUrl, unit, properties and specification to be non-null for items
                        // with options, or the click throws.
                        val productId = item.id
                        val buyCount = item.quantity
                        val maxCount = item.maxWeight
                        val price = item.price
                        val coverUrl = item.coverUrl!!
                        val unitStr = item.unit!!
                        val spec = item.properties!!.specification!!
                        val machiningTags = item.machiningTags
                        val remark = item.isStepByMaxWeight
                        val defaultTag = item.defaultMachiningTag
                        val ps = item.ps


                        // The eleventh argument is passed as 0; BuyDetailDg decides how the dialog
                        // uses it.
                        val commonData = BuyDetailDg.getCommonData(productId, buyCount, maxCount, price, coverUrl, unitStr, spec, machiningTags, remark, defaultTag, 0, ps)

                        BuyDetailDg.showBuyDetailDialog(mContext, commonData)
                    }


                }


            }
        }
        // Attaches the freshly built adapter each time initAdapter runs, replacing any previous
        // one.
        val rankGridView = findViewById<MyGridView>(R.id.rankGridView)
        rankGridView.adapter = commonAdapter
    }

    /**
     * Fetches history keywords and hot tags with the delivery site, token, app version and sorting
     * "0". The call runs on the IO scheduler and results come back on the main thread. Success
     * fills both grids and shows the main layout; any error shows the timeout panel.
     */
    private fun getKeyWords() {
        val service = RetrofitProvider.getInstance().create(KeywordAndTagsService::class.java)
        val deliverSiteId = SPUtils.getInstance().get("deliverSiteId", "")!!.toString()
        val token = SPUtils.getInstance().get("token", "")!!.toString()
        val versionName = AppUtils.getVersionName(this)
        val sorting = "0"
        // Blank history entries are dropped before display, so ["a", "", "b"] shows two cells. The
        // !! calls mean a response with null data or lists goes to the error branch.
        service.getKeywordAndTagsRes(deliverSiteId, token, versionName, sorting)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res ->
                    setRecycleView(hisRec, res.data!!.searchKeywords!!.filter { it != "" })
                    // Tags are shown unfiltered.
                    setRecycleView(hotRec, res.data!!.tags!!)
                    setMianLLt(true)
                }, {
                    it.printStackTrace()
                    setMianLLt(false)
                })
    }

    /**
     * Uses the same four parameters as getKeyWords to ask the server to clear the history.
     */
    private fun clearKeyWords() {
        val service = RetrofitProvider.getInstance().create(ClearKeywordsService::class.java)
        val deliverSiteId = SPUtils.getInstance().get("deliverSiteId", "")!!.toString()
        val token = SPUtils.getInstance().get("token", "")!!.toString()
        val versionName = AppUtils.getVersionName(this)
        val sorting = "0"
        service.clear(deliverSiteId, token, versionName, sorting)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res ->
                    if (res.msg == "成功") {
                        // Reloads keywords only when msg equals that exact literal; any other msg
                        // leaves the grids unchanged.
                        getKeyWords()
                    }
                }, {
                    it.printStackTrace()
                    // A failed clear also switches to the timeout panel, whose retry reloads
                    // keywords.
                    setMianLLt(false)
                })
    }

    /**
     * Each call installs a new four-column vertical grid and a new adapter. searchAdapter keeps
     * only the last one, which is the hot-tags adapter after getKeyWords.
     */
    private fun setRecycleView(recycleView: RecyclerView?, data: List<String>) {
        recycleView!!.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        searchAdapter = SearchAdapter(data, this)
        recycleView.adapter = searchAdapter
    }

    /**
     * Shows plain keyword strings. Tapping one starts SearchResultActivity with that exact text as
     * the keyword.
     */
    inner class SearchAdapter internal constructor(private val mList: List<String>, private val mContext: Context) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {
        /**
         * Base pixel size, assigned in getItemCount because RecyclerView asks for the count before
         * binding rows.
         */
        private var fontSize: Float = 0.toFloat()

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            // The TextView is looked up once per holder, on first access.
            val textView: TextView by lazy {
                itemView.findViewById<View>(R.id.searchTv) as TextView
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchAdapter.ViewHolder {
            val view = LayoutInflater.from(this.mContext).inflate(R.layout.item_search, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: SearchAdapter.ViewHolder, position: Int) {
            val mContent = mList[position]
            holder.textView.text = mContent
            // Same rule as the rank list: the base 14-unit size plus fontSizeDy pixels, applied
            // only when the preference is above -1.
            val fontDy = SPUtils.getInstance().get("fontSizeDy", -1.toFloat()) as Float

            if (fontDy > -1) {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize + fontDy)
            }

            holder.textView.setOnClickListener {
                val intent = Intent(this@SearchActivity, SearchResultActivity::class.java)
                intent.putExtra("keyword", mContent)
                startActivity(intent)
            }
        }

        override fun getItemCount(): Int {
            // Recomputed on each count query so the value used in binding follows the current
            // display metrics.
            fontSize = Common.dip2px(mContext, "14".toFloat()).toFloat()
            return mList.size
        }
    }


    private fun doOpenCamera() {
        // Launches the capture screen under REQUEST_QRCODE; its extras are read in
        // onActivityResult.
        startActivityForResult(Intent(this, CaptureActivity::class.java), REQUEST_QRCODE)
    }

    /**
     * Returns true only when the URL's host matches the host of Constant.BAR_CODE_SCAN, ignoring
     * case. A string with no parseable host returns false.
     */
    private fun isApiHost(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        return host.equals(Uri.parse(Constant.BAR_CODE_SCAN).host, ignoreCase = true)
    }

    /**
     * Only the first entry of grantResults is checked, and requestCode is not compared, so any
     * granted permission result opens the scanner.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e("进来了", "进来了")
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //（授权）
            doOpenCamera()
        } else {
            // An empty result array (a cancelled request) also shows the toast.
            T.showToast("开启权限后正常使用该功能")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Scan data is used only when extras exist and result_type equals 1; other values are
        // ignored silently.
        if (requestCode == REQUEST_QRCODE) {
            if (data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    if (bundle!!.getInt("result_type") == 1) {
                        val code = bundle.getString("result_string")
                        // Strings without "http" are treated as serial numbers and looked up
                        // through the signed bar-code endpoint.
                        if (!code.contains("http") && !code.contains("https")) {
                            //商品id
                            val params = HashMap<String, String>()
                            params.put("sn", code)
                            params.put("ts", Encryption.getTs())
                            // The signature is computed before "sign" is put into the map, so it
                            // covers only sn and ts.
                            val sign = Encryption(params).sign
                            params.put("sign", sign)
                            OkHttpUtils.post().url(Constant.BAR_CODE_SCAN).params(params)
                                    .addHeader("ApiVersion", "4")
                                    .addHeader("deliverSiteId", SPUtils.getInstance().get("deliverSiteId", "").toString())
                                    .build().execute(object : MyStringCallback() {
                                override fun onError(call: Call, e: Exception, i: Int) {
                                    T.showToast(Constant.NET_BREAK)
                                }

                                override fun onResponse(response: String, i: Int) {

                                    try {
                                        // This code is the server status and shadows the scanned
                                        // code. A status of 0 opens the product dialog; any other
                                        // status opens NotFoundActivity for a possible rescan.
                                        val code = JSONObject(response).getInt("code")
                                        val msg = JSONObject(response).getString("msg")
                                        if (code == 0) {
                                            val productId = JSONObject(response).getJSONObject("data").getString("ProductId")
                                            ProductDialog(productId, "0").show(supportFragmentManager, "dialog")
                                        } else {
                                            // Started for a result so that its OK result can send
                                            // the user back to the scanner.
                                            val intent = Intent(this@SearchActivity, NotFoundActivity::class.java)
                                            startActivityForResult(intent, REQUEST_QRCODE_AGAIN)
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }

                                }
                            })
                        } else {
                            Log.e("code", "code内容$code")
                            // URLs containing "vendorMachine" are posted to directly; any other
                            // URL is treated as a coupon link.
                            if (code.indexOf("vendorMachine") != -1) {
                                try {
                                    Log.e("請求", "請求$code")
                                    // The stored token is sent only when the scanned host matches
                                    // the API host; other hosts get an empty token header.
                                    val tokenHeader = if (isApiHost(code)) SPUtils.getInstance().get("token", "") as String else ""
                                    OkHttpUtils.post().url(code).addHeader("User-Agent", "TorladorApp/" + Common.getVersionName(this@SearchActivity)).addHeader("ApiVersion", "4").addHeader("token", tokenHeader).addHeader("deliverSiteId", SPUtils.getInstance().get("deliverSiteId", "") as String).build().execute(object : MyStringCallback() {
                                        override fun onError(call: Call, e: Exception, i: Int) {
                                            T.showToast("请求错误")
                                        }

                                        override fun onResponse(response: String, i: Int) {
                                            Log.e("請求", "請求")
                                            Log.e("response", "哈哈哈$response")

                                            try {
                                                val code = JSONObject(response).getInt("code")
                                                val msg = JSONObject(response).getString("msg")
                                                if (code == 0) {
                                                    val data = JSONObject(response).getJSONObject("data")
                                                    val intent = Intent()
                                                    val bundle = Bundle()
                                                    // orderid arrives as a string and is parsed to an
                                                    // int before Pay receives it; a non-numeric value
                                                    // makes parseInt throw.
                                                    bundle.putInt("orderid", Integer.parseInt(data.getString("orderid")))
                                                    bundle.putDouble("amount", data.getDouble("amount"))
                                                    intent.putExtras(bundle)
                                                    // FLAG_ACTIVITY_CLEAR_TOP clears the activities
                                                    // above an existing Pay instance in the task when
                                                    // Pay is started.
                                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    intent.setClass(this@SearchActivity, Pay::class.java)
                                                    startActivity(intent)

                                                } else {
                                                    T.showToast(msg)
                                                }
                                            } catch (e: JSONException) {
                                                e.printStackTrace()
                                            }

                                        }
                                    })
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            } else {
                                // Takes the last 14 characters as the coupon number. Example: for
                                // a 40-character string, that is substring(26, 40).
                                val couponNo = code.substring(code.length - 14, code.length)
                                val intent = Intent(this, ExCouponActivity::class.java)
                                intent.putExtra("couponNo", couponNo)
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_QRCODE_AGAIN) {
            // Only an OK result from NotFoundActivity reopens the scanner; cancelling returns to
            // the search screen.
            if (resultCode == Activity.RESULT_OK) {
                doOpenCamera()
            }
        }
    }
}
