/*
 * Builds the web page addresses the app opens, each by appending a fixed path to a shared root
 * URL. The root is read at every call, so after setRootUrl all later addresses use the new root.
 * Several results end in an open query parameter or a trailing slash, and the caller appends the
 * value.
 */
package com.neusoft.youshaa.common.utils;

/**
 * 页面URL的辅助类
 */
public class YoushaaUrlHelper {


    /**
     * The default root, replaced through setRootUrl. Every path below begins with a slash, so the
     * root should have none at its end, or the result holds a double slash.
     */
    private static String rootUrl = "http://www.mall-portal.example";

    public static String getRootUrl() {
        return rootUrl;
    }

    /**
     * Only addresses built afterwards change; strings already returned keep the old root.
     */
    public static void setRootUrl(String rootUrl) {
        YoushaaUrlHelper.rootUrl = rootUrl;
    }

    /**
     * @return 获取优享精品页面的url url样例 http://rootUrl/app/boutique
     */
    public static String getBoutiqueURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        stringBuilder.append("/app/boutique");
        return stringBuilder.toString();
    }

    /**
     * @return 获取优惠券页面的url url样例 http://rootUrl/app/coupon
     */
    public static String getCouponURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        stringBuilder.append("/app/coupon");
        return stringBuilder.toString();

    }

    /**
     * @return 获取商家后台页面的url url样例 http://rootUrl/app/shop
     */
    public static String getShopURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        stringBuilder.append("/app/shop");
        return stringBuilder.toString();
    }

    /**
     * @return 获取全局搜索页面的url url样例 http://rootUrl/app/search?type=
     */
    public static String getSearch_URL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        // Ends with an empty type parameter, so the caller appends the search type directly.
        stringBuilder.append("/app/search?type=");
        return stringBuilder.toString();

    }

    /**
     * @return 获取商场会员卡页面的url url样例 http://rootUrl/app/cardcoupon
     */
    public static String getCardCouponURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        stringBuilder.append("/app/cardcoupon");
        return stringBuilder.toString();
    }

    /**
     * @return 获取订单页面的url url样例 http://rootUrl/Order/orderList.html
     */
    public static String getOrderURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        stringBuilder.append("/Order/orderList.html");
        return  stringBuilder.toString();
    }

    /**
     * @return 获取积分页面的url url样例 http://rootUrl/app/point
     */
    public static String getPointURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        stringBuilder.append("/app/point");
        return stringBuilder.toString();
    }

    /**
     * @return 获取消息中心页面的url url样例 http://rootUrl/app/msg
     */
    public static String getMsgURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        stringBuilder.append("/app/msg");
        return stringBuilder.toString();
    }

    /**
     * @return 获取最新电影页面url url样例 http://rootUrl/app/movie
     */
    public static String getMovieURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        stringBuilder.append("/app/movie");
        return stringBuilder.toString();
    }

    /**
     * 进入抽屉历史记录页面URL
     */
    public static String getIndoorSearchURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        // Ends with an empty mallid parameter for the caller to fill in.
        stringBuilder.append("/app/indoorsearch?mallid=");
        return stringBuilder.toString();

    }



    /**
     * 获取商家后台点击停车跳转的URL
     */
    public static String getMyCarURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        stringBuilder.append("/app/mycar");
        return stringBuilder.toString();
    }

    /**
     * 获取商家后台首页底部图片跳转的URL
     */
    public static String getShopImgURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        stringBuilder.append("/app/shopimg");
        return stringBuilder.toString();
    }

    /**
     * 获取商场后台管理点击跳转的URL
     */
    public static String getShopUrlURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        stringBuilder.append("/app/shopurl");
        return stringBuilder.toString();
    }

    /**
     * 获取登录/注册点击用户协议跳转的URL
     */
    public static String getUserAgreementURL() {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        stringBuilder.append("/app/useragreement");
        return stringBuilder.toString();
    }

    /**
     * 获取电子菜单跳转的URL和传值
     */
    public static String getParkMenuURL(String mallID,String startPoiId) {
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        // The values are appended without URL encoding, and a null becomes the text "null". For
        // example, mallID M1 and startPoiId P9 give rootUrl/app/parkmenu?mallid=M1&poiid=P9.
        stringBuilder.append("/app/parkmenu").append("?mallid=").append(mallID).append("&poiid=").append(startPoiId);
        return stringBuilder.toString();
    }

    /**
     * @return 获取支付成功页面跳转的URL
     */
    public static String getPaySuccessURL(){
        StringBuilder stringBuilder = new StringBuilder(getRootUrl());
        // Ends with a slash so that a trailing value can be appended directly.
        stringBuilder.append("/order/successPay/order_no/");
        return stringBuilder.toString();
    }
}
