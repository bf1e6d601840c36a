/*
 * Opens a full-screen gallery of zoomable images. The image URLs and the starting index come from
 * the intent extras. A pager lets the user swipe through the pictures, and a one-based "index /
 * total" counter stays in step with it. A cart badge is read from SPUtils when the screen is
 * created and again on restart. Tapping the cart icon opens CartActivity.
 */
package com.torlador.app.view.product

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso
import com.torlador.app.R
import com.torlador.app.utils.PhotoViewPager
import com.torlador.app.utils.SPUtils
import com.torlador.app.view.common.CartActivity

class ViewPagerActivity : AppCompatActivity() {
    private var position: Int = 0
    private var urls: ArrayList<String> = ArrayList()

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager)
        // Reads the extras "urls" and "position"; position falls back to 0 when absent.
        urls = intent.getStringArrayListExtra("urls")
        position = intent.getIntExtra("position", 0)
        // The adapter is set before currentItem so that the pager already has pages to jump to.
        findViewById<PhotoViewPager>(R.id.view_pager).adapter = SamplePagerAdapter(this, urls)
        findViewById<PhotoViewPager>(R.id.view_pager).currentItem = position
        findViewById<ImageView>(R.id.close).setOnClickListener {
            onBackPressed()
        }
        findViewById<RelativeLayout>(R.id.prod_top_cart).setOnClickListener {
            Log.e("sdada", "sdasda")
            val intent = Intent()
            intent.setClass(this, CartActivity::class.java)
            this.startActivity(intent)
        }
        // The counter is one-based, so a start position of 0 shows "1", next to the total count of
        // URLs.
        findViewById<TextView>(R.id.index).text = (position + 1).toString()
        findViewById<TextView>(R.id.total).text = urls.size.toString()
        shopCartNum()
        findViewById<PhotoViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the counter in step with swipes, e.g. selecting page 2 shows "3".
            override fun onPageSelected(position: Int) {
                findViewById<TextView>(R.id.index).text = "${position + 1}"
            }
        })
    }

    /**
     * Refreshes the badge when the user comes back, for example from the cart screen, where the
     * count may have changed.
     */
    override fun onRestart() {
        super.onRestart()
        shopCartNum()
    }

    /**
     * The badge is shown only when the "LOGIN" key exists, is true, and "shoppingcart_count" is
     * above 0. A count of 3 shows "3", while a count of 0 or a missing or false login hides it.
     * Because contains is checked first, the default of true for LOGIN is not used here.
     */
    private fun shopCartNum() {
        if (SPUtils.getInstance().contains("LOGIN")) {
            val isLogin: Boolean = SPUtils.getInstance().get("LOGIN", true) as Boolean
            Log.e("shopCartNum:", "$isLogin")
            if (isLogin) {
                val num: Int = SPUtils.getInstance().get("shoppingcart_count", 0) as Int
                if (num > 0) {
                    findViewById<TextView>(R.id.prod_cart_num).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.prod_cart_num).text = "$num"
                } else {
                    findViewById<TextView>(R.id.prod_cart_num).visibility = View.GONE
                }
            } else {
                findViewById<TextView>(R.id.prod_cart_num).visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.prod_cart_num).visibility = View.GONE
        }
    }

    /**
     * Builds a new PhotoView for each page and returns that view as the page key, which is why
     * isViewFromObject compares by identity.
     */
    class SamplePagerAdapter(val context: Context, val urls: ArrayList<String>) : PagerAdapter() {
        override fun getCount(): Int {
            return urls.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val photoView = PhotoView(container.context)
            // Picasso fills the image into the view after it has already been added to the
            // container.
            Picasso.with(context).load(urls[position]).into(photoView)

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the same view that instantiateItem added for this page.
            container.removeView(`object` as View)
        }
    }
}
