/*
 * Lists the third-party accounts stored for the current user in ThirdPartyDBManager and lets each
 * row be bound or unbound. The user is the logged-in id, or a device UUID when nobody is logged
 * in. insertBasic runs before the list is read, and entries with id 1 are removed before display.
 * onResume reloads the list from the database, so binding done in the authorization screens shows
 * on return. Rendering a bound row whose token has outlived its life unbinds it in the database. A
 * tap starts the matching authorize flow or clears the binding.
 */
package com.welnetro.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavex.qiye.activity.BaseActivity;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.view.HeadView;
import com.welnetro.thirdparty.F;
import com.welnetro.thirdparty.ThirdPartyDBManager;
import com.welnetro.thirdparty.ThirdPartyShowObject;

import java.util.List;

public class MoreActivity extends BaseActivity {
	private ListView listview;
	private MyAdapter adapter;
	private String user_id;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater factory = LayoutInflater.from(this);
		View mainView = factory.inflate(R.layout.more, null);
		setContentView(mainView);
		super.setMenuTitle("更多");
		
		initViewNar();
		String userLoginId = CommonTool.getGlobal("User", "userId", this);
		// Falls back to the device UUID when no login id is stored.
		if(TextUtils.isEmpty(userLoginId)){user_id = CommonTool.getUUID(this);}
		else user_id = userLoginId;
		// Runs before the adapter's constructor and onResume read the list for this user.
		ThirdPartyDBManager.getInstance(this).insertBasic(user_id);
		listview=(ListView) findViewById(R.id.lv_binding_or_un);
		adapter=new MyAdapter(this,user_id);
		listview.setAdapter(adapter);
	}
	private void initViewNar() {
		HeadView headView = (HeadView) this.findViewById(R.id.layout_nav);
		headView.setVisibility(View.VISIBLE);
		headView.setChineseTitle(menuName);
		headView.showLeftMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		List<ThirdPartyShowObject> partys = adapter.getList();
		// Empties the adapter's current list before a fresh database list replaces it; the loop
		// below then filters the new list.
		partys.clear();
		partys = ThirdPartyDBManager.getInstance(this).getInforDBList(user_id);
		// Removes entries with id 1 before they reach the adapter.
		for(int j=0; j < partys.size(); j++){
			if(partys.get(j).getId() == 1){
				partys.remove(j);
			}
		}
		adapter.setList(partys);
		// The list is swapped first, so the redraw reads the new entries.
		adapter.notifyDataSetChanged();
	}
	class MyAdapter extends BaseAdapter{
		private List<ThirdPartyShowObject> partys;
		private Context context;
		private String user_id;
		
		/**
		 * Loads and filters the list the same way as onResume, so the ListView has rows as soon as
		 * onCreate sets the adapter.
		 */
		public MyAdapter(Context context,String user_id){
			this.context=context;
			this.user_id = user_id;
			partys=ThirdPartyDBManager.getInstance(context).getInforDBList(user_id);
			for(int j=0; j < partys.size(); j++){
				if(partys.get(j).getId() == 1){
					partys.remove(j);
				}
			}
		}
		
		public List<ThirdPartyShowObject> getList() {
			return partys;
		}

		public void setList(List<ThirdPartyShowObject> partys) {
			this.partys = partys;
		}
		@Override
		public int getCount() {
			return partys.size();
		}

		@Override
		public ThirdPartyShowObject getItem(int position) {
			return partys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position and is not tied to the account.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ThirdPartyShowObject sendobject=getItem(position);
			ViewHolder rowHolder=null;
			// A new row is inflated only when no recycled view is given; a recycled row reuses the
			// ViewHolder kept in its tag.
			if(view ==null){
				view=((Activity) context).getLayoutInflater().inflate(R.layout.paltform_listitem, null);
				rowHolder=new ViewHolder();
				rowHolder.mblogName=(TextView) view.findViewById(R.id.mblog_count_name);
				rowHolder.fl=(FrameLayout) view.findViewById(R.id.fl);
				rowHolder.iv=(ImageView) view.findViewById(R.id.iv);
				rowHolder.b=(Button)view.findViewById(R.id.b);
				rowHolder.rl = (RelativeLayout) view.findViewById(R.id.sharetoitem);
				rowHolder.b_unbind=(Button) view.findViewById(R.id.b_unbind);
				view.setTag(rowHolder);
			}else{
				rowHolder=(ViewHolder) view.getTag();
			}
			// The first row gets the top background, the last row the bottom one, and the rest the
			// center one. A single row takes the top background, because position 0 is checked
			// first.
			if(position==0){
				rowHolder.rl.setBackgroundResource(R.drawable.table_top);
			}else if(position == partys.size()-1){ 
				rowHolder.rl.setBackgroundResource(R.drawable.table_bottom);
			}else{
				rowHolder.rl.setBackgroundResource(R.drawable.table_center);
			}
			rowHolder.fl.setVisibility(View.GONE);
			rowHolder.b_unbind.setVisibility(View.VISIBLE);
			int w = View.MeasureSpec.makeMeasureSpec(0,  
	                   View.MeasureSpec.UNSPECIFIED);  
		    int h = View.MeasureSpec.makeMeasureSpec(0,  
	                   View.MeasureSpec.UNSPECIFIED);  
		    rowHolder.iv.measure(w, h);
			// A final copy, so the click listener can reach the row's views.
			final ViewHolder holder=rowHolder;
			if(sendobject.getBinding_state()==1){
				// The token time is in milliseconds and the life in seconds. For example, a token
				// saved 7200000 ms ago gives 7200 s, which with a life of 3600 counts as expired.
				// Rendering an expired row also writes the unbinding to the database and the row.
				final long between_time = (System.currentTimeMillis() - sendobject.getAccess_token_time()) / 1000;  //间隔时间  
				if(between_time > sendobject.getAccess_token_life())  
				{  
					F.out("关闭");
					rowHolder.b_unbind.setBackgroundResource(R.drawable.mblog_btn_bind_on);
					rowHolder.b_unbind.setTextColor(0xff000000);
					rowHolder.b_unbind.setText("绑定");
					// An expired token sets be_used to 2 and clears the binding, both in the
					// database.
					ThirdPartyDBManager.getInstance(context).updateBe_UsedState(sendobject.getId(), 2, user_id);
					ThirdPartyDBManager.getInstance(context).updateUnBindingDBItem(sendobject.getId(), user_id);
					sendobject.setBinding_state(0);
				}  
				else{  
					F.out("开启");
					rowHolder.b_unbind.setBackgroundResource(R.drawable.mblog_btn_bind_close);
					rowHolder.b_unbind.setTextColor(0xff000000);
					rowHolder.b_unbind.setText("解绑");
				}  
			}
			else {
				rowHolder.b_unbind.setBackgroundResource(R.drawable.mblog_btn_bind_on);
				rowHolder.b_unbind.setTextColor(0xff000000);
				rowHolder.b_unbind.setText("绑定");
					
			}
			rowHolder.mblogName.setText(sendobject.getName());
			
			rowHolder.b_unbind.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					// The button switches to 解绑 at once, before the authorization result is known;
					// the real state comes back when onResume reloads the list.
					if(sendobject.getBinding_state()==0){   //未绑定
						holder.b_unbind.setBackgroundResource(R.drawable.mblog_btn_bind_close);
						holder.b_unbind.setTextColor(0xff000000);
						holder.b_unbind.setText("解绑");
						// Ids 0, 2, 3 and 4 each start their own PaltformAuthorize flow; any other
						// id only changes the button.
						switch (sendobject.getId()) {
						case 0:
							PaltformAuthorize.sinaAuthorize(context);
							break;
						case 2:
							PaltformAuthorize.renrenAuthorize(context);
							break;
						case 3:
							PaltformAuthorize.tencentAuthorize(context);
							break;
						case 4:
							PaltformAuthorize.wangyiAuthorize(context);
							break;
						default:
							break;
							
						}
					}else{					//绑定
						// The button is reset for any non-zero state, but the database is updated
						// only when the state is 1.
						holder.b_unbind.setBackgroundResource(R.drawable.mblog_btn_bind_on);
						holder.b_unbind.setTextColor(0xff000000);
						holder.b_unbind.setText("绑定");
						if(sendobject.getBinding_state()==1){   //如果已经绑定
							ThirdPartyDBManager.getInstance(context).updateUnBindingDBItem(sendobject.getId(), user_id);
							sendobject.setBinding_state(0);
							// be_used is reset in memory only when the database update returns
							// true.
							if(ThirdPartyDBManager.getInstance(context).updateBe_UsedState(sendobject.getId(), 0, user_id)){
								sendobject.setBe_used(0);
							}
						}
					}
					
				}
			});
			return view;
		}

		class ViewHolder{
			Button b;
			TextView mblogName;
			FrameLayout fl;
			ImageView iv;
			Button b_unbind;
			RelativeLayout rl;
		}
	}
}
