/*
 * Builds the category directory panel for one baike. It fetches the category list on a background
 * thread, parses it into the static Constant.right_group and Constant.right_child lists, and shows
 * it as a two-level expandable list. The constructor inflates the layout, binds the widgets,
 * builds the request URL, empties the shared lists and calls loadCategoryList. initData then fills
 * the lists off the main thread, and setCatExpandableListLV posts the adapter binding back through
 * mHandler. Group and child clicks read the same static lists by position, so right_child needs
 * one slot per group, with null meaning the group has no children. A chosen category reaches the
 * caller as a Message on mHandler with what=mWhat, arg1=id and obj=name.
 */
package com.vallavex.qiye.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavex.qiye.activity.SiteCategoryListActivity;
import com.vallavex.qiye.adapter.SiteCategoryListApater;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业百科类别列表目录
 */
public class ArticleListMuluView {

	private Context mContext = null;
	private View mView = null;
	private Handler mHandler = null;
	private int mWhat;
	private LinearLayout right_layout_Progress = null;
	private ProgressBar right_progressBar = null;
	private TextView right_progressBar_Tip = null;
	private ExpandableListView right_expandCatList = null;
	/**
	 * Raw server response. initData writes it on the worker thread, and the posted runnable reads
	 * it afterwards; it may hold one of the error markers checked there.
	 */
	String jsonDataCatList = null;
	String category_Url = null;
	/**
	 * Created in setCatExpandableListLV; onGroupExpand reads its group count.
	 */
	protected SiteCategoryListApater apater;
	String mBaikeName = null;
	/**
	 * Query string baike_id=<app_baike_id>, which DealDataTool turns into category_Url.
	 */
	private String artListParaTemplet = null;

	/**
	 * 构造函数
	 * 
	 * @param what
	 *            Message类型
	 * @param handle
	 *            Handler对象
	 * @param context
	 *            Context对象
	 */
	public ArticleListMuluView(Context context, Handler handle, int what) {
		// Inflated with no parent; the caller attaches it after getting it through getView.
		this.mView = LayoutInflater.from(context).inflate(
				R.layout.article_category_list, null);
		mContext = context;
		mHandler = handle;
		mWhat = what;
		// Widgets must be bound before loadCategoryList, which toggles their visibility and reads
		// right_expandCatList.
		initRightWidge(mView);
		artListParaTemplet = "baike_id=" + mContext.getString(R.string.app_baike_id);
		category_Url = DealDataTool.getSiteIntefaceURL(1,
				artListParaTemplet);
		// 删除以前的list数据，重新导入该版百科的菜单
		if (Constant.right_group != null && Constant.right_group.size() > 0) {
			// The lists are static, so entries left by an earlier instance would stay and initData
			// would append after them. right_child is cleared only here, inside the branch taken
			// when groups were present.
			Constant.right_group.clear();
			if (Constant.right_child != null) {
				Constant.right_child.clear();
			}
		}
		// Returns at once; the list is filled later by the worker thread started here.
		loadCategoryList();
	}

	public View getView() {
		return mView;
	}

	// 设置传送的数据
	private void sendMessage(int catId, String catName) {
		// arg1 carries the category id and obj its name; what is the value given to the
		// constructor.
		Message m = new Message();
		m.what = mWhat;
		m.obj = catName;
		m.arg1 = catId;
		mHandler.sendMessage(m);
	}

	private void initRightWidge(View v) {
		// 初始化右侧控件
		right_layout_Progress = (LinearLayout) v
				.findViewById(R.id.article_category_layout_progress);

		right_expandCatList = (ExpandableListView) v
				.findViewById(R.id.article_category_expandableListView);

		right_progressBar = (ProgressBar) v
				.findViewById(R.id.article_category_loading_pb);

		right_progressBar_Tip = (TextView) v
				.findViewById(R.id.article_category_loading_tip);

		/*
		 * 点击树叶节点，分配数据
		 */
		right_expandCatList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						parent.setSelector(R.drawable.group_selected);
						// A null slot in right_child marks a group with no children (see
						// initData), so the group itself is the category picked. Returning true
						// consumes the click, so the list does not try to expand it; groups with
						// children return false and expand normally.
						boolean isAction = false; // group父层如果没对应的子层级时，执行父层级处理动作,isAction=true
						// 如果父节点没有对应的子节点，执行相应的处理
						if (Constant.right_child.get(groupPosition) == null) {
							isAction = true;
							int catID = Constant.right_group.get(groupPosition).id;
							String catName = Constant.right_group
									.get(groupPosition).catname;
							sendMessage(catID, catName);
						}
						return isAction;
					}
				});
		right_expandCatList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// 点击子节点，执行相应的处理
						int catID = Constant.right_child.get(groupPosition)
								.get(childPosition).id;
						String catName = Constant.right_child.get(
								groupPosition).get(childPosition).catname;
						// Returning false leaves the click to the list's default handling.
						sendMessage(catID, catName);
						return false;
					}
				});
		right_expandCatList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// 收缩其它组展开项
						int selected = groupPosition;
						// Collapses every other group so at most one stays open.
						int groupCount = apater.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							if (selected != i) {
								right_expandCatList.collapseGroup(i);
							}
						}
					}
				});
	}

	/**
	 * @see 增加第级行业目录
	 * @param expandList
	 *            ExpandableListView对象
	 */
	protected void setCatExpandableListLV(
			final ExpandableListView expandList) {
		// Called from the worker thread in loadCategoryList; the runnable does all widget updates
		// on mHandler's thread.
		mHandler.post(new Runnable() {
			public void run() {
				// 加载数据
				if (jsonDataCatList != null
						&& !TextUtils.isEmpty(jsonDataCatList)) {
					// When the response is an error marker from CommonTool.getDataFromUrl,
					// dealNetworkError turns it into a toast instead of binding the list.
					if (TextUtils.equals(jsonDataCatList, "NETWORK_ERROR")
							|| TextUtils.equals(jsonDataCatList,
									"NETWORK_NOT_CONNECT")) {
						CommonTool.showToastTip(
								mContext,
								CommonTool.dealNetworkError(jsonDataCatList));
					} else {
						apater = new SiteCategoryListApater(mContext,
								Constant.right_group, Constant.right_child);
						right_expandCatList
								.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
						right_expandCatList.setAdapter(apater);
						// 页面展开分类详细列表
					}
				}
				// Binds whatever groups the static lists hold, whether or not the fetch succeeded,
				// for example groups parsed before a JSONException.
				if (Constant.right_group != null
						&& Constant.right_group.size() > 0) {
					apater = new SiteCategoryListApater(mContext,
							Constant.right_group, Constant.right_child);
					right_expandCatList
							.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
					right_expandCatList.setAdapter(apater);
					// 页面展开分类详细列表
				}
				// Runs on every path, so the spinner is always replaced by the list, even when the
				// list is empty or the fetch failed.
				setProgressBar(0);
			}
		});
	}

	// 0：隐藏进度条并显示列表；1：显示进度条并隐藏列表
	protected void setProgressBar(int status) {
		// Values other than 0 and 1 change nothing.
		switch (status) {
		case 0:
			right_progressBar.setVisibility(View.GONE);
			right_progressBar_Tip.setVisibility(View.GONE);
			right_layout_Progress.setVisibility(View.GONE);
			right_expandCatList.setVisibility(View.VISIBLE);
			break;
		case 1:
			right_progressBar.setVisibility(View.VISIBLE);
			right_progressBar_Tip.setVisibility(View.VISIBLE);
			right_layout_Progress.setVisibility(View.VISIBLE);
			right_expandCatList.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void loadCategoryList() {
		// removeAllViewsInLayout drops the row views without a layout pass; the data itself lives
		// in the static lists.
		if (right_expandCatList.getChildCount() > 0) {
			right_expandCatList.removeAllViewsInLayout(); // 如果有子列表，清空数据
		}
		setProgressBar(1);
		// Network access runs on a plain thread. setCatExpandableListLV still runs after initData
		// throws, because the catch only logs.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 异步下载列表
				try {
					initData(); // 远程下载所有行业的数据
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.getMessage(), e);

				}
				setCatExpandableListLV(right_expandCatList);
			}
		}).start();

	}

	/**
	 * 从服务器获取分类数据并解析为父子目录
	 */
	private void initData() {
		// 读取服务器数据
		jsonDataCatList = CommonTool.getDataFromUrl(category_Url, mContext);
		// Parsing is skipped only for a null response or NETWORK_ERROR. Any other text that is not
		// a JSON object, NETWORK_NOT_CONNECT included, makes the JSONObject constructor throw and
		// is handled in the catch below; a missing value array throws the same way.
		try {
			// 判断是否网络正常
			if (jsonDataCatList == null
					|| TextUtils.equals(jsonDataCatList, "NETWORK_ERROR")) {
				// 网络异常，不解析数据
			} else {
				JSONObject jobject = new JSONObject(jsonDataCatList);

				if (jobject != null) {
					// 添加分类目录
					JSONArray articleClassArray = jobject.getJSONArray("value");
					if (articleClassArray != null
							&& articleClassArray.length() > 0) {
						// 添加分类分类
						int groupIndex = -1;
						SiteCategoryListApater.TreeNode groupNode = null;
						Map<String, String> hmGroupIndex = new HashMap<String, String>();
						Map<String, String> hmClassArrayIndex = new HashMap<String, String>();

						// First pass: each item whose parent_id is the string 0 becomes a group,
						// appended in response order. hmGroupIndex maps its id to its position in
						// right_group.
						for (int i = 0; i < articleClassArray.length(); i++) {
							JSONObject articleClassParent = (JSONObject) articleClassArray
									.get(i);
							// 获取parennt项
							int catParentID = articleClassParent
									.getInt("parent_id");
							String catName = articleClassParent
									.getString("category_name");
							int catID = articleClassParent.getInt("id");
							int catBaikeID = articleClassParent
									.getInt("baike_id");
							int catStatus = articleClassParent.getInt("status");
							if (articleClassParent.getString("parent_id")
									.equals("0")) {
								// 父目录
								groupIndex++;
								groupNode = new SiteCategoryListApater.TreeNode();
								groupNode.catname = catName;
								groupNode.baikeId = catBaikeID;
								groupNode.id = catID;
								groupNode.parentId = catParentID;
								groupNode.status = catStatus;
								Constant.right_group.add(groupNode);
								hmGroupIndex.put(String.valueOf(catID),
										String.valueOf(groupIndex));
								hmClassArrayIndex.put(String.valueOf(catID),
										String.valueOf(i));
							}
						}
						// One null slot per mapped group id. A slot stays null until a child is
						// found, and the click listeners read that as a group with no children.
						int childSize = hmGroupIndex.size();
						for (int i = 0; i < childSize; i++) {
							Constant.right_child.add(null);
						}
						// Second pass: each item whose parent_id is a group id is appended to that
						// group's child list. For example, [{id 5, parent 0}, {id 9, parent 5},
						// {id 7, parent 0}] gives right_group [5, 7], hmGroupIndex {5→0, 7→1} and
						// right_child [[9], null].
						for (int i = 0; i < articleClassArray.length(); i++) {
							JSONObject articleClassChild = (JSONObject) articleClassArray
									.get(i);

							int catParentID = articleClassChild
									.getInt("parent_id");
							String catName = articleClassChild
									.getString("category_name");
							int catID = articleClassChild.getInt("id");
							int catBaikeID = articleClassChild
									.getInt("baike_id");
							int catStatus = articleClassChild.getInt("status");
							String catParentIDStr = String
									.valueOf(catParentID);
							// 理论上大部分情况下，不存在没有父目录的情况
							String catParentInfo = hmGroupIndex
									.get(catParentIDStr);
							if (catParentInfo != null) {
								// groupIndex is reused here as the parent's position in
								// right_group.
								groupIndex = Integer.parseInt(catParentInfo);
								List<SiteCategoryListApater.TreeNode> itemChild = Constant.right_child
										.get(groupIndex);
								SiteCategoryListApater.TreeNode itemChildNode = null;
								itemChildNode = new SiteCategoryListApater.TreeNode();
								itemChildNode.catname = catName;
								itemChildNode.baikeId = catBaikeID;
								itemChildNode.id = catID;
								itemChildNode.parentId = catParentID;
								itemChildNode.status = catStatus;
								// The first child replaces the null slot with a new list; later
								// children append to that list.
								if (itemChild == null) {
									itemChild = new ArrayList<SiteCategoryListApater.TreeNode>();
									itemChild.add(itemChildNode);
									Constant.right_child.set(groupIndex,
											itemChild);
								} else {
									itemChild.add(itemChildNode);
								}
							}
						}
					} else {
						// 显示错误信息
						String info_tip = CommonTool
								.dealNetworkError(jsonDataCatList);
						// Reached when value is an empty array. A tip from dealNetworkError is
						// shown when it returns one, otherwise a fixed message.
						if (info_tip != null) {
							CommonTool.showToastTip(mContext, info_tip);
						} else {
							CommonTool.showToastTip(mContext, "获取分类出错，请点击菜单键刷新后重试");
						}
					}
				}
			}
		} catch (JSONException e) {
			// Groups parsed before the error keep one child slot each, as the clicks index
			// right_child by group.
			while (Constant.right_child.size() < Constant.right_group.size()) {
				Constant.right_child.add(null);
			}
			Log.e(SiteCategoryListActivity.class.getName(), e.getMessage(),
					e.fillInStackTrace());
			CommonTool.showToastTip(mContext, "获取分类出错，请点击菜单键刷新后重试");
		}

	}
}
