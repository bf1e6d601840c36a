/*
 * Wraps each server call the app makes as one method on a single shared object. Most methods
 * follow one sequence: put the call's arguments into a HashMap as strings, add a fresh ts from
 * Encryption.getTs(), build an Encryption over that map, store its getSign() result under "sign",
 * and pass the map with the flag true and the caller's CommonCallback to
 * MyOkHttpUtils.getInstance(context).request. Calls that send no arguments skip the map and use
 * the overload without one. Upload calls also pass a list of local file paths, and three payment
 * calls pass an Object straight through without ts or sign. Results reach the caller only through
 * the callback, since every method here returns void.
 */
package com.torlador.app.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.sharesdk.framework.Platform;

import com.loveplusplus.update.AppUtils;
import com.lzy.imagepicker.bean.ImageItem;
import com.tencent.mm.opensdk.utils.Log;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.utils.Encryption;
import com.torlador.app.utils.Rom;
import com.torlador.app.utils.Str2MD5;
import com.torlador.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The only state is the static instance field, so any method gives the same result whichever
 * instance it is called on. A new request method should follow the ts, Encryption, sign, request
 * order used below.
 */
public class Request {
    /**
     * Stays null until the first getInstance call and is never reset or replaced after that.
     */
    private static Request instance;

    /**
     * 单例
     */
    public static synchronized Request getInstance() {
        // The method is static synchronized, so two threads that reach the first call together
        // still create just one object. The class declares no constructor, so the implicit public
        // one also lets other code create extra instances with new.
        if (instance == null) {
            instance = new Request();
        }
        return instance;
    }

    /**
     * 获取首页第一个接口
     */
    public void LoadHomeData(Context context, String lon, String lat, boolean IsFirst, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("lon", lon);
        params.put("lat", lat);
        // String.valueOf(boolean) turns the flag into the text "true" or "false", which is what
        // the server receives.
        params.put("isFirst", String.valueOf(IsFirst));
        // The timestamp is taken fresh on each call and put into the map before the Encryption is
        // built and before getSign runs. That way it is present when the signature is computed.
        String ts = Encryption.getTs();
        params.put("ts", ts);
        // AppUtils.getVersionName reads the app's version name from the context, so the server can
        // tell which client build sent the home request.
        params.put("version", AppUtils.getVersionName(context));
        // These three lines log the raw location and first-load flag at error level through the
        // imported Log class. They have no effect on the parameters that are sent.
        Log.e("lon", lon);
        Log.e("lat", lat);
        Log.e("isFirst", String.valueOf(IsFirst));
        // All business parameters and ts are already in the map at this point. Any new parameter
        // for this call belongs above this line so it is present when the signature is computed.
        Encryption encryption = new Encryption(params);
        // The signature is computed while the map holds no "sign" key and only then stored under
        // that key. Every signed method in this class repeats this order.
        params.put("sign", encryption.getSign());
        // Flag true and the callback go to the map-taking overload. Whatever the server answers is
        // delivered through callback, not returned here.
        MyOkHttpUtils.getInstance(context).request(Constant.HOME_DATA, params, true, callback);

    }

    /**
     * 获取推荐列表
     *
     * @param context
     * @param position
     * @param start
     * @param limit
     * @param callback
     */
    public void getProductRecommendListV2(Context context, int position, int start, int limit, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Each int is turned into its decimal text. For example, position 1, start 20 and limit 10
        // are sent as "1", "20" and "10".
        params.put("position", String.valueOf(position));
        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(limit));

        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_RECOMMEND_V2, params, true, callback);
    }

    public void getRecommendListV2(Context context, String shopId, String cateId, int start, int limit, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf is applied to a String here. A null shopId or cateId therefore arrives as
        // the four-letter text "null", whereas a null put directly into the map would stay null.
        params.put("shopId", String.valueOf(shopId));
        params.put("cateId", String.valueOf(cateId));
        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(limit));

        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_PRODUCT_RECOMMENDS_V2, params, true, callback);
    }

    /**
     * 获取首页分类产品
     */
    public void loadHomeCateData(Context context, int cateId, int start, int limit, String lon, String lat, boolean isFirst, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Uses the same lon, lat and isFirst keys as LoadHomeData and adds category and paging
        // keys. This request and the home request carry matching location fields.
        params.put("lon", lon);
        params.put("lat", lat);
        params.put("cateId", String.valueOf(cateId));
        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(limit));
        // Sent as "true" or "false", like the home request's isFirst.
        params.put("isFirst", String.valueOf(isFirst));

        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.HOME_CATE_PRDOS, params, true, callback);
    }

    /**
     * 首页主播电台赞
     */
    public void zan(Context context, int recipeId, int status, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Both ints are sent as decimal text and are not checked here. Any value the caller
        // passes, negative included, goes to the server.
        params.put("recipeId", String.valueOf(recipeId));
        params.put("status", String.valueOf(status));
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.HOME_CATE_ZAN, params, true, callback);
    }

    /**
     * 获取VIP接口
     */
    public void getVipData(Context context, CommonCallback callback) {
        // The overload without a map is used, so this call builds no parameters, no ts and no sign
        // of its own.
        MyOkHttpUtils.getInstance(context).request(Constant.VIP, true, callback);
    }

    /**
     * 获取排行接口
     */
    public void getRankData(Context context, CommonCallback callback) {
        // Like getVipData, this carries no parameters and adds no signature of its own.
        MyOkHttpUtils.getInstance(context).request(Constant.RANK_DATA, true, callback);
    }

    /**
     * 获取vip支付条款
     */
    public void getVipPayData(Context context, int vipConfigId, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Takes the same signed path as the other methods, with ts put inline without a local
        // variable.
        params.put("vipConfigId", String.valueOf(vipConfigId));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.VIP_PAY, params, true, callback);
    }

    /**
     * 生成vip强订单
     */
    public void vipPay(Context context, int vipConfigId, int rechargeId, String json, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("vipConfigId", String.valueOf(vipConfigId));
        params.put("rechargeId", String.valueOf(rechargeId));
        // The json text is put into the map exactly as the caller built it. It is neither parsed
        // nor checked before being signed and sent.
        params.put("json", json);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.VIP_ORDER, params, true, callback);
    }

    /**
     * 设置当前位置
     */
    public void setCurrentPostion(Context context, String lon, String lat, String addressName, int mapLocationType, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("lon", lon);
        params.put("lat", lat);
        // The int location type is converted to text, while addressName, lon and lat are stored as
        // the caller passed them.
        params.put("mapLocationType", String.valueOf(mapLocationType));
        params.put("addressName", addressName);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.SETCURRENTPOS, params, true, callback);
    }

    /**
     * 获取新的一级分类
     */
    public void getNewFirstCate(Context context, CommonCallback callback) {
        // Takes no parameters; the category list comes back through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.NEW_FIRST_CATE, true, callback);
    }

    /**
     * 获取新的三级分类产品
     *
     * @param cateId    三级分类的ID
     * @param orderType 产品排序，0:综合 1:销量酸 2:价格最低
     * @param callback
     */
    public void getNewSecondCateProductData(Context context, int cateId, int orderType, int start, int limit, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("cateId", String.valueOf(cateId));
        // orderType is passed through without a range check, so a value outside the documented
        // choices still reaches the server.
        params.put("orderType", String.valueOf(orderType));
        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(limit));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.NEW_THIRD_CATE_PRODUCT, params, true, callback);
    }

    /**
     * 获取新的二级级分类
     *
     * @param frontendid
     * @param callback
     */
    public void getNewSecondCateData(Context context, int frontendid, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The key is the all-lowercase "frontendid". Keys are sent exactly as spelled, so changing
        // one changes the request.
        params.put("frontendid", String.valueOf(frontendid));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.NEW_SECOND_CATE, params, true, callback);
    }

    /**
     * 加入购物车(首页,横幅)
     *
     * @param shopId   商品ID
     * @param adIndex  横幅索引
     * @param callback
     */
    public void addShoppingCart(Context context, int shopId, int adIndex, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("shopid", String.valueOf(shopId));
        // The tag is built by concatenation, so adIndex 2 gives "横幅2" and adIndex 0 gives "横幅0".
        params.put("adTag", "横幅" + adIndex);
        // This banner overload always adds exactly one item, whatever the caller shows.
        params.put("quantity", String.valueOf(1));
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.ADD_SHOPPING_CART, params, true, callback);
    }

    /**
     * 加入购物车 含标签 (搜索)
     *
     * @param context
     * @param shopId
     * @param quantity       数量
     * @param machiningTags  属性
     * @param keyword        搜索周期
     * @param callback
     */
    public void addShoppingCartTag(Context context, int shopId, int quantity, String machiningTags, String adTag, String keyword, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Unlike the banner overload, adTag, keyword, machiningTags and quantity all come from the
        // caller here. A null String argument is stored as null in the map.
        params.put("shopid", String.valueOf(shopId));
        params.put("adTag", adTag);
        params.put("keyword", keyword);
        params.put("machiningTags", machiningTags);
        params.put("quantity", String.valueOf(quantity));
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.ADD_SHOPPING_CART, params, true, callback);
    }

    /**
     * 加入购物车 含标签 (专区)
     */
    public void newAddShoppingCartTag(Context context, int shopId, int quantity, int discountId, String adTag, String keyword, int psid, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("shopid", String.valueOf(shopId));
        params.put("adTag", adTag);
        params.put("keyword", keyword);
        params.put("quantity", String.valueOf(quantity));//数量
        // The discount key here is camel-case "discountId". The limited-time overload below sends
        // lowercase "discountid", and each spelling is sent as written.
        params.put("discountId", String.valueOf(discountId));//专区的优化卷ID
        // psid is an int and is always sent, even when it is zero.
        params.put("psid", String.valueOf(psid));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.ADD_SHOPPING_CART, params, true, callback);
    }

    /**
     * 加入购物车 (产品详情页)
     */
    public void addShoppingCart(Context context, int shopId, String quantity, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("shopid", String.valueOf(shopId));
        // quantity is already text and goes out unchanged, with no numeric check in this method.
        params.put("quantity", quantity);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.ADD_SHOPPING_CART, params, true, callback);
    }

    /**
     * Differs from the product-detail overload only by the extra psid int. Java picks between them
     * by argument types: (ctx, 5, "2", cb) lands on the detail overload and (ctx, 5, 3, "2", cb)
     * lands on this one.
     */
    public void addShoppingCart(Context context, int shopId, int psid, String quantity, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("shopid", String.valueOf(shopId));
        params.put("quantity", quantity);
        params.put("psid", String.valueOf(psid));
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.ADD_SHOPPING_CART, params, true, callback);
    }

    /**
     * 加入购物车 限时抢购
     */
    public void addShoppingCart(Context context, String shopId, String quantity, String keyword, String discountId, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Every argument of this overload is a String, so nothing is converted before being
        // stored.
        params.put("shopid", shopId);
        params.put("quantity", quantity);
        // The ad tag is fixed for this overload rather than taken from the caller.
        params.put("adTag", "s_searchadd");
        params.put("keyword", keyword);
        // The equals call runs on discountId itself, so a null discountId throws
        // NullPointerException before any request is made. An empty one leaves the "discountid"
        // key out, and any other value is sent.
        if (!discountId.equals(""))
            params.put("discountid", discountId);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.ADD_SHOPPING_CART, params, true, callback);
    }

    /**
     * 打点
     * @param context
     * @param address
     * @param width  分辨率
     * @param height
     * @param callback
     */
    public void getConnectUrl(Context context, String address, int width, int height, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        try {
            // If the package lookup throws NameNotFoundException, the stack trace is printed and
            // the map simply has no "appVersion" entry. The request is still signed and sent
            // without it.
            params.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Common.getNetworkState supplies the network description from the context.
        params.put("network", Common.getNetworkState(context));
        params.put("os", "android");
        params.put("address", address);
        // Build.MODEL is the device model string reported by Android.
        params.put("device", Build.MODEL);
        // Width and height are joined with an asterisk, so 1080 and 1920 become "1080*1920".
        params.put("resolution", width + "*" + height);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_CONNECT_URL, params, true, callback);
    }

    /**
     * 获取常买数据
     * @param context
     * @param type
     * @param isDiscount
     * @param isstock 0 不展示无货产品
     * @param callback
     */
    public void getOftenListData(Context context, int type, int isDiscount, int isstock, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        // The key is lowercase "isdiscount" although the Java parameter is camel-case. isstock is
        // likewise sent lowercase.
        params.put("isdiscount", String.valueOf(isDiscount));
        params.put("isstock",String.valueOf(isstock));
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_OFTEN_LIST, params, true, callback);
    }

    /**
     * 加入购物车 含标签 new
     * @param shopId
     * @param quantity
     * @param machiningTags
     * @param callback
     */
    public void addShoppingCart(Context context, int shopId, String quantity, String machiningTags, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // This is the fifth addShoppingCart overload, picked when the third and fourth arguments
        // are both Strings. For example, (ctx, 5, "2", "tags", cb) lands here and sends
        // machiningTags "tags" with quantity "2".
        params.put("shopid", String.valueOf(shopId));
        params.put("quantity", quantity);
        params.put("machiningTags", machiningTags);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.ADD_SHOPPING_CART, params, true, callback);
    }

    /**
     * 开机封面
     */
    public void loadSetupData(Context context, CommonCallback callback) {
        // The launch cover data has no parameters.
        MyOkHttpUtils.getInstance(context).request(Constant.DAWN_COVER, true, callback);
    }
    /**
     * 获取电影馆url
     */
    public void getMovieUrl(Context context, CommonCallback callback) {
        // Like the other URL getters below, this only names a different endpoint and sends nothing
        // else.
        MyOkHttpUtils.getInstance(context).request(Constant.MOVIE_URL, true, callback);
    }
    /**
     * 获取洗衣馆url
     */
    public void getWashUrl(Context context, CommonCallback callback) {
        MyOkHttpUtils.getInstance(context).request(Constant.WASH_URL, true, callback);
    }

    /**
     * 获取外卖url
     */
    public void getTakeOutUrl(Context context, CommonCallback callback) {
        MyOkHttpUtils.getInstance(context).request(Constant.TAKE_OUT_URL, true, callback);
    }

    /**
     * 人脸识别认证信息状态
     * @param context
     * @param callback
     */
    public void getFaceAuthStatus(Context context, CommonCallback callback) {
        // Takes no parameters; the face check status comes back through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.FACE_AUTH_STATUS, true, callback);
    }

    /**
     * 去魔幻空间
     * @param context
     * @param callback
     */
    public void gotoMymH5(Context context, CommonCallback callback) {
        // Like the URL getters above, this sends no parameters and only names its endpoint.
        MyOkHttpUtils.getInstance(context).request(Constant.GO_TO_MYM_H5, true, callback);
    }

    /**
     * 人脸识别初始化
     * @param context
     * @param metaInfo
     * @param callback
     */

    public void initFaceVerify(Context context, String metaInfo, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The metaInfo argument is sent under all-lowercase "metainfo".
        params.put("metainfo", metaInfo);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.INIT_FACE_VERIFY, params, true, callback);
    }

    /**
     * 面部认证检查
     * @param context
     * @param certifyId
     * @param callback
     */
    public void checkFaceVerify(Context context, String certifyId, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The key starts with a capital letter, "CertifyId", unlike most keys in this class.
        params.put("CertifyId", certifyId);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CHECK_FACE_VERIFY, params, true, callback);
    }

    /**
     * 积分使用记录
     * @param context
     * @param orderId
     * @param callback
     */
    public void getOrderDetails(Context context, String orderId, CommonCallback callback) {
        // The order id is appended to the endpoint text rather than sent as a parameter, and no
        // signature is added. For example, "123" becomes GET_ORDER_DETAILS + "123", and a null id
        // appends the text "null".
        MyOkHttpUtils.getInstance(context).request(Constant.GET_ORDER_DETAILS + orderId, true, callback);
    }

    /**
     * 邀请好友
     * @param context
     * @param callback
     */

    public void inviteShare(Context context, CommonCallback callback) {
        // No parameters; the invite share data comes back through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.INVITE_SHARE, true, callback);
    }

    /**
     * 加载商品分类
     */
    public void loadCateData(Context context, CommonCallback callback) {
        // Takes no parameters; the category list arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.CATEGORY_LIST, true, callback);
    }

    /**
     * 扫描二维码
     */
    public void scanBarCode(Context context, String sn, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The scanned code text is sent as given under "sn".
        params.put("sn", sn);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.BAR_CODE_SCAN, params, true, callback);
    }

    /**
     * 是否在配送范围
     */
    public void isSendAre(Context context, String lng, String lat, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // This method uses the key "lng", while the home and category requests send longitude as
        // "lon".
        params.put("lng", lng);
        params.put("lat", lat);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.IS_PEISONG_AREA, params, true, callback);

    }

    /**
     * 是否在配送范围
     */
    public void newIsSendAre(Context context, String lng, String lat, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Builds the same parameters as isSendAre and differs only in the endpoint constant it
        // targets.
        params.put("lng", lng);
        params.put("lat", lat);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.NEW_IS_PEISONG_AREA, params, true, callback);

    }

    /**
     * 单个商品是否选中
     */
    public void cartIsSelectForSingleProd(Context context, boolean isSelected, String id, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The value sent is the negation of the argument. Callers pass the item's current state,
        // so isSelected true sends "false" and flips the item to unselected.
        params.put("selected", String.valueOf(!isSelected));
        params.put("id", id);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CART_PROD_SINGLE_ISSELECTED, params, true, callback);
    }

    /**
     * 移除无效商品
     */
    public void removeInvalidProd(Context context, CommonCallback callback) {
        // No parameters; the removal applies to whatever the server holds for the session.
        MyOkHttpUtils.getInstance(context).request(Constant.CLEAR_INVALID_PRODUCT, true, callback);
    }

    /**
     * 移除商品
     */
    public void removeCart(Context context, String shoppingcartids, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();

        // The ids arrive as one String that the caller has already joined. This method does not
        // split or check it.
        params.put("shoppingcartids", shoppingcartids);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.REMOVE_CART, params, true, callback);
    }

    /**
     * 购物车是否全选
     */
    public void cartIsSelectForAll(Context context, boolean isSelected, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Like the single-item call, the flag is inverted before sending, so passing the current
        // all-selected state toggles it.
        params.put("selected", String.valueOf(!isSelected));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CART_PROD_ALL_ISSELECTED, params, true, callback);
    }


    public void updateCart(Context context, String shoppingCartId, int quantity, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf on a String means a null shoppingCartId is sent as the text "null".
        // Quantity 3 is sent as "3".
        params.put("shoppingcartId", String.valueOf(shoppingCartId));
        params.put("quantity", String.valueOf(quantity));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.UPDATE_SHOPPINGCART, params, true, callback);
    }

    public void getCartData(Context context, CommonCallback callback) {
        // This overload sends no parameters. The overload below adds a removeIds list.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_SHOPPING_CART, true, callback);
    }

    public void getMessagesCount(Context context, CommonCallback callback) {
        // Takes no parameters and returns the message count through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_MESSAGES_COUNT, true, callback);
    }

    public void getCartData(Context context, List<String> noStockProdIdList, CommonCallback callback) {
        // listToString is called twice, once for this log line and once for the parameter below.
        // Both calls see the same list, so the two values match unless another thread changes it
        // in between.
        Log.e("StringUtils.listToString(noStockProdIdList)", StringUtils.listToString(noStockProdIdList));
        Map<String, String> params = new HashMap<>();
        // The joined form produced by StringUtils.listToString is sent as one value under
        // "removeIds".
        params.put("removeIds", StringUtils.listToString(noStockProdIdList));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_SHOPPING_CART, params, true, callback);
    }

    public void checkCancel(Context context, CommonCallback callback) {
        // No parameters; the answer comes back through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.CHECK_CAN_CANCEL, true, callback);
    }


    public void getNoticeStutas(Context context, int type, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // type is sent as decimal text under "type".
        params.put("type", String.valueOf(type));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.NOTICE_STATUS, params, true, callback);
    }

    public void getKefuData(Context context, CommonCallback callback) {
        // This targets the same KEFU endpoint as kf further down, so the two methods send
        // identical requests.
        MyOkHttpUtils.getInstance(context).request(Constant.KEFU, true, callback);
    }

    public void getMeServiceData(Context context, CommonCallback callback) {
        // No parameters are added; the result arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.ME_SERVICE, true, callback);
    }

    /**
     * 获取订单的数量
     */
    public void getOrderData(Context context, CommonCallback callback) {
        // This returns order counts, not order details, and sends no parameters.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_ORDER_COUNTS, true, callback);
    }

    public void getMeInviteData(Context context, CommonCallback callback) {
        // No parameters; the invite data comes back through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.INVITE_INIT, true, callback);
    }

    public void getCartCount(Context context, CommonCallback callback) {
        // Takes no parameters; the cart count arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_CART_COUNT, true, callback);
    }

    public void getCateAd(Context context, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The placeholder key is fixed, so this method always asks for the same ad slot.
        params.put("placeHolderKey", "SHOPCATE_1");
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CATEGORY_AD, params, true, callback);
    }

    /**
     * 获取订单的评论
     */
    public void linkEvaluate(Context context, String orderId, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderid", orderId);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        // This sends the id as a signed "orderid" parameter to the base GET_ORDER_DETAILS
        // endpoint. getOrderDetails(String) instead appends the id to that same constant.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_ORDER_DETAILS, params, true, callback);
    }


    public void guessULike(Context context, String keyword, int start, int limt, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("start", String.valueOf(start));
        // The parameter named limt is sent under the key "limit".
        params.put("limit", String.valueOf(limt));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.SEARCH_GUESS_LIKE, params, true, callback);
    }

    /**
     * 获取红包
     */
    public void getRedSection(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.RED_BAG_SECTION, true, callback);
    }

    /**
     * 二级分类数据
     */
    public void getSecondsCateData(Context context, int cateId, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The key here is lowercase "cateid", unlike the "cateId" used by the home and
        // new-category calls.
        params.put("cateid", String.valueOf(cateId));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.SECOND_CATE, params, true, callback);

    }

    /**
     * 二级分类产品数据
     */
    public void getSecondsCateProdData(Context context, int subCateId, int start, int orderType, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("subCateId", String.valueOf(subCateId));
        params.put("start", String.valueOf(start));
        params.put("orderType", String.valueOf(orderType));
        // Page size is fixed at ten, so only the start offset and sort order vary between calls.
        params.put("limit", "10");
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.SECOND_CATE_PROD, params, true, callback);
    }

    /**
     * 发送找回密码验证码
     *
     * @param mobile
     * @param callback
     */
    public void findPsw(Context context, String mobile, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // This method names its map param rather than params, but it follows the same ts, sign,
        // request order.
        param.put("mobilephone", mobile);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.FIND_CODE, param, true, callback);
    }

    /**
     * 获取消息详情
     *
     * @param context
     * @param typeId
     * @param start
     * @param limit
     * @param callback
     */
    public void getMessageDetails(Context context, int typeId, int start, int limit, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // All three ints go out as decimal text. For example, typeId 2, start 0 and limit 20 are
        // sent as "2", "0" and "20".
        param.put("typeId", String.valueOf(typeId));
        param.put("start", String.valueOf(start));
        param.put("limit", String.valueOf(limit));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.MESSAGE_DETAILS, param, true, callback);
    }

    /**
     * 删除消息
     *
     * @param context
     * @param typeId
     * @param callback
     */
    public void deleteMessages(Context context, int typeId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Only the message type is sent, so the whole type is targeted rather than a single
        // message.
        param.put("typeId", String.valueOf(typeId));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.DELETE_MESSAGE_DETAILS, param, true, callback);
    }

    /**
     * 已经读取消息
     *
     * @param context
     * @param typeId
     * @param callback
     */
    public void readMessages(Context context, int typeId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The argument named typeId is sent under the key "id", unlike deleteMessages, which uses
        // "typeId".
        param.put("id", String.valueOf(typeId));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.READ_MESSAGE_DETAILS, param, true, callback);
    }


    /**
     * 修改密码
     *
     * @param context
     * @param mobilephone
     * @param code
     * @param password
     * @param callback
     */
    public void changePsw(Context context, String mobilephone, String code, String password, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("mobilephone", mobilephone);
        param.put("code", code);
        // The password is passed through Str2MD5.md5 before it enters the map, so the plain text
        // is never put into the parameters.
        param.put("password", Str2MD5.md5(password));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CHANGE_PASSWORD, param, true, callback);
    }

    /**
     * 登录
     *
     * @param context
     * @param mobilephone
     * @param password
     * @param checkCancel ??
     * @param callback
     */
    public void login(Context context, final String mobilephone, String password, int checkCancel, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The phone number goes under "username", not "mobilephone".
        param.put("username", mobilephone);
        // Like changePsw, only the md5 of the password is sent.
        param.put("password", Str2MD5.md5(password));
        // checkCancel is an int sent as decimal text and not checked here.
        param.put("checkCancel", String.valueOf(checkCancel));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.LOGIN, param, true, callback);
    }

    /**
     * 免密登录
     *
     * @param context
     * @param mobilePhone
     * @param callback
     */
    public void msgLogin(Context context, final String mobilePhone, String code, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // This method uses camel-case "mobilePhone", while the password-based calls use lowercase
        // "mobilephone".
        param.put("mobilePhone", mobilePhone);
        param.put("code", code);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.MESSAGE_LOGIN, param, true, callback);
    }

    /**
     * 一键登录
     *
     * @param context
     * @param ali_access_token
     * @param udid
     * @param checkCancel
     * @param callback
     */
    public void oneKeyLogin(Context context, String ali_access_token, String udid, int checkCancel, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("ali_access_token", ali_access_token);
        param.put("udid", udid);
        // The device value is fixed at "0", the same fixed value that register and relation send.
        param.put("device", "0");
        param.put("checkCancel", String.valueOf(checkCancel));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.ONE_KEY_LOGIN, param, true, callback);
    }

    /**
     * 获取个人用户信息(用户中心数据)
     *
     * @param context
     * @param callback
     */
    public void getPersonInfo(Context context, CommonCallback callback) {
        // No parameters; the user center data arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_PERSON_INFO, true, callback);
    }

    /**
     * 编辑用户信息
     *
     * @param context
     * @param nickName
     * @param job
     * @param location
     * @param birthday
     * @param gender
     * @param mList
     */
    public void personInfoEdit(Context context, String nickName, String job, String location, String birthday, String gender, List<String> mList, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("nickname", nickName);
        param.put("job", job);
        param.put("location", location);
        param.put("birthday", birthday);
        param.put("gender", gender);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        // Only the text fields and ts go into the signed map. The file paths in mList are passed
        // separately to the upload overload and are not part of the map.
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.PERSONAL_EDIT, param, true, mList, callback);
    }

    /**
     * 获取注册验证码
     *
     * @param context
     * @param mobilephone
     */
    public void getRegCode(Context context, String mobilephone, CommonCallback callback) {

        Map<String, String> param = new HashMap<>();
        // Only the phone number and ts are signed and sent.
        param.put("mobilephone", mobilephone);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.REG_CODE, param, true, callback);
    }

    /**
     * 校验验证码
     *
     * @param context
     * @param mobilephone
     * @param code
     * @param callback
     */
    public void checkRegCode(Context context, String mobilephone, String code, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("mobilephone", mobilephone);
        // The code is sent as typed, together with the same phone key used by getRegCode.
        param.put("code", code);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CHECK_VAIL_CODE, param, true, callback);
    }

    /**
     * 获取支付行不行
     *
     * @param context
     * @param params
     * @param callback
     */
    public void getPayOrderInfo(Context context, Object params, CommonCallback callback) {
        // This three-argument overload takes an arbitrary Object and no flag. No ts or sign is
        // added here, so whatever the caller built is what is passed on.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_PAY_ORDER_INFO, params, callback);
    }

    /**
     * 获取线下支付行不行
     *
     * @param context
     * @param params
     * @param callback
     */
    public void getOfflinePayOrderInfo(Context context, Object params, CommonCallback callback) {
        // Follows the same pass-through form as getPayOrderInfo, with a different endpoint.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_OFFLINE_PAY_ORDER_INFO, params, callback);
    }

    /**
     * 获取小程序支付行不行
     * @param context
     * @param params
     * @param callback
     */
    public void getMinProgramOrderInfo(Context context, Object params, CommonCallback callback) {
        // Follows the same pass-through form as getPayOrderInfo, with a different endpoint.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_MIN_PROGRAM_ORDER_INFO, params, callback);
    }

    /**
     * 注册
     *
     * @param context
     * @param mobilephone
     * @param password
     * @param vailCode
     * @param lon
     * @param lat
     * @param address
     * @param callback
     */
    public void register(Context context, String mobilephone, String password, String vailCode, String udid, String lon, String lat, String address, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("mobilephone", mobilephone);
        // The phone number is sent twice, under both "mobilephone" and "username".
        param.put("username", mobilephone);
        // The password is hashed with Str2MD5.md5 before sending, as in login.
        param.put("password", Str2MD5.md5(password));
        param.put("code", vailCode);
        param.put("udid", udid);
        // String.valueOf(0) yields "0", the same fixed device value oneKeyLogin uses.
        param.put("device", String.valueOf(0));
        // The parameter named lon is sent under "lng".
        param.put("lng", lon);
        param.put("lat", lat);
        param.put("address", address);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.REGISTER2, param, true, callback);
    }

    /**
     * 上传头像
     *
     * @param context
     * @param realname
     * @param IDcard
     * @param mList
     * @param callback
     */
    public void uploadPhoto(Context context, String realname, String IDcard, List<String> mList, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("realname", realname);
        param.put("IDcard", IDcard);
        // The Encryption is used inline and not kept; its signature over realname and IDcard is
        // stored straight into the map. The images travel through mList on the upload overload.
        param.put("sign", new Encryption(param).getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.UPLOAD_PHOTO, param, true, mList, callback);
    }

    /**
     * 获取单个商品的优惠券列表
     *
     * @param context
     * @param productId
     * @param callback
     */
    public void getCanuseCoupon(Context context, String productId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The id goes under lowercase "productid".
        param.put("productid", productId);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.PROD_DETAILS_GET_COUPON_LIST, param, true, callback);
    }

    /**
     * 获取商品的配方的一二级分类列表
     *
     * @param productId
     * @param context
     */
    public void getRecipesList(Context context, String productId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Only the product id and ts are signed.
        param.put("productid", productId);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.RECIPES_LIST, param, true, callback);
    }


    /**
     * 产品详情
     *
     * @param productId
     * @param shopId
     * @param lng        经度
     * @param lat        纬度
     * @param callback
     */
    public void getProdDetails(Context context, String productId, String shopId, String lng, String lat, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // This overload carries shop id and location as well as the product id.
        param.put("productid", productId);
        param.put("shopid", shopId);
        param.put("lng", lng);
        param.put("lat", lat);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.PROD_DETAILS_V2, param, true, callback);
    }

    /**
     * 推荐产品走这个接口
     * @param context
     * @param productId
     * @param callback
     */
    public void getProdDetails(Context context, String productId, CommonCallback callback) {

        Map<String, String> param = new HashMap<>();
        // Targets the same PROD_DETAILS_V2 endpoint as the overload above but omits shopid, lng
        // and lat entirely, rather than sending them empty.
        param.put("productid", productId);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());


        MyOkHttpUtils.getInstance(context).request(Constant.PROD_DETAILS_V2, param, true, callback);
    }

    /**
     * 是否设置过提醒
     *
     * @param productId
     * @param callback
     */
    public void isSetProdRemind(Context context, String productId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // This call uses camel-case "productId", while getProdDetails uses lowercase "productid".
        param.put("productId", productId);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.IS_PROD_REMIND, param, true, callback);
    }

    /**
     * 推荐产品
     *
     * @param shopid
     * @param cateId  一级分类Id
     * @param callback
     */
    public void loadRecommendProd(Context context, String shopid, String cateId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        Encryption encryption = new Encryption(param);
        param.put("shopid", shopid);
        // The cateId argument is sent under lowercase "cateid".
        param.put("cateid", cateId);
        param.put("ts", Encryption.getTs());
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.RECOMMEND_PROD, param, true, callback);
    }

    /**
     * 设置提醒
     *
     * @param context
     * @param productId
     * @param isRemind  1 0位设置
     * @param callback
     */
    public void setProdRemind(Context context, String productId, int isRemind, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("productId", productId);
        // The int flag goes out as decimal text, so 1 becomes "1".
        param.put("isRemind", String.valueOf(isRemind));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.SET_PROD_REMIND, param, true, callback);
    }

    /**
     * 拉取消息列表
     */
    public void getMsgList(Context context, CommonCallback callback) {
        // No parameters; the message list arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_MSG_LIST, true, callback);
    }

    /**
     * 换购列表
     *
     * @param context
     * @param id
     * @param dcid
     * @param callback
     */
    public void getChangePurchaseList(Context context, int id, int dcid, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Both ids are ints and go out as decimal text.
        param.put("id", String.valueOf(id));
        param.put("dcid", String.valueOf(dcid));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CHANGE_PUCHASE, param, true, callback);
    }

    /**
     * 下单接口（换购）
     *
     * @param json
     * @param callback
     */
    public void submitCardOrder(Context context, String json, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The order json is sent as one signed value, in the same form that submitOrder uses.
        params.put("json", json);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.REQUEST_CARD_ORDER, params, true, callback);
    }

    /**
     * 获取卡余额
     *
     * @param callback
     */
    public void loadCardBalance(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_CARD_BALANCE, true, callback);
    }

    /**
     * 获取卡余额 和 运费
     *
     * @param context
     * @param callback
     */
    public void loadCardBalanceFright(Context context, CommonCallback callback) {
        // Like loadCardBalance, this sends nothing, but targets the endpoint that also includes
        // freight.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_CARD_BALANCE_FRIGHT, true, callback);
    }

    /**
     * 获取服务器时间
     *
     * @param callback
     */
    public void getServiceTime(Context context, CommonCallback callback) {
        // No parameters; the server time arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_SERVER_TIME, true, callback);
    }

    /**
     * 获取配送信息
     *
     * @param context
     * @param selfflg
     * @param callback
     */
    public void getTime(Context context, int selfflg, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // selfflg is an int sent as decimal text. getPackTime sends the same key to a different
        // endpoint.
        params.put("selfflg", String.valueOf(selfflg));
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_TIME, params, true, callback);
    }


    /**
     * 退款申请
     *
     * @param url
     * @param orderid
     * @param reason
     * @param remark
     * @param flag         true 表示 整单退款,   false 单个退款,商品退款
     * @param isCombine
     * @param refundAmount 如果是商品退款,请传入，退款数量
     * @param resultList:  退款图片列表
     * @param callback     回调
     */
    public void submitApply(Context context, String url, int orderid, String reason, String remark, boolean flag,
                            boolean isCombine, String refundAmount, ArrayList<ImageItem> resultList, CommonCallback callback) {

        // The id key depends on flag: true sends the id under "orderid" for a whole-order refund,
        // and false sends it under "orderdetailid" for a single line.
        String keyOrderId = "orderdetailid";
        if (flag) {
            keyOrderId = "orderid";
        }

        List<String> mList = new ArrayList<>();
        // Only each ImageItem's path is kept, and the paths travel on the upload overload. An
        // empty list uploads nothing, while a null list throws NullPointerException here before
        // anything is sent.
        for (int i = 0; i < resultList.size(); i++) {
            mList.add(resultList.get(i).path);
        }

        Map<String, String> param = new HashMap<>();
        param.put(keyOrderId, String.valueOf(orderid));
        param.put("reason", reason);
        param.put("remark", remark);
        // isCombine is sent as "true" or "false" under "isMergeCancel".
        param.put("isMergeCancel", String.valueOf(isCombine));
        // The quantity is added only for single-line refunds. With flag true it is left out even
        // when refundAmount is set.
        if (!flag)
            param.put("quantity", refundAmount);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        // The endpoint comes from the url argument rather than a constant.
        MyOkHttpUtils.getInstance(context).request(url, param, true, mList, callback);

    }


    /**
     * 获取优惠券数据
     *
     * @param context
     * @param couponIds
     * @param address
     * @param callback
     */
    public void getCoupon(Context context, List<String> couponIds, String address, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The coupon id list is joined by StringUtils.listToString into one value.
        params.put("couponIds", StringUtils.listToString(couponIds));
        // The argument named address is sent under the key "cneeMobilePhone".
        params.put("cneeMobilePhone", address);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_COUPON_V3, params, true, callback);
    }

    /**
     * 获取线下优惠券数据
     * @param context
     * @param couponIds
     * @param amount
     * @param callback
     */
    public void getOfflineCoupon(Context context, List<String> couponIds, String amount, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("couponIds", StringUtils.listToString(couponIds));
        // The amount is a String sent unchanged.
        params.put("amount", amount);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_OFFLINE_COUPON_V3, params, true, callback);
    }


    /**
     * 下单
     *
     * @param json
     * @param callback
     */
    public void submitOrder(Context context, String json, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // submitOffLineOrder and submitMinProgramOrder build exactly this map and differ only in
        // endpoint.
        params.put("json", json);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.ORDERS, params, true, callback);
    }

    /**
     * 线下下单
     * @param context
     * @param json
     * @param callback
     */
    public void submitOffLineOrder(Context context, String json, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Same parameters as submitOrder, sent to the offline order endpoint.
        params.put("json", json);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.OFFLINE_ORDERS, params, true, callback);
    }

    /**
     * 小程序下单
     * @param context
     * @param json
     * @param callback
     */
    public void submitMinProgramOrder(Context context, String json, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Same parameters as submitOrder, sent to the mini-program order endpoint.
        params.put("json", json);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.MIN_PROGRAM_ORDERS, params, true, callback);
    }




    /**
     * 售货机下单
     *
     * @param json
     * @param callback
     */
    public void submitOrderForVending(Context context, String json, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Apart from this extra "isvmc" flag, the request is the same as submitOrder and targets
        // the same ORDERS endpoint.
        params.put("isvmc", "true");
        params.put("json", json);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.ORDERS, params, true, callback);
    }

    /**
     * 获取默认收货地址
     *
     * @param lat
     * @param lng
     * @param callback
     */
    public void getDefaultAddress(double lat, double lng, Context context, CommonCallback callback) {
        // The Context comes third in this method, after lat and lng, unlike most methods here.
        Map<String, String> params = new HashMap<>();
        // Doubles are converted with String.valueOf, so 31.23 becomes "31.23" and a whole number
        // like 31 becomes "31.0".
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_DEFAULT_ADDRESS, params, true, callback);
    }

    /**
     * 主页签评论
     *
     * @param json
     * @param resultList
     * @param callback
     */
    public void evaluate(Context context, String json, List<String> resultList, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("json", json);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        // The evaluation images in resultList go through the upload overload, while the json and
        // ts are signed in the map.
        MyOkHttpUtils.getInstance(context).request(Constant.SUBMIT_EVALUATE, params, true, resultList, callback);
    }


    /**
     * 获取评论标签
     *
     * @param context
     * @param callback
     */
    public void getEvaluate(Context context, CommonCallback callback) {
        // No parameters; the evaluation tags arrive through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_EVALUATE, true, callback);
    }

    /**
     * 获取订单详情数据
     *
     * @param orderid
     * @param context
     * @param callback
     */
    public void getOrderDetails(Context context, int orderid, CommonCallback callback) {
        // The int id is appended to the V2 endpoint, so 42 gives GET_ORDER_DETAILS_V2 + "42".
        // Passing a String id selects the other overload and the non-V2 endpoint.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_ORDER_DETAILS_V2 + orderid, true, callback);
    }

    /**
     * 发送邮件
     *
     * @param orderid
     * @param mail
     * @param callback
     */
    public void sendEmail(Context context, String orderid, String mail, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The order id is sent under "id", not "orderid".
        params.put("id", orderid);
        params.put("mail", mail);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.SEND_EMAIL, params, true, callback);
    }

    /**
     * 再买一单
     *
     * @param context
     * @param id
     * @param callback
     */
    public void buyAgain(Context context, int id, int alwaysAdd, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderid", String.valueOf(id));
        // alwaysAdd is an int sent as decimal text alongside the order id.
        params.put("alwaysAdd", String.valueOf(alwaysAdd));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.BUY_AG, params, true, callback);
    }

    /**
     * 发票申请
     *
     * @param context
     * @param id
     * @param callback
     */
    public void applyInvoice(Context context, int id, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Only the id and ts are signed.
        params.put("id", String.valueOf(id));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.APPLY_INVOICE, params, true, callback);
    }

    /**
     * 删除订单
     *
     * @param context
     * @param id
     * @param callback
     */
    public void deleteOrder(Context context, int id, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The id goes under "orderid".
        params.put("orderid", String.valueOf(id));
        params.put("ts", Encryption.getTs());

        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.DELETE_ORDER, params, true, callback);
    }

    /**
     * 加载订单
     *
     * @param context
     * @param status:    订单状态: 1待付款，2待配送，3待收货
     * @param start:     分页起始页
     * @param callback
     */
    public void getOrderList(Context context, int status, int start, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("start", String.valueOf(start));   //分页起始下标
        // The page size is fixed at eight regardless of caller, and getSearchOrderList uses the
        // same size.
        params.put("limit", String.valueOf(8));    //分页最大页数
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.LOAD_ORDER, params, true, callback);
    }

    /**
     * 订单扫码
     *
     * @param context
     * @param orderid
     * @param callback
     */
    public void orderScanSearch(Context context, String orderid, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The scanned text is sent under "orderid".
        params.put("orderid", orderid);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_ORDERID_BY_CODE, params, true, callback);
    }


    /**
     * 查询订单
     *
     * @param context
     * @param status:    订单状态: 1待付款，2待配送，3待收货
     * @param start:     分页起始页
     * @param callback
     * @param name:      搜索内容
     */
    public void getSearchOrderList(Context context, int status, int start, String name, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("start", String.valueOf(start));
        // The search text from name is sent under "keyword".
        params.put("keyword", name);
        params.put("limit", String.valueOf(8));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_ORDER_LIST_SEARCH, params, true, callback);
    }

    /**
     * 查询可退数量
     *
     * @param context
     * @param orderdetailid
     * @param callback
     */
    public void getCanRefundNum(Context context, int orderdetailid, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The line id is sent under "orderdetailid".
        params.put("orderdetailid", String.valueOf(orderdetailid));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_CAN_REFUND_NUM, params, true, callback);
    }

    /**
     * 获取退款原因
     *
     * @param context
     * @param refundFlg
     * @param callback
     */
    public void getRefundReason(Context context, String refundFlg, CommonCallback callback) {
        // refundFlg is used as the endpoint itself, so the caller chooses which reason list is
        // fetched. No parameters or signature are added.
        MyOkHttpUtils.getInstance(context).request(refundFlg, true, callback);
    }

    /**
     * 退款记录
     *
     * @param context
     * @param orderid
     * @param callback
     */
    public void getRefundDetails(Context context, int orderid, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The parameter named orderid is sent under "orderdetailid".
        params.put("orderdetailid", String.valueOf(orderid));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_REFUNDS, params, true, callback);
    }

    /**
     * 获取订单状态
     *
     * @param context
     * @param orderid
     * @param callback
     */
    public void checkOrderIsSuecess(Context context, String orderid, String is, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The order id goes under "tradeno", and the argument named is goes under "signData".
        params.put("tradeno", orderid);
        params.put("signData", is);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CHECK_PAY_IS_SUCCESS, params, true, callback);

    }

    /**
     * 获取支付信息
     */
    public void getPayInfo(Context context, int orderId, int orderMasterId, int couponId, int payType, boolean ish5, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // "ish5" is added only when ish5 is true and payType is 5 or 6. For example, payType 6
        // with ish5 true includes "ish5"="1", while payType 1 or ish5 false leaves the key out.
        if (ish5 && (payType == 6 || payType == 5)) {
            params.put("ish5", "1");
        }
        params.put("orderid", String.valueOf(orderId));
        params.put("couponId", String.valueOf(couponId));
        params.put("ordermasterid", String.valueOf(orderMasterId));
        params.put("paytype", String.valueOf(payType));
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_PAY_INFO, params, true, callback);
    }


    /**
     * 请求设为默认接口
     *
     * @param addressId
     * @param context
     * @param callback
     */
    public void setDefaultAddress(Context context, int addressId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        Encryption encryption = new Encryption(param);
        // The address id is sent under "id".
        param.put("id", String.valueOf(addressId));
        param.put("ts", Encryption.getTs());
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.SET_DEFAULT_ADDRESS, param, true, callback);
    }


    /**
     * 收货地址列表
     *
     * @param context
     * @param callback
     */
    public void getAddressList(Context context, CommonCallback callback) {
        // No parameters; the address list arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_ADDRESS_LIST, true, callback);
    }


    /**
     * 加载确认订单页面的收货地址
     *
     * @param context
     * @param callback
     */
    public void loadOrderAddresslist(Context context, CommonCallback callback) {
        // Like getAddressList, this sends no parameters but targets the confirm-order address
        // endpoint.
        MyOkHttpUtils.getInstance(context).request(Constant.CONFIRM_ORDER_MY_ADDRESS, true, callback);
    }

    /**
     * 兑换优惠卡
     * @param context
     * @param cardNumber
     * @param cardPwd
     * @param callback
     */
    public void bindGiftCard(Context context, String cardNumber, String cardPwd, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Card number and password are sent as given, and cardpwd is not hashed here.
        params.put("cardnumber", cardNumber);
        params.put("cardpwd", cardPwd);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.EXCHANGE_SELF_CARD, params, true, callback);
    }


    /**
     * 设置减免总额接口
     *
     * @param context
     * @param callback
     */
    public void validateSecondsPsw(Context context, String psw, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The password is hashed with Str2MD5.md5 and sent under "hashedPassword".
        param.put("hashedPassword", Str2MD5.md5(psw));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.VER_SECOND_PAY_PSW, param, true, callback);
    }

    /**
     * 抵用券二次输入密码
     *
     * @param context
     * @param cardId
     * @param hashedPassword
     * @param callback
     */
    public void getCardPsw(Context context, int cardId, String hashedPassword, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("cardId", String.valueOf(cardId));
        // Str2MD5.md5 is applied here to whatever the caller passes, so the value is hashed before
        // sending.
        param.put("hashedPassword", Str2MD5.md5(hashedPassword));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_CARD_PSW, param, true, callback);
    }

    /**
     * 编辑收货地址
     *
     * @param context
     * @param name            标签名
     * @param cnee
     * @param cneeMobilePhone
     * @param address
     * @param city
     * @param province
     * @param addressId       地址id
     * @param lat
     * @param lng
     * @param callback
     */
    public void editAddress(Context context, String name, String cnee, String cneeMobilePhone, String address,
                            String city, String province, int addressId, double lat, double lng, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("name", name);//标签名
        param.put("cnee", cnee);//收货人
        param.put("cneeMobilePhone", cneeMobilePhone);//收货人电话
        param.put("address", address);//收货详细地址
        param.put("city", city);//城市
        param.put("province", province);//省份
        // The address id is sent under "id".
        param.put("id", String.valueOf(addressId));
        // Latitude and longitude go under their full names here, unlike the "lat"/"lng" keys used
        // elsewhere. Conversion follows Double.toString, so 120.1 becomes "120.1".
        param.put("latitude", String.valueOf(lat));//纬度
        param.put("longitude", String.valueOf(lng));//经度
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.UPDATE_GET_ADDRESS, param, true, callback);
    }


    /**
     * 创建/编辑收货地址请求
     * 常用地址为 id=-1,创建个人收货地址
     *
     * @param name            标签名
     * @param cnee
     * @param cneeMobilePhone
     * @param address
     * @param city
     * @param province
     * @param isOutSAAdd      是否超出配送范围
     * @param id              默认地址传-1
     * @param lat
     * @param lng
     * @param callback
     */
    public void saveAddress(Context context, String name, String cnee, String cneeMobilePhone,
                            String address, String city, String province, String isOutSAAdd, int id, double lat, double lng, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("name", name);//标签名
        param.put("cnee", cnee);//收货人
        param.put("cneeMobilePhone", cneeMobilePhone);//收货人电话
        param.put("address", address);//收货详细地址
        param.put("city", city);//城市
        param.put("province", province);//省份
        // An id of -1 is sent as "-1".
        param.put("id", String.valueOf(id));  //id=-1为创建地址
        // String.valueOf on a String means a null isOutSAAdd is sent as the text "null".
        param.put("isOutSAAdd", String.valueOf(isOutSAAdd));//是否超出配送范围
        param.put("latitude", String.valueOf(lat));//纬度
        param.put("longitude", String.valueOf(lng)); //经度
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.CREATE_ADDRESS, param, true, callback);
    }


    /**
     * 上传参数 id
     * <p>
     * 删除收货地址请求
     *
     * @param id
     * @param context
     * @param callback
     */
    public void removeAddress(Context context, int id, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Only the address id and ts are signed.
        param.put("id", String.valueOf(id));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());

        MyOkHttpUtils.getInstance(context).request(Constant.GET_ADDRESS_REMOVE, param, true, callback);
    }

    /**
     * 是否需要设置减免支付密码
     *
     * @param context
     * @param callback
     */
    public void isExistsSecondsPayPsw(Context context, CommonCallback callback) {
        // No parameters; the answer comes back through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.IS_EXISTS_SECOND_PAY_PSW, true, callback);
    }

    /**
     * 模拟接口获取优惠券数据
     *
     * @param context
     * @param callback
     */
    public void getCouponNotOnline(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_COUPON_NOT, true, callback);
    }

    /**
     * 支付减免列表
     */
    public void getFreePswList(Context context, CommonCallback callback) {
        // No parameters; the list arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.PSW_FREE, true, callback);
    }


    /**
     * 修改减免支付密码
     *
     * @param context
     * @param password
     * @param confirmPsw
     * @param callback
     */
    public void changeSecondsPsw(Context context, String password, String confirmPsw, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Both the old and the new password are hashed separately with Str2MD5.md5, under
        // "oldhashedPassword" and "hashedPassword".
        param.put("oldhashedPassword", Str2MD5.md5(password));
        param.put("hashedPassword", Str2MD5.md5(confirmPsw));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CHANGE_SECOND_PAY_PSW, param, true, callback);
    }

    /***
     * 获取卡券列表
     */
    public void getCardsList(Context context, String orderId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The order id String goes under "orderid" unchanged.
        param.put("orderid", orderId);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_CARDS_LIST, param, true, callback);
    }

    /**
     * 绑定专属卡
     *
     * @param context
     * @param cardid
     * @param callback
     */
    public void bindCardSelf(Context context, int cardid, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The int card id is sent as decimal text.
        param.put("cardid", String.valueOf(cardid));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.BIND_SELF_CARD, param, true, callback);
    }

    /**
     * 获取卡券列表
     *
     * @param context
     * @param callback
     */
    public void getCouponList(Context context, CommonCallback callback) {
        // No parameters; the coupon list arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_COUPONS, true, callback);
    }

    /**
     * 设置支付减免
     *
     * @param context
     * @param free
     * @param callback
     */
    public void setFreePsw(Context context, String free, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The free argument is sent under "amount".
        param.put("amount", free);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.SET_PSW_FREE, param, true, callback);
    }

    /**
     * 获取意见标签
     */
    public void getOpinionTag(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.OPIINIAN_TAG, true, callback);
    }

    /**
     * 查询意见数量
     */
    public void recordCount(Context context, CommonCallback callback) {
        // No parameters; the count arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.RECORD_COUNT, true, callback);
    }


    /**
     * 产品意见提交
     *
     * @param content
     * @param labels
     * @param mList
     * @param context
     */
    public void submitUserOpinion(Context context, String content, String labels, List<String> mList, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("content", content);
        param.put("labels", labels);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        // The text fields are signed in the map, while the image paths in mList are passed to the
        // upload overload.
        MyOkHttpUtils.getInstance(context).request(Constant.USER_OPINION, param, true, mList, callback);
    }

    /**
     * 获取反馈列表数据
     *
     * @param start
     * @param limit
     * @param id
     * @param callback
     */
    public void getFeedbackData(Context context, int start, int limit, String id, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("start", String.valueOf(start));
        param.put("limit", String.valueOf(limit));
        // The id argument is sent under "feedBackId".
        param.put("feedBackId", id);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_OPINION, param, true, callback);
    }

    /**
     * 提交用户回复
     *
     * @param context
     * @param id
     * @param replyContent
     * @param callback
     */
    public void submitFeedback(Context context, String id, String replyContent, List<String> mList, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("feedBackId", id);
        param.put("replyContent", replyContent);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        // Like submitUserOpinion, the attached paths go through the upload overload.
        MyOkHttpUtils.getInstance(context).request(Constant.SUBMIT_OPINION, param, true, mList, callback);
    }

    /**
     * 获取意见列表
     *
     * @param context
     * @param start
     * @param callback
     */
    public void getFeedbackList(Context context, int start, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("start", String.valueOf(start));
        // Page size is fixed at ten, and only start changes between calls.
        param.put("limit", "10");
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_OPINION_LIST, param, true, callback);
    }

    /**
     * 获取支付减免列表
     *
     * @param context
     * @param callback
     */
    public void getFreePswAmountList(Context context, CommonCallback callback) {
        // No parameters; the amounts arrive through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_PSW_FREE_LIST, true, callback);
    }

    /**
     * 获取可解除绑定列表
     *
     * @param context
     * @param callback
     */
    public void getRelieveList(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.RELATION_LIST, true, callback);
    }

    /**
     * 关联
     *
     * @param context
     * @param platform
     * @param callback
     */
    public void relation(Context context, Platform platform, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The type is fixed at 2 in this overload. The overload further down takes the type from
        // the caller.
        param.put("type", String.valueOf(2));
        // The token and user id come from platform.getDb(), which is called once for each value. A
        // null platform throws NullPointerException before any request.
        param.put("accessToken", platform.getDb().getToken());
        param.put("openid", platform.getDb().getUserId());
        param.put("device", String.valueOf(0));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.RELATION, param, true, callback);
    }

    /**
     * 换购
     *
     * @param context
     * @param url
     * @param param
     * @param callback
     */
    public void changePuchase(Context context, String url, Map<String, String> param, CommonCallback callback) {
        // The caller's map and url go straight to request. No ts or sign is added here, so the map
        // is sent with whatever the caller put in it.
        MyOkHttpUtils.getInstance(context).request(url, param, true, callback);
    }

    /**
     * 获取客服数据
     *
     * @param context
     * @param callback
     */
    public void kf(Context context, CommonCallback callback) {
        // This targets the same KEFU endpoint as getKefuData, so the two methods are
        // interchangeable.
        MyOkHttpUtils.getInstance(context).request(Constant.KEFU, true, callback);
    }

    /**
     * 获取退出关联
     *
     * @param context
     * @param type
     * @param callback
     */
    public void relieveBind(Context context, int type, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The type is sent as decimal text.
        param.put("type", String.valueOf(type));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.RELIEVE_BIND, param, true, callback);
    }

    public void relation(Context context, int type, String accessToken, String openId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Builds the same keys as relation(Platform), but with the type, token and id taken from
        // the caller.
        param.put("type", String.valueOf(type));
        param.put("accessToken", accessToken);
        param.put("openid", openId);
        param.put("device", String.valueOf(0));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.RELATION, param, true, callback);

    }

    /**
     * 短息设置二级密码
     */
    public void msgValidate(Context context, String code, String psw, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The SMS code goes under "smscode", and the new password is hashed with Str2MD5.md5 under
        // "hashedPassword".
        param.put("smscode", code);
        param.put("hashedPassword", Str2MD5.md5(psw));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.MSG_VALIDATE, param, true, callback);

    }

    /**
     * 设置全单优惠券
     *
     * @param context
     * @param cardId
     * @param callback
     */
    public void setDiscount(Context context, String cardId, CommonCallback callback) {
        // Declared as HashMap rather than Map, which changes nothing about what is sent.
        HashMap<String, String> param = new HashMap<>();
        param.put("id", cardId);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.SET_ALL_DISCOUNT, param, true, callback);
    }

    /**
     * 获取单个商品的优惠券列表
     */
    public void getProdDetailsCoupon(Context context, int cardId, CommonCallback callback) {

        Map<String, String> params = new HashMap<>();
        // The cardId argument is sent under lowercase "discountid".
        params.put("discountid", String.valueOf(cardId));
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.PROD_DETAILS_GET_COUPON, params, true, callback);

    }

    /**
     * 切换优惠卷
     *
     * @param callback
     */

    public void changeDiscount(Context context, String scid, String selectedDisCountId, CommonCallback callback) {
        HashMap<String, String> param = new HashMap<>();
        param.put("scid", scid);//要修改的商品ID
        param.put("discountId", selectedDisCountId);//要修改的优惠券ID
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CHANGE_ACTIVE_CART, param, true, callback);
    }

    /**
     * 拉取用户套餐获取支付信息
     *
     * @param context
     * @param callback
     */
    public void payForDialog(Context context, String json, int index, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The json is sent under "data" and the index under "paytype".
        param.put("data", json);
        param.put("paytype", String.valueOf(index));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_PACKAGE_INFO, param, true, callback);
    }

    /**
     * 检查用户是否已经支付成功
     */
    public void payisSucForDialog(Context context, String orderId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The order id goes under camel-case "tradeNo", unlike "tradeno" in checkOrderIsSuecess.
        param.put("tradeNo", orderId);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.IS_PACKAGE_SUECSS, param, true, callback);

    }

    /**
     * 拉取用户券获取支付信息
     *
     * @param context
     * @param orderId: 订单号 支持正常订单/拆分
     * @param callback
     */
    public void getPayMethod(Context context, int orderId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("orderId", String.valueOf(orderId));
        // The brand name comes from Rom.getName() and is sent next to the order id.
        String brand = Rom.getName();
        param.put("brand", brand);//品牌
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_PAY_METHOD, param, true, callback);

    }

    /**
     * 获取配送信息
     */
    public void getPackTime(Context context, int selfflg, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Sends the same key as getTime, but to the package time endpoint.
        param.put("selfflg", String.valueOf(selfflg));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_PACKAGE_TIME, param, true, callback);

    }

    /**
     * 是否可以整单退款?
     *
     * @param context
     * @param orderId
     * @param callback
     */
    public void isCombineCancel(Context context, int orderId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The order id is sent under "orderid".
        param.put("orderid", String.valueOf(orderId));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CANCEL_COMBINE_PAYMENT, param, true, callback);

    }

    /**
     * 检查整单退穷是否已完成支付
     *
     * @param context
     * @param callback
     */
    public void isHasCombinePay(Context context, int orderId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Same parameters as isCombineCancel, sent to a different endpoint.
        param.put("orderid", String.valueOf(orderId));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.IS_HAS_COMBINE_PAYMENT, param, true, callback);
    }

    /**
     * 退款
     */
    public void combineCancelPay(Context context, int orderId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The orderId argument is sent under "ordermasterid".
        param.put("ordermasterid", String.valueOf(orderId));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.COMBINE_PAY_CANCEL, param, true, callback);
    }

    /**
     * 全局商品监听接口
     *
     * @param shopid
     * @param findPrice
     * @param shopCateId
     * @param callback
     */
    public void addProdFollow(Context context, String shopid, double findPrice, String shopCateId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("shopId", shopid);  //要设置监听的商品ID
        // The double price is converted with Double.toString rules, so 12.5 becomes "12.5", 12
        // becomes "12.0" and 0.0001 becomes "1.0E-4".
        param.put("price", String.valueOf(findPrice)); //要设置监测的商品价格
        param.put("scid", shopCateId); //要设置监测的分类
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.ADD_PROD_FOLLOW, param, true, callback);

    }

    /**
     * 相似商品
     *
     * @param context
     * @param shopId
     * @param start
     * @param limit
     * @param callback
     */
    public void getSimilarProd(Context context, int shopId, int start, int limit, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // All three ints go out as decimal text.
        param.put("shopId", String.valueOf(shopId));
        param.put("start", String.valueOf(start));
        param.put("limit", String.valueOf(limit));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_SIMILAR_PROD, param, true, callback);

    }

    /**
     * 获取关注商品数据
     */
    public void getFollowProd(Context context, int start, int limit, int cateId, int findPriceCateFullQuantity, int drop, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("start", String.valueOf(start));
        param.put("limit", String.valueOf(limit));
        param.put("cateId", String.valueOf(cateId));
        // findPriceCateFullQuantity goes under "cateQuantity" and drop under "isReducePrice".
        param.put("cateQuantity", String.valueOf(findPriceCateFullQuantity));
        param.put("isReducePrice", String.valueOf(drop));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_FOLLOW_PROD, param, true, callback);

    }

    /**
     * 取消关注/删除,支持批量操作
     *
     * @param shopIds
     * @param callback
     */
    public void cancelProdFollow(Context context, String shopIds, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The ids are one caller-joined String, which is what allows several items to be removed
        // in one request.
        param.put("shopIds", shopIds);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CANCEL_FOLLOW, param, true, callback);
    }

    /**
     * 置顶监听商品
     *
     * @param id
     * @param callback
     */
    public void followToTop(Context context, String id, int isTop, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // String.valueOf on a String means a null id is sent as "null". isTop is sent as decimal
        // text.
        param.put("shopId", String.valueOf(id));
        param.put("isTop", String.valueOf(isTop));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.FOLLOW_TO_TOP, param, true, callback);

    }

    /**
     * 获取关注页面的一级分类
     */
    public void getFollowCate(Context context, int findPriceCateFullQuantity, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Sent under "cateQuantity", matching getFollowProd.
        param.put("cateQuantity", String.valueOf(findPriceCateFullQuantity));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_FOLLOW_CATE, param, true, callback);
    }

    /**
     * 获取关注页面的无货列表
     */
    public void getFollowStock(Context context, int findPriceCateFullQuantity, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Here the same argument is sent under "cateId" instead of "cateQuantity".
        param.put("cateId", String.valueOf(findPriceCateFullQuantity));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_FOLLOW_STOCK, param, true, callback);
    }

    /**
     * 提交求价
     *
     * @param context
     * @param findPrice
     * @param shopId
     * @param callback
     */
    public void submitPrice(Context context, String findPrice, int shopId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The price text goes under "expectPrice" unchanged.
        param.put("expectPrice", findPrice);
        param.put("shopId", String.valueOf(shopId));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.SUBMIT_PRICE, param, true, callback);

    }

    /**
     * 定金能否支付
     *
     * @param context
     * @param orderId
     * @param callback
     */
    public void canGotoPay(Context context, int orderId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The order id is sent under "orderid".
        param.put("orderid", String.valueOf(orderId));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_ORDER_CAN_PAY, param, true, callback);
    }

    /**
     * 设置时效礼金不再提醒
     * @param context
     * @param callback
     */
    public void setGiftNotice(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.SET_NO_NOTICE, true, callback);
    }

    /**
     * 校验原手机号
     * @param context
     * @param mobilePhone
     * @param callback
     */
    public void getOldPhoneCode(Context context, String mobilePhone, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Only the phone number and ts are signed.
        param.put("mobilePhone", mobilePhone);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_OLD_PHONE_CODE, param, true, callback);
    }

    /**
     * 校验原手机号发来的验证码
     * @param context
     * @param mobilePhone
     * @param code
     * @param callback
     */
    public void checkOldPhoneCode(Context context, String mobilePhone, String code, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The code is sent with the same "mobilePhone" key as getOldPhoneCode.
        param.put("mobilePhone", mobilePhone);
        param.put("code", code);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CHECK_OLD_PHONE_CODE, param, true, callback);
    }

    /**
     * 账号注销
     * @param context
     * @param mobilePhone
     * @param code
     * @param callback
     */
    public void cancelLation(Context context, String mobilePhone, String code, CommonCallback callback) {

        Map<String, String> param = new HashMap<>();
        // Sends the same keys as checkOldPhoneCode, but to the cancellation endpoint.
        param.put("mobilePhone", mobilePhone);
        param.put("code", code);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CANCELLATION, param, true, callback);
    }



    /**
     * 获取重新绑定手机号码验证码
     * @param context
     * @param mobilePhone
     * @param callback
     */
    public void getNewPhoneCode(Context context, String mobilePhone, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Same form as getOldPhoneCode, aimed at the new-number endpoint.
        param.put("mobilePhone", mobilePhone);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_NEW_PHONE_CODE, param, true, callback);
    }

    /**
     * 校验新手机号发来的验证码
     * @param context
     * @param mobilePhone
     * @param code
     * @param callback
     */
    public void checkNewPhoneCode(Context context, String mobilePhone, String code, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Same keys as checkOldPhoneCode, aimed at the new-number check endpoint.
        param.put("mobilePhone", mobilePhone);
        param.put("code", code);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CHECK_NEW_PHONE_CODE, param, true, callback);
    }

    /**
     * 获取敬请期待
     * @param context
     * @param callback
     */
    public void getCartFull(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_CART_FULL, true, callback);
    }

    /**
     * 购买添加监听
     * @param context
     * @param shopIds
     * @param scids
     * @param callback
     */
    public void addFollows(Context context, String shopIds, String scids, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Both values are caller-joined Strings sent unchanged.
        param.put("shopIds", shopIds);
        param.put("scids", scids);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.ADD_FOLLOW, param, true, callback);

    }

    /**
     * 订单发货弹出提醒
     * @param context
     * @param callback
     */
    public void getNotice(Context context, CommonCallback callback) {
        // No parameters; the notice arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_TIME_NOTICE, true, callback);
    }

    /**
     * 是否有待评论订单
     * @param context
     * @param callback
     */
    public void isPayOrder(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.IS_ORDER, true, callback);
    }

    /**
     * 判断是否已经评论
     * @param context
     * @param callback
     */
    public void isEvaluate(Context context, CommonCallback callback) {
        // No parameters; the answer comes back through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.IS_EVALUATE, true, callback);
    }

    /**
     * 商品详情页,点击找到好价
     * @param context
     * @param shopId
     * @param findPrice
     * @param callback
     */
    public void addFollowsForProd(Context context, String shopId, double findPrice, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("shopId", shopId);
        // The price follows Double.toString rules, as in addProdFollow, but no category is sent.
        param.put("price", String.valueOf(findPrice));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.PROD_ADD_FOLLOW, param, true, callback);
    }

    /**
     * 判断商品是否被关注
     * @param context
     * @param shopId
     * @param callback
     */
    public void isFollow(Context context, String shopId, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // Only the shop id and ts are signed.
        param.put("shopId", shopId);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.IS_FOLLOW, param, true, callback);
    }

    /**
     * 获取临时运费配送信息
     * @param context
     * @param deliverTimesJson
     * @param callback
     */
    public void getFright(Context context, String deliverTimesJson, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The delivery times json is sent under "deliverTimesJson" without change.
        param.put("deliverTimesJson", deliverTimesJson);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.get_fright_data, param, true, callback);
    }

    public void cancelWaitOrder(Context context, String deliveryTime, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The delivery time text is sent as given.
        param.put("deliveryTime", deliveryTime);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.CANCEL_WAIT_ORDER, param, true, callback);
    }

    /**
     * 获取分享banner
     * @param context
     * @param callback
     */
    public void getShareBanner(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_SHARE_BANNER, true, callback);

    }

    /**
     * 记录下分享次数
     * @param context
     * @param id
     * @param callback
     */
    public void recordShareTimes(Context context, String id, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The id argument is sent under "posterId".
        param.put("posterId", id);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.RECORD_SHARE_TIMES, param, true, callback);

    }

    /**
     * 搜索进入商品详情
     * @param context：
     * @param shopId: 商品id
     * @param tag:    社群，口令，地标
     * @param callback
     */
    public void searchToDetails(Context context, String shopId, String tag, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("shopid", shopId);
        // The tag is sent as given, next to the lowercase "shopid".
        param.put("tag", tag);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.SEARCH_TO_DETAILS, param, true, callback);
    }


    /**
     * 获取赛选条件
     * @param context
     * @param callback
     */
    public void getScreenCondition(Context context, CommonCallback callback) {
        // No parameters; the filter conditions arrive through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_SCREEN_CONDITION, true, callback);
    }

    /**
     * 我们的服务
     * @param context
     * @param callback
     */
    public void getMoreServiceHelp(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.MORE_SERVICE_HELP, true, callback);

    }

    /**
     * 去魔商城empty页的链接
     * @param context
     * @param callback
     */
    public void getEnjoy(Context context, CommonCallback callback) {
        // No parameters; the link arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.ENJOY, true, callback);
    }


    /**
     * 获取限量抢购
     * @param context
     * @param callback
     */
    public void getLimitProd(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.LIMIT, true, callback);
    }

    /**
     * 获取售货机数据
     * @param context
     * @param callback
     */
    public void getSellerProdData(Context context, CommonCallback callback) {
        // No parameters; the vending data arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.SHOUHUOJI_PROD_LIST, true, callback);
    }

    /**
     * 售货机地址
     * @param context
     * @param callback
     */
    public void getSellerAddressData(Context context, double latitude, double longitude, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The coordinates go under "lat" and "lng" with Double.toString formatting.
        param.put("lat", String.valueOf(latitude));
        param.put("lng", String.valueOf(longitude));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.SHOUHUOJI_ADDRESS_LIST, param, true, callback);
    }



    /**
     * 获取产品的红包
     * @param context
     * @param goodsId
     */
    public void getProdRedBagData(Context context, String goodsId, long timestamp, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("shopid", goodsId);
        // The long timestamp is sent as decimal text, and the channel is fixed at "0".
        param.put("redpackagestimestamp", String.valueOf(timestamp));
        param.put("redpackageschannel", "0");
        param.put("umd5", "");
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.PROD_GET_RED_BAG, param, true, callback);

    }

    /**
     * 获取订单时间:0表示 付款截至时间, 1表示手动取消时间, 2表示自动取消时间
     * @param context
     * @param callback
     */
    public void getOrderTime(Context context, CommonCallback callback) {
        // No parameters; the times arrive through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.GET_ORDER_TIMER, true, callback);
    }

    /**
     * 获取首页弹窗
     * @param context
     * @param callback
     */
    public void getHomePop(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.HOME_POP, true, callback);
    }

    /**
     * 获取广告弹窗
     * @param context
     * @param callback
     */
    public void getAdsPop(Context context, CommonCallback callback) {
        // No parameters; the pop-up data arrives through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.NEW_AD_POP, true, callback);
    }

    /**
     * 首页是否打开分享红包弹窗
     * @param context
     * @param isGet
     * @param callback
     */
    public void isShareRedBagDialogOpen(Context context, boolean isGet, boolean open, CommonCallback callback) {
        Map<String, String> param = null;
        // When isGet is true, the current setting is read with no parameters and open is ignored.
        // Otherwise open is written as "true" or "false" in a signed request to the same endpoint.
        if(isGet){
            MyOkHttpUtils.getInstance(context).request(Constant.SHARE_REDBAG_DIALOG_OPEN,true, callback);
        }else {
            param = new HashMap<>();
            param.put("popup_toggle_redpackage", String.valueOf(open));
            param.put("ts", Encryption.getTs());
            Encryption encryption = new Encryption(param);
            param.put("sign", encryption.getSign());
            MyOkHttpUtils.getInstance(context).request(Constant.SHARE_REDBAG_DIALOG_OPEN, param, true, callback);

        }
    }

    /**
     * 商品评价列表
     * ShopId: 商品id
     * start: 开始
     * limit: 个数
     * @param context
     * @param callback
     */
    public void getProdEvalutes(Context context, String ShopId, int start, int limit, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The String shop id and the two paging ints are sent under "shopId", "start" and "limit".
        param.put("shopId", ShopId);
        param.put("start", String.valueOf(start));
        param.put("limit", String.valueOf(limit));
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.PROD_EVALUTE_LIST, param, true, callback);

    }

    /**
     * 扫码请求
     * @param context
     * @param scanResult
     * @param callback
     */
    public void scanRequest(Context context, String scanResult, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The raw scan result is sent unchanged.
        param.put("scanResult", scanResult);
        param.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(param);
        param.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.QCODE_REQUEST, param, true, callback);

    }

    /**
     * 获取sn码信息
     * encryption: 加密字符串
     * @param context
     * @param encryption
     * @param callback
     */
    public void getAwardSnCodeInfo(Context context, String encryption, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        // The parameter is named encryption, so the signer local is called encryption1. The static
        // call still resolves to the Encryption class because Java names are case-sensitive.
        param.put("encryption", encryption);
        param.put("ts", Encryption.getTs());
        Encryption encryption1 = new Encryption(param);
        param.put("sign", encryption1.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_OFFLINE_AWARD_CODE_INF, param, true, callback);

    }


    /**
     * 兑换奖励码
     * @param context
     * @param encryption
     * @param callback
     */
    public void echangeAwardSnCode(Context context, String encryption, CommonCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("encryption", encryption);
        param.put("ts", Encryption.getTs());
        // Same parameters as getAwardSnCodeInfo, sent to the exchange endpoint.
        Encryption encryption1 = new Encryption(param);
        param.put("sign", encryption1.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.OFFLINE_AWARD_CODE, param, true, callback);


    }

    /**
     * 获取运费
     * @param context
     * @param couponIds
     * @param deliverTimesStr
     * @param callback
     */
    public void getFreight(Context context, List<String> couponIds, String deliverTimesStr, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The coupon ids are joined by StringUtils.listToString, and the delivery times text is
        // added alongside them.
        params.put("couponIds", StringUtils.listToString(couponIds));
        params.put("deliverTimesStr", deliverTimesStr);
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.GET_FREIGHT_COUPONS, params, true, callback);
    }

    /**
     * 申请营业员
     *
     * @param callback
     */
    public void getMarketSite(Context context, CommonCallback callback) {
        // No parameters are sent.
        MyOkHttpUtils.getInstance(context).request(Constant.MARKET_GET_SITE, true, callback);
    }

    /**
     * 拉取用户关联商户
     *
     * @param callback
     */
    public void getMarketStore(Context context, CommonCallback callback) {
        // No parameters; the stores arrive through the callback.
        MyOkHttpUtils.getInstance(context).request(Constant.MARKET_GET_STORE, true, callback);


    }

    /**
     * 获取条件列表
     * @param context
     * @param id
     * @param callback
     */
    public void getCondition(Context context, int id, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The id argument is sent under "dsid".
        params.put("dsid", String.valueOf(id));
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.MARKET_GET_CONDITION, params, true, callback);
    }

    /**
     * 获取商品列表
     * @param context
     * @param id
     * @param index
     * @param level
     * @param selectedId
     * @param switValue
     * @param callback
     */
    public void getMarketProduct(Context context, int id, int index, int level, int selectedId, int switValue, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The arguments are renamed on the way out: index becomes "isAdjust", level becomes
        // "selltype", selectedId becomes "shopCateId" and switValue becomes "SellMartId", each as
        // decimal text.
        params.put("dsid", String.valueOf(id));
        params.put("isAdjust", String.valueOf(index));
        params.put("selltype", String.valueOf(level));
        params.put("shopCateId", String.valueOf(selectedId));
        params.put("SellMartId", String.valueOf(switValue));
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.MARKET_GET_PRODUCTS, params, true, callback);
    }

    /**
     * 修改商品调市价
     * @param context
     * @param sellMartId
     * @param price
     * @param selectedId
     * @param callback
     * SellMartId: 市场商铺人员关系ID
     * MarketPrice: 独立市场价
     * gid; 商品ID
     */
    public void modifyMarketPrice(Context context, int sellMartId, String price, int selectedId, CommonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("SellMartId", String.valueOf(sellMartId));
        // String.valueOf on the String price means a null price is sent as the text "null". The
        // ids go under "SellMartId" and "gid".
        params.put("MarketPrice", String.valueOf(price));
        params.put("gid", String.valueOf(selectedId));
        String ts = Encryption.getTs();
        params.put("ts", ts);
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        MyOkHttpUtils.getInstance(context).request(Constant.MARKET_UPDATE_PRODUCT_PRICE, params, true, callback);

    }
}
