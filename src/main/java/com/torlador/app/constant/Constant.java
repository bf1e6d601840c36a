package com.torlador.app.constant;

import com.torlador.app.view.home.bean.CateModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Server addresses and app-wide constants.
 *
 * <p>BASE is the API server: the Java system property {@code shop.server}, default
 * "https://api.shop.example/", always ending in "/", read once when this class loads. Every
 * endpoint X is {@code BASE + "/api/X"} (its own name as the path; the server collapses the double
 * slash), except BUY_AG ("/order/BuyAgain") and DELETE_ORDER ("/order/delete"), whose paths are
 * known. GET_ORDER_DETAILS, GET_ORDER_DETAILS_V2 ("?orderid=") and INVITE_SHARE ("?id=") end in a
 * query parameter because callers append an id to them.
 */
public class Constant {
    public static final String BASE = serverBase();

    /** H5 site for WebView pages; callers append paths both with and without a leading "/". */
    public static final String M_BASE = "https://m.shop.example/";

    /** Toast text when a request fails at the network level. */
    public static final String NET_BREAK = "网络连接失败，请检查网络";

    /** String.valueOf of the coordinate Baidu location reports for a failed fix (Double.MIN_VALUE). */
    public static final String WRONG_LOCATION = "4.9E-324";

    /** "isFirst" flag sent with home data requests and carried by HomeRefreshEvent. */
    public static boolean isFirst = true;

    /** 1 when the app was opened from a push message; MainActivity handles it and resets it to 0. */
    public static int push = 0;

    /** First-level categories shared between screens (read by CategoryDetails and Js). */
    public static List<CateModel> cateModels = new ArrayList<>();

    /** add a trade-in item; URL handed to Request.changePuchase by BuyDetailDg/ChangePurchase */
    public static final String ADD_CHANGE_PUCHASE = BASE + "/api/ADD_CHANGE_PUCHASE";
    /** Request.addFollows */
    public static final String ADD_FOLLOW = BASE + "/api/ADD_FOLLOW";
    /** Request.addProdFollow */
    public static final String ADD_PROD_FOLLOW = BASE + "/api/ADD_PROD_FOLLOW";
    /** Request.addShoppingCart, addShoppingCartTag, newAddShoppingCartTag */
    public static final String ADD_SHOPPING_CART = BASE + "/api/ADD_SHOPPING_CART";
    /** whole-order refund; URL handed to Request.submitApply by RefundApplication */
    public static final String ALL_REFUND_SUBMIT = BASE + "/api/ALL_REFUND_SUBMIT";
    /** Request.applyInvoice */
    public static final String APPLY_INVOICE = BASE + "/api/APPLY_INVOICE";
    /** Request.scanBarCode and SearchActivity; its host also tells API URLs from foreign ones */
    public static final String BAR_CODE_SCAN = BASE + "/api/BAR_CODE_SCAN";
    /** Request.bindCardSelf */
    public static final String BIND_SELF_CARD = BASE + "/api/BIND_SELF_CARD";
    /** Request.buyAgain */
    public static final String BUY_AG = BASE + "/order/BuyAgain";
    /** Request.cancelLation */
    public static final String CANCELLATION = BASE + "/api/CANCELLATION";
    /** remove a trade-in item; URL handed to Request.changePuchase by ChangePurchase */
    public static final String CANCEL_CHANGE_PUCHASE = BASE + "/api/CANCEL_CHANGE_PUCHASE";
    /** Request.isCombineCancel */
    public static final String CANCEL_COMBINE_PAYMENT = BASE + "/api/CANCEL_COMBINE_PAYMENT";
    /** Request.cancelProdFollow */
    public static final String CANCEL_FOLLOW = BASE + "/api/CANCEL_FOLLOW";
    /** Request.cancelWaitOrder */
    public static final String CANCEL_WAIT_ORDER = BASE + "/api/CANCEL_WAIT_ORDER";
    /** Request.cartIsSelectForAll */
    public static final String CART_PROD_ALL_ISSELECTED = BASE + "/api/CART_PROD_ALL_ISSELECTED";
    /** Request.cartIsSelectForSingleProd */
    public static final String CART_PROD_SINGLE_ISSELECTED = BASE + "/api/CART_PROD_SINGLE_ISSELECTED";
    /** Request.getCateAd */
    public static final String CATEGORY_AD = BASE + "/api/CATEGORY_AD";
    /** Request.loadCateData */
    public static final String CATEGORY_LIST = BASE + "/api/CATEGORY_LIST";
    /** Request.changeDiscount */
    public static final String CHANGE_ACTIVE_CART = BASE + "/api/CHANGE_ACTIVE_CART";
    /** Request.changePsw */
    public static final String CHANGE_PASSWORD = BASE + "/api/CHANGE_PASSWORD";
    /** Request.getChangePurchaseList */
    public static final String CHANGE_PUCHASE = BASE + "/api/CHANGE_PUCHASE";
    /** Request.changeSecondsPsw */
    public static final String CHANGE_SECOND_PAY_PSW = BASE + "/api/CHANGE_SECOND_PAY_PSW";
    /** Request.checkCancel */
    public static final String CHECK_CAN_CANCEL = BASE + "/api/CHECK_CAN_CANCEL";
    /** Request.checkFaceVerify */
    public static final String CHECK_FACE_VERIFY = BASE + "/api/CHECK_FACE_VERIFY";
    /** Request.checkNewPhoneCode */
    public static final String CHECK_NEW_PHONE_CODE = BASE + "/api/CHECK_NEW_PHONE_CODE";
    /** Request.checkOldPhoneCode */
    public static final String CHECK_OLD_PHONE_CODE = BASE + "/api/CHECK_OLD_PHONE_CODE";
    /** Request.checkOrderIsSuecess */
    public static final String CHECK_PAY_IS_SUCCESS = BASE + "/api/CHECK_PAY_IS_SUCCESS";
    /** Request.checkRegCode */
    public static final String CHECK_VAIL_CODE = BASE + "/api/CHECK_VAIL_CODE";
    /** Request.removeInvalidProd */
    public static final String CLEAR_INVALID_PRODUCT = BASE + "/api/CLEAR_INVALID_PRODUCT";
    /** Request.combineCancelPay */
    public static final String COMBINE_PAY_CANCEL = BASE + "/api/COMBINE_PAY_CANCEL";
    /** Request.loadOrderAddresslist */
    public static final String CONFIRM_ORDER_MY_ADDRESS = BASE + "/api/CONFIRM_ORDER_MY_ADDRESS";
    /** Request.saveAddress */
    public static final String CREATE_ADDRESS = BASE + "/api/CREATE_ADDRESS";
    /** Request.loadSetupData */
    public static final String DAWN_COVER = BASE + "/api/DAWN_COVER";
    /** Request.deleteMessages */
    public static final String DELETE_MESSAGE_DETAILS = BASE + "/api/DELETE_MESSAGE_DETAILS";
    /** Request.deleteOrder */
    public static final String DELETE_ORDER = BASE + "/order/delete";
    /** Request.getEnjoy */
    public static final String ENJOY = BASE + "/api/ENJOY";
    /** Request.bindGiftCard */
    public static final String EXCHANGE_SELF_CARD = BASE + "/api/EXCHANGE_SELF_CARD";
    /** Request.getFaceAuthStatus */
    public static final String FACE_AUTH_STATUS = BASE + "/api/FACE_AUTH_STATUS";
    /** Request.findPsw */
    public static final String FIND_CODE = BASE + "/api/FIND_CODE";
    /** Request.followToTop */
    public static final String FOLLOW_TO_TOP = BASE + "/api/FOLLOW_TO_TOP";
    /** Request.getAddressList */
    public static final String GET_ADDRESS_LIST = BASE + "/api/GET_ADDRESS_LIST";
    /** Request.removeAddress */
    public static final String GET_ADDRESS_REMOVE = BASE + "/api/GET_ADDRESS_REMOVE";
    /** Request.getCanRefundNum */
    public static final String GET_CAN_REFUND_NUM = BASE + "/api/GET_CAN_REFUND_NUM";
    /** Request.getCardsList */
    public static final String GET_CARDS_LIST = BASE + "/api/GET_CARDS_LIST";
    /** Request.loadCardBalance */
    public static final String GET_CARD_BALANCE = BASE + "/api/GET_CARD_BALANCE";
    /** Request.loadCardBalanceFright */
    public static final String GET_CARD_BALANCE_FRIGHT = BASE + "/api/GET_CARD_BALANCE_FRIGHT";
    /** Request.getCardPsw */
    public static final String GET_CARD_PSW = BASE + "/api/GET_CARD_PSW";
    /** Request.getCartCount */
    public static final String GET_CART_COUNT = BASE + "/api/GET_CART_COUNT";
    /** Request.getCartFull */
    public static final String GET_CART_FULL = BASE + "/api/GET_CART_FULL";
    /** Request.getConnectUrl */
    public static final String GET_CONNECT_URL = BASE + "/api/GET_CONNECT_URL";
    /** Request.getCouponList */
    public static final String GET_COUPONS = BASE + "/api/GET_COUPONS";
    /** Request.getCouponNotOnline */
    public static final String GET_COUPON_NOT = BASE + "/api/GET_COUPON_NOT";
    /** Request.getCoupon */
    public static final String GET_COUPON_V3 = BASE + "/api/GET_COUPON_V3";
    /** Request.getDefaultAddress */
    public static final String GET_DEFAULT_ADDRESS = BASE + "/api/GET_DEFAULT_ADDRESS";
    /** Request.getEvaluate */
    public static final String GET_EVALUATE = BASE + "/api/GET_EVALUATE";
    /** Request.getFollowCate */
    public static final String GET_FOLLOW_CATE = BASE + "/api/GET_FOLLOW_CATE";
    /** Request.getFollowProd */
    public static final String GET_FOLLOW_PROD = BASE + "/api/GET_FOLLOW_PROD";
    /** Request.getFollowStock */
    public static final String GET_FOLLOW_STOCK = BASE + "/api/GET_FOLLOW_STOCK";
    /** Request.getFreight */
    public static final String GET_FREIGHT_COUPONS = BASE + "/api/GET_FREIGHT_COUPONS";
    /** Request.getMessagesCount */
    public static final String GET_MESSAGES_COUNT = BASE + "/api/GET_MESSAGES_COUNT";
    /** Request.getMinProgramOrderInfo */
    public static final String GET_MIN_PROGRAM_ORDER_INFO = BASE + "/api/GET_MIN_PROGRAM_ORDER_INFO";
    /** Request.getMsgList */
    public static final String GET_MSG_LIST = BASE + "/api/GET_MSG_LIST";
    /** Request.getNewPhoneCode */
    public static final String GET_NEW_PHONE_CODE = BASE + "/api/GET_NEW_PHONE_CODE";
    /** Request.getAwardSnCodeInfo */
    public static final String GET_OFFLINE_AWARD_CODE_INF = BASE + "/api/GET_OFFLINE_AWARD_CODE_INF";
    /** Request.getOfflineCoupon */
    public static final String GET_OFFLINE_COUPON_V3 = BASE + "/api/GET_OFFLINE_COUPON_V3";
    /** Request.getOfflinePayOrderInfo */
    public static final String GET_OFFLINE_PAY_ORDER_INFO = BASE + "/api/GET_OFFLINE_PAY_ORDER_INFO";
    /** Request.getOftenListData */
    public static final String GET_OFTEN_LIST = BASE + "/api/GET_OFTEN_LIST";
    /** Request.getOldPhoneCode */
    public static final String GET_OLD_PHONE_CODE = BASE + "/api/GET_OLD_PHONE_CODE";
    /** Request.getFeedbackData */
    public static final String GET_OPINION = BASE + "/api/GET_OPINION";
    /** Request.getFeedbackList */
    public static final String GET_OPINION_LIST = BASE + "/api/GET_OPINION_LIST";
    /** Request.orderScanSearch */
    public static final String GET_ORDERID_BY_CODE = BASE + "/api/GET_ORDERID_BY_CODE";
    /** Request.canGotoPay */
    public static final String GET_ORDER_CAN_PAY = BASE + "/api/GET_ORDER_CAN_PAY";
    /** Request.getOrderData */
    public static final String GET_ORDER_COUNTS = BASE + "/api/GET_ORDER_COUNTS";
    /** Request.getOrderDetails(String) appends the order id; Request.linkEvaluate posts "orderid" as a form field */
    public static final String GET_ORDER_DETAILS = BASE + "/api/GET_ORDER_DETAILS?orderid=";
    /** Request.getOrderDetails(int) appends the order id */
    public static final String GET_ORDER_DETAILS_V2 = BASE + "/api/GET_ORDER_DETAILS_V2?orderid=";
    /** Request.getSearchOrderList */
    public static final String GET_ORDER_LIST_SEARCH = BASE + "/api/GET_ORDER_LIST_SEARCH";
    /** Request.getOrderTime */
    public static final String GET_ORDER_TIMER = BASE + "/api/GET_ORDER_TIMER";
    /** Request.payForDialog */
    public static final String GET_PACKAGE_INFO = BASE + "/api/GET_PACKAGE_INFO";
    /** Request.getPackTime */
    public static final String GET_PACKAGE_TIME = BASE + "/api/GET_PACKAGE_TIME";
    /** Request.getPayInfo */
    public static final String GET_PAY_INFO = BASE + "/api/GET_PAY_INFO";
    /** Request.getPayMethod */
    public static final String GET_PAY_METHOD = BASE + "/api/GET_PAY_METHOD";
    /** Request.getPayOrderInfo */
    public static final String GET_PAY_ORDER_INFO = BASE + "/api/GET_PAY_ORDER_INFO";
    /** Request.getPersonInfo */
    public static final String GET_PERSON_INFO = BASE + "/api/GET_PERSON_INFO";
    /** Request.getRecommendListV2 */
    public static final String GET_PRODUCT_RECOMMENDS_V2 = BASE + "/api/GET_PRODUCT_RECOMMENDS_V2";
    /** Request.getFreePswAmountList */
    public static final String GET_PSW_FREE_LIST = BASE + "/api/GET_PSW_FREE_LIST";
    /** Request.getProductRecommendListV2 */
    public static final String GET_RECOMMEND_V2 = BASE + "/api/GET_RECOMMEND_V2";
    /** Request.getRefundDetails */
    public static final String GET_REFUNDS = BASE + "/api/GET_REFUNDS";
    /** Request.getScreenCondition */
    public static final String GET_SCREEN_CONDITION = BASE + "/api/GET_SCREEN_CONDITION";
    /** Request.getServiceTime */
    public static final String GET_SERVER_TIME = BASE + "/api/GET_SERVER_TIME";
    /** Request.getShareBanner */
    public static final String GET_SHARE_BANNER = BASE + "/api/GET_SHARE_BANNER";
    /** Request.getCartData */
    public static final String GET_SHOPPING_CART = BASE + "/api/GET_SHOPPING_CART";
    /** Request.getSimilarProd */
    public static final String GET_SIMILAR_PROD = BASE + "/api/GET_SIMILAR_PROD";
    /** Request.getTime */
    public static final String GET_TIME = BASE + "/api/GET_TIME";
    /** Request.getNotice */
    public static final String GET_TIME_NOTICE = BASE + "/api/GET_TIME_NOTICE";
    /** Request.gotoMymH5 */
    public static final String GO_TO_MYM_H5 = BASE + "/api/GO_TO_MYM_H5";
    /** Request.loadHomeCateData */
    public static final String HOME_CATE_PRDOS = BASE + "/api/HOME_CATE_PRDOS";
    /** Request.zan */
    public static final String HOME_CATE_ZAN = BASE + "/api/HOME_CATE_ZAN";
    /** Request.LoadHomeData */
    public static final String HOME_DATA = BASE + "/api/HOME_DATA";
    /** Request.getHomePop */
    public static final String HOME_POP = BASE + "/api/HOME_POP";
    /** Request.initFaceVerify */
    public static final String INIT_FACE_VERIFY = BASE + "/api/INIT_FACE_VERIFY";
    /** Request.getMeInviteData */
    public static final String INVITE_INIT = BASE + "/api/INVITE_INIT";
    /** Request.inviteShare; ShareActivity appends a product id to build the share link */
    public static final String INVITE_SHARE = BASE + "/api/INVITE_SHARE?id=";
    /** Request.isEvaluate */
    public static final String IS_EVALUATE = BASE + "/api/IS_EVALUATE";
    /** Request.isExistsSecondsPayPsw */
    public static final String IS_EXISTS_SECOND_PAY_PSW = BASE + "/api/IS_EXISTS_SECOND_PAY_PSW";
    /** Request.isFollow */
    public static final String IS_FOLLOW = BASE + "/api/IS_FOLLOW";
    /** Request.isHasCombinePay */
    public static final String IS_HAS_COMBINE_PAYMENT = BASE + "/api/IS_HAS_COMBINE_PAYMENT";
    /** Request.isPayOrder */
    public static final String IS_ORDER = BASE + "/api/IS_ORDER";
    /** Request.payisSucForDialog */
    public static final String IS_PACKAGE_SUECSS = BASE + "/api/IS_PACKAGE_SUECSS";
    /** Request.isSendAre */
    public static final String IS_PEISONG_AREA = BASE + "/api/IS_PEISONG_AREA";
    /** Request.isSetProdRemind */
    public static final String IS_PROD_REMIND = BASE + "/api/IS_PROD_REMIND";
    /** Request.getKefuData, kf */
    public static final String KEFU = BASE + "/api/KEFU";
    /** pay-code page loaded in KsdActivity's WebView; the caller appends "?balancePay=...&sign=..." */
    public static final String KSD_PAY = BASE + "/api/KSD_PAY";
    /** Request.getLimitProd */
    public static final String LIMIT = BASE + "/api/LIMIT";
    /** Request.getOrderList */
    public static final String LOAD_ORDER = BASE + "/api/LOAD_ORDER";
    /** map page loaded in LocationActivity's WebView; the caller appends "?lng=...&lat=..." */
    public static final String LOCATION_URL = BASE + "/api/LOCATION_URL";
    /** Request.login */
    public static final String LOGIN = BASE + "/api/LOGIN";
    /** Request.getCondition */
    public static final String MARKET_GET_CONDITION = BASE + "/api/MARKET_GET_CONDITION";
    /** Request.getMarketProduct */
    public static final String MARKET_GET_PRODUCTS = BASE + "/api/MARKET_GET_PRODUCTS";
    /** Request.getMarketSite */
    public static final String MARKET_GET_SITE = BASE + "/api/MARKET_GET_SITE";
    /** Request.getMarketStore */
    public static final String MARKET_GET_STORE = BASE + "/api/MARKET_GET_STORE";
    /** Request.modifyMarketPrice */
    public static final String MARKET_UPDATE_PRODUCT_PRICE = BASE + "/api/MARKET_UPDATE_PRODUCT_PRICE";
    /** Request.getMessageDetails */
    public static final String MESSAGE_DETAILS = BASE + "/api/MESSAGE_DETAILS";
    /** Request.msgLogin */
    public static final String MESSAGE_LOGIN = BASE + "/api/MESSAGE_LOGIN";
    /** Request.getMeServiceData */
    public static final String ME_SERVICE = BASE + "/api/ME_SERVICE";
    /** Request.submitMinProgramOrder */
    public static final String MIN_PROGRAM_ORDERS = BASE + "/api/MIN_PROGRAM_ORDERS";
    /** Request.getMoreServiceHelp */
    public static final String MORE_SERVICE_HELP = BASE + "/api/MORE_SERVICE_HELP";
    /** Request.getMovieUrl */
    public static final String MOVIE_URL = BASE + "/api/MOVIE_URL";
    /** Request.msgValidate */
    public static final String MSG_VALIDATE = BASE + "/api/MSG_VALIDATE";
    /** Request.getAdsPop */
    public static final String NEW_AD_POP = BASE + "/api/NEW_AD_POP";
    /** Request.getNewFirstCate */
    public static final String NEW_FIRST_CATE = BASE + "/api/NEW_FIRST_CATE";
    /** Request.newIsSendAre */
    public static final String NEW_IS_PEISONG_AREA = BASE + "/api/NEW_IS_PEISONG_AREA";
    /** Request.getNewSecondCateData */
    public static final String NEW_SECOND_CATE = BASE + "/api/NEW_SECOND_CATE";
    /** Request.getNewSecondCateProductData */
    public static final String NEW_THIRD_CATE_PRODUCT = BASE + "/api/NEW_THIRD_CATE_PRODUCT";
    /** Request.getNoticeStutas */
    public static final String NOTICE_STATUS = BASE + "/api/NOTICE_STATUS";
    /** Request.echangeAwardSnCode */
    public static final String OFFLINE_AWARD_CODE = BASE + "/api/OFFLINE_AWARD_CODE";
    /** Request.submitOffLineOrder */
    public static final String OFFLINE_ORDERS = BASE + "/api/OFFLINE_ORDERS";
    /** Request.oneKeyLogin */
    public static final String ONE_KEY_LOGIN = BASE + "/api/ONE_KEY_LOGIN";
    /** Request.getOpinionTag */
    public static final String OPIINIAN_TAG = BASE + "/api/OPIINIAN_TAG";
    /** Request.submitOrder, submitOrderForVending */
    public static final String ORDERS = BASE + "/api/ORDERS";
    /** single-item refund reasons; URL handed to Request.getRefundReason */
    public static final String ORDER_DETAISL_REFUND_REASON = BASE + "/api/ORDER_DETAISL_REFUND_REASON";
    /** whole-order refund reasons; URL handed to Request.getRefundReason */
    public static final String ORDER_REFUND_REASON = BASE + "/api/ORDER_REFUND_REASON";
    /** Request.personInfoEdit */
    public static final String PERSONAL_EDIT = BASE + "/api/PERSONAL_EDIT";
    /** Request.addFollowsForProd */
    public static final String PROD_ADD_FOLLOW = BASE + "/api/PROD_ADD_FOLLOW";
    /** Request.getProdDetailsCoupon */
    public static final String PROD_DETAILS_GET_COUPON = BASE + "/api/PROD_DETAILS_GET_COUPON";
    /** Request.getCanuseCoupon */
    public static final String PROD_DETAILS_GET_COUPON_LIST = BASE + "/api/PROD_DETAILS_GET_COUPON_LIST";
    /** Request.getProdDetails */
    public static final String PROD_DETAILS_V2 = BASE + "/api/PROD_DETAILS_V2";
    /** Request.getProdEvalutes */
    public static final String PROD_EVALUTE_LIST = BASE + "/api/PROD_EVALUTE_LIST";
    /** Request.getProdRedBagData */
    public static final String PROD_GET_RED_BAG = BASE + "/api/PROD_GET_RED_BAG";
    /** Request.getFreePswList */
    public static final String PSW_FREE = BASE + "/api/PSW_FREE";
    /** Request.scanRequest */
    public static final String QCODE_REQUEST = BASE + "/api/QCODE_REQUEST";
    /** Request.getRankData */
    public static final String RANK_DATA = BASE + "/api/RANK_DATA";
    /** Request.readMessages */
    public static final String READ_MESSAGE_DETAILS = BASE + "/api/READ_MESSAGE_DETAILS";
    /** Request.getRecipesList */
    public static final String RECIPES_LIST = BASE + "/api/RECIPES_LIST";
    /** Request.loadRecommendProd */
    public static final String RECOMMEND_PROD = BASE + "/api/RECOMMEND_PROD";
    /** Request.recordCount */
    public static final String RECORD_COUNT = BASE + "/api/RECORD_COUNT";
    /** Request.recordShareTimes */
    public static final String RECORD_SHARE_TIMES = BASE + "/api/RECORD_SHARE_TIMES";
    /** Request.getRedSection */
    public static final String RED_BAG_SECTION = BASE + "/api/RED_BAG_SECTION";
    /** Request.register */
    public static final String REGISTER2 = BASE + "/api/REGISTER2";
    /** Request.getRegCode */
    public static final String REG_CODE = BASE + "/api/REG_CODE";
    /** Request.relation */
    public static final String RELATION = BASE + "/api/RELATION";
    /** Request.getRelieveList */
    public static final String RELATION_LIST = BASE + "/api/RELATION_LIST";
    /** Request.relieveBind */
    public static final String RELIEVE_BIND = BASE + "/api/RELIEVE_BIND";
    /** Request.removeCart */
    public static final String REMOVE_CART = BASE + "/api/REMOVE_CART";
    /** Request.removeMsg */
    public static final String REMOVE_MSG = BASE + "/api/REMOVE_MSG";
    /** Request.submitCardOrder */
    public static final String REQUEST_CARD_ORDER = BASE + "/api/REQUEST_CARD_ORDER";
    /** Request.guessULike */
    public static final String SEARCH_GUESS_LIKE = BASE + "/api/SEARCH_GUESS_LIKE";
    /** Request.searchToDetails */
    public static final String SEARCH_TO_DETAILS = BASE + "/api/SEARCH_TO_DETAILS";
    /** Request.getSecondsCateData */
    public static final String SECOND_CATE = BASE + "/api/SECOND_CATE";
    /** Request.getSecondsCateProdData */
    public static final String SECOND_CATE_PROD = BASE + "/api/SECOND_CATE_PROD";
    /** Request.sendEmail */
    public static final String SEND_EMAIL = BASE + "/api/SEND_EMAIL";
    /** Request.setCurrentPostion */
    public static final String SETCURRENTPOS = BASE + "/api/SETCURRENTPOS";
    /** Request.setDiscount */
    public static final String SET_ALL_DISCOUNT = BASE + "/api/SET_ALL_DISCOUNT";
    /** Request.setDefaultAddress */
    public static final String SET_DEFAULT_ADDRESS = BASE + "/api/SET_DEFAULT_ADDRESS";
    /** Request.setGiftNotice */
    public static final String SET_NO_NOTICE = BASE + "/api/SET_NO_NOTICE";
    /** Request.setProdRemind */
    public static final String SET_PROD_REMIND = BASE + "/api/SET_PROD_REMIND";
    /** Request.setFreePsw */
    public static final String SET_PSW_FREE = BASE + "/api/SET_PSW_FREE";
    /** Request.isShareRedBagDialogOpen */
    public static final String SHARE_REDBAG_DIALOG_OPEN = BASE + "/api/SHARE_REDBAG_DIALOG_OPEN";
    /** Request.getSellerAddressData */
    public static final String SHOUHUOJI_ADDRESS_LIST = BASE + "/api/SHOUHUOJI_ADDRESS_LIST";
    /** Request.getSellerProdData */
    public static final String SHOUHUOJI_PROD_LIST = BASE + "/api/SHOUHUOJI_PROD_LIST";
    /** Request.evaluate */
    public static final String SUBMIT_EVALUATE = BASE + "/api/SUBMIT_EVALUATE";
    /** Request.submitFeedback */
    public static final String SUBMIT_OPINION = BASE + "/api/SUBMIT_OPINION";
    /** Request.submitPrice */
    public static final String SUBMIT_PRICE = BASE + "/api/SUBMIT_PRICE";
    /** single-item refund; URL handed to Request.submitApply by RefundApplication */
    public static final String SUPPORT_REFUNDS = BASE + "/api/SUPPORT_REFUNDS";
    /** Request.getTakeOutUrl */
    public static final String TAKE_OUT_URL = BASE + "/api/TAKE_OUT_URL";
    /** map page in ComfirmOrder/SelfMotionMapActivity; the caller appends "?lng=...&lat=...&dsid=..." */
    public static final String TIANDITU_LOCATION_LINE = BASE + "/api/TIANDITU_LOCATION_LINE";
    /** Request.editAddress */
    public static final String UPDATE_GET_ADDRESS = BASE + "/api/UPDATE_GET_ADDRESS";
    /** Request.updateCart */
    public static final String UPDATE_SHOPPINGCART = BASE + "/api/UPDATE_SHOPPINGCART";
    /** Request.uploadPhoto */
    public static final String UPLOAD_PHOTO = BASE + "/api/UPLOAD_PHOTO";
    /** Request.submitUserOpinion */
    public static final String USER_OPINION = BASE + "/api/USER_OPINION";
    /** Request.validateSecondsPsw */
    public static final String VER_SECOND_PAY_PSW = BASE + "/api/VER_SECOND_PAY_PSW";
    /** Request.getVipData */
    public static final String VIP = BASE + "/api/VIP";
    /** Request.vipPay */
    public static final String VIP_ORDER = BASE + "/api/VIP_ORDER";
    /** Request.getVipPayData */
    public static final String VIP_PAY = BASE + "/api/VIP_PAY";
    /** Request.getWashUrl */
    public static final String WASH_URL = BASE + "/api/WASH_URL";
    /** Request.getFright */
    public static final String get_fright_data = BASE + "/api/get_fright_data";

    /** Map provider the server selects through the "MapUse" setting. */
    public enum MapUseType {
        BAIDU("baidu");

        private final String content;

        MapUseType(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Profile fields edited in InfoCommonActivity. The code travels as the "sign" extra and comes
     * back as the activity result code, so codes avoid RESULT_OK (-1) and RESULT_CANCELED (0); the
     * content is the editor's title.
     */
    public enum Sign {
        SEX(1, "性别"),
        JOB(2, "职业"),
        NICKNAME(3, "昵称"),
        PLACE(4, "所在地");

        private final int code;
        private final String content;

        Sign(int code, String content) {
            this.code = code;
            this.content = content;
        }

        public int getCode() {
            return code;
        }

        public String getContent() {
            return content;
        }
    }

    private static String serverBase() {
        String base = System.getProperty("shop.server", "https://api.shop.example/");
        return base.endsWith("/") ? base : base + "/";
    }
}
