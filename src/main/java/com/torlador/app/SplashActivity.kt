/*
 * Acts as the launch screen. On start it asks about location, fetches site settings into SPUtils,
 * and reads an optional bitmap from the extras. When First.isFirst is 1, it shows five guide
 * images in a ViewPager with a circle indicator, and a tap on the last image opens MainActivity.
 * Otherwise it opens MainActivity at once. Either way the bitmap, if there is one, goes on wrapped
 * in an ImageBinder under "bitmap", and the activity finishes through ActivityManager with no
 * transition animation.
 */
package com.torlador.app

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.view.PagerAdapter
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import com.torlador.app.bean.ImageBinder
import com.torlador.app.constant.First
import com.torlador.app.retrofit.RetrofitProvider
import com.torlador.app.retrofit.service.SetUpService
import com.torlador.app.utils.SPUtils
import com.loveplusplus.update.AppUtils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import com.torlador.app.utils.ActivityManager
import com.torlador.app.utils.widget.CircleNavigator
import com.torlador.app.utils.widget.MagicIndicator
import com.torlador.app.utils.widget.ViewPagerHelper
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : RxAppCompatActivity() {
    // Every use goes through ?. , so the map calls below do nothing while this is null.
    private var mMapView: MapView? = null
    private var baiduMap: BaiduMap? = null
    private var client: LocationClient? = null
    private var bitmap: Bitmap? = null
    var latitude: String? = null
    var longitude: String? = null

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map SDK is initialized with the application context before the layout is inflated.
        SDKInitializer.initialize(BaseApplication.context)
        setContentView(R.layout.activity_splash)
        // Permission is requested only after the user confirms this dialog, through showContacts.
        showLocationPop()
        // Registering here lets the later finishActivity calls find and finish this activity.
        ActivityManager.getScreenManager().pushActivity(this)
        // The request is asynchronous. Its results may arrive after MainActivity has already been
        // started.
        loadSetUp()
        val extras = intent.extras

        if (extras != null) {
            // Bundle.getBinder exists only from API 18. Extras without an ImageBinder under
            // "bitmap", as from a link or a shortcut, leave bitmap null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bitmap = (extras.getBinder("bitmap") as? ImageBinder)?.bitmap
            }
        }
        // For a launching URI, the host, path, scheme and the id query parameter are only written
        // to the log.
        val data = intent.data
        if (data != null) {
            val host = data.host
            val path = data.path
            val id = data.getQueryParameter("id")
            val scheme = data.scheme
            Log.e("asda111", "host: $host")
            Log.e("asda111", "path: $path")
            Log.e("asda111", "scheme: $scheme")
            Log.e("asda111", "id: $id")
        }
        // Only the value 1 shows the guide pager. Any other value goes straight to MainActivity.
        if (First.isFirst == 1) {
            val guideImages = listOf(R.drawable.step1, R.drawable.step2, R.drawable.step3, R.drawable.step4, R.drawable.step5)

            // With five pages and a limit of 2, all five page views are alive while page 2 is
            // showing.
            viewpager.offscreenPageLimit = 2
            viewpager.adapter = object : PagerAdapter() {
                override fun isViewFromObject(view: View, obj: Any): Boolean {

                    // instantiateItem returns the ImageView itself as the page key, so identity is
                    // the match.
                    return view === obj
                }

                override fun getCount(): Int {

                    return guideImages.size
                }


                @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val imageView = ImageView(this@SplashActivity)
                    imageView.setBackgroundResource(guideImages[position])
                    // Only the final page (index 4 of 5) gets a click listener, so users must
                    // swipe to the end to leave.
                    if (position == guideImages.size - 1) {
                        imageView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val bundle = Bundle()
                                // When no bitmap arrived, a null binder is stored, and
                                // MainActivity receives null under "bitmap".
                                val binder = bitmap?.let { ImageBinder(it) }
                                bundle.putBinder("bitmap", binder)
                                startActivity(Intent(this@SplashActivity, MainActivity::class.java).putExtras(bundle))
                                ActivityManager.getScreenManager().finishActivity(this@SplashActivity)
                                this@SplashActivity.overridePendingTransition(0, 0)

                            }
                        })
                    }
                    // The same view is added and returned as the key. destroyItem removes it from
                    // the container by that key.
                    container.addView(imageView)
                    return imageView
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as View)

                }

            }
            initMagicIndicator()
        } else {
            // Same hand-off as the last guide page's click, done right away.
            val bundle = Bundle()
            val  binder = bitmap?.let { ImageBinder(it) }
            bundle.putBinder("bitmap", binder)
           startActivity(Intent(this, MainActivity::class.java ).putExtras(bundle));
            ActivityManager.getScreenManager().finishActivity(this@SplashActivity)
            this@SplashActivity.overridePendingTransition(0, 0)

        }


    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 matches the request made in showContacts. An empty result array, as when the
        // request is interrupted, does nothing. Only the first result, the coarse permission, is
        // checked.
        if (requestCode == 1) {
            if (grantResults.size == 0) {


            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getlocation()

            } else {
                Toast.makeText(applicationContext, "禁止定位权限将影响使用", Toast.LENGTH_SHORT).show()
            }
        }


    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    override fun onStop() {

        super.onStop()
        // Both are set only after getlocation has run, so nothing is stopped before that.
        if (baiduMap != null && client != null) {
            baiduMap!!.isMyLocationEnabled = false
            client!!.stop()
        }
    }

    fun showContacts() {
        // Both permissions are requested if either one is missing. When both are already granted,
        // nothing happens and getlocation is not called from here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        // 没有权限，申请定位权限
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 1)

    }

    // setCancelable(false) forces a choice of button. The negative button only closes the dialog.
    fun showLocationPop() {
        AlertDialog.Builder(this)
                .setTitle("还不知道你在哪里")
                .setMessage("为了给于用户您最好的用户体验，你可以选择是否允许开启定位")
                .setPositiveButton("确定") { dialog, which ->
                    showContacts()
                    dialog.dismiss()
                }.setNegativeButton("取消") { dialog, which -> dialog.dismiss() }.setCancelable(false).show()

    }


    // Asks for bd09ll coordinates, GPS, high accuracy and an address. The address settings are
    // made after the client is built. They still take effect because the same option object is
    // passed to setLocOption before start.
    private fun getlocation() {
        baiduMap = mMapView?.map

// 开启定位图层
        baiduMap?.isMyLocationEnabled = true
        val option = LocationClientOption()
        option.setCoorType("bd09ll")
        option.setOpenGps(true)
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        client = LocationClient(this@SplashActivity, option)
        option.setAddrType("all")
        option.setIsNeedAddress(true)
        client!!.setLocOption(option)
        client!!.start()

        baiduMap?.isMyLocationEnabled = false

    }

    // The client is stopped and the map view released before super.onDestroy. The view reference
    // is then cleared.
    override fun onDestroy() {
        if (client != null) {
            client!!.stop()
        }
        if (baiduMap != null) {
            baiduMap!!.isMyLocationEnabled = false
        }
        mMapView?.onDestroy()
        mMapView = null
        super.onDestroy()
    }

    /**
     * The site settings that other screens read from SPUtils under the same names (MapUse, tipsCS,
     * isMourning, the invite and promoter icons, selfprotocol).
     */
    private fun loadSetUp() {
        // Sends deliverSiteId and token from SPUtils (an empty string when missing), the app
        // version name, and "0". The call runs on the IO scheduler, and results are handled on the
        // main thread. A null data body writes nothing, and errors are only printed.
        RetrofitProvider.getInstance().create(SetUpService::class.java)
                .setUp(SPUtils.getInstance().get("deliverSiteId", "").toString(),
                        SPUtils.getInstance().get("token", "").toString(), AppUtils.getVersionName(this), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res ->
                    val data = res.data ?: return@subscribe
                    val sp = SPUtils.getInstance()
                    sp.put("MapUse", data.MapUse)
                    sp.put("tipsCS", data.tipsCS)
                    sp.put("tipsCS2", data.tipsCS2)
                    sp.put("inviteIconUrl", data.inviteIconUrl)
                    sp.put("inviteGiftIconUrl", data.inviteGiftIconUrl)
                    sp.put("b2bPromoterIconUrl", data.b2bPromoterIconUrl)
                    // A missing isMourning is stored as 0. The other fields are stored as they
                    // arrive.
                    sp.put("isMourning", data.isMourning ?: 0)
                    sp.put("selfprotocol", data.selfprotocol)
                }, { it.printStackTrace() })
    }

    // Five circles match the five guide images. bind keeps the selected circle in step with the
    // pager's current page.
    private fun initMagicIndicator() {
        val mMagicIndicator = indicator as MagicIndicator
        val commonNavigator = CircleNavigator(this@SplashActivity)
        commonNavigator.setCircleCount(5)
        commonNavigator.setCircleColor(Color.GRAY)
        mMagicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(mMagicIndicator, viewpager)

    }

}
