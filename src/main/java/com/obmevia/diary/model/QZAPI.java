/*
 * Collects the server endpoint URLs that the model classes pass to OkGo. Interface fields are
 * implicitly public static final, so each URL is a single shared constant. Every path sits under
 * /news except FORGET_PSD, which sits under /qz.
 */
package com.obmevia.diary.model;

/**
 * Endpoint constants; every one except ALIYUN_URL is built on BASE_URL, so changing the host takes
 * a single edit. BASE_URL comes from the system property "qz.server" when it is set.
 */
public interface QZAPI {
    /**
     * getProperty makes BASE_URL a runtime value rather than a compile-time constant. Every
     * derived URL is therefore concatenated once, when this interface initialises, and setting the
     * property after that point changes nothing.
     */
    String BASE_URL = System.getProperty("qz.server", "https://app-server.example");
    String ALIYUN_URL = "https://oss-cn-hangzhou.aliyuncs.com/example-pic";
    String LOGIN_TRIPLE = BASE_URL + "/news/loginwx.php";
    String REGIST_TRIPLE = BASE_URL + "/news/registerwx.php";
    String LOGIN = BASE_URL + "/news/login.php";
    String LOGIN_AUTO = BASE_URL + "/news/autologin.php";
    String REGIST = BASE_URL + "/news/register.php";
    /**
     * LoginModel sends its password, nick, sex and avatar edits to this one URL.
     */
    String RESET_INFO = BASE_URL + "/news/modifyuser.php";
    String GETSET = BASE_URL + "/news/getset.php";
    String SEND_MESSAGE = BASE_URL + "/news/sendmsg.php";
    String MESSAGE_PAGE = BASE_URL + "/news/messagepage.php";
    String MY_ARTICLE = BASE_URL + "/news/myarticle.php";
    String DEL_ARTICLE = BASE_URL + "/news/myarticledel.php";
    String UP_IMG = BASE_URL + "/news/upimg.php";
    String CREATE_ARTICLE = BASE_URL + "/news/article.php";
    String COLLECT_INFO = BASE_URL + "/news/collectpage.php";
    String FULI = BASE_URL + "/news/profitpage.php";
    String FULI_DETAIL = BASE_URL + "/news/getprofitinfor.php";
    String GET_CODE = BASE_URL + "/news/yzm.php";
    String GET_WELFARE = BASE_URL + "/news/applyprofit.php";
    String CREATE_PROFIT_COMMENT = BASE_URL + "/news/createprofitcomment.php";
    /**
     * GET_SINGPAGE loads the sign page data and SINGPAGE performs the sign action; both are used
     * by SignModel.
     */
    String GET_SINGPAGE = BASE_URL + "/news/signpage.php";
    String SINGPAGE = BASE_URL + "/news/sign.php";
    String CHANNEL_PAGE = BASE_URL + "/news/channelpage.php";
    String HOME_DETAIL = BASE_URL + "/news/getinfor.php";
    String COLLECT_ARTICLE = BASE_URL + "/news/collect.php";
    String UNCOLLECT_ARTICLE = BASE_URL + "/news/uncollect.php";
    String LIKE = BASE_URL + "/news/like.php";
    String UN_INTEREST = BASE_URL + "/news/uninterest.php";
    String CREATE_ARTICLE_COMMENT = BASE_URL + "/news/createcomment.php";
    String UP_COMMENT = BASE_URL + "/news/upcomment.php";
    String SEARCH = BASE_URL + "/news/search.php";
    /**
     * E_MAIL and t=0 are literal placeholders that LoginModel.forgetPsd rewrites textually before
     * sending a GET.
     */
    String FORGET_PSD = BASE_URL + "/qz/up.php?e=E_MAIL&t=0";
    /**
     * HomeModel.setToken posts the push token here.
     */
    String SET_TOKEN = BASE_URL + "/news/androidtoken.php";
    String GET_INTEGRAL = BASE_URL + "/news/pointpage.php";
}
