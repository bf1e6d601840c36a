/*
 * Builds a swipeable menu in which each page is a grid of icons, one page for each inner list of
 * the given list. instantiateItem inflates a page, fills its grid through MyMenuAdapter and adds a
 * click handler. The handler sends the tapped icon's content string to a web screen, to the invite
 * or login screen, or to Common.Link. The page view itself is returned as the pager's key object,
 * and destroyItem and isViewFromObject both rely on that.
 */
package com.torlador.app.view.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.utils.MyGridView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.home.bean.HomeBean;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.user.Invite;

import java.util.List;

class MyPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * The outer list holds the pages and each inner list holds the icons shown on that page, so
     * getCount is the number of inner lists.
     */
    private List<List<HomeBean.DataBean.IconsBean>> pager;

    public MyPagerAdapter(Context context,List<List<HomeBean.DataBean.IconsBean>> pager) {
        this.pager = pager;
        this.context = context;
    }

    @Override
    public int getCount() {
        return pager.size();
    }

    /**
     * The page is inflated with no parent and then added to the container by hand, and the same
     * view is returned as its key.
     */
    public Object instantiateItem(ViewGroup container, int position)  //生成条目并添加效果
    {
        View view = LayoutInflater.from(context).inflate(R.layout.home_category, null);
        MyGridView grid = (MyGridView) view.findViewById(R.id.category);
        // Final so the click listener can read the tapped icon from this page's own list.
        final List<HomeBean.DataBean.IconsBean> menus = pager.get(position);
        grid.setAdapter(new MyMenuAdapter(context, menus));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is the grid slot, not the page, so the third icon on any page logs
                // "CaidanRecond2".
                MobclickAgent.onEvent(context, "CaidanRecond"+position);
                String link = menus.get(position).getContent();
                // Any content string holding "http" anywhere opens as a web page, with the icon
                // name passed as its title.
                if(link.contains("https")||link.contains("http")){
                    Intent intent=new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("activeName", menus.get(position).getName());
                    bundle.putString("activeUrl",link);
                    intent.putExtras(bundle);

                    intent.setClass(context, ActiveActivity.class);
                    context.startActivity(intent);
                }else {
                    // The token stored in SPUtils picks the target: an empty token opens Login
                    // instead of Invite.
                    if (link.indexOf("invite")!=-1){
                        String token = (String) SPUtils.getInstance().get("token","");
                        Intent intent = new Intent();
                        if (token.equals("")) {
                            intent.setClass(context, Login.class);
                        } else {
                            intent.setClass(context, Invite.class);
                        }
                        context.startActivity(intent);
                    }else{
                        Common.Link(context,link,"");
                    }
                }

            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)  //销毁
    {
        // Removes the same view that instantiateItem returned as the key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
