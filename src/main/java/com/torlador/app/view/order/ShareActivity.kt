/*
 * Lets the user pick one product from an order and share it through OnekeyShare. The products
 * arrive as the serializable "list" extra. mGoods maps each product to a selected flag and keeps
 * exactly one flag true, while the current* fields mirror the selected product for the share
 * button. Tapping an unselected thumbnail in GoodsAdapter posts a ShareEvent on RxBus. The
 * activity's subscription, bound until DESTROY, updates the preview, the current* fields and the
 * flags, then refreshes the adapter, which reads the same map instance.
 */
package com.torlador.app.view.order

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare

import com.squareup.picasso.Picasso
import com.trello.rxlifecycle.ActivityEvent
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import com.torlador.app.R
import com.torlador.app.constant.Constant
import com.torlador.app.event.RxBus
import com.torlador.app.event.ShareEvent
import com.torlador.app.view.order.bean.OrderItemProdModel

import java.util.HashMap
import java.util.LinkedHashMap

import rx.functions.Action1

class ShareActivity: RxAppCompatActivity(){
    /**
     * currentId, currentIcon and currentName describe the product that the share button sends.
     */
    private var currentId:Int=0
    private lateinit var mAdapter: GoodsAdapter
    /**
     * Insertion order keeps adapter position n pointing at the nth product of the list. Products
     * that compare equal collapse into one entry.
     */
    private var mGoods:MutableMap<OrderItemProdModel,Boolean> = LinkedHashMap()
    private var currentIcon=""
    private var currentName=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        findViewById<ImageView>(R.id.close).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // A missing extra throws here. An empty list throws at first() on the next step.
        val mGoodsList:List<OrderItemProdModel> = intent.getSerializableExtra("list")!! as List<OrderItemProdModel>
        mGoodsList.forEach { mGoods.put(it,false) }

        // The first product starts out selected, and the preview and current* fields below are
        // filled from it.
        mGoods[mGoods.keys.first()]=true
        Picasso.with(this).load(mGoodsList[0].coverUrl).into(findViewById<ImageView>(R.id.img_show))
        findViewById<TextView>(R.id.img_name).text=mGoodsList[0].name
        currentId=mGoodsList[0].id
        currentIcon=mGoodsList[0].coverUrl
        // A null name becomes an empty share text.
        currentName=mGoodsList[0].name ?: ""
        mAdapter= ShareActivity.GoodsAdapter(mGoods,this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter=mAdapter
        RxBus.getDefault().toObservable(ShareEvent::class.java).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object:Action1<ShareEvent>{
                    override fun call(t: ShareEvent?) {
                        // A null event throws at t!!.
                        Picasso.with(this@ShareActivity).load(t!!.key.coverUrl).into(findViewById<ImageView>(R.id.img_show))
                        findViewById<TextView>(R.id.img_name).text=t.key.name
                        currentId=t.key.id
                        currentIcon=t.key.coverUrl
                        currentName=t.key.name
                        // Every flag is cleared before the chosen key is set, so only one product
                        // stays selected.
                        mGoods.keys.forEach { mGoods.put(it,false) }
                        mGoods.put(t.key,true)
                        mAdapter.notifyDataSetChanged()
                    }
                })
        findViewById<TextView>(R.id.share).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                share(currentId,currentIcon,currentName)
            }
        })
    }


    /**
     * 分享
     */
    private fun share(id:Int,icon:String,name:String){
        // Nothing beyond the string passed to setText varies with the product except the link and
        // the image. The link is Constant.INVITE_SHARE followed by the id, so id 42 gives
        // INVITE_SHARE + "42". The same link serves as the title URL, the URL and the site URL.
        val oneKeyShare = OnekeyShare()
        oneKeyShare.disableSSOWhenAuthorize()
        val SHARE_BASE = Constant.INVITE_SHARE
        oneKeyShare.setTitle("我在虾笨生鲜发现一个宝贝")
        oneKeyShare.setTitleUrl(SHARE_BASE + id)
        oneKeyShare.setText(name)
        oneKeyShare.setImageUrl(icon)
        oneKeyShare.setUrl(SHARE_BASE + id)
        oneKeyShare.setSite("我在虾笨生鲜发现一个宝贝")
        oneKeyShare.setSiteUrl(SHARE_BASE + id)
        // All three callbacks are empty, so the outcome of the share is ignored.
        oneKeyShare.setCallback(object:PlatformActionListener{
            override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {

            }

            override fun onCancel(platform: Platform, action: Int) {

            }

            override fun onError(platform: Platform, action: Int, throwable: Throwable) {

            }

        })
        oneKeyShare.show(this@ShareActivity)
    }
    /**
     * Renders the products as thumbnails from the activity's own map, so flag changes appear after
     * notifyDataSetChanged without passing new data.
     */
    class GoodsAdapter(private val mGoods: Map<OrderItemProdModel, Boolean>, private val mContext: Context) : RecyclerView.Adapter<GoodsAdapter.ViewHolder>() {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Each view is looked up once per holder, on first use.
             */
            val img by lazy {
                itemView.findViewById<ImageView>(R.id.img)
            }
            val bg by lazy {
                itemView.findViewById<ImageView>(R.id.bg)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsAdapter.ViewHolder {
            return GoodsAdapter.ViewHolder(LayoutInflater.from(mContext).
                    inflate(R.layout.goods_item, parent, false))
        }

        override fun onBindViewHolder(holder: GoodsAdapter.ViewHolder, position: Int) {
            // The key list is rebuilt on every bind, and position indexes the map's insertion
            // order.
            val item=mGoods.keys.toList().get(position)

            Picasso.with(mContext).load(item.coverUrl).resize(210,210).into(holder.img)
            // Selected items get the pick_on background and all others get pick_out.
            if(mGoods[item]!!){
                holder.bg.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.pick_on))
            }else{
                holder.bg.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.pick_out))
            }

            // The listener is reattached on each bind, so it always captures the item now bound to
            // this holder.
            holder.img.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    // Tapping the item that is already selected posts nothing.
                    if(!mGoods[item]!!){
                        RxBus.getDefault().post(ShareEvent(item))
                    }
                }
            })
        }

        override fun getItemCount(): Int {
            return mGoods.size
        }

    }
}
