/*
 * Shows product search results for a keyword and optional category, discount or coupon taken from
 * the launching intent, which go into one signed Search request. The results fill a RecyclerView
 * as a two-column grid or a one-column list. onRefresh resets paging and builds a fresh adapter
 * over the shared mList. The scroll listener calls onLoadMore to append further pages, and once
 * the last page is reached loadGuessULike appends a title row and suggested items. Sort buttons
 * set s.orderType and the side drawer edits filtersBean from chip grids fetched by loadCondition;
 * both feed back through onRefresh, while the nested adapter binds each row and ItemClickListener
 * adds an item to the cart or opens the spec dialog.
 */
package com.torlador.app.view.search

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.githang.statusbar.StatusBarCompat
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.trello.rxlifecycle.ActivityEvent
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild
import com.torlador.app.BaseApplication
import com.torlador.app.R
import com.torlador.app.common.Common
import com.torlador.app.customView.TagTextView
import com.torlador.app.customView.dialog.CartFullDialog
import com.torlador.app.customView.dialog.CartSoonFullDialog
import com.torlador.app.event.ControllFontSizeEvent
import com.torlador.app.event.EnjoyEvent
import com.torlador.app.event.RxBus
import com.torlador.app.event.SearchCartCountFresh
import com.torlador.app.net.CommonCallback
import com.torlador.app.net.Request
import com.torlador.app.retrofit.RetrofitProvider
import com.torlador.app.retrofit.service.SearchService
import com.torlador.app.utils.BuyDetailDg
import com.torlador.app.utils.CartAnim
import com.torlador.app.utils.Encryption
import com.torlador.app.utils.GridLayoutItemDecoration
import com.torlador.app.utils.HeaderAndFooterRecyclerViewAdapter
import com.torlador.app.utils.SPUtils
import com.torlador.app.utils.T
import com.torlador.app.view.common.CartActivity
import com.torlador.app.view.login.Login
import com.torlador.app.view.search.bean.ScreenBean
import com.torlador.app.view.search.bean.Search
import com.zhy.adapter.abslistview.CommonAdapter

import java.text.DecimalFormat

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.Subscription

/**
 * The activity owns one Search object, s, which every request reuses: sort buttons write
 * orderType, the drawer writes filters, the search box writes keyword and paging writes start.
 * Results collect in mList, which the adapter reads directly, so appending to mList and notifying
 * the adapter is how later pages appear without rebuilding it.
 */
@SuppressLint("SetTextI18n")
class SearchResultActivity : RxAppCompatActivity() {

    /**
     * Category id from the intent's "cateid" string extra; when above 0 it is put into filtersBean
     * before the first search, so the opening results are already limited to that category.
     */
    var cateid = 0
    /**
     * Holds every row the adapter shows: search results in server order, then, after the last
     * page, a title row with isAll set followed by the guess-you-like items. The adapter keeps
     * this same list, so additions here only need a notify to show up.
     */
    val mList = ArrayList<SearchService.SearchRes.Data.Item>()
    private val newList = ArrayList<SearchService.SearchRes.Data.Item>()
    /** 猜你喜欢 加载条数  */
    private var likeLimit = 40
    private var machiningTags: String = ""
    /** 猜你喜欢 起始位置  */
    private var likeStart = 0
    /**
     * Page count from the latest refresh response; onLoadMore compares page against it to decide
     * when the result pages are exhausted.
     */
    private var totalPage: Int = 0
    private var height = 0
    private var manager: Void? = null
    /**
     * Count of result pages in mList: 1 after each refresh, raised by one when a next page
     * completes, and held at totalPage once all are loaded.
     */
    var page: Int = 1
    /**
     * Page size sent as s.limit on every request.
     */
    val limit: Int = 20
    /**
     * Raised while a refresh or next-page request is in flight, and left raised after the last
     * page is reached, so the scroll listener issues no further page requests until the next
     * refresh clears it.
     */
    var isLoadingMore = false
    /**
     * Raised only during onRefresh; together with isLoadingMore it keeps the scroll listener from
     * stacking a next-page request on top of a first-page one.
     */
    var isRefresh = false
    private var isCoupon: Boolean? = false
    /**
     * Keyword last searched for; each new adapter receives it, and cart additions from the add
     * button pass it along.
     */
    var word: String = ""
    private var priceSection = ""
    private var disName: String? = null
    /**
     * Discount id from the intent; sent with the search and handed to the adapter, which passes it
     * along when an item is added to the cart.
     */
    var discountId: String? = ""
    /**
     * 0 selects the two-column grid with the grid item layout, 1 the single-column list layout; it
     * is also the item view type the adapter reports for product rows.
     */
    var viewType: Int = 0
    /** 筛选条件 */
    var filtersBean = Filters()
    private var isOpen = isCoupon
    /**
     * Shared request object, created on first access and changed in place by every control, then
     * re-signed by signSearch before each request.
     */
    val s: Search by lazy {
        Search()
    }
    // 筛选条件UI
    private var cates = ArrayList<ScreenBean.DataBean.CatesBean>()
    private var discountTypes = ArrayList<ScreenBean.DataBean.DiscountTypesBean>()
    private var priceSections = ArrayList<ScreenBean.DataBean.PriceRangesBean>()
    private var catesAdapter: CommonAdapter<*>? = null  //类别筛选 Adapter
    private var priceSectionsAdapter: CommonAdapter<*>? = null  //金额筛选 Adapter
    private var discountAdapter: CommonAdapter<*>? = null //活动筛选 Adapter
    // 适配器， mList 是商品的数据
    internal var mAdapter: SearchResultAdapter? = null
    val gson = Gson()
    /**
     * Index of the selected price chip as found on the last chip click, -1 when none; screenReset
     * sets it back to -1.
     */
    private var priceSelecetIndex = -1

    /**
     * Stored font size offset read from SPUtils with -1 as the default. The click handlers and
     * reset pick the large icon set when it is 1 or more.
     */
    private var fontSizeDy = 0f

    private var mHeaderAndFooterRecyclerViewAdapter: HeaderAndFooterRecyclerViewAdapter? = null
    /**
     * Kept so onRefresh can cancel a next-page request that is still in flight.
     */
    private var loadMoreSubscription: Subscription? = null

    var index: Int? = 0
    var guessLength: Int? = 0

    /**
     * Reads the launch parameters into s, subscribes to bus events, wires the controls and starts
     * the first search through onRefresh. mAdapter stays null until that first response completes.
     */
    @RequiresApi(3)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true)
        // The keyword from the "keyword" extra is mirrored into word and the search box so the
        // first request and the visible text match.
        s.keyword = intent.getStringExtra("keyword")
        word = s.keyword ?: ""
        findViewById<EditText>(R.id.searchBox).setText(s.keyword)
        s.limit = limit
        s.orderType = 0
        //初始默认参数
        val bundle = getIntent().getExtras()
        bundle.getBoolean("")
        s.limit = limit
        // Discount, coupon and category parameters come from the same extras; a missing "cateid"
        // leaves cateid at 0 and no category filter is applied.
        s.discountid = bundle.getString("discountId")
        discountId = bundle.getString("discountId")
        if (bundle.getString("cateid") != null) {
            cateid = bundle.getString("cateid").toInt()
        }
        s.isCoupon = bundle.getBoolean("isCoupon")
        s.couponid = bundle.getString("couponid")
        s.couponTemplateId = bundle.getInt("couponTemplateId")
        // Example: cateid 12 gives cates [12], and Gson writes s.filters as
        // {"cates":[12],"priceRange":{"min":-1,"max":-1},"discountTypes":[]}.
        if (cateid > 0) {
            filtersBean.cates.add(cateid)
            s.filters = gson.toJson(filtersBean)
            Log.e("sdasd", s.filters!!)
        }
        // The timestamp and sign cover all fields of s; onRefresh signs again before sending,
        // after any later field changes.
        s.ts = Encryption.getTs()
        val encryption = Encryption(s.object2Map())
        s.sign = encryption.sign
        disName = bundle.getString("name")

        val gridDecoration = GridLayoutItemDecoration(2)
        gridDecoration.setDivideParams(0, 0)
        // A "name" extra is shown in the hover label; without one the label keeps its layout
        // visibility.
        if (disName != null) {
            (findViewById<TextView>(R.id.hover)).visibility = VISIBLE
            (findViewById<TextView>(R.id.hover)).text = disName
        }

        loadCondition()
        // The cart badge shows the stored cart count and is hidden when that count is 0.
        var shoppingCartCount = SPUtils.getInstance().get("shoppingcart_count", 0) as Int
        if (shoppingCartCount == 0) {
            (findViewById<TextView>(R.id.cate_cart_num)).visibility = GONE
        } else {
            (findViewById<TextView>(R.id.cate_cart_num)).visibility = VISIBLE
            (findViewById<TextView>(R.id.cate_cart_num)).text = "$shoppingCartCount"
        }

        // Each SearchCartCountFresh event rereads the stored count and shows the badge.
        // bindUntilEvent(DESTROY) ends this subscription and the two below when the activity is
        // destroyed.
        RxBus.getDefault()
                .toObservable(SearchCartCountFresh::class.java)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : Action1<SearchCartCountFresh> {

                    override fun call(searchCartCountFresh: SearchCartCountFresh) {
                        (findViewById<TextView>(R.id.cate_cart_num)).visibility = VISIBLE
                        (findViewById<TextView>(R.id.cate_cart_num)).text = "" + (SPUtils.getInstance().get("shoppingcart_count", 0) as Int)
                    }
                })

        // Two subscriptions react to ControllFontSizeEvent: this one rebinds the rows, whose text
        // sizes are reread on bind, and the one further down redraws the header icons through
        // setHeaderSize.
        RxBus.getDefault()
                .toObservable(ControllFontSizeEvent::class.java)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : Action1<ControllFontSizeEvent> {

                    override fun call(controllFontSizeEvent: ControllFontSizeEvent) {

                        mAdapter?.notifyDataSetChanged()
                    }
                })

        // The layout toggle button flips viewType and reloads through ViewTypeClickListener.
        findViewById<ImageView>(R.id.aviewTypeIV).setImageDrawable(
                getResources().getDrawable(R.drawable.unchangeicon))
        findViewById<ImageView>(R.id.aviewTypeIV).setOnClickListener(ViewTypeClickListener())

        RxBus.getDefault()
                .toObservable(ControllFontSizeEvent::class.java)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : Action1<Any> {
                    override fun call(`object`: Any) {
                        setHeaderSize()
                    }
                })

        //重新搜索
        findViewById<Button>(R.id.again).setOnClickListener { onRefresh(s) }
        // Once the last item shows, the next page loads; past the last page guess-you-like follows.
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Fires on every scroll step. findLastVisibleItemPositions returns one last position
            // per column, and the largest is compared with the final index: with 40 rows, a
            // largest of 39 triggers a load. The two flags stop repeats while a request runs.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as? StaggeredGridLayoutManager ?: return
                if (manager.itemCount > 0 && (manager.findLastVisibleItemPositions(null).maxOrNull() ?: 0) >= manager.itemCount - 1
                        && !isLoadingMore && !isRefresh) {
                    // start is the offset of the next page: after page 1 with limit 20 it is 20,
                    // after page 2 it is 40.
                    s.start = page * limit
                    onLoadMore(s)
                }
            }
        })

        // setHeaderSize reads fontSizeDy and highlights the icon for orderType 0, which was set
        // above.
        setHeaderSize()
        fontSizeDy = SPUtils.getInstance().get("fontSizeDy", "-1".toFloat()) as Float
        if (fontSizeDy > 0) {
            findViewById<ImageView>(R.id.as_zhBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_zh_big))


        } else {
            findViewById<ImageView>(R.id.as_zhBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_szh))

        }
        // First search, with the launch keyword, any category filter and orderType 0.
        onRefresh(s)
        //回车搜索监听
        findViewById<EditText>(R.id.searchBox).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Acts on the IME send or done actions, or on a hardware Enter key-down; other actions
            // and key-up events fall through untouched.
            override fun onEditorAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
                //搜索，进行按钮的动作处理事件
                if (i == EditorInfo.IME_ACTION_SEND || i == EditorInfo.IME_ACTION_DONE || keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.keyCode && KeyEvent.ACTION_DOWN == keyEvent.action) {
                    // A new keyword starts without filters: screenReset clears filtersBean and
                    // s.filters before the request.
                    screenReset()
                    val imm: InputMethodManager = findViewById<EditText>(R.id.searchBox).context.getSystemService(
                            Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The keyboard is hidden only when the input method reports itself active.
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.searchBox).windowToken, 0)
                    }
                    // The typed text becomes both the request keyword and word, which the next
                    // adapter receives.
                    s.keyword = textView.getText().toString()
                    word = textView.getText().toString()
                    onRefresh(s)
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false
            }
        })

        // The cancel icon closes the screen.
        findViewById<ImageView>(R.id.acancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        /** 搜索 价格  */
        findViewById<LinearLayout>(R.id.asearch_jgbtn).setOnClickListener(object : View.OnClickListener {
            // Price sort cycles between two states. From overall (0), sales (1) or promotion (6) a
            // click sets 2 with the up arrow, and each later click toggles between 2 and 3 with
            // the matching arrow. Example: orderType 1, one click gives 2 and the up arrow, the
            // next gives 3 and the down arrow.
            override fun onClick(v: View) {
                if (s.orderType == 1 || s.orderType == 6 || s.orderType == 0) {
                    // reset clears every header icon first so that only the price icon ends up
                    // highlighted.
                    reset()
                    if (fontSizeDy < 1) {
                        findViewById<ImageView>(R.id.aprice).setImageDrawable(getResources().getDrawable(R.drawable.on_jg_up))

                    } else {
                        findViewById<ImageView>(R.id.aprice).setImageDrawable(getResources().getDrawable(R.drawable.on_jg_big_up))

                    }
                    s.orderType = 2
                } else {
                    if (s.orderType == 2) {
                        if (fontSizeDy < 1) {
                            findViewById<ImageView>(R.id.aprice).setImageDrawable(getResources().getDrawable(R.drawable.on_jg_down))
                        } else {
                            findViewById<ImageView>(R.id.aprice).setImageDrawable(getResources().getDrawable(R.drawable.on_jg_big_down))
                        }
                        s.orderType = 3
                    } else if (s.orderType == 3) {
                        if (fontSizeDy < 1) {
                            findViewById<ImageView>(R.id.aprice).setImageDrawable(getResources().getDrawable(R.drawable.on_jg_up))
                        } else {
                            findViewById<ImageView>(R.id.aprice).setImageDrawable(getResources().getDrawable(R.drawable.on_jg_big_up))
                        }
                        s.orderType = 2
                    }
                }
                // Every branch ends in a refresh, so each click reloads from the first page.
                onRefresh(s)

            }
        })
        /** 搜索 销量 */
        findViewById<LinearLayout>(R.id.asearch_xlbtn).setOnClickListener(object : View.OnClickListener {
            // Selecting sales clears the other icons, highlights its own in the size set that
            // matches fontSizeDy and reloads with orderType 1.
            override fun onClick(v: View) {
                reset()
                if (fontSizeDy < 1) {
                    findViewById<ImageView>(R.id.asales).setImageDrawable(getResources().getDrawable(R.drawable.sale_check))
                } else {
                    findViewById<ImageView>(R.id.asales).setImageDrawable(getResources().getDrawable(R.drawable.on_xl_big))

                }

                s.orderType = 1
                onRefresh(s)
            }
        })
        /** 购物车 */
        findViewById<RelativeLayout>(R.id.acate_cart_btn).setOnClickListener(object : View.OnClickListener {
            // Opens the cart with request code 89; onActivityResult refreshes the badge when the
            // cart returns result 96.
            override fun onClick(v: View) {
                val mIntent = Intent()
                mIntent.setClass(this@SearchResultActivity, CartActivity::class.java)
                startActivityForResult(mIntent, 89)
            }
        })
        /** 搜索 综合 */
        findViewById<LinearLayout>(R.id.asearch_zhbtn).setOnClickListener(object : View.OnClickListener {
            // Overall sort uses orderType 0, the same value onCreate starts with.
            override fun onClick(v: View) {
                reset()
                if (fontSizeDy < 1) {
                    findViewById<ImageView>(R.id.as_zhBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_szh))
                } else {
                    findViewById<ImageView>(R.id.as_zhBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_zh_big))

                }


                s.orderType = 0
                onRefresh(s)
            }
        })
        /** 搜索 促销 */
        findViewById<LinearLayout>(R.id.asearch_cxbtn).setOnClickListener(object : View.OnClickListener {
            // Promotion sort uses orderType 6; from this state a price click starts again at 2.
            override fun onClick(v: View) {
                reset()
                if (fontSizeDy < 1) {
                    findViewById<ImageView>(R.id.as_cxBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_scx))
                } else {
                    findViewById<ImageView>(R.id.as_cxBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_cx_big))

                }

                s.orderType = 6
                onRefresh(s)
            }
        })
        /** 搜索 筛选 侧滑 */
        findViewById<LinearLayout>(R.id.asearch_sxbtn).setOnClickListener(object : View.OnClickListener {
            // Opens the filter drawer. Chip choices there change filtersBean at once, but no
            // request is sent until confirm.
            override fun onClick(v: View) {
                findViewById<DrawerLayout>(R.id.draw).openDrawer(findViewById<RelativeLayout>(R.id.right_side))
            }
        })

        /** 确认 搜索  */
        findViewById<Button>(R.id.confirm).setOnClickListener(object : View.OnClickListener {
            // Applies the drawer. The filter icon is drawn active when any category, discount type
            // or price bound is set, the drawer closes, filtersBean is serialized into s.filters
            // and a refresh runs.
            override fun onClick(v: View) {
                // A bound of -1 means unset, so min -1 and max -1 with both lists empty count as
                // no filter.
                if (filtersBean.cates.size == 0 && filtersBean.priceRange.max == -1 && filtersBean.priceRange.min == -1
                        && filtersBean.discountTypes.size == 0) {
                    if (fontSizeDy < 1) {
                        findViewById<ImageView>(R.id.as_sxBtn).setImageDrawable(getResources().getDrawable(R.drawable.un_ssx))
                    } else {
                        findViewById<ImageView>(R.id.as_sxBtn).setImageDrawable(getResources().getDrawable(R.drawable.un_sx_big))
                    }
                } else {
                    if (fontSizeDy < 1) {
                        findViewById<ImageView>(R.id.as_sxBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_ssx))
                    } else {
                        findViewById<ImageView>(R.id.as_sxBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_sx_big))
                    }
                }
                findViewById<DrawerLayout>(R.id.draw).closeDrawer(findViewById<RelativeLayout>(R.id.right_side))
                s.filters = gson.toJson(filtersBean)
                Log.e("filters", s.filters!!)
                onRefresh(s)
                findViewById<DrawerLayout>(R.id.draw).closeDrawer(findViewById<RelativeLayout>(R.id.right_side))
            }
        })
        /** 重置 按钮  */
        findViewById<Button>(R.id.czBtn).setOnClickListener(object : View.OnClickListener {
            // Reset clears the chips and price fields but sends no request and leaves the filter
            // icon as it is; s.filters becomes empty, so the next search from any control goes out
            // unfiltered.
            override fun onClick(v: View) {
                screenReset()
            }
        })

        /** 金额筛选订阅筛选按钮联动 */
        findViewById<EditText>(R.id.minPrice).addTextChangedListener(object : TextWatcher {
            // Keeps priceRange.min in step with the field. An empty field means no lower bound
            // (-1). The field takes digits only (inputType number), so toInt gets a whole number.
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                if (text.toString() == "") {
                    filtersBean.priceRange.min = -1
                } else {
                    filtersBean.priceRange.min = text.toString().toInt()
                }

                // After the bound is stored, each price chip is marked selected only if its min
                // and max both equal the two field texts, so typing 10 and 50 by hand highlights a
                // 10 - 50 chip. Before loadCondition succeeds priceSections is empty and this loop
                // does nothing.
                val maxprice = findViewById<EditText>(R.id.maxPrice).text.toString()
                for (i in priceSections.indices) {
                    if (priceSections[i].min.toString() == text.toString() && priceSections[i].max.toString() == maxprice) {
                        priceSections[i].isSelectd = true
                        priceSectionsAdapter!!.notifyDataSetChanged()
                    } else {
                        priceSections[i].isSelectd = false
                        priceSectionsAdapter!!.notifyDataSetChanged()
                    }
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {

            }
        })
        findViewById<EditText>(R.id.maxPrice).addTextChangedListener(object : TextWatcher {
            // Mirror of the min watcher for the upper bound: an empty field stores -1, otherwise
            // the parsed value, and the chips are matched against both fields in the same way.
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                if (text.toString() == "") {
                    filtersBean.priceRange.max = -1
                } else {
                    filtersBean.priceRange.max = text.toString().toInt()
                }

                val minprice = findViewById<EditText>(R.id.minPrice).text.toString()
                for (i in priceSections.indices) {
                    if (priceSections[i].max.toString() == text.toString() && priceSections[i].min.toString() == minprice) {
                        priceSections[i].isSelectd = true
                        priceSectionsAdapter!!.notifyDataSetChanged()
                    } else {
                        priceSections[i].isSelectd = false
                        priceSectionsAdapter!!.notifyDataSetChanged()
                    }

                }
            }

            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {

            }
        })
    }

    /**
     * Re-reads fontSizeDy, resets every icon, then highlights the current sort and filter state.
     * The large icon set is used when fontSizeDy is above 0 and the small set otherwise. When
     * orderType is 2 or 3, it draws the up or down price arrow to match.
     */
    private fun setHeaderSize() {
        val fontSizeDy = SPUtils.getInstance().get("fontSizeDy", "-1".toFloat()) as Float
        this.fontSizeDy = fontSizeDy
        // Icons are cleared first with reset so that only the current sort and filter icons end up
        // highlighted.
        reset()
        if (fontSizeDy > 0) {
            if (s.orderType == 0) {
                findViewById<ImageView>(R.id.as_zhBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_zh_big))
            }
            if (s.orderType == 1) {

                findViewById<ImageView>(R.id.asales).setImageDrawable(getResources().getDrawable(R.drawable.on_xl_big))
            }
            if (s.orderType == 2) {
                findViewById<ImageView>(R.id.aprice).setImageDrawable(getResources().getDrawable(R.drawable.on_jg_big_up))
            } else if (s.orderType == 3) {
                findViewById<ImageView>(R.id.aprice).setImageDrawable(getResources().getDrawable(R.drawable.on_jg_big_down))
            }
            if (s.orderType == 6) {
                findViewById<ImageView>(R.id.as_cxBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_cx_big))
            }
            //修改筛选按钮
            if (filtersBean.cates.size == 0 && filtersBean.priceRange.max == -1 && filtersBean.priceRange.min == -1
                    && filtersBean.discountTypes.size == 0) {
                findViewById<ImageView>(R.id.as_sxBtn).setImageDrawable(getResources().getDrawable(R.drawable.un_sx_big))
            } else {
                findViewById<ImageView>(R.id.as_sxBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_sx_big))
            }
        } else {
            if (s.orderType == 0) {
                findViewById<ImageView>(R.id.as_zhBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_szh))
            }
            if (s.orderType == 1) {
                findViewById<ImageView>(R.id.asales).setImageDrawable(getResources().getDrawable(R.drawable.on_sxl))
            }
            if (s.orderType == 2) {
                findViewById<ImageView>(R.id.aprice).setImageDrawable(getResources().getDrawable(R.drawable.on_jg_up))
            } else if (s.orderType == 3) {
                findViewById<ImageView>(R.id.aprice).setImageDrawable(getResources().getDrawable(R.drawable.on_jg_down))
            }
            if (s.orderType == 6) {
                findViewById<ImageView>(R.id.as_cxBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_scx))
            }
            //修改筛选按钮
            if (filtersBean.cates.size == 0 && filtersBean.priceRange.max == -1 && filtersBean.priceRange.min == -1
                    && filtersBean.discountTypes.size == 0) {
                findViewById<ImageView>(R.id.as_sxBtn).setImageDrawable(getResources().getDrawable(R.drawable.un_ssx))
            } else {
                findViewById<ImageView>(R.id.as_sxBtn).setImageDrawable(getResources().getDrawable(R.drawable.on_ssx))
            }
        }
    }

    /**
     * Clears every filter: a fresh Filters replaces filtersBean, s.filters becomes empty and all
     * chips are deselected. Clearing the price fields fires their watchers, which write -1 into
     * the new Filters. The adapters are set only after loadCondition succeeds, and the calls
     * below skip them before that.
     */
    private fun screenReset() {
        priceSelecetIndex = -1
        // A new Filters object replaces the old one, so its lists start empty and its price bounds
        // at -1.
        filtersBean = Filters()
        s.filters = ""
        // The watchers fired by these calls also compare each chip with the now empty fields, so
        // no price chip matches.
        findViewById<EditText>(R.id.minPrice).setText("")
        findViewById<EditText>(R.id.maxPrice).setText("")
        for (i in cates.indices) {
            cates[i].isSelectd = false
        }
        for (i in discountTypes.indices) {
            discountTypes[i].isSelectd = false
        }
        for (i in priceSections.indices) {
            priceSections[i].isSelectd = false
        }
        catesAdapter?.notifyDataSetChanged()
        discountAdapter?.notifyDataSetChanged()
        priceSectionsAdapter?.notifyDataSetChanged()
    }

    /** 获取筛选条件配置  */
    private fun loadCondition() {
        // Fetches the drawer's filter choices, called from onCreate. Only resultCode 0 is used:
        // the three lists are replaced by the server's and the three grids get new adapters over
        // them. Other codes and errors leave the lists empty and the adapters null.
        Request.getInstance().getScreenCondition(this, object : CommonCallback() {
            override fun onSuccess(response: String, resultCode: Int, resultMsg: String) {
                Log.e("获取筛选条件", response)
                if (resultCode == 0) {
                    val bean = gson.fromJson(response, ScreenBean::class.java)
                    // Gson fills List fields with ArrayList instances, which these casts rely on.
                    cates = bean.data.cates as ArrayList<ScreenBean.DataBean.CatesBean>
                    discountTypes = bean.data.discountTypes as ArrayList<ScreenBean.DataBean.DiscountTypesBean>
                    priceSections = bean.data.priceRanges as ArrayList<ScreenBean.DataBean.PriceRangesBean>
                    // The adapters are built after the lists are assigned, since each adapter
                    // keeps the list it was given.
                    initCatesAdapter()
                    initDiscountTypesAdapter()
                    initPriceSectionsAdapter()
                }
            }

            override fun onError(e: Exception) {
                e.printStackTrace()
            }
        })

    }

    /**
     * Category chips allow several selections at once. Each chip's isSelectd flag decides the
     * state, and filtersBean.cates is rebuilt from the flags on every click.
     */
    private fun initCatesAdapter() {
        catesAdapter = object : CommonAdapter<ScreenBean.DataBean.CatesBean>(this@SearchResultActivity, R.layout.screen_item, cates) {
            override fun convert(holder: com.zhy.adapter.abslistview.ViewHolder, bean: ScreenBean.DataBean.CatesBean, position: Int) {

                holder.setText(R.id.text, bean.name)

                // Selected chips show blue text on a light blue background, the others dark grey
                // on grey; rows are recycled, so both branches set both properties.
                if (bean.isSelectd) {
                    holder.setTextColor(R.id.text, Color.parseColor("#008fd7"))
                    holder.setBackgroundRes(R.id.text, R.drawable.btn_5_bg_light_blue)
                } else {
                    holder.setTextColor(R.id.text, Color.parseColor("#333333"))
                    holder.setBackgroundRes(R.id.text, R.drawable.btn_5_bg_grey)
                }
            }
        }
        findViewById<GridView>(R.id.catesGridView).setAdapter(catesAdapter)
        findViewById<GridView>(R.id.catesGridView).onItemClickListener = object : AdapterView.OnItemClickListener{
            // Example: with the chips of ids 3 and 7 selected, clicking 7 clears it and the
            // rebuild leaves cates [3]. Ids are listed in chip order, not click order.
            override fun onItemClick(parent: AdapterView<*>, view: View, positon: Int, id: Long) {
                if (filtersBean.cates.size > 0)
                    filtersBean.cates.clear()

                val isSelectd = cates[positon].isSelectd

                if (isSelectd) {
                    cates[positon].isSelectd = false
                } else {
                    cates[positon].isSelectd = true
                }
                for (j in cates.indices) {
                    if (cates[j].isSelectd) {
                        filtersBean.cates.add(cates[j].id)
                    }
                }
                (catesAdapter as CommonAdapter<*>).notifyDataSetChanged()
            }
        }
    }

    /**
     * Price chips allow one selection. A click selects a chip when none is selected, clears the
     * clicked chip when it was the selected one, or moves the selection to it, and copies the
     * chosen bounds into filtersBean and both price fields.
     */
    private fun initPriceSectionsAdapter() {
        priceSectionsAdapter = object : CommonAdapter<ScreenBean.DataBean.PriceRangesBean>(this@SearchResultActivity, R.layout.screen_item, priceSections) {
            override fun convert(holder: com.zhy.adapter.abslistview.ViewHolder, item: ScreenBean.DataBean.PriceRangesBean, postion: Int) {

                // The label reads "min - max", for example "10 - 50".
                holder.setText(R.id.text, item.min.toString() + " - " + item.max)

                if (item.isSelectd) {
                    holder.setTextColor(R.id.text, Color.parseColor("#008fd7"))
                    holder.setBackgroundRes(R.id.text, R.drawable.btn_5_bg_light_blue)
                } else {
                    holder.setTextColor(R.id.text, Color.parseColor("#333333"))
                    holder.setBackgroundRes(R.id.text, R.drawable.btn_5_bg_grey)
                }
            }
        }

        findViewById<GridView>(R.id.priceGridView).setAdapter(priceSectionsAdapter)
        findViewById<GridView>(R.id.priceGridView).onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>, view: View, positon: Int, id: Long) {
                // priceSelecetIndex is recomputed here: the index of the chip already selected, or
                // -1 when none is.
                priceSelecetIndex = -1
                for (index in priceSections.indices) {
                    if (priceSections[index].isSelectd) {
                        priceSelecetIndex = index
                        break
                    }
                }
                //判断这个条件是否选中了
                if (priceSelecetIndex == -1) {
                    priceSections[positon].isSelectd = true
                    filtersBean.priceRange.min = priceSections[positon].min
                    filtersBean.priceRange.max = priceSections[positon].max
                    // Setting the fields fires both watchers. After min is set, the min watcher
                    // compares the chips with the old max text; only after max is set does the max
                    // watcher find the chip whose bounds equal both fields and mark it.
                    findViewById<EditText>(R.id.minPrice).setText("" + priceSections[positon].min)
                    findViewById<EditText>(R.id.maxPrice).setText("" + priceSections[positon].max)
                } else if (priceSelecetIndex == positon) {
                    priceSelecetIndex = -1
                    priceSections[positon].isSelectd = false
                    // The 0 bounds written here are replaced right away: clearing the fields runs
                    // the watchers, which store -1 for empty text.
                    filtersBean.priceRange.min = 0
                    filtersBean.priceRange.max = 0
                    findViewById<EditText>(R.id.minPrice).setText("")
                    findViewById<EditText>(R.id.maxPrice).setText("")
                } else {
                    // Moving the selection clears every chip first so that only the clicked chip
                    // stays marked.
                    for (j in priceSections.indices) {
                        priceSections[j].isSelectd = false
                    }
                    priceSections[positon].isSelectd = true
                    filtersBean.priceRange.min = priceSections[positon].min
                    filtersBean.priceRange.max = priceSections[positon].max
                    findViewById<EditText>(R.id.minPrice).setText("" + priceSections[positon].min)
                    findViewById<EditText>(R.id.maxPrice).setText("" + priceSections[positon].max)
                }
                (priceSectionsAdapter as CommonAdapter<*>).notifyDataSetChanged()
            }
        }
    }

    /**
     * Discount type chips behave like category chips: several can be selected, and
     * filtersBean.discountTypes is rebuilt from the flags after each toggle.
     */
    private fun initDiscountTypesAdapter() {
        discountAdapter = object : CommonAdapter<ScreenBean.DataBean.DiscountTypesBean>(this@SearchResultActivity, R.layout.screen_item, discountTypes) {
            override fun convert(holder: com.zhy.adapter.abslistview.ViewHolder, bean: ScreenBean.DataBean.DiscountTypesBean, position: Int) {
                holder.setText(R.id.text, bean.name)
                if (bean.isSelectd) {
                    holder.setTextColor(R.id.text, Color.parseColor("#008fd7"))
                    holder.setBackgroundRes(R.id.text, R.drawable.btn_5_bg_light_blue)
                } else {
                    holder.setTextColor(R.id.text, Color.parseColor("#333333"))
                    holder.setBackgroundRes(R.id.text, R.drawable.btn_5_bg_grey)
                }
            }
        }

        findViewById<GridView>(R.id.discountGridView).setAdapter(discountAdapter)
        findViewById<GridView>(R.id.discountGridView).onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>, view: View, positon: Int, id: Long) {
                if (filtersBean.discountTypes.size > 0)
                    filtersBean.discountTypes.clear()

                val isSelectd = discountTypes[positon].isSelectd

                if (isSelectd) {
                    discountTypes[positon].isSelectd = false
                } else {
                    discountTypes[positon].isSelectd = true
                }
                for (i in discountTypes.indices) {
                    if (discountTypes[i].isSelectd) {
                        filtersBean.discountTypes.add(discountTypes[i].id)
                    }
                }
                (discountAdapter as CommonAdapter<*>).notifyDataSetChanged()
            }
        }
    }

    /**
     * Draws every sort icon and the filter icon in its inactive state, choosing the small set when
     * fontSizeDy is below 1 and the large set otherwise; callers then highlight the one that
     * applies.
     */
    private fun reset() {

        //重置
        if (fontSizeDy < 1) {
            findViewById<ImageView>(R.id.aprice).setImageDrawable(getResources().getDrawable(R.drawable.un_jg))
            findViewById<ImageView>(R.id.asales).setImageDrawable(getResources().getDrawable(R.drawable.un_sxl))
            findViewById<ImageView>(R.id.as_zhBtn).setImageDrawable(getResources().getDrawable(R.drawable.un_szh))
            findViewById<ImageView>(R.id.as_cxBtn).setImageDrawable(getResources().getDrawable(R.drawable.un_scx))
            findViewById<ImageView>(R.id.as_sxBtn).setImageDrawable(getResources().getDrawable(R.drawable.un_ssx))
        } else {


            findViewById<ImageView>(R.id.aprice).setImageDrawable(getResources().getDrawable(R.drawable.un_jg_big))
            findViewById<ImageView>(R.id.asales).setImageDrawable(getResources().getDrawable(R.drawable.un_xl_big))
            findViewById<ImageView>(R.id.as_zhBtn).setImageDrawable(getResources().getDrawable(R.drawable.un_zh_big))
            findViewById<ImageView>(R.id.as_cxBtn).setImageDrawable(getResources().getDrawable(R.drawable.un_cx_big))
            findViewById<ImageView>(R.id.as_sxBtn).setImageDrawable(getResources().getDrawable(R.drawable.un_sx_big))
        }
    }

    /** 切换列表/网格显示 */
    private inner class ViewTypeClickListener internal constructor() : View.OnClickListener {
        /**
         * Flips viewType between 0 (grid) and 1 (list). The new layout appears when the refresh
         * completes, and the list reloads from the first page.
         */
        override fun onClick(v: View) {
            viewType = if (viewType == 0) 1 else 0
            onRefresh(s)
        }
    }

    /**
     * Shape of the filter JSON that Gson writes into s.filters. cates and discountTypes hold
     * selected ids, and priceRange holds the bounds, where -1 means unset.
     */
    class Filters {

        var cates: ArrayList<Int> = ArrayList()
        var priceRange: SearchPriceBean = SearchPriceBean()
        var discountTypes: ArrayList<Int> = ArrayList()

        class SearchPriceBean {
            var min: Int = -1
            var max: Int = -1
        }
    }

    /**
     * Fetches the page at search.start and appends its items to mList one by one; the adapter is
     * notified once, when the stream completes. The caller sets search.start before this runs.
     */
    fun onLoadMore(search: Search) {
        // Raised before the request so that repeated scroll events during it do nothing.
        isLoadingMore = true
        // Signing after start is set keeps the sign in step with the fields sent.
        signSearch(search)
        // Delivery site, token and app version come from SPUtils, with empty strings when unset,
        // and are sent with the search.
        val deliverSiteId = SPUtils.getInstance().get("deliverSiteId", "")!!.toString()
        val token = SPUtils.getInstance().get("token", "")!!.toString()
        val appversion = SPUtils.getInstance().get("appversion", "")!!.toString()
        // On failure the error handler lowers isLoadingMore without changing page, so the next
        // scroll to the bottom asks for the same offset again.
        loadMoreSubscription = RetrofitProvider.getInstance()
                .create(SearchService::class.java).getSearchRes(search, deliverSiteId, token, appversion, "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { searchRes -> Observable.from(searchRes.data!!.items) }
                .doOnCompleted {
                    // This runs after success only. page counts the pages already
                    // loaded. For example, with totalPage 3 and page 3, this step makes page 4,
                    // which is clamped back to 3; the "all loaded" toast is shown and the
                    // guess-you-like block is appended.
                    page++
                    if (page > totalPage) {
                        page = totalPage
                        Toast.makeText(this@SearchResultActivity, "已加载所有内容", Toast.LENGTH_SHORT).show()
                        loadGuessULike()
                    } else {
                        mAdapter!!.notifyDataSetChanged()
                        isLoadingMore = false
                    }
                }
                .subscribe({ mList.add(it) },
                        { it.printStackTrace(); isLoadingMore = false })

    }

    /**
     * Sets a fresh timestamp and recomputes the sign from all fields of the search, so it has to
     * run after the last field change and before the request.
     */
    private fun signSearch(search: Search) {
        search.ts = Encryption.getTs()
        search.sign = Encryption(search.object2Map()).sign
    }

    /** 加载猜你喜欢  */
    private fun loadGuessULike() {
        // Requests likeLimit suggestions starting at likeStart for the current keyword. On
        // resultCode 0 a title row goes into mList, then the suggestions after it, and the adapter
        // is notified; errors are ignored.
        Request.getInstance().guessULike(UMSLEnvelopeBuild.mContext, s.keyword, likeStart, likeLimit
                , object : CommonCallback() {
            override fun onSuccess(response: String, resultCode: Int, resultMsg: String) {
                Log.e("猜你喜欢", response)
                if (resultCode == 0) {
                    val likedata = Gson().fromJson(response, SearchService.SearchRes::class.java)
                    val datas = likedata.data?.items
                    // guessLength records how many suggestions arrived.
                    guessLength = datas!!.size
                    val guessPan = SearchService.SearchRes.Data.Item()
                    val blankPan = SearchService.SearchRes.Data.Item()
                    val blankPan2 = SearchService.SearchRes.Data.Item()
                    val guessTitle = SearchService.SearchRes.Data.Item()
                    // isAll marks this row as the title: the adapter gives it view type 2,
                    // inflates the title layout, spans it across both columns and skips product
                    // binding for it.
                    guessTitle.isAll = true
                    mList.add(guessTitle)
                    mList.addAll(datas)
                    Log.e("猜你喜欢", "" + mList.size)
                    mAdapter!!.notifyDataSetChanged()
                }

            }

            override fun onError(e: Exception) {

            }
        })
    }


    /**
     * Only the cart screen's request 89 with result 96 updates the badge from the stored count,
     * hiding it at 0 as onCreate does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 89 && resultCode == 96) {
            var shoppingCartCount = SPUtils.getInstance().get("shoppingcart_count", 0) as Int
            if (shoppingCartCount == 0) {
                (findViewById<TextView>(R.id.cate_cart_num)).visibility = GONE
            } else {
                (findViewById<TextView>(R.id.cate_cart_num)).visibility = VISIBLE
                (findViewById<TextView>(R.id.cate_cart_num)).text = "$shoppingCartCount"
            }
        }
    }

    /**
     * Coming back to the screen reloads from the first page, dropping appended pages and
     * suggestions, so later pages and guess-you-like rows have to be loaded again by scrolling.
     */
    override fun onRestart() {
        super.onRestart()
        onRefresh(s)
    }

    /**
     * Restarts paging from the first page: page goes back to 1 and search.start to 0. Both flags
     * stay raised until the response completes or fails.
     */
    private fun onRefresh(search: Search) {
        page = 1
        search.start = 0
        // Any next-page request still running is cancelled so its items cannot land in the list
        // being rebuilt.
        loadMoreSubscription?.unsubscribe()
        signSearch(search)
        isRefresh = true
        isLoadingMore = true
        val deliverSiteId = SPUtils.getInstance().get("deliverSiteId", "")!!.toString()
        val token = SPUtils.getInstance().get("token", "")!!.toString()
        val appversion = SPUtils.getInstance().get("appversion", "")!!.toString()
        RetrofitProvider.getInstance()
                .create(SearchService::class.java)
                .getSearchRes(search, deliverSiteId, token, appversion, "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { mList.clear() }
                .flatMap { searchRes ->
                    totalPage = searchRes.data!!.pages
                    // totalPage is taken from this response before its items are emitted. mList
                    // was already cleared in doOnNext, which runs on the main thread because
                    // observeOn comes first.
                    Observable.from(searchRes.data!!.items)
                }
                .doOnCompleted {
                    isRefresh = false
                    isLoadingMore = false
                    // A new adapter is built only after every item has been added, using the
                    // current viewType, discountId and word. The adapter keeps viewType for its
                    // whole life, which is why switching layout goes through a full refresh. On
                    // error this block does not run; the error handler clears isRefresh and
                    // isLoadingMore.
                    mAdapter = SearchResultAdapter(supportFragmentManager, mList, this@SearchResultActivity, viewType, discountId ?: "", word)
                    mHeaderAndFooterRecyclerViewAdapter = HeaderAndFooterRecyclerViewAdapter(mAdapter)
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = StaggeredGridLayoutManager(if (viewType == 0) 2 else 1, StaggeredGridLayoutManager.VERTICAL)
                    findViewById<RecyclerView>(R.id.recyclerView).adapter = mHeaderAndFooterRecyclerViewAdapter
                }
                .subscribe({mList.add(it) },
                        {
                            it.printStackTrace()
                            // On failure the list is emptied and the existing adapter, if any, is
                            // redrawn, so an error shows an empty list rather than the previous
                            // results.
                            mList.clear()
                            mAdapter?.notifyDataSetChanged()
                            isRefresh = false
                            isLoadingMore = false
                            Toast.makeText(this@SearchResultActivity, "加载失败", Toast.LENGTH_SHORT).show()
                        })


    }

    /**
     * The add button: an item without specs goes into the cart with the search word and discount,
     * one with specs opens the spec dialog. Items with a positive JdSkuId are not added from here.
     */
    class ItemClickListener(val adapter: SearchResultAdapter, val item: SearchService.SearchRes.Data.Item,
                            val position: Int, val holder: SearchResultAdapter.ViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (item.JdSkuId!! > 0) return
            // Each add-button press is logged to analytics under "searchProdAddCart" before
            // anything else happens.
            MobclickAgent.onEvent(adapter.mContext, "searchProdAddCart")
            if (item.ps.size == 0) {
                // The "LOGIN" flag in SPUtils decides between calling the cart API and sending the
                // user to Login.
                if (SPUtils.getInstance().get("LOGIN", false) as Boolean) {
                    // Sends the item id, the string "1", and the adapter's word and discountId.
                    Request.getInstance().addShoppingCart(BaseApplication.context, item.id.toString(), "1", adapter.word, adapter.discountId, object : CommonCallback() {
                        override fun onSuccess(response: String, resultCode: Int, resultMsg: String) {
                            T.showToast(resultMsg)
                            // 0: added, the ball flies to the cart badge (cate_cart_num), which counts
                            // it when it lands; 10: the cart is almost full; -10: full; -99: log in.
                            if (resultCode == 0) {
                                // When Common.isHasEnjoyProd returns true for this item id and
                                // price, an EnjoyEvent is posted on RxBus.
                                if (Common.isHasEnjoyProd(item.id, adapter.mList[position].price)) {
                                    RxBus.getDefault().post(EnjoyEvent())
                                }
                                // The animation starts at this row's add button and ends at the
                                // activity's badge; adapter.mContext is the activity, so the cast
                                // and findViewById reach that badge.
                                CartAnim.getAnim(adapter.mContext, holder.add, (adapter.mContext as Activity).findViewById(R.id.cate_cart_num), AccelerateInterpolator())
                                        .setOnAnimListener(SearchCartAnimListener())
                            } else if (resultCode == 10) {
                                CartSoonFullDialog(adapter.mContext).show()
                            } else if (resultCode == -10) {
                                CartFullDialog(adapter.mContext).show()
                            } else if (resultCode == -99) {
                                // request code 8: login
                                (adapter.mContext as SearchResultActivity).startActivityForResult(Intent(adapter.mContext, Login::class.java), 8)
                            }
                        }

                        override fun onError(e: Exception) {

                        }
                    })
                } else {
                    // When not logged in, Login starts without a request code, so no result comes
                    // back here.
                    adapter.mContext.startActivity(Intent(adapter.mContext, Login::class.java))
                }
            } else {
                // Items with specs are never added directly: the spec dialog lets the user choose first.
                val commonData = BuyDetailDg.getCommonData(item.id, item.quantity, item.maxWeight, item.price, item.coverUrl!!, item.unit!!,
                        item.properties!!.specification!!, item.machiningTags, item.isStepByMaxWeight, item.defaultMachiningTag, 0, item.ps)
                // The dialog is built from the item's stock, weight, price, cover, unit,
                // specification, machining tags and spec list gathered just above.
                BuyDetailDg.showBuyDetailDialog(adapter.mContext, commonData)
            }
        }
    }

    /**
     * Binds mList to three row kinds: grid products (view type 0), list products (1) and the
     * guess-you-like title (2). It holds the activity's list itself, so rows the activity appends
     * show up after a notify.
     */
    class SearchResultAdapter(val manager: FragmentManager, val mList: List<SearchService.SearchRes.Data.Item>,
                              val mContext: Context, private val viewType: Int, val discountId: String, val word: String)
        : RecyclerView.Adapter<SearchResultAdapter.ViewHolder>() {


        /**
         * View type for rows flagged isAll; 2 lies outside the 0 and 1 used for product layouts,
         * so the three kinds never collide.
         */
        private var TITLE_VIEW_TYPE = 2

        private var width = 0

        private var fontSize = 0f
        private var fontSize_14 = 0f
        private var fontSize_12 = 0f

        /**
         * mContext has to be an Activity: the window manager is read from it here, and the add
         * button later casts it to find the cart badge.
         */
        init {
            this.TITLE_VIEW_TYPE = 2
            val wManager = (mContext as Activity).windowManager
            val display = wManager.defaultDisplay

            // Screen width in pixels, taken from the default display.
            width = display.width
            // fontSize is read here and again on each bind, so a later change to the stored
            // fontSizeDy reaches the rows when they are rebound.
            fontSize = SPUtils.getInstance().get("fontSizeDy", "-1".toFloat()) as Float
            // Base text sizes of 14 and 12 dp, converted to pixels once; each bind adds the stored
            // offset to them.
            fontSize_14 = Common.dip2px(mContext, "14".toFloat()).toFloat()
            fontSize_12 = Common.dip2px(mContext, "12".toFloat()).toFloat()
        }

        /**
         * Converts dp to pixels with the display density and truncates: 10 dp at density 2.75
         * gives 27.
         */
        private fun dp2px(value: Float): Int {
            val r = mContext.getResources()
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics()).toInt()
        }

        /**
         * Rows flagged isAll report the title type; every other row reports the adapter's product
         * layout.
         */
        override fun getItemViewType(position: Int): Int {
            return if (mList[position].isAll == true) {
                TITLE_VIEW_TYPE
            } else {
                viewType
            }
        }

        /**
         * viewType here is the value getItemViewType returned: 1 inflates the list row, 0 the grid
         * row, and anything else (the title's 2) the title layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            if (viewType == 1) {

                return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.search_result_item, parent, false))

            } else {
                if (viewType == 0) {
                    return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.search_result_grid_item, parent, false))

                } else {
                    return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.guess_like_title, parent, false))
                }
            }
        }

        /**
         * A staggered grid otherwise places each row in one column; marking the title full span
         * stretches it across both columns in grid mode.
         */
        override fun onViewAttachedToWindow(holder: ViewHolder?) {
            super.onViewAttachedToWindow(holder)
            if (mList[holder!!.layoutPosition].isAll == true) {
                (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
            }
        }

        /**
         * Builds one activity tag chip in code: 10 px right margin, 10 by 5 px padding, 10 sp blue
         * text, centered, on the search_limit_tag background.
         */
        private fun addViewByJava(tagBox: LinearLayout, tag: String?) {
            val overlayText = TextView(BaseApplication.context)
            val linearBox = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            linearBox.setMargins(0, 0, 10, 0)
            overlayText.layoutParams = linearBox
            overlayText.text = tag

            overlayText.setPadding(10, 5, 10, 5)
            overlayText.setTextColor(Color.parseColor("#15b2ff")) //设置字体颜色
            overlayText.textSize = 10f// 字体大小
            overlayText.setGravity(Gravity.CENTER)//居中计算
            overlayText.setBackgroundResource(R.drawable.search_limit_tag)
            tagBox.addView(overlayText)
        }


        /**
         * Binds one row. Text sizes are recomputed from the stored offset, then stock, name
         * labels, activity tags, float image, price, struck-through original price, cover and the
         * add icon are set, and both click listeners are attached.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {


            val item = mList[position]
            val df = DecimalFormat("######0.00")
            fontSize = SPUtils.getInstance().get("fontSizeDy", "-1".toFloat()) as Float
            // The default of -1 leaves the layout's sizes. Example: with fontSize_14 at 42 px and
            // an offset of 6, the name is drawn at 48 px.
            if (fontSize > -1) {
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize)
                holder.price.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize)
            }

            // The main binding runs only when isRight, isLeft, isAll and isBlank are all false and
            // the name is set; the title row fails this check and keeps its inflated layout.
            if (item.isRight == false && item.isLeft == false && item.isAll == false && item.isBlank == false
                    && item.name != null) {
                //计算售罄
                if (item.quantity <= 0) {
                    // Stock at or below 0 shows the sold-out overlay with daySoldOutTitle and
                    // hides the add button; INVISIBLE keeps its space, so the row layout does not
                    // shift.
                    holder.sale.visibility = View.VISIBLE
                    holder.soldout.text = item.daySoldOutTitle
                    holder.add.visibility = View.INVISIBLE
                } else {
                    holder.sale.visibility = View.INVISIBLE
                    holder.add.visibility = View.VISIBLE
                }
                // With labels, the name is drawn with them through TagTextView.setContentAndTag;
                // without, as plain text.
                when (item.labels!!.size > 0) {
                    true -> holder.name.setContentAndTag(item.name, item.labels)
                    false -> holder.name.text = item.name
                }

                // The tag box is cleared before adding, because a recycled row still holds the
                // previous item's chips; one chip is added per activity name.
                if (item.activities!!.size > 0) {
                    holder.tag_box.visibility = View.VISIBLE
                    //标签 栏 清除
                    holder.tag_box.removeAllViews()
                    //赋值
                    for (k in 0..(item.activities!!.size - 1)) {
                        addViewByJava(holder.tag_box, item.activities!![k].name)
                    }
                } else {
                    holder.tag_box.visibility = View.INVISIBLE
                }


                // The float image is shown only for a URL that is not null, not empty and not the
                // literal text "null".
                if (item.tagFloatImgUrl != null && item.tagFloatImgUrl != "" && item.tagFloatImgUrl != "null") {
                    holder.tagFloatImg.visibility = VISIBLE
                    Picasso.with(BaseApplication.context).load(item.tagFloatImgUrl)
                            .placeholder(R.drawable.placeholder_pic)
                            .into(holder.tagFloatImg)
                } else {
                    holder.tagFloatImg.visibility = View.INVISIBLE
                }


                // The list layout (viewType not 0) puts the decimals in price_c and the grid
                // layout puts them in price_b; otherwise the two branches differ only in the unit
                // check further down.
                if (viewType != 0) {
                    // Weight pricing applies when maxWeight is positive and priceMax is below
                    // price, and shows the maximum-weight price per maxWeight grams. Example:
                    // maxWeight 500 gives the unit "/500g" and the original price from
                    // originalPriceMax.
                    if (item.maxWeight > 0 && item.priceMax!!.toDouble() < item.price) {
                        // The display string is split at the dot into whole and decimal parts:
                        // "12.50" shows "12" and ".50", and a string without a dot shows in full
                        // with empty decimals.
                        if (item.displaPriceMax!!.indexOf(".") != -1) {
                            holder.price.text = item.displaPriceMax!!.split(".")[0]
                            holder.price_c.text = "." + item.displaPriceMax!!.split(".")[1]
                        } else {
                            holder.price.text = item.displaPriceMax
                            holder.price_c.text = ""
                        }
                        holder.unit.text = "/" + item.maxWeight + "g"
                        holder.originalPrice.text = "¥" + item.originalPriceMax
                    } else {
                        if (item.displayPrice!!.indexOf(".") != -1) {
                            holder.price.text = item.displayPrice!!.split(".")[0]
                            holder.price_c.text = "." + item.displayPrice!!.split(".")[1]
                        } else {
                            holder.price.text = item.displayPrice
                            holder.price_c.text = ""
                        }
                        // An empty nameUnit hides the unit in the list layout; otherwise it shows
                        // as "/" followed by the unit.
                        if (item.nameUnit == "") {
                            holder.unit.visibility = View.GONE
                        } else {
                            holder.unit.visibility = View.VISIBLE
                            holder.unit.text = "/" + item.nameUnit
                        }
                        holder.originalPrice.text = "¥" + item.displayOriginalPrice
                    }
                } else {
                    if (item.maxWeight > 0 && item.priceMax!!.toDouble() < item.price) {
                        if (item.displaPriceMax!!.indexOf(".") != -1) {
                            holder.price.text = item.displaPriceMax!!.split(".")[0]
                            holder.price_b.text = "." + item.displaPriceMax!!.split(".")[1]
                        } else {
                            holder.price.text = item.displaPriceMax
                            holder.price_b.text = ""
                        }
                        holder.unit.text = "/" + item.maxWeight + "g"
                        holder.originalPrice.text = "¥" + item.originalPriceMax
                    } else {
                        if (item.displayPrice!!.indexOf(".") != -1) {
                            holder.price.text = item.displayPrice!!.split(".")[0]
                            holder.price_b.text = "." + item.displayPrice!!.split(".")[1]
                        } else {
                            holder.price.text = item.displayPrice
                            holder.price_b.text = ""
                        }
                        holder.unit.text = "/" + item.nameUnit
                        holder.originalPrice.text = "¥" + item.displayOriginalPrice
                    }
                }


                // The original price is shown, struck through, only when price differs from
                // originalPrice.
                if (item.price != item.originalPrice) {
                    holder.originalPrice.visibility = View.VISIBLE
                    holder.originalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    holder.originalPrice.visibility = View.GONE
                }
                holder.summary.text = item.summary
                // Picasso loads the cover unless its URL is empty.
                if (item.coverUrl != "") {
                    Picasso.with(mContext)
                            .load(item.coverUrl)
                            .into(holder.image)
                }
                // 修改添加按钮img
                if (item.JdSkuId!! > 0) {
                    // Items with a positive JdSkuId show the shop logo on the add button, and
                    // ItemClickListener ignores taps on them; JdSkuId 0 shows the usual add icon.
                    holder.add.setImageResource(R.mipmap.min_shop_logo_icon)
                }

                if (item.JdSkuId != null && item.JdSkuId == 0L) {
                    holder.add.setImageResource(R.drawable.newaddicon)
                }


                // The row body gets an OnBindClickListener and the add button an
                // ItemClickListener; both are replaced on each bind, so a recycled row acts on its
                // current item and position.
                holder.main.setOnClickListener(OnBindClickListener(this, item, position))
                holder.add.setOnClickListener(ItemClickListener(this, item, position, holder))
            }
        }


        /**
         * Counts every row in mList, the title and suggestions included.
         */
        override fun getItemCount(): Int = mList.size

        /**
         * Each view is found on first access and cached for the holder's life, so rebinding a
         * recycled holder needs no further lookups.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TagTextView by lazy {
                itemView.findViewById<TagTextView>(R.id.name)
            }
            val soldout: TextView by lazy {
                itemView.findViewById<TextView>(R.id.soldout)
            }
            val tagFloatImg: ImageView by lazy {
                itemView.findViewById<ImageView>(R.id.tagFloatImg)
            }
            val titleLinearLayout1: LinearLayout by lazy {
                itemView.findViewById<LinearLayout>(R.id.titleLinearLayout1)
            }
            val topLinearLayout1: LinearLayout by lazy {
                itemView.findViewById<LinearLayout>(R.id.topLinearLayout1)
            }
            val tt_lt: ImageView
                    by lazy {
                        itemView.findViewById<ImageView>(R.id.tt_lt)
                    }
            val tt_rt by lazy {itemView.findViewById<ImageView>(R.id.tt_rt)}
            val titleLinearLayout by lazy {itemView.findViewById<LinearLayout>(R.id.titleLinearLayout)}
            val topLinearLayout by lazy {itemView.findViewById<LinearLayout>(R.id.topLinearLayout)}
            val originalPrice: TextView by lazy {itemView.findViewById<TextView>(R.id.originalPrice)}
            val summary: TextView by lazy {itemView.findViewById<TextView>(R.id.summary)}// 副标题
            val price: TextView by lazy {itemView.findViewById<TextView>(R.id.price)}// 价格
            val price_b by lazy {itemView.findViewById<TextView>(R.id.price_b)}// 价格
            val price_c by lazy {itemView.findViewById<TextView>(R.id.price_c)}// 价格
            val unit by lazy {itemView.findViewById<TextView>(R.id.unit)}// 份量
            val scorerate by lazy {itemView.findViewById<TextView>(R.id.scorerate)}
            val add by lazy {itemView.findViewById<ImageView>(R.id.add)}// “+” 图标
            val image by lazy {itemView.findViewById<ImageView>(R.id.image)}// 图片
            val tag_box by lazy {itemView.findViewById<LinearLayout>(R.id.tag_box)}
            val sale by lazy {itemView.findViewById<RelativeLayout>(R.id.sale)}// 售罄
            val main by lazy {itemView.findViewById<RelativeLayout>(R.id.main)}// 商品 整体
            val line by lazy {
                itemView.findViewById<View>(R.id.line)
            }

        }

    }
}
