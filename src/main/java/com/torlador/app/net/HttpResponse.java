/*
 * Defines the common reply envelope, an int code and a String msg, and inner subclasses that each
 * add a typed data field for one endpoint's payload. TorlaDorHttpEngine.request parses a reply
 * into one of these classes with Gson and reads code and msg from the base class. Gson fills
 * fields by name, so each data field must match the key in the JSON. Most payloads are plain
 * lists, and some are wrapped in PageHelperBean or OftenListBean.
 */
package com.torlador.app.net;

import com.torlador.app.bean.MessageCenterBean;
import com.torlador.app.bean.MessageDetailBean;
import com.torlador.app.bean.NewFirstCateBean;
import com.torlador.app.bean.NewSecondCateBean;
import com.torlador.app.bean.OftenListBean;
import com.torlador.app.retrofit.service.SearchService;
import com.torlador.app.view.home.bean.PageHelperBean;
import com.torlador.app.view.home.bean.RecommondBean;
import com.torlador.app.view.order.bean.FreightCouponBean;
import com.torlador.app.view.user.bean.MarketProductBean;

import java.util.List;

public class HttpResponse {
    /**
     * Server result code, passed to the engine's callback as result.
     */
    public int code;
    public String msg;

    public class FreightCouponResponse extends HttpResponse {//运费券
        public FreightCouponBean data;
    }

    public class ThirdCateProductBeanResponse extends HttpResponse {//三级分类搜索的商品
        /**
         * A page of search result items.
         */
        public PageHelperBean<List<SearchService.SearchRes.Data.Item>> data;
    }

    public class RankResponse extends HttpResponse {//首页推荐列表
        public List<RecommondBean> data;
    }

    public class OftenListResponse extends HttpResponse {//常购
        public OftenListBean<List<RecommondBean>> data;
    }

    public class RecommendsResponse extends HttpResponse {//推荐
        public PageHelperBean<List<RecommondBean>> data;
    }

    public class MessagesResponse extends HttpResponse {//消息中心列表
        public List<MessageCenterBean> data;
    }

    public class MessagesDetailsResponse extends HttpResponse {//消息中心详情列表
        public PageHelperBean<List<MessageDetailBean>> data;
    }

    public class MessagesReadResponse extends HttpResponse {//消息中心设置已读
        public List<MessageDetailBean> data;
    }

    public class MarketProductBeanResponse extends HttpResponse {//超市频道详情相关商品数据
        public List<MarketProductBean> data;
    }

    public class NewFirstCateBeanResponse extends HttpResponse {
        public List<NewFirstCateBean> data;
    }

    public class NewSecondCateBeanResponse extends HttpResponse {
        public List<NewSecondCateBean> data;
    }
}
