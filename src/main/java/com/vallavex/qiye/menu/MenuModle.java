/*
 * Holds one menu entry parsed from a JSON object and supplies the label shown for it. setValues
 * copies the fields. Absent, null or unreadable keys fall back to null for strings and to 0 for
 * numbers, so an entry without a type stays at 0.
 */
package com.vallavex.qiye.menu;

import android.content.Context;

import com.vallavex.qiye.util.CommonTool;

import org.json.JSONObject;

public class MenuModle {
	/**
	 * 0二级菜单
	 * 1手机内部tab跳转
	 * 2直接文章链接
	 * 3直接列表链接
	 */
	private int type = 0;
	private String code = null;
	private String name = null;
	private String category_id = null;
	private String article_id = null;	
	private int isHaveChild = 0;	
	private String menuName = null;
	
	Context mContext;
	public MenuModle(Context c){
		mContext = c;
	}
	public int getType() {
		return type;
	}
	public String getCode() {
		return code;
	}
	public String getName() {
		// The name is recomputed on every call, so the "700" label follows the login state: logout
		// plus the user's nick when logged in, the configured name otherwise.
		if("700".equals(code)&&CommonTool.isLogin(mContext)){
			name = "注销(" + CommonTool.getGlobal("User", "userNick", mContext) +")";
			return name;			
		}else{
			name = menuName;
			return name;
		}
	}
	public String getCategory_id() {
		return category_id;
	}
	public String getArticle_id() {
		return article_id;
	}
	public int getIsHaveChild() {
		return isHaveChild;
	}
	
	/**
	 * A null object leaves all fields at their defaults; each field is read on its own, so one bad
	 * key does not stop the others.
	 */
	public void setValues(JSONObject obj) {
		if (obj != null) {
			try {
				type = getInt(obj, "type");
				code = getString(obj, "code");
				menuName = getString(obj, "name");
				category_id = getString(obj, "category_id");
				article_id = getString(obj, "article_id");
				isHaveChild = getInt(obj, "isHaveChild");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private String getString(JSONObject objItem, String key) {
		String value;
		try {
			if (objItem.isNull(key)) {
				value = null;
			} else {
				value = objItem.getString(key);
			}
		} catch (Exception e) {
			value = null;
			e.printStackTrace();
		}
		return value;
	}

	private int getInt(JSONObject objItem, String key) {
		int value;
		try {
			if (objItem.isNull(key)) {
				value = 0;
			} else {
				// getInt also accepts numeric strings, since JSONObject coerces them; anything
				// else falls to the catch and gives 0.
				value = objItem.getInt(key);
			}
		} catch (Exception e) {
			value = 0;
			e.printStackTrace();
		}
		return value;
	}
	
}
