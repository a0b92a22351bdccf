/*
 * Gathers shared static configuration: server endpoint URLs, action and class-name strings,
 * preference and cookie keys, paging and timing numbers, and paired label/value lookup tables. A
 * few fields hold runtime state instead of constants. right_group, right_child, caculation,
 * currentLocation, SHARED_CONFIG and the lookup arrays are not final, so any class can replace
 * them or change their contents.
 */
package com.vallavex.qiye.util;

import com.vallavex.qiye.adapter.SiteCategoryListApater;
import com.vallavex.qiye.model.Caculation;
import com.vallavex.qiye.model.CurrentLocation;

import java.util.ArrayList;
import java.util.List;

public class Constant {
	/**
	 * These bases already contain a query string, so further parameters must be joined with '&'
	 * rather than '?'.
	 */
	public static final String URL_ARTICLE_VIEW_INTEFACE = "http://www1.encyclo.example/api.php?datatype=json&m=article&a=view";
	
	public static final String URL_HOT_ARTICLE_LIST_INTEFACE = "http://www1.encyclo.example/api.php?datatype=json&m=article";
	public static final String URL_NEW_ARTICLE_LIST_INTEFACE = "http://www1.encyclo.example/api.php?datatype=json&m=article&a=new";
	public static final String URL_CATIGORY_ARTICLE_LIST_INTEFACE = "http://www1.encyclo.example/api.php?datatype=json&m=article&a=list";
	
	public static final String URL_CHECK_UPDATE_MANUAL = "http://appserver.encyclo.example/appupdate.do?&datatype=json";
	public static final String city_xianxing_url = "http://www1.encyclo.example/api.php?m=app_car";
	public static final String url_weather = "http://m.weather.com.cn/data/";
	public static final String URL_BAIKE_INTEFACE = "http://www1.encyclo.example/api.php";
	public static final String URL_BAIKE_CDN_INTEFACE = "http://www1.encyclo.example/api.php";
	
	/**
	 * The passport endpoints use https, which createHttpClient in ApplicationEx supports through
	 * its port-443 scheme.
	 */
	public static final String URL_LOGIN_INTEFACE = "https://passport.encyclo.example/mobile/login.do";
	public static final String URL_AUTOLOGIN_INTEFACE = "https://passport.encyclo.example/mobile/autoLogin.do";
	public static final String URL_LOGINOUT_INTEFACE = "https://passport.encyclo.example/mobile/logout.do";
	public static final String URL_REG_AND_LOGIN_INTEFACE = "https://passport.encyclo.example/mobile/registerAndLogin.do";
	
	public static final String URL_CATIGORY_LIST_INTEFACE = "http://www1.encyclo.example/api.php?m=category&datatype=json&a=list";
	public static final String URL_BAIKE_STAT_INFO_INTERFACE = "http://www1.encyclo.example/api.php?m=baike&a=baike_key_factor_statistics&datatype=json";
	public static final String URL_BAIKE_WENDA_ANSWER_LIST_INTERFACE = "http://www1.encyclo.example/api.php?m=ask&a=answered_list&datatype=json";
	public static final String URL_BAIKE_WENDA_COMMENT_LIST_INTERFACE = "http://www1.encyclo.example/api.php?m=ask&a=answer_comment_list&datatype=json";
	public static final String URL_BAIKE_WENDA_QUESTION_LIST_INTERFACE = "http://www1.encyclo.example/api.php?m=ask&a=question_list&datatype=json";
	public static final String URL_BAIKE_WENDA_QUESTION_TAG_LIST_INTERFACE = "http://www1.encyclo.example/api.php?m=ask&a=tag_question_list&datatype=json";
	/**
	 * These two end with "?", so parameters follow directly without a leading '&'.
	 */
	public static final String URL_QIYE_QUALIFICATION_INTERFACE = "http://qiye.encyclo.example/dataModuleApiByDocIden.do?";
	public static final String URL_QIYE_QUALIFICATION_INFO_INTEFACE = "http://qiye.encyclo.example/dataModuleByDocIden.do?";
	public static final String URL_QIYE_ABOUT_INFO_INTEFACE = "http://www1.encyclo.example/api.php?datatype=json&m=business&a=aboutme";
	public static final String URL_QIYE_CONTACT_INFO_INTEFACE = "http://www1.encyclo.example/api.php?m=business&a=intro&datatype=json";
	public static final String URL_GET_YUYUE_TYPE_HELP = "http://www1.encyclo.example/api.php?m=app_reserve&a=get_reserve_tips&datatype=json";
	
	public static final String RECEIVE_CLICK_ADVERTISE_NOTICE = "com.vallavex.qiye.receiver.ADVERTISE";
	
	public static final String URL_INDEX_TUIGUANG_LIST_INTEFACE = "http://www1.encyclo.example/api.php?datatype=json&m=app_promotion&a=get_image";
	
	/**
	 * Evaluates to 2000.
	 */
	public static final long MENU_SHOW_TIME = 2 * 1000;
	
	/**
	 * Parallel to mIntThridInsuranceData: the label at index i pairs with the number at the same
	 * index, e.g. index 2 "10万" with 971. Both arrays hold six entries, so they must change
	 * together.
	 */
	public static String[] mThridInsuranceData = {"0", "5万", "10万", "20万", "50万", "100万"};
	public static int[] mIntThridInsuranceData = {0, 801, 971, 1120, 1293, 1412};
	/**
	 * Three labels paired by index with mIntGlassTypeData: index 0 maps to 0, index 1 to 0.0015
	 * and index 2 to 0.0025.
	 */
	public static String[] mGlassTypeData = {"不选", "国产", "进口"};
	public static double[] mIntGlassTypeData = {0, 0.0015, 0.0025};
	/**
	 * Five labels paired by index with mIntBodyScratchesData, e.g. "5千" at index 2 with 570.
	 */
	public static String[] mBodyScratchesData = {"0", "2千", "5千", "1万", "2万"};
	public static int[] mIntBodyScratchesData = {0, 400, 570, 760, 1140};
	// 贷款首付比例
	public static String[] mPaymentProportionData = {"30%", "40%", "50%", "60%", "70%"};
	/**
	 * Same fractions as the labels above, e.g. "40%" at index 1 is 0.4.
	 */
	public static double[] mIntPaymentProportionData = {0.3, 0.4, 0.5, 0.6, 0.7};
	
	
	/**
	 * Built from city_xianxing_url, so it becomes the api.php?m=app_car base followed by
	 * &a=get_car_factor&datatype=json; changing that base changes both this URL and URL_VIPINFO.
	 */
	public static final String URL_CACULATION = city_xianxing_url + "&a=get_car_factor&datatype=json";
	
	public static final String URL_GET_CITY_SHOP = "http://www1.encyclo.example/api.php?m=baike&a=get_shop_city_list&datatype=json";
	
	public static final String URL_GET_YUYUE_TYPE = "http://www1.encyclo.example/api.php?m=app_reserve&a=get_reserve_type&datatype=json";
	
	public static final String URL_GET_ENTERPRISE_INFO = "http://www1.encyclo.example/api.php?m=baike&a=get_shop_list&datatype=json";
	
	public static final String URL_YUYUE_HISTROY_LIST = "http://www1.encyclo.example/api.php?m=baike&a=get_reserve_history&datatype=json";
	
	/**
	 * Same base as URL_CACULATION, but no datatype parameter is appended.
	 */
	public static final String URL_VIPINFO = city_xianxing_url + "&a=get_member_info";
	
	public static final String URL_ADVERTISING_MESSAGE = "http://www1.encyclo.example/api.php?m=app_promotion&a=get_msg&datatype=json";
	
	/**
	 * Mutable lists created once at class load; any class can add to or clear them, and every user
	 * sees the same contents.
	 */
	public static List<SiteCategoryListApater.TreeNode> right_group = new ArrayList<SiteCategoryListApater.TreeNode>();  //右边
	public static List<List<SiteCategoryListApater.TreeNode>> right_child = new ArrayList<List<SiteCategoryListApater.TreeNode>>();
	
	
	public static final String IS_REFRESH_INDEX_KEY = "is_refresh_index";
	
	public final static String IS_APPLICATION_HAVE_CLOSED = "is_app_have_closed";

	public static final String FALG_EXIT = "flag";
	public static final String PRODUCT_CODE = "3003";
	public static final String HD_MSG_SERVICE_CLASS_NAME = "com.vallavex.qiye.service.AdvertisePullService";
	public static final String HD_MSG_ACTION_JUDGE_NAME = "com.vallavex.qiye.receiver.action.JUDGE";
	/**
	 * Both intervals equal 600; no unit is stated here.
	 */
	public static final int HD_MSG_ACTION_JUDGE_INTERVAL = 10 * 60;
	public static final int HD_MSG_ACTION_RUN_INTERVAL = 10 * 60;
	
	public final static String LOCAL_HAVE_SHOWN_ADVERTISE_SERIDS = "LOCAL_HAVE_SHOWN_ADVERTISE_SERIDS";
	public final static String LAST_ADVERTISE_SERIDS = "LAST_ADVERTISE_SERIDS";
	
	public final static String COOKIE_HD_USER_KEY = "hduser";

	public static final String INTERFACE_PRIVATE_KEY = "YOUR_INTERFACE_PRIVATE_KEY";
	
	public static final String CACULATION_JSON = "caculation_json";
	public static final int PAGE_COUNT = 10;
	
	/**
	 * Null until some class assigns it.
	 */
	public static Caculation caculation = null;
	
	/**
	 * Null until ApplicationEx.saveCityInfo assigns the application's location object; after that,
	 * both refer to the same instance.
	 */
	public static CurrentLocation currentLocation = null;
	
	/**
	 * Not final, though it holds the same "Config" name that ApplicationEx passes to CommonTool as
	 * a literal.
	 */
	public static String SHARED_CONFIG = "Config";
	
	public static final String NETWORK_ERROR_TIP = "NETWORK_ERROR";
	// 网络不通
	public static final String NETWORK_NOT_CONNECT_TIP = "NETWORK_NOT_CONNECT";
	// method undefined
	public static final String UNDEFINED_METHOD = "undefined method";
	
	public static final int REQUEST_CODE = 10001;
	public static final String NOTIFY_ACTION = "com.vallavex.qiye.syzx.RECEIVE_MSG";
}
