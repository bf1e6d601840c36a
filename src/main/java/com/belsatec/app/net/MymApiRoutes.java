/*
 * Groups the relative route strings the client sends, with one nested holder class of string
 * constants per feature area. None of the strings has a leading slash. MymApiConfig's helpers and
 * MymHttpClient's get, post and upload methods join them onto a base URL. Which base applies
 * depends on the method the caller picks, not on this class. Every holder, like the outer class,
 * has a private constructor so none can be instantiated.
 */
package com.belsatec.app.net;

/**
 * Relative route paths of the API endpoints.
 */
public final class MymApiRoutes {
    /**
     * Private so the outer holder is never instantiated; it serves only as a namespace for the
     * nested classes.
     */
    private MymApiRoutes() {}

    /** Static configuration files served from the site root. */
    public static final class StaticJson {
        /**
         * These paths are relative to the site root. The last three already begin with the
         * mobileshopapi/ segment, so they resolve correctly against a base that lacks it, such as
         * JSON_BASE_URL through MymApiConfig.json. Passing them to MymHttpClient.get would repeat
         * that segment, because API_BASE_URL already ends with it.
         */
        public static final String RATE_LIMIT = "Storage/limi.json";
        public static final String LOCAL_SWITCH = "Storage/islocal.json";
        /**
         * Shares its action name with Home.SYSTEM_SETTINGS, but the prefix and the .json suffix
         * make it a different URL, so the two constants are not interchangeable.
         */
        public static final String SYSTEM_SETTINGS = "mobileshopapi/Home/GetSysSettingData.json";
        /**
         * Same pairing as the line above: this shares its action name with
         * Home.USER_CENTER_CONFIG, and HOME_CONFIG shares its action name with
         * Home.COMMUNITY_CONFIG.
         */
        public static final String USER_CENTER_CONFIG =
                "mobileshopapi/Home/GetUserCenterConfig.json";
        public static final String HOME_CONFIG =
                "mobileshopapi/Home/GetCommunityHomeVisualConfig.json";
        private StaticJson() {}
    }

    /**
     * QUICK and QUICK_V2 are separate endpoints; nothing in this class chooses between them, so
     * each login flow picks one when it makes the call.
     */
    public static final class Login {
        public static final String QUICK_V2 = "Login/GetQuickLoginV2";
        public static final String QUICK = "Login/GetQuickLogin";
        public static final String BIND_WECHAT_PHONE = "Login/GetBindWXPhone";
        public static final String WECHAT_BY_CODE = "Login/GetWexinLoginByCode";
        public static final String QUICK_CHECK = "Login/GetQuickLoginCheck";
        public static final String SEND_CODE = "Login/GetPhoneOrEmailSendCode";
        public static final String VERIFY_CAPTCHA = "Login/GetVerifyIntelligentCaptcha";
        private Login() {}
    }

    /**
     * Mixes Home/ routes with CommActive/ ones. The controller segment is part of each string, so
     * grouping a constant under Home does not change where it is sent.
     */
    public static final class Home {
        public static final String COMMUNITY_CONFIG = "Home/GetCommunityHomeVisualConfig";
        public static final String TAKE_OUT_SERVICE = "Home/GetTakeOutServiceInfo";
        public static final String DISPLAY_STORE_LIST = "Home/GetDisplayStoreList";
        public static final String STORE_LIST = "Home/GetStoreList";
        public static final String ALL_CATEGORIES = "Home/GetAllCategories";
        public static final String FRONT_CATEGORIES = "Home/GetCateFrontendAllCategories";
        public static final String FRONT_SUB_CATEGORIES = "Home/GetCateFrontendSubCategories";
        public static final String STORE_INFO = "Home/GetStoreInfo";
        public static final String STORE_PRODUCTS = "Home/GetStoreProductList";
        public static final String STORE_PRODUCTS_LEVEL_3 = "Home/GetStoreProductListLevel3";
        public static final String SELF_STORE_PRODUCTS = "Home/GetSelfStoreProductList";
        public static final String SHOWCASE_CATEGORIES = "Home/GetShowCategories";
        public static final String SHOWCASE_PRODUCTS = "Home/GetShowCaseProductList";
        public static final String SHOP_BRANCH_CATEGORIES = "Home/GetShopBranchCategories";
        public static final String STORE_SECKILL = "Home/GetStoreSeckill";
        public static final String STORE_SECKILL_DETAIL = "Home/GetStoreSeckillById";
        public static final String BANK_ACTIVITY = "Home/GetBankActiveById";
        public static final String COMM_ACTIVE = "CommActive/GetCommActive";
        public static final String COMM_ACTIVE_BASIC_INFO = "CommActive/GetCommActiveBasicInfo";
        /**
         * Paths go out exactly as written, because MymApiConfig.join only trims leading slashes.
         * Any change to spelling or letter case in these strings changes the requested URL.
         * PRODUCT_STOCK and JD_PRODUCT_STOCK are distinct routes.
         */
        public static final String PRODUCT_STOCK = "Home/GetProdutStock";
        public static final String JD_PRODUCT_STOCK = "Home/GetProdutJdStock";
        public static final String WASH_SERVICE_URL = "Home/GetWashServiceUrl";
        public static final String CHECK_SHOP_PRODUCTS = "Home/GetCheckShopProducts";
        /**
         * Unlike StaticJson.USER_CENTER_CONFIG, this has no mobileshopapi/ prefix and no .json
         * suffix. It resolves under API_BASE_URL when sent through MymHttpClient.get or post,
         * which call MymApiConfig.api.
         */
        public static final String USER_CENTER_CONFIG = "Home/GetUserCenterConfig";
        public static final String JD_MOVIE_URL = "Home/GetJdMovieUrl";
        public static final String SYSTEM_SETTINGS = "Home/GetSysSettingData";
        private Home() {}
    }

    /**
     * Mixes the CommunityStore/ segment with a lowercase product/ segment. Letter case is kept as
     * written, because nothing on the path from join to the request normalises it.
     */
    public static final class Product {
        public static final String LIST = "Product/GetProducts";
        public static final String DETAIL = "CommunityStore/GetProductDetail";
        public static final String SHARE_CONFIG = "CommunityStore/GetCommunityShareConfig";
        public static final String SHARE_CODE =
                "CommunityStore/GetProductDetailRecoemdAppletCode";
        public static final String SKUS = "CommunityStore/GetProductSkus";
        public static final String STAGE_LIST = "CommunityStore/GetProductStageList";
        public static final String STORE_LIST = "CommunityStore/GetProductStoreList";
        public static final String STORE_STAGE_LIST =
                "CommunityStore/GetProductStoreStageList";
        public static final String DELIVERY_INFO = "CommunityStore/GetDeliveryInfo";
        public static final String COUPON_DETAIL = "CommunityStore/GetProductCouponDetail";
        public static final String BUY_RECORDS = "product/GetBuyRecords";
        public static final String REVIEWS = "product/GetLoadReview";
        public static final String REVIEW_STATISTICS = "product/GetStatisticsReview";
        public static final String SERVICE_PROMISES = "product/GetServicePromises";
        private Product() {}
    }

    /**
     * ADD and DELETE use a lowercase get prefix while the other routes use Get; each string is
     * sent verbatim.
     */
    public static final class Cart {
        public static final String PRODUCTS = "Cart/GetCartProducts";
        public static final String COUNT = "Cart/GetCartCount";
        public static final String ADD = "Cart/getaddToCart";
        public static final String UPDATE = "Cart/GetUpdateToCart";
        public static final String DELETE = "Cart/getdelCartItem";
        public static final String CHECK_SETTLEMENT = "Cart/GetCheckSettlement";
        public static final String SELECTED_IDS = "Cart/GetCartSelectIds";
        private Cart() {}
    }

    /**
     * Order and payment routes spanning the MyOrder/, Order/ and Payment/ segments.
     */
    public static final class Order {
        public static final String LIST = "MyOrder/GetOrders";
        public static final String DETAIL = "MyOrder/GetOrderDetail";
        /**
         * FINISH and CONFIRM hold two strings that differ by one letter and name distinct routes;
         * merging them would send both calls to the same endpoint.
         */
        public static final String FINISH = "MyOrder/GetConfirmOrder";
        public static final String CONFIRM = "MyOrder/GetComfirmOrder";
        public static final String CLOSE = "MyOrder/GetCloseOrder";
        public static final String SHARE_INTEGRAL = "MyOrder/GetOrderShareAddIntegral";
        public static final String EXPRESS = "MyOrder/GetExpressInfo";
        public static final String COMPONENT_URL = "MyOrder/GetComponentUrl";
        public static final String STAGE_ORDER_LOGS = "MyOrder/GetStageOrderLogList";
        public static final String EXPRESS_CODE = "MyOrder/GetExPressCode";
        public static final String PICKUP_BAR_CODE = "MyOrder/GetPickupCodeBrCode";
        public static final String PICKUP_QR_CODE = "MyOrder/GetPickupCodeQRCode";
        public static final String SUBMIT = "Order/SubmitOrderSign";
        public static final String SUBMIT_OFFLINE = "Order/SubmitOffLineOrderSign";
        public static final String CHECK_PAY = "Order/GetCheckOrderPay";
        public static final String CONFIRM_SIGN = "Order/GetConfirmOrderSign";
        public static final String H5_PAYMENT_LIST = "Payment/GetH5PaymentList";
        public static final String HAS_PAY_PASSWORD = "Payment/GetHasSetPayPwd";
        /**
         * The Post or Get prefix in an action name is only part of the path. The HTTP verb is
         * chosen by calling MymHttpClient.get or post.
         */
        public static final String SET_PAY_PASSWORD = "Payment/PostSetPayPwd";
        public static final String CHECK_PAY_PASSWORD = "Payment/CheckPayPwd";
        private Order() {}
    }

    public static final class AfterSale {
        public static final String LIST = "MyOrderRefund/GetList";
        public static final String CHECK_JD = "MyOrderRefund/CheckJdIsCanAfsApply";
        public static final String PRE_CHECK = "MyOrderRefund/GetOrderRefundModel";
        public static final String DETAIL = "MyOrderRefund/GetRefundDetail";
        public static final String OPERATION = "MyOrderRefund/PostApplySaleReturnDetail";
        public static final String APPLY = "MyOrderRefund/PostApplyRefund";
        /**
         * When sent through MymHttpClient.uploadImage, this route receives a multipart body
         * holding provider, openId and a part named file. No other caller parameters can be
         * attached.
         */
        public static final String UPLOAD_IMAGE = "MyOrderRefund/PostUploadAppletImage";
        private AfterSale() {}
    }

    /**
     * Member routes that also reach the Login/, Coupon/, MyCapital/, Invite/ and CommunityStore/
     * segments. Both membercenter/ and MemberCenter/ appear below, and each is sent in the case
     * shown.
     */
    public static final class Member {
        public static final String USER = "MemberCenter/GetUser";
        public static final String CAPITAL = "MyCapital/GetCapital";
        public static final String CAPITAL_RECORDS = "MyCapital/GetList";
        public static final String INTEGRAL_RECORDS = "MemberCenter/GetIntegralRecordListSmall";
        public static final String IMAGE_CODE = "Login/GetImageCheckCode";
        public static final String CHECK_IMAGE_CODE = "MemberCenter/PostCheckImageCode";
        public static final String SIGN = "membercenter/Sign";
        public static final String SIGN_DETAIL = "membercenter/GetSignInDetail";
        public static final String COUPONS = "Coupon/GetLoadCoupon";
        public static final String INTEGRAL_COUPONS = "Coupon/GetIntegralCoupon";
        public static final String CLAIM_COUPON = "Coupon/GetUserCoupon";
        public static final String EXCHANGE_COUPON = "Coupon/GetExchageCouponBySnCode";
        public static final String COUPON_DETAIL = "Coupon/GetCouponDetail";
        public static final String CHARGE_RULES = "MyCapital/GetChargeList";
        public static final String CHARGE = "MyCapital/PostCharge";
        public static final String BIND_GIFT_CARD = "MyCapital/PostTorladorCharge";
        public static final String INVITE_COUNT = "Invite/GetInviteCnt";
        public static final String INVITE_RECORDS = "Invite/GetInviteActiveRecord";
        public static final String INVITE_RECORD_DETAILS = "Invite/GetInviteActiveDetails";
        public static final String INVITE_IMAGES = "Invite/GetInvitShareImages";
        public static final String INVITE_CODE = "CommunityStore/GetShareAppletCode";
        public static final String SEND_PAY_PASSWORD_CODE =
                "MemberCenter/GetPhoneOrEmailCheckCode";
        public static final String VERIFY_PAY_PASSWORD_CODE =
                "MemberCenter/GetCheckPhoneOrEmailCheckCode";
        public static final String RESET_PAY_PASSWORD = "MemberCenter/PostChangePayPwd";
        private Member() {}
    }

    /**
     * All three routes sit under ShippingAddress/. DELETE still goes out as GET or POST according
     * to the MymHttpClient method used, not its Get prefix.
     */
    public static final class Address {
        public static final String SAVE = "ShippingAddress/PostAddAdress";
        public static final String LIST = "ShippingAddress/GetAddressList";
        public static final String DELETE = "ShippingAddress/GetDeleteAddress";
        private Address() {}
    }

    /**
     * Gift-order routes, all under the GiftOrder/ segment and sent verbatim; letter case and
     * spelling are part of each URL.
     */
    public static final class Gift {
        public static final String STATUS = "GiftOrder/GetGiftInfoStatus";
        public static final String INFO = "GiftOrder/GetGiftInfo";
        public static final String RECEIVE_INFO = "GiftOrder/GetRecevieGiftInfo";
        public static final String CONFIRM_ADDRESS =
                "GiftOrder/GetComfirmAddressWinfo";
        public static final String UPDATE = "GiftOrder/GetUpdateGiftOrder";
        public static final String SHARE_IMAGE = "GiftOrder/GetOrderGiftShareImage";
        private Gift() {}
    }

    /**
     * SUBMIT and APPEND_SUBMIT are separate routes, and so are DETAIL and APPEND_DETAIL; an append
     * is never sent through the first submission's route.
     */
    public static final class Comment {
        public static final String SUBMIT = "MyComment/PostAddComment";
        public static final String DETAIL = "MyComment/GetComment";
        public static final String APPEND_SUBMIT = "MyComment/PostAppendComment";
        public static final String APPEND_DETAIL = "MyComment/GetAppendComment";
        private Comment() {}
    }

    /**
     * Store routes across the StoreRegister/, StoreHome/, StoreCapital/, StoreStatistics/ and
     * StoreProduct/ segments. MymHttpClient's getFenxiao, postFenxiao and uploadFenxiao join these
     * onto FENXIAO_BASE_URL, while get, post and uploadImage join them onto API_BASE_URL. The same
     * string therefore resolves to a different URL depending on which method the caller uses.
     */
    public static final class Commerce {
        public static final String STORE_STATUS = "StoreRegister/GetOpenStoreStaus";
        public static final String MANAGER = "StoreHome/GetStoreManager";
        public static final String STORE_APPLY = "StoreRegister/PostOpenStoreApply";
        public static final String SHOWCASE_STATUS = "StoreRegister/GetShowCaseStaus";
        public static final String SHOWCASE_APPLY = "StoreRegister/PostShowCaseApply";
        public static final String CAPITAL = "StoreCapital/GetCapital";
        public static final String CAPITAL_RECORDS =
                "StoreCapital/GetCommunityCapitalRecords";
        public static final String WITHDRAW_INFO = "StoreCapital/GetWithdraw";
        public static final String WITHDRAW_SEND_CODE = "StoreCapital/SendCode";
        public static final String WITHDRAW_APPLY = "StoreCapital/ApplyWithdraw";
        public static final String ORDER_CHART =
                "StoreStatistics/GetStoreCommerceOrderChart";
        public static final String ORDER_STATISTICS =
                "StoreStatistics/GetStoreCommerceOrderStatistic";
        public static final String PRODUCT_STATISTICS =
                "StoreStatistics/GetStoreCommerceProductStatistic";
        public static final String BRANCH_CATEGORIES =
                "StoreProduct/GetShopBranchCateList";
        public static final String BRANCH_PRODUCTS =
                "StoreProduct/GetShopBranchProductList";
        public static final String SHOWCASE_PRODUCTS =
                "StoreProduct/GetShowCaseProductList";
        /**
         * Sent through uploadFenxiao, this becomes a multipart upload under FENXIAO_BASE_URL
         * carrying only provider, openId and the file part.
         */
        public static final String UPLOAD_IMAGE = "StoreHome/PostUploadImage";
        public static final String BATCH_UP_SALE = "StoreProduct/GetBatchUpSale";
        public static final String BATCH_UN_SALE = "StoreProduct/GetBatchUnSale";
        private Commerce() {}
    }
}
