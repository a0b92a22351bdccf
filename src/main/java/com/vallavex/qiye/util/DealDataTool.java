/*
 * Builds request URLs for enterprise info, articles, questions and answers, reservations, shops,
 * cost factors and update checks, fetches them through CommonTool.getDataFromUrl, and turns the
 * JSON replies into model objects. Most features come as a pair: a fetch method returns the raw
 * reply text, and the caller later passes that text to the matching parse method, so the network
 * call and the parsing can run at different times. A few methods fetch and parse in one call, such
 * as the enterprise, weather and getXianxingInfo lookups. Most parsers expect an envelope with an
 * integer "status", where 1 means success, and the payload under "value". Some also write shared
 * state as a side effect: CommonTool.setGlobal entries, static arrays in Constant, and the static
 * version code.
 */
package com.vallavex.qiye.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.vallavex.qiye.model.AboutInfo;
import com.vallavex.qiye.model.Advertise;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.model.BodyScratches;
import com.vallavex.qiye.model.BranchStoreInfo;
import com.vallavex.qiye.model.Caculation;
import com.vallavex.qiye.model.CityShops;
import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.model.EnterpriseShopInfo;
import com.vallavex.qiye.model.EnterpriseShopTel;
import com.vallavex.qiye.model.GlassBreakage;
import com.vallavex.qiye.model.Interval;
import com.vallavex.qiye.model.Loan;
import com.vallavex.qiye.model.Qualification;
import com.vallavex.qiye.model.ShopsInCity;
import com.vallavex.qiye.model.ThridInsurace;
import com.vallavex.qiye.model.WeatherObject;
import com.vallavex.qiye.model.WendaAnswer;
import com.vallavex.qiye.model.WendaComment;
import com.vallavex.qiye.model.WendaQuestion;
import com.vallavex.qiye.model.XianxingInfo;
import com.vallavex.qiye.model.YuyueHistroy;
import com.vallavex.qiye.model.YuyueType;
import com.vallavex.qiye.model.YuyueTypeHelp;
import com.vallavex.qiye.syzx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and share no state apart from appVersionCode and what they write into
 * CommonTool globals and Constant. Failure handling differs from method to method. Single-object
 * methods return null. List parsers return an empty list for a non-1 status and null on a JSON
 * error, though the two shop parsers and getIndexTuiguangImageList return the items read so far
 * instead.
 */
public class DealDataTool {
	/**
	 * Written only by checkUpdateByManual, from the installed package's versionCode, and then sent
	 * as the versioncode query parameter. Being static, it keeps the last value read for the whole
	 * process.
	 */
	private static int appVersionCode;
	
	
	/**
	 * 方法描述：企业号简介
	 * @param baike_id 百科ID
	 * @param activity
	 * @return
	 */
	public static AboutInfo getQiyeAboutInfo(int baike_id,Activity activity){
		// Stays null unless the reply passes the sentinel checks, has status 1, and its value
		// object has all three keys. A missing key throws inside the try, so the error is logged
		// and null is returned.
		AboutInfo ai = null;
		
		String url = "http://api.portal.example/api.php?datatype=json&m=business&a=aboutme&baikeid=" + baike_id;
		String jsonData = CommonTool.getDataFromUrl(url, activity);
		// The reply is parsed only if it is non-empty and is not one of the network sentinel
		// strings that the fetch can return in place of a body.
		if(!TextUtils.isEmpty(jsonData) &&  !TextUtils.equals(jsonData, "NETWORK_ERROR") && !TextUtils.equals(jsonData, "NETWORK_NOT_CONNECT") ){
			JSONObject jsonDataObj;
			try {
				jsonDataObj = new JSONObject(jsonData);
				if(jsonDataObj != null && jsonDataObj.getInt("status") == 1){
					JSONObject jsonValueDataObj = jsonDataObj.getJSONObject("value");
					if(jsonValueDataObj != null){
						ai = new AboutInfo();
						ai.name = jsonValueDataObj.getString("name");
						ai.logo = jsonValueDataObj.getString("logo");
						ai.about = jsonValueDataObj.getString("about");
					}
				}
			} catch (JSONException e) {
				Log.e(DealDataTool.class.getName(), e.getMessage(), e);
			}
		}
		return ai;
	}
	/**
	 * 方法描述：企业联系方式
	 * @param baike_id 百科ID
	 * @param activity
	 * @return
	 */
	public static ContactInfo getQiyeContactInfo(int baike_id,Activity activity){
		ContactInfo ci = null;
		
		String url = "http://api.portal.example/api.php?m=business&a=intro&datatype=json&baikeid=" + baike_id;
		String jsonData = CommonTool.getDataFromUrl(url, activity);
		// Besides the network sentinels, this also rejects the literal reply "undefined method"
		// before any parsing.
		if(!TextUtils.isEmpty(jsonData) &&  !TextUtils.equals(jsonData, "NETWORK_ERROR") && !TextUtils.equals(jsonData, "NETWORK_NOT_CONNECT") && !TextUtils.equals(jsonData, "undefined method")){
			JSONObject jsonDataObj;
			try {
				jsonDataObj = new JSONObject(jsonData);
				if(jsonDataObj != null && jsonDataObj.getInt("status") == 1){
					JSONObject jsonValueDataObj = jsonDataObj.getJSONObject("value");
					if(jsonValueDataObj != null){
						ci = new ContactInfo();
						ci.name = jsonValueDataObj.getString("name");
						ci.intro = jsonValueDataObj.getString("about");
						ci.address = jsonValueDataObj.getString("address");
						ci.logo = jsonValueDataObj.getString("logo");
						ci.phone = jsonValueDataObj.getString("phone");
						ci.docidcn = jsonValueDataObj.getString("docidcn");
						
						// The location is "lon,lat" text that must split into exactly two parts.
						// For example, "116.4,39.9" gives lon 116.4 and lat 39.9. A part that is
						// not a number sets only that coordinate to 0. Any other part count leaves
						// both at their defaults.
						String location = jsonValueDataObj.getString("location");
						if(!TextUtils.isEmpty(location)){
							String[] locations = TextUtils.split(location, ",");
							if(locations != null && locations.length == 2){
								try{
									ci.lon = Double.parseDouble(locations[0]);
								}catch(NumberFormatException e){
									ci.lon = 0;
								}
								
								try{
									ci.lat = Double.parseDouble(locations[1]);
								}catch(NumberFormatException e){
									ci.lat = 0;
								}
							}
						}
						
						
						// The phone and docidcn values are stored under the "qiye" group only
						// after every field above has parsed. A JSON error earlier in this block
						// stores nothing and leaves the method returning null.
						CommonTool.setGlobal("qiye", "tel", ci.phone, activity);
						CommonTool.setGlobal("qiye", "doc", ci.docidcn, activity);
					}
				}
			} catch (JSONException e) {
				Log.e(DealDataTool.class.getName(), e.getMessage(), e);
			}
		}
		return ci;
	}
	/**
	 * 方法描述：企业注册资料
	 * @param dociden
	 * @param activity
	 * @return
	 */
	public static Qualification getQiyeQualificationInfo(String dociden, Activity activity){
		Qualification qualification = null;
		
		// dociden is appended to the query exactly as given. The reply goes through the same
		// sentinel and "undefined method" checks as the contact lookup.
		String url = "http://company.portal.example/dataModuleByDocIden.do?dociden=" + dociden;
		String jsonData = CommonTool.getDataFromUrl(url, activity);
		if(!TextUtils.isEmpty(jsonData) &&  !TextUtils.equals(jsonData, "NETWORK_ERROR") && !TextUtils.equals(jsonData, "NETWORK_NOT_CONNECT") && !TextUtils.equals(jsonData, "undefined method")){
			JSONObject jsonDataObj;
			try {
				jsonDataObj = new JSONObject(jsonData);
				if(jsonDataObj != null && jsonDataObj.getInt("status") == 1){
					// The value is read as text and then parsed a second time, so the server may
					// send the record as an embedded JSON string.
					String strJson = jsonDataObj.getString("value");
					JSONObject jsonValueDataObj = new JSONObject(strJson);
					if(jsonValueDataObj != null){
						qualification = new Qualification();
						qualification.chinese_name = jsonValueDataObj.getString("chinese_name");
						qualification.registration_number = jsonValueDataObj.getString("registration_number");
						qualification.capital = jsonValueDataObj.getString("capital");
						qualification.manage_scope = jsonValueDataObj.getString("manage_scope");
						qualification.property = jsonValueDataObj.getString("property");
						qualification.operating_status = jsonValueDataObj.getString("operating_status");
						qualification.address = jsonValueDataObj.getString("address");
						qualification.authorities = jsonValueDataObj.getString("authorities");
						qualification.register_time = jsonValueDataObj.getString("register_time");
						qualification.endtime = jsonValueDataObj.getString("endtime");
						qualification.representative = jsonValueDataObj.getString("representative");
						// The flag separates a real registration record from the placeholder
						// returned for status -1.
						qualification.isQualification = true;
					}
				}else if(jsonDataObj != null && jsonDataObj.getInt("status") == -1){
					// Status -1 returns a non-null object with isQualification false, while any
					// other non-1 status or a parse error returns null. Callers can therefore tell
					// "no registration data" apart from a failed request.
					Qualification q = new Qualification();
					q.isQualification = false;
					return q;
				};
			} catch (JSONException e) {
				Log.e(DealDataTool.class.getName(), e.getMessage(), e);
			}
		}
		return qualification;
	}
	
	
	/**
	 * The page size is fixed at 10, and isexpired adds isexpired=1 to the query. No parsing
	 * happens here: the raw reply, including any sentinel string, goes to isSwitchIndex and
	 * getIndexTuiguangImageList.
	 */
	public static String getJsonIndexTuiguangImageList(int baike_id,int pageIndex,Activity act,boolean isexpired){
		String url;
		if(isexpired){
			url = "http://api.portal.example/api.php?datatype=json&m=app_promotion&a=get_image&baikeid=" + baike_id + "&page=" + pageIndex + "&count="
					+ 10 + "&version=2.0&share=new&isexpired=1";	
		}else{
			url = "http://api.portal.example/api.php?datatype=json&m=app_promotion&a=get_image&baikeid=" + baike_id + "&page=" + pageIndex + "&count="
					+ 10 + "&version=2.0&share=new";				
		}
		String jsonData = CommonTool.getDataFromUrl(url,act);
		return jsonData;
	}
	
	/**
	 * Returns true when CommonTool.dealNetworkError gives a non-null result for the reply, when
	 * parsing throws, or when status is 1 with a non-empty value array. It returns false only when
	 * the reply parses and either status is not 1 or the value array is empty.
	 */
	public static boolean isSwitchIndex (String jsonData ) {
		String info = CommonTool.dealNetworkError(jsonData);
		if(info!=null)
			return true;
		JSONObject jsonDataObj;
		try {
			jsonDataObj = new JSONObject(jsonData);
			// If status is 1 but "value" is missing or not an array, getJSONArray throws and the
			// catch below returns true.
			if(jsonDataObj != null && jsonDataObj.getInt("status") == 1 && jsonDataObj.getJSONArray("value") != null){
				int jaLen = jsonDataObj.getJSONArray("value").length();
				if(jaLen>0)
					return true;
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e);
			// A malformed reply counts as true, the same as a network error.
			return true;		
		}
		return false;
	}
	
	public static List<Article> getIndexTuiguangImageList(String jsonData,Activity act){
		List<Article> lstIndexTuiguangData = new ArrayList<Article>();
		// Never returns null. The list is empty on a sentinel reply, a non-1 status or an empty
		// array, and holds the items read before the failure if an item throws.
		if(!TextUtils.isEmpty(jsonData) && !TextUtils.equals(jsonData,"NETWORK_ERROR") && !TextUtils.equals(jsonData,"NETWORK_NOT_CONNECT")){
			JSONObject jsonDataObj;
			try {
				jsonDataObj = new JSONObject(jsonData);
				if(jsonDataObj != null && jsonDataObj.getInt("status") == 1 && jsonDataObj.getJSONArray("value") != null){
					int jaLen = jsonDataObj.getJSONArray("value").length();
					if(jaLen>0){
						JSONArray ja = jsonDataObj.getJSONArray("value");
						JSONArray jsonSerIds= new JSONArray();
						for(int i = 0;i<jaLen;i++){

							JSONObject jsonItemObj = ja.getJSONObject(i);
							Article art = new Article();
							
							// Each id is gathered in jsonSerIds in the same order as the articles.
							art.id = jsonItemObj.getString("id");
							jsonSerIds.put(art.id);
							
							art.type = jsonItemObj.getInt("type");
							// An empty articleid leaves art_id at its default value. One that is not a
							// number is a parse error like any other.
							if(!TextUtils.isEmpty(jsonItemObj.getString("articleid"))){
								art.art_id = jsonItemObj.getInt("articleid");
							}
							art.advertise_url = jsonItemObj.getString("url");
							
							art.art_title = jsonItemObj.getString("title");
							art.art_content = jsonItemObj.getString("content");
							art.art_public_time = jsonItemObj.getString("publish_time");
							art.art_views = jsonItemObj.getLong("views");
							art.art_image_url = jsonItemObj.getString("image_url");
							lstIndexTuiguangData.add(art);
						}
						// The id list is saved as JSON array text, for example ["12","15"], only
						// after every item has parsed. A JSON error on any item skips this write,
						// so the previously stored value stays.
						CommonTool.setGlobal("Config", "LOCAL_HAVE_SHOWN_ADVERTISE_SERIDS", jsonSerIds.toString(), act);
					}
				}
			} catch (JSONException e) {
				// Items already added stay in the returned list. Only the saved id list is
				// skipped.
				Log.e(DealDataTool.class.getName(), e.getMessage(), e);						
			}
		}
		return lstIndexTuiguangData;
	}
	
	/**
	 * 方法描述：获取百科跳转Url
	 * @param type 接口类型
	 * @param para 请求参数
	 * @return
	 */
	public static String getSiteIntefaceURL(int type,String para){
		String url=null;
		// Maps a request type to a URL, with para appended as ready-made query text. Type 1 gives
		// the category list and type 3 the article view. Any other type returns null.
		switch(type){
			case 1:
				url = "http://api.portal.example/api.php?m=category&datatype=json&a=list&"+para;
				break;
			case 2:
				// The checks for type 2 run in this order. A para containing "category_id" always
				// gives the list URL, even if it also contains "ids". Otherwise any para
				// containing "ids" returns null.
				if(TextUtils.indexOf(para, "category_id")>=0){
					url="http://api.portal.example/api.php?datatype=json&m=article&a=list&"+para+"&share=new";
				}else if(TextUtils.indexOf(para, "ids")>=0){
					// no URL for this request; stays null
				}else{
					// For example, para "a=hot&page=1" contains "hot" at index 2, so it uses the
					// URL without an action and para supplies the action. A para without "hot", or
					// with "hot" at index 0, gets a=new.
					url= (TextUtils.indexOf(para, "hot")>0) ? "http://api.portal.example/api.php?datatype=json&m=article&"+para+"&share=new":
						"http://api.portal.example/api.php?datatype=json&m=article&a=new&"+para+"&share=new";
				}
				break;
			case 3:
				url="http://api.portal.example/api.php?datatype=json&m=article&a=view&"+para; 
				break;
			default:
		}
		return url;
	}
	
	/**
	 * 方法描述：处理首页文章列表信息流，获取相对应的内容到Java对象部分
	 * @param jsonArtListData
	 * @return  ArrayList<Article>
	 */
	public static ArrayList<Article> getSiteArtListData(String jsonArtListData){
		// Returns null for a network sentinel, a null input, unparseable text, a missing value
		// object, an absent or null articlelist, an empty array, or any article that fails to
		// parse. It never returns an empty list.
		if (jsonArtListData!=null&&(TextUtils.equals(jsonArtListData, "NETWORK_ERROR")||TextUtils.equals(jsonArtListData, "NETWORK_NOT_CONNECT"))){
			return null;
		}
		JSONObject jsonArtListObject = null;
		if (jsonArtListData != null) {
			try {
				jsonArtListObject = new JSONObject(jsonArtListData);
			} catch (JSONException e) {
				Log.e(CommonTool.class.getName(),e.getMessage(),e.fillInStackTrace());
				Log.e(CommonTool.class.getName(),"ArticleList JSONData is Null: "+jsonArtListData);
				return null;
			}
		}
		if (jsonArtListObject==null)
			return null;
		JSONArray jaArtList = null;
		try {
			jsonArtListObject = jsonArtListObject.getJSONObject("value");
			// The list may be absent, JSON null, or the text "null", and all three count as no
			// articles.
			if ((!jsonArtListObject.isNull("articlelist"))&&(!TextUtils.equals("null", jsonArtListObject.getString("articlelist"))))
				jaArtList = jsonArtListObject.getJSONArray("articlelist");
		} catch (JSONException e) {
			Log.e(CommonTool.class.getName(),e.getMessage(),e.fillInStackTrace());
			return null;
		}
		if ((jaArtList == null) || (jaArtList.length() <= 0))
			return null;
		//把首页的信息流内容部分，转换成到文章对象JAVA对象放入集合
		ArrayList<Article> artListData = new ArrayList<Article>();
		// Any bad item makes the method return null at once, so a single broken entry discards the
		// articles already read.
		int n = jaArtList.length();
		for (int i = 0; i < n; i++) {
			//进行json转实体
			Article art;
			int art_id;
			String art_title;
			String art_summary;
			long art_views;
			String art_image_url;
			String art_public_time;
			try {
				JSONObject joArt = (JSONObject) jaArtList.get(i);
				art_id = joArt.getInt("id");

				art_title = joArt.getString("title");
				if (art_title != null)
					art_title = Html.fromHtml(art_title).toString();

				art_summary = joArt.getString("summary");
				if (art_summary != null)
					art_summary = Html.fromHtml(art_summary).toString();

				art_image_url = joArt.getString("image_url");

				// The displayed publish time comes from last_update_date, not from a publish
				// field.
				art_public_time= joArt.getString("last_update_date");
				
				art_views = joArt.getLong("views");

			} catch (JSONException e) {
				Log.e(CommonTool.class.getName(),e.getMessage(),e.fillInStackTrace());
				return null;
			}
			//处理好之后放入Java对象集合
			art = new Article();
			art.setArt_id(art_id);
			art.setArt_title(art_title);
			art.setArt_summary(art_summary);
			art.setArt_image_url(art_image_url);
			art.art_views = art_views;
			art.art_public_time = art_public_time;
			artListData.add(art);
		}
		return artListData;
	}
	
	/**
	 * 方法描述：获取文章详细的Json数据
	 * @param para
	 * @param act
	 * @return
	 */
	public static String getSiteArtJsonData(String para,Activity act){
		// para is appended unchanged, so it must already be query text such as "id=5". This is the
		// same URL that getSiteIntefaceURL builds for type 3.
		String urlArtShow = "http://api.portal.example/api.php?datatype=json&m=article&a=view&"+para;
		String artJsonData = CommonTool.getDataFromUrl(urlArtShow, act);
		return artJsonData;
	}
	
	/**
	 * 取百科问答的问题列表的JSON数据
	 * @param act
	 * @return 百科问答问题列表JSON数据
	 */
	public static String getBaikeWendaQuestionListJsonData(Activity act,int pageNow,int pagePerCount,int baikeId){
		// Page number, page size and baikeId are passed straight through. The raw reply goes to
		// getBaikeWendaQuestionListFromJsonData.
		StringBuffer sbURL = new StringBuffer("");
		sbURL.append("http://api.portal.example/api.php?m=ask&a=question_list&datatype=json");
		sbURL.append("&baikeid=" + baikeId);
		sbURL.append("&count=" + pagePerCount);
		sbURL.append("&page=" + pageNow);		
		String jsonWendaQuestionListData = CommonTool.getDataFromUrl(sbURL.toString(), act);
		return jsonWendaQuestionListData;
	}
	/**
	 * 取百科问答问题列表
	 * @return 百科问答问题列表
	 */
	public static List<WendaQuestion> getBaikeWendaQuestionListFromJsonData(String jsonQuestionListData){
		// There are three outcomes: a filled list, an empty list when status is not 1 or the list
		// is empty, and null on any JSON error, which includes a null or sentinel input.
		List<WendaQuestion> lstQuestion = new ArrayList<WendaQuestion>();
		try {

			JSONObject jsonQuestionListObj = new JSONObject(jsonQuestionListData);
			// The msg value is discarded, but reading it requires the key, so a reply without
			// "msg" makes the whole result null.
			jsonQuestionListObj.getString("msg");
			int status = jsonQuestionListObj.getInt("status");
			if(1 == status){
				//取百科问答问题列表成功
				JSONObject jsonValue = jsonQuestionListObj.getJSONObject("value");
				if (jsonValue != null) {
					JSONArray jaQuestionList = jsonValue.getJSONArray("list");
					
					int jaQuestionListLength = 0;
					if (jaQuestionList == null) {
						jaQuestionListLength = 0;
					} else {
						jaQuestionListLength = jaQuestionList.length();						
					}
					if (jaQuestionListLength > 0) {
						for (int i = 0; i < jaQuestionListLength; i++) {
							JSONObject jsonItem = jaQuestionList.getJSONObject(i);
							if (jsonItem != null) {
								WendaQuestion wq = new WendaQuestion();
								wq.id = jsonItem.getInt("id");
								wq.question = jsonItem.getString("question");
								wq.usernick = jsonItem.getString("usernick");
								wq.question_time = jsonItem.getString("question_time");
								wq.reply_total = jsonItem.getInt("reply_total");
								wq.referer = jsonItem.getString("referer");
								wq.sid = jsonItem.getString("sid");
								wq.isedit = jsonItem.getString("isedit");

								
								// Tags come as comma-separated text, and each trimmed piece
								// becomes a one-entry map under "TAG". For example, "oil, tires"
								// becomes [{TAG=oil},{TAG=tires}]. An empty tags string leaves
								// wq.tags at its default.
								if(!TextUtils.isEmpty(jsonItem.getString("tags"))){
									String[] tags = TextUtils.split(jsonItem.getString("tags"), ",");
									if(tags.length > 0) {
										List<Map<String, String>> lstTags = new ArrayList<Map<String, String>>();
										for(int j = 0, n = tags.length; j < n; j++) {
											Map<String, String> m = new HashMap<String, String>();
											m.put("TAG", tags[j].trim());
											lstTags.add(m);
										}
										wq.tags = lstTags;
									}
								}
								
								lstQuestion.add(wq);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e.fillInStackTrace());
			// One failed question discards the whole list, including the questions already parsed.
			lstQuestion = null;
		}
		return lstQuestion;
	}
	
	
	/**
	 * 取预约单的JSON数据
	 * @param act
	 * @return 预约单JSON数据
	 */
	public static String getHistroyListJsonData(Activity act,int pageNow,int pagePerCount,int baikeId){
		// A missing stored user id is sent as an empty userid parameter. The UUID from CommonTool
		// is always sent along with it.
		String strUserId = CommonTool.getGlobal("User", "userId", act);
		if(strUserId == null){
			strUserId = "";
		}
		String strUUID = CommonTool.getUUID(act);
		StringBuffer sbURL = new StringBuffer("");
		sbURL.append("http://api.portal.example/api.php?m=baike&a=get_reserve_history&datatype=json");
		sbURL.append("&baike_id=" + baikeId);
		sbURL.append("&userid=" + strUserId);
		sbURL.append("&uuid=" + strUUID);
		sbURL.append("&count=" + pagePerCount);
		sbURL.append("&page=" + pageNow);		
		String jsonHistroyListData = CommonTool.getDataFromUrl(sbURL.toString(), act);
		return jsonHistroyListData;
	}
	/**
	 * 取预约履历
	 * @return 预约履历
	 */
	public static List<YuyueHistroy> getHistroyListFromJsonData(String jsonQuestionListData){
		List<YuyueHistroy> histroys = new ArrayList<YuyueHistroy>();
		try {

			// The input name says question list, but it holds the reservation history reply. As in
			// the other parsers, "msg" is required, a non-1 status gives an empty list, and a JSON
			// error gives null.
			JSONObject jsonHistroyListObj = new JSONObject(jsonQuestionListData);
			jsonHistroyListObj.getString("msg");
			int status = jsonHistroyListObj.getInt("status");
			if(1 == status){
				//取预约履历成功
				JSONArray jsonValueList = jsonHistroyListObj.getJSONArray("value");
				if (jsonValueList != null) {
					
					int count = 0;
					if (jsonValueList == null) {
						count = 0;
					} else {
						count = jsonValueList.length();						
					}
					if (count > 0) {
						for (int index = 0; index < count; index++) {
							JSONObject jsonHistroyObj = jsonValueList.getJSONObject(index);
							if (jsonHistroyObj != null) {
								YuyueHistroy histtroy = new YuyueHistroy();
								histtroy.id = jsonHistroyObj.getString("id");
								histtroy.shop_id = jsonHistroyObj.getString("shopid");
								histtroy.shop_name = jsonHistroyObj.getString("name");
								histtroy.address = jsonHistroyObj.getString("address");
								histtroy.status = jsonHistroyObj.getString("status");
								histtroy.type = jsonHistroyObj.getString("type");
								histtroy.remarks = jsonHistroyObj.getString("remarks");
								histtroy.time = jsonHistroyObj.getString("time");
								
								histroys.add(histtroy);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e.fillInStackTrace());
			histroys = null;
		}
		return histroys;
	}
	
	
	
	public static String getBaikeWendaAnswerListJsonData(Activity act,int pageNow,int questionId){
		StringBuffer sbURL = new StringBuffer("");
		// The page size comes from a string resource parsed as an integer. A non-numeric resource
		// throws NumberFormatException, which this method does not catch.
		int page_per_count = Integer.parseInt(act.getString(R.string.wenda_answer_list_per_count));
		sbURL.append("http://api.portal.example/api.php?m=ask&a=answered_list&datatype=json");
		sbURL.append("&questionid=" + questionId);
		sbURL.append("&count=" + page_per_count);
		sbURL.append("&page=" + pageNow);		
		String jsonWendaAnswerListData = CommonTool.getDataFromUrl(sbURL.toString(), act);
		return jsonWendaAnswerListData;		
	}
	
	/**
	 * Reads the answers from value.answerlist, whereas getBaikeWendaAnswerListFromJsonData expects
	 * "value" to be the array itself. A reply in one layout fails with a JSON error in the other
	 * parser, which gives null.
	 */
	public static List<WendaAnswer> getBaikeWendaAnswerPageOneListFromJsonData(String jsonAnswerListData) {
		List<WendaAnswer> lstAnswer = new ArrayList<WendaAnswer>();
		try {

			JSONObject jsonAnswerListObj = new JSONObject(jsonAnswerListData);
			jsonAnswerListObj.getString("msg");
			int status = jsonAnswerListObj.getInt("status");
			if(1 == status){
				//取百科问答回答列表成功
				JSONObject jsonValue = jsonAnswerListObj.getJSONObject("value");
				if (jsonValue != null) {
					// The required "msg" key, the empty list on a non-1 status, and null on any
					// JSON error all work the same as in the question parser.
					JSONArray jaAnswerList = jsonValue.getJSONArray("answerlist");
					
					if (jaAnswerList != null) {
						int count = 0;
						if (jaAnswerList == null) {
							count = 0;
						} else {
							count = jaAnswerList.length();						
						}
						if (count > 0) {
							for (int index = 0; index < count; index++) {
								JSONObject jsonItem = jaAnswerList.getJSONObject(index);
								if (jsonItem != null) {
									WendaAnswer wa = new WendaAnswer();
									wa.answer_id = jsonItem.getInt("answer_id");
									wa.answer = jsonItem.getString("answer");	
									wa.answer_nick = jsonItem.getString("answer_nick");
									wa.answer_time = jsonItem.getString("answer_time");
									wa.accept_state = jsonItem.getInt("accept_state");
									wa.vote_total = jsonItem.getInt("vote_total");		
									wa.comment_total = jsonItem.getInt("comment_total");	
									wa.referer = jsonItem.getString("referer");	
									wa.sid = jsonItem.getString("sid");	
									wa.isedit = jsonItem.getString("isedit");
	
									lstAnswer.add(wa);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e.fillInStackTrace());
			lstAnswer = null;
		}
		return lstAnswer;
	}
	
	public static List<WendaAnswer> getBaikeWendaAnswerListFromJsonData(String jsonAnswerListData) {
		List<WendaAnswer> lstAnswer = new ArrayList<WendaAnswer>();
		try {

			JSONObject jsonAnswerListObj = new JSONObject(jsonAnswerListData);
			jsonAnswerListObj.getString("msg");
			int status = jsonAnswerListObj.getInt("status");
			if(1 == status){
				//取百科问答回答列表成功
				JSONArray jaAnswerList = jsonAnswerListObj.getJSONArray("value");
				
				// Apart from where the array is found, the per-answer fields and failure rules
				// match the page-one parser.
				if (jaAnswerList != null) {
					int count = 0;
					if (jaAnswerList == null) {
						count = 0;
					} else {
						count = jaAnswerList.length();						
					}
					if (count > 0) {
						for (int index = 0; index < count; index++) {
							JSONObject jsonItem = jaAnswerList.getJSONObject(index);
							if (jsonItem != null) {
								WendaAnswer wa = new WendaAnswer();
								wa.answer_id = jsonItem.getInt("answer_id");
								wa.answer = jsonItem.getString("answer");	
								wa.answer_nick = jsonItem.getString("answer_nick");
								wa.answer_time = jsonItem.getString("answer_time");
								wa.accept_state = jsonItem.getInt("accept_state");
								wa.vote_total = jsonItem.getInt("vote_total");		
								wa.comment_total = jsonItem.getInt("comment_total");	
								wa.referer = jsonItem.getString("referer");	
								wa.sid = jsonItem.getString("sid");	
								wa.isedit = jsonItem.getString("isedit");
								
								lstAnswer.add(wa);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e.fillInStackTrace());
			lstAnswer = null;
		}
		return lstAnswer;
	}
	
	public static String getBaikeWendaCommentListJsonData(Activity act,int pageNow,int answerId){
		StringBuffer sbURL = new StringBuffer("");
		// The page size is read from a resource string the same way as for answers, and parse
		// errors are not caught here either.
		int page_per_count = Integer.parseInt(act.getString(R.string.wenda_comment_list_per_count));
		sbURL.append("http://api.portal.example/api.php?m=ask&a=answer_comment_list&datatype=json");
		sbURL.append("&answerid=" + answerId);
		sbURL.append("&count=" + page_per_count);
		sbURL.append("&page=" + pageNow);		
		String jsonWendaCommentListData = CommonTool.getDataFromUrl(sbURL.toString(), act);
		return jsonWendaCommentListData;		
	}
	
	public static List<WendaComment> getBaikeWendaCommentListFromJsonData(String jsonCommentListData) {
		List<WendaComment> lstComment = new ArrayList<WendaComment>();
		try {

			JSONObject jsonCommentListObj = new JSONObject(jsonCommentListData);
			jsonCommentListObj.getString("msg");
			int status = jsonCommentListObj.getInt("status");
			if(1 == status){
				//取百科问答评论列表成功
				JSONArray jaCommentList = jsonCommentListObj.getJSONArray("value");
					// The comments array sits directly under "value". A non-1 status gives an
					// empty list and a JSON error gives null.
					int count = 0;
					if (jaCommentList == null) {
						count = 0;
					} else {
						count = jaCommentList.length();						
					}
					if (count > 0) {
						for (int index = 0; index < count; index++) {
							JSONObject jsonCommentObj = jaCommentList.getJSONObject(index);
							if (jsonCommentObj != null) {
								WendaComment wc = new WendaComment();
								wc.id = jsonCommentObj.getInt("id");
								wc.comment = jsonCommentObj.getString("comment");	
								wc.usernick = jsonCommentObj.getString("usernick");
								wc.comment_time = jsonCommentObj.getString("comment_time");
								wc.referer = jsonCommentObj.getString("referer");	
								wc.sid = jsonCommentObj.getString("sid");	
								
								lstComment.add(wc);
							}
						}
					}
				
			}
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e.fillInStackTrace());
			lstComment = null;
		}
		return lstComment;
	}
	
	/**
	 * 取广播信息
	 * @param context 上下文
	 * @return 广播  Json 数据
	 */
	public static String getAdvertisingMessageJsonData(Context context){
		StringBuffer sbURL = new StringBuffer("");
		sbURL.append("http://api.portal.example/api.php?m=app_promotion&a=get_msg&datatype=json");
		// The baike id comes from the app_baike_id string resource, not from a parameter. The same
		// holds for the calculator, reservation type, tip and city shop fetches.
		sbURL.append("&baikeid=" + context.getResources().getString(R.string.app_baike_id));
		String jsonAdvertisingMessageData = CommonTool.getDataFromUrl(sbURL.toString(), context);
		
		return jsonAdvertisingMessageData;
	}
	
	 public static  List<Advertise> getAdvertiseFromJsonData(String jsonAdvertisingJsonData){
		 List<Advertise> advertises = new ArrayList<Advertise>();
		 try {
			// A non-1 status gives an empty list and any JSON error gives null, including a
			// missing "status", a null input or a sentinel string.
			JSONObject jsonAdvertisingObj=new JSONObject(jsonAdvertisingJsonData);
			if ((jsonAdvertisingObj!=null)&&(jsonAdvertisingObj.getInt("status")==1)) 
			{
			  //如果取广播信息成功
			  JSONArray jSONAdvertiseListValue = jsonAdvertisingObj.getJSONArray("value");
			  int count = 0;	
			  if(jSONAdvertiseListValue == null) {
				  count = 0;
				} else {
					count = jSONAdvertiseListValue.length();
				}
			  if(count > 0 ){
				  for(int index = 0 ; index < count; index++){
					  JSONObject jsonAdvertiseObj = jSONAdvertiseListValue.getJSONObject(index);
					  if(jsonAdvertiseObj != null)
					  {
						  Advertise advertising = new Advertise();
						  // Only id, title and packagename are read from each entry, and all three
						  // are required.
						  advertising.noticeID =  jsonAdvertiseObj.getInt("id");
						  advertising.title = jsonAdvertiseObj.getString("title");
						  advertising.packagename = jsonAdvertiseObj.getString("packagename");
						  advertises.add(advertising);
					  }
				  }
			  }
			}
	 }catch (JSONException e) {
		 Log.e(DealDataTool.class.getName(), e.getMessage(), e);
		 advertises = null;
	}
	 return advertises;
	 }
	
	 /**
	  * 检测应用升级
	  * @param context 上下文
	  * @return 升级检测 Json 数据
	  */
	 public static String checkUpdateByManual(Context context){
		 // Reads this app's own versionCode and stores it in appVersionCode before building the
		 // request.
		 PackageManager manager = context.getPackageManager();  
		    PackageInfo info = null;  
		    try {  
		        info = manager.getPackageInfo(context.getPackageName(), 0);  
		    } catch (PackageManager.NameNotFoundException e) {  
		        e.printStackTrace();  
		    }  
		    appVersionCode = info.versionCode;  
		    
		    StringBuffer sbURL = new StringBuffer("");
			// The query carries the package name, the channel string resource, the version code
			// and os=android. The raw reply is returned unparsed.
			sbURL.append("http://update.portal.example/appupdate.do?&datatype=json");		
			sbURL.append("&packagename=" + context.getPackageName());
			sbURL.append("&channel=" + context.getString(R.string.channel));
			sbURL.append("&versioncode=" + appVersionCode);
			sbURL.append("&os=android");
			String jsoncheckUpdateeData = CommonTool.getDataFromUrl(sbURL.toString(), context);
			return jsoncheckUpdateeData;
	 }
	 /**
		 * 取计算公式参数的JSON数据
		 * @param context 上下文
		 * @return
		 */
		public static String getCaculationJsonData(Context context){
			// The reply goes to getCaculationFromJsonData.
			StringBuffer sbURL = new StringBuffer("");
			sbURL.append("http://api.portal.example/api.php?m=app_car&a=get_car_factor&datatype=json");
			
			sbURL.append("&baikeid=" + context.getResources().getString(R.string.app_baike_id));
			String jsonCaculationData = CommonTool.getDataFromUrl(sbURL.toString(), context);
		
			return jsonCaculationData;
		}
		
		 public static  Caculation getCaculationFromJsonData(String jsonData){
			 Caculation cacu = null;
			 try {
				// Returns null on a non-1 status or on any missing key, including any of the four
				// required arrays. Otherwise every field is filled in.
				JSONObject jsonCaculationObj=new JSONObject(jsonData);
				if ((jsonCaculationObj!=null)&&(jsonCaculationObj.getInt("status")==1)) 
				{
				  //如果取计算参数成功
				  JSONObject jSONCaculationValue = jsonCaculationObj.getJSONObject("value");
				  if(jSONCaculationValue != null)
				  {
					  	cacu = new Caculation();
					  	cacu.vat_rate = jSONCaculationValue.getDouble("vat_rate");
					  	cacu.purchase_rate = jSONCaculationValue.getDouble("purchase_rate");
					  	cacu.license = jSONCaculationValue.getInt("license");
					  	cacu.vehicle = jSONCaculationValue.getInt("vehicle");
					  	cacu.compulsory = jSONCaculationValue.getInt("compulsory");
					  	cacu.loss = jSONCaculationValue.getDouble("loss");
					  	cacu.pilfer = jSONCaculationValue.getDouble("pilfer");
					  	cacu.nature = jSONCaculationValue.getDouble("nature");
					  	// The JSON key uses a hyphen, "non-deductible", while the field uses an
					  	// underscore.
					  	cacu.non_deductible = jSONCaculationValue.getDouble("non-deductible");
					  	cacu.iability = jSONCaculationValue.getDouble("iability");
					  	cacu.person = jSONCaculationValue.getInt("person");
					  	
					  	List<ThridInsurace> thrids = new ArrayList<ThridInsurace>();
					  	JSONArray jsonThrids = jSONCaculationValue.getJSONArray("third");
					  	// The static Constant arrays are one slot longer than the JSON array, and
					  	// slot 0 is a fixed zero entry. For example, two items {base "5", price
					  	// 500} and {base "10", price 700} give ["0","5","10"] and [0,500,700]. The
					  	// arrays are replaced before the items are read, so a failing item leaves
					  	// them replaced and only partly filled while the method returns null.
					  	Constant.mThridInsuranceData = new String[jsonThrids.length()+1];
					  	Constant.mIntThridInsuranceData = new int[jsonThrids.length()+1];
					  	Constant.mThridInsuranceData[0] = "0";
					  	Constant.mIntThridInsuranceData[0] = 0;
					  	for(int i = 0; i < jsonThrids.length(); i ++){
					  		ThridInsurace third = new ThridInsurace();
					  		third.base = jsonThrids.getJSONObject(i).getString("base");
					  		third.price = jsonThrids.getJSONObject(i).getInt("price");
					  		// Slot i+1 of each array holds item i, which keeps the label and price
					  		// arrays index-aligned for the same choice.
					  		Constant.mThridInsuranceData[i+1] = third.base;
					  		Constant.mIntThridInsuranceData[i+1] = third.price;
					  		thrids.add(third);
					  	}
					  	cacu.thirds = thrids;
					  	
					  	//下面是glass_breakage数据
					  	List<GlassBreakage> glasses = new ArrayList<GlassBreakage>();
					  	JSONArray jsonGlasses = jSONCaculationValue.getJSONArray("glass_breakage");
					  	// Glass choices follow the same layout: slot 0 holds a fixed label with
					  	// rate 0, and each JSON item fills the next slot.
					  	Constant.mGlassTypeData = new String[jsonGlasses.length()+1];
					  	Constant.mIntGlassTypeData = new double[jsonGlasses.length()+1];
					  	Constant.mGlassTypeData[0] = "不选";
					  	Constant.mIntGlassTypeData[0] = 0;
					  	for(int i = 0; i < jsonGlasses.length(); i ++){
					  		GlassBreakage glass = new GlassBreakage();
					  		glass.type = jsonGlasses.getJSONObject(i).getInt("type");
					  		glass.rate = jsonGlasses.getJSONObject(i).getDouble("rate");
					  		// Type 0 selects the first label and any other type selects the
					  		// second, so only types 0 and non-0 are told apart.
					  		Constant.mGlassTypeData[i+1] = glass.type==0?"国产":"进口";
					  		Constant.mIntGlassTypeData[i+1] = glass.rate;
					  		glasses.add(glass);
					  	}
					  	cacu.glass_breakages = glasses;
					  	
					  	//下面是loan的数据
					  	List<Loan> loans = new ArrayList<Loan>();
					  	JSONArray jsonLoans = jSONCaculationValue.getJSONArray("loan");
					  	// Unlike the Constant arrays, years and month_rates have no leading
					  	// default slot. Index i matches loan i.
					  	cacu.years = new String[jsonLoans.length()];
					  	cacu.month_rates = new double[jsonLoans.length()];
					  	for(int i = 0; i < jsonLoans.length(); i ++){
					  		Loan loan = new Loan();
					  		loan.year = jsonLoans.getJSONObject(i).getString("year");
					  		cacu.years[i] = loan.year;
					  		loan.month_rate = jsonLoans.getJSONObject(i).getDouble("month_rate");
					  		cacu.month_rates[i] = loan.month_rate;
					  		loans.add(loan);
					  	}
					  	cacu.loans = loans;
					  	
					  	//scratches数据
					  	List<BodyScratches> bodyScratches = new ArrayList<BodyScratches>();
					  	// Each scratches entry carries a payout amount and its own nested interval
					  	// array. Every entry must have both, or the whole calculation fails.
					  	JSONArray jsonScratches = jSONCaculationValue.getJSONArray("scratches");
					  	for(int i = 0; i < jsonScratches.length(); i ++){
					  		BodyScratches scratche = new BodyScratches();
					  		scratche.payout_amount = jsonScratches.getJSONObject(i).getInt("payout_amount");
					  		JSONArray jsonArrayInterval = jsonScratches.getJSONObject(i).getJSONArray("interval");
					  		List<Interval> intervals = new ArrayList<Interval>();
					  		for(int j = 0; j < jsonArrayInterval.length(); j ++){
						  		Interval interval = new Interval();
						  		interval.type = jsonArrayInterval.getJSONObject(j).getString("type");
						  		interval.price = jsonArrayInterval.getJSONObject(j).getInt("price");
						  		intervals.add(interval);
						  	}
					  		scratche.intervals = intervals;
					  		bodyScratches.add(scratche);
					  	}
					  	cacu.scratchesS = bodyScratches;
					  	
				  }
				  
				}
		 }catch (JSONException e) {
			 Log.e(DealDataTool.class.getName(), e.getMessage(), e);
			 // Once in the catch, the partly built Caculation is dropped, but any Constant arrays
			 // written before the failure remain.
			 cacu = null;
		}
		 return cacu;
		 }
		 
		 
		 
			public static WeatherObject getWeatherInfo(Context context,String city_id){
				
				//http://m.weather.com.cn/data/101010100.html
				String url_weather = "http://m.weather.com.cn/data/" + city_id + ".html";
				// city_id is placed in the request path. There is no status envelope here: the
				// data must sit under "weatherinfo", and any missing field returns null.
				String jsondata = CommonTool.getDataFromUrl(url_weather, context);
				if(!TextUtils.isEmpty(jsondata) &&  !TextUtils.equals(jsondata, "NETWORK_ERROR") && !TextUtils.equals(jsondata, "NETWORK_NOT_CONNECT") ){
					try {
						JSONObject weatherjson = new JSONObject(jsondata);
						if(weatherjson != null){
							JSONObject weatherinfo = weatherjson.getJSONObject("weatherinfo");
							if(weatherinfo != null){
								WeatherObject weather = new WeatherObject();
								weather.date = weatherinfo.getString("date_y");
								weather.week = weatherinfo.getString("week");
								weather.xiche = weatherinfo.getString("index_xc");
								weather.temp1 = weatherinfo.getString("temp1");
								weather.desc1 = weatherinfo.getString("weather1");
								weather.temp2 = weatherinfo.getString("temp2");
								weather.desc2 = weatherinfo.getString("weather2");
								weather.temp3 = weatherinfo.getString("temp3");
								weather.desc3 = weatherinfo.getString("weather3");
								return weather;
							}
						}
					} catch (JSONException e) {
						Log.e(DealDataTool.class.getName(), e.getMessage(), e);
					}
				
				}
				return null;
			}
			
			
			/**
			 * 方法描述：获取车辆限行规则（可选）
			 * @param context
			 * @param baikeId 百科ID
			 * @param cityName 城市名
			 * @return
			 */
			public static XianxingInfo getXianxingInfo(Context context,int baikeId,String cityName){
				// baikeId and cityName are placed into the query as given.
				String city_xianxing_url = "http://api.portal.example/api.php?m=app_car&a=get_plate_rule&baikeid=" + baikeId + "&city=" + cityName + "&datatype=json";
				
				String jsondata = CommonTool.getDataFromUrl(city_xianxing_url, context);
				if(!TextUtils.isEmpty(jsondata) &&  !TextUtils.equals(jsondata, "NETWORK_ERROR") && !TextUtils.equals(jsondata, "NETWORK_NOT_CONNECT") ){
					JSONObject jsonxianxing;
					try {
						jsonxianxing = new JSONObject(jsondata);
						// Returns a filled XianxingInfo only for status 1 with value holding
						// citytype, today and tomorrow. Everything else returns null.
						if(jsonxianxing != null && (1 == jsonxianxing.getInt("status"))){
							JSONObject jsonvalue = jsonxianxing.getJSONObject("value");
							if(jsonvalue != null){
								XianxingInfo xianxing = new XianxingInfo();
								xianxing.cityType = jsonvalue.getInt("citytype");
								xianxing.today = jsonvalue.getString("today");
								xianxing.tomorrow = jsonvalue.getString("tomorrow");
								return xianxing;
							}
						}
					} catch (JSONException e) {
						Log.e(DealDataTool.class.getName(), e.getMessage(), e);
					}
				}
				return null;
			}
			
			/**
			 * The raw reply goes to getYuyueTypeFromJsonData.
			 */
			public static String getYuyueTypeJsonData(Context context){
				StringBuffer sbURL = new StringBuffer("");
				sbURL.append("http://api.portal.example/api.php?m=app_reserve&a=get_reserve_type&datatype=json");
				
				sbURL.append("&baikeid=" + context.getResources().getString(R.string.app_baike_id));
				String jsonYuyueTypeData = CommonTool.getDataFromUrl(sbURL.toString(), context);
			
				return jsonYuyueTypeData;
			}
			
			 /**
			  * This follows the advertise parser: an empty list on a non-1 status, null on any
			  * JSON error, and an id and type string read from each entry.
			  */
			 public static  List<YuyueType> getYuyueTypeFromJsonData(String jsonYuyueTypeJsonData){
				 List<YuyueType> yuyueTypes = new ArrayList<YuyueType>();
				 try {
					JSONObject jsonYuyueTypeObj=new JSONObject(jsonYuyueTypeJsonData);
					if ((jsonYuyueTypeObj!=null)&&(jsonYuyueTypeObj.getInt("status")==1)) 
					{
					  //如果取预约类型成功
					  JSONArray jSONYuyueTypeListValue = jsonYuyueTypeObj.getJSONArray("value");
					  int count = 0;	
					  if(jSONYuyueTypeListValue == null) {
						  count = 0;
						} else {
							count = jSONYuyueTypeListValue.length();
						}
					  if(count > 0 ){
						  for(int index = 0 ; index < count; index++){
							  JSONObject jsonYuyueObj = jSONYuyueTypeListValue.getJSONObject(index);
							  if(jsonYuyueObj != null)
							  {
								  YuyueType yuyueType = new YuyueType();
								  yuyueType.id = jsonYuyueObj.getString("id");
								  yuyueType.type = jsonYuyueObj.getString("type");
								  yuyueTypes.add(yuyueType);
							  }
						  }
					  }
					}
			 }catch (JSONException e) {
				 Log.e(DealDataTool.class.getName(), e.getMessage(), e);
				 yuyueTypes = null;
			}
			 return yuyueTypes;
			 }
			 
			 /**
			  * The raw reply goes to getYuyueTypeHelpFromJsonData.
			  */
			 public static String getYuyueTypeHelpJsonData(Context context){
					StringBuffer sbURL = new StringBuffer("");
					sbURL.append("http://api.portal.example/api.php?m=app_reserve&a=get_reserve_tips&datatype=json");
					
					sbURL.append("&baikeid=" + context.getResources().getString(R.string.app_baike_id));
					String jsonYuyueTypeHelpData = CommonTool.getDataFromUrl(sbURL.toString(), context);
				
					return jsonYuyueTypeHelpData;
				}
			 
			 /**
			  * An empty list on a non-1 status and null on a JSON error. Each entry must have id,
			  * category and desc.
			  */
			 public static  List<YuyueTypeHelp> getYuyueTypeHelpFromJsonData(String jsonYuyueTypeHelpJsonData){
				 List<YuyueTypeHelp> yuyueTypeHelps = new ArrayList<YuyueTypeHelp>();
				 try {
					JSONObject jsonYuyueTypeHelpObj=new JSONObject(jsonYuyueTypeHelpJsonData);
					if ((jsonYuyueTypeHelpObj!=null)&&(jsonYuyueTypeHelpObj.getInt("status")==1)) 
					{
					  //如果取预约提示成功
					  JSONArray jSONYuyueTypeHelpListValue = jsonYuyueTypeHelpObj.getJSONArray("value");
					  int count = 0;	
					  if(jSONYuyueTypeHelpListValue == null) {
						  count = 0;
						} else {
							count = jSONYuyueTypeHelpListValue.length();
						}
					  if(count > 0 ){
						  for(int index = 0 ; index < count; index++){
							  JSONObject jsonYuyueHelpObj = jSONYuyueTypeHelpListValue.getJSONObject(index);
							  if(jsonYuyueHelpObj != null)
							  {
								  YuyueTypeHelp yuyueTypeHelp = new YuyueTypeHelp();
								  yuyueTypeHelp.id = jsonYuyueHelpObj.getString("id");
								  yuyueTypeHelp.category = jsonYuyueHelpObj.getString("category");
								  yuyueTypeHelp.desc = jsonYuyueHelpObj.getString("desc");
								  yuyueTypeHelps.add(yuyueTypeHelp);
							  }
						  }
					  }
					}
			 }catch (JSONException e) {
				 Log.e(DealDataTool.class.getName(), e.getMessage(), e);
				 yuyueTypeHelps = null;
			}
			 return yuyueTypeHelps;
			 }
			
			 
			 /**
			  * The raw city and shop reply goes to getCityShopsFromJsonData.
			  */
			 public static String getCityShopsJsonData(Context context){
				StringBuffer sbURL = new StringBuffer("");
				sbURL.append("http://api.portal.example/api.php?m=baike&a=get_shop_city_list&datatype=json");
				sbURL.append("&baike_id=" + context.getResources().getString(R.string.app_baike_id));
				 String jsonYuyueFendian = CommonTool.getDataFromUrl(sbURL.toString(), context);
				
				return jsonYuyueFendian;
			}
			 
			
			 public static List<CityShops> getCityShopsFromJsonData(String JsonData) {
				List<CityShops> Yuyueshops = new ArrayList<CityShops>();
				 
				// Null or empty input returns null. Once parsing starts, the method always returns
				// a list, never null.
				if ((JsonData == null) || (TextUtils.isEmpty(JsonData))){
					return null;
				}else{
					try {
						JSONObject jsonYuyueShopsObj = new JSONObject(JsonData);
						if (jsonYuyueShopsObj != null) {
							int status = jsonYuyueShopsObj.getInt("status");
							if (1 == status) {
								JSONArray JSONYuyueShopsValue = jsonYuyueShopsObj.getJSONArray("value");
								int jaYueyueShopsLenght = 0;
								if (JSONYuyueShopsValue == null) {
									jaYueyueShopsLenght = 0;
								} else {
									jaYueyueShopsLenght = JSONYuyueShopsValue.length();
								}
								if (jaYueyueShopsLenght > 0) {
									for ( int i = 0,len = JSONYuyueShopsValue.length(); i < len; i++ ) {
										JSONObject CityShopsObj = JSONYuyueShopsValue.getJSONObject(i);
										if (CityShopsObj != null) {
											CityShops yuyueshop = new CityShops();
											yuyueshop.city_id   = CityShopsObj.getString("cityid");
											yuyueshop.city_name = CityShopsObj.getString("cityname");
											
											// Every city must have a "cityshop" array, or parsing
											// stops at that city.
											JSONArray jsoncityshop=CityShopsObj.getJSONArray("cityshop");
											int jajsoncityshoplen = 0;
											if (jsoncityshop == null) {
												jajsoncityshoplen = 0;
											} else {
												jajsoncityshoplen = jsoncityshop.length();
											}
											
											// A city with an empty shop array is still added, but
											// its cityshops and branchStoreData are left at their
											// defaults.
											if (jajsoncityshoplen > 0) {
												List<ShopsInCity> YuyueCityshop = new ArrayList<ShopsInCity>();
												// Each shop is copied into two parallel lists with
												// the same id, name, latitude and longitude. Both
												// lists therefore have the same length and order.
												ArrayList<BranchStoreInfo> branchStoreData = new ArrayList<BranchStoreInfo>();
												for ( int l=0,shoplen = jsoncityshop.length();l < shoplen; l++ ) {
													JSONObject shopobj   = jsoncityshop.getJSONObject(l);
													ShopsInCity cityshops = new ShopsInCity();
													cityshops.shop_id    = shopobj.getString("shopid");
													cityshops.shop_name  = shopobj.getString("shopname");
													cityshops.latitude   = shopobj.getDouble("latitude");
													cityshops.longitude  = shopobj.getDouble("longitude");
													YuyueCityshop.add(cityshops);
													
													BranchStoreInfo branchStoreInfo = new BranchStoreInfo();
													branchStoreInfo.id      = shopobj.getString("shopid");
													branchStoreInfo.name      = shopobj.getString("shopname");
													branchStoreInfo.latitude  = shopobj.getDouble("latitude");
													branchStoreInfo.longitude = shopobj.getDouble("longitude");
													branchStoreData.add(branchStoreInfo);
												}
												yuyueshop.cityshops = YuyueCityshop;
												yuyueshop.branchStoreData = branchStoreData;
												
											}
											Yuyueshops.add(yuyueshop);
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						// Unlike most parsers here, a JSON error does not null the result: the
						// cities added before the failure are returned.
						e.printStackTrace();
					}
					return Yuyueshops;
				}
			}
			 
			 
			/**
			 * The request URL and the reply are logged as Log.i tags with empty messages, and the
			 * raw reply goes to getShopsTelFromJsonData.
			 */
			public static  String getShopsTelJsonData(Context context,int baikeId,String cityname){
				
				 StringBuffer sbURL = new StringBuffer("");
				 sbURL.append("http://api.portal.example/api.php?m=baike&a=get_shop_list&datatype=json");				
				 sbURL.append("&baike_id=" + baikeId);
				 sbURL.append("&city_name=" + cityname);
				 String jsonYuyueFendian = CommonTool.getDataFromUrl(sbURL.toString(), context);
				
				 Log.i(sbURL.toString(), "");
				 Log.i(jsonYuyueFendian, "");
				 return jsonYuyueFendian;
			}
				
			
			public static List<EnterpriseShopInfo> getShopsTelFromJsonData(String JsonData) {
				List<EnterpriseShopInfo> shops = new ArrayList<EnterpriseShopInfo>();
				 
				// Null or empty input returns null. Otherwise a list is returned, holding the
				// shops parsed before any error.
				if ((JsonData == null) || (TextUtils.isEmpty(JsonData))){
					return null;
				}else{
					try {
						JSONObject jsonShopTelsObj = new JSONObject(JsonData);
						if (jsonShopTelsObj != null) {
							int status = jsonShopTelsObj.getInt("status");
							if (1 == status) {
								JSONArray JSONShopTelsValue = jsonShopTelsObj.getJSONArray("value");
								int jaShopTelsLenght = 0;
								if (JSONShopTelsValue == null) {
									jaShopTelsLenght = 0;
								} else {
									jaShopTelsLenght = JSONShopTelsValue.length();
								}
								if (jaShopTelsLenght > 0) {
									for ( int i = 0,len = JSONShopTelsValue.length(); i < len; i++ ) {
										JSONObject CityShopsObj = JSONShopTelsValue.getJSONObject(i);
										if (CityShopsObj != null) {
											EnterpriseShopInfo shopinfos = new EnterpriseShopInfo();
											shopinfos.shop_id   = CityShopsObj.getString("id");
											shopinfos.shop_name = CityShopsObj.getString("name");
											shopinfos.city_name = CityShopsObj.getString("cityname");
											// Each shop must have a "telephone" array, and each
											// phone entry needs both telephonetype and telephone.
											JSONArray jsonshop = CityShopsObj.getJSONArray("telephone");
											int jajsoncityshoplen = 0;
											if (jsonshop == null) {
												jajsoncityshoplen = 0;
											} else {
												jajsoncityshoplen = jsonshop.length();
											}
											
											if (jajsoncityshoplen > 0) {
												List<EnterpriseShopTel> tels = new ArrayList<EnterpriseShopTel>();
												for ( int l=0,shoplen = jsonshop.length();l < shoplen; l++ ) {
													JSONObject shoptelObj   = jsonshop.getJSONObject(l);
													EnterpriseShopTel cityshops = new EnterpriseShopTel();
													cityshops.telephone_type = shoptelObj.getString("telephonetype");
													cityshops.telephone    = shoptelObj.getString("telephone");
													tels.add(cityshops);
												}
												shopinfos.telephones = tels;
												
											}
											// A shop whose telephone array is empty is still
											// added, with telephones left at its default.
											shops.add(shopinfos);
											
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						// The error is only printed, and the shops parsed up to that point are
						// still returned.
						e.printStackTrace();
					}
					return shops;
				}
			}
			
			
}
