/*
 * Shows store markers on a Baidu map and drives the single popup view owned by
 * BranchStoreListActivity. The item list reaches ItemizedOverlay through size and createItem
 * whenever populate runs, both in the constructor and in updateOverlay. Tapping a marker moves the
 * activity's popup to that marker, fills in its snippet and makes the popup image open the store
 * detail page. A tap anywhere on the map hides the popup first.
 */
package com.vallavex.qiye.map;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.vallavex.qiye.activity.BranchStoreDetailActivity;
import com.vallavex.qiye.activity.BranchStoreListActivity;
import com.vallavex.qiye.model.BranchStoreInfo;
import com.vallavex.qiye.syzx.R;

import java.util.List;

public class MapOverItemOverlay extends ItemizedOverlay<OverlayItem> {
	private Drawable marker;
	List<OverlayItem> mGeoList;
	BranchStoreInfo mInfo;
	int cId;
	BranchStoreListActivity mActivity;
	public MapOverItemOverlay(Drawable marker, List<OverlayItem> geoList,BranchStoreInfo info,
			int cId,BranchStoreListActivity activity) {
		// Anchors the marker's bottom centre on each item's point, so the pin tip marks the
		// location.
		super(ItemizedOverlay.boundCenterBottom(marker));
		this.marker = marker;
		mGeoList = geoList;
		mInfo = info;
		this.cId = cId;
		mActivity = activity;
		// This must come after mGeoList is set, since populate reads size and createItem.
		populate();
	}

	/**
	 * Call this after changing the shared list so the overlay rebuilds its items from it.
	 */
	public void updateOverlay() {
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(marker);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	@Override
	protected boolean onTap(int i) {		
		setFocus(mGeoList.get(i));
		GeoPoint pt = mGeoList.get(i).getPoint();
		mActivity.mMapView.updateViewLayout(mActivity.mPopView,
			new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT,
				pt,
				MapView.LayoutParams.BOTTOM_CENTER));
		mActivity.mPopView.setVisibility(View.VISIBLE);
		LinearLayout ll = (LinearLayout)mActivity.mPopView.findViewById(R.id.layout_popup);
		Drawable umarker = mActivity.getResources().getDrawable(R.drawable.ic_qiye_position);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// The bottom margin equals the position icon's height, which lifts the popup content above
		// the marker it points at.
		params.setMargins(0, 0, 0,  umarker.getIntrinsicHeight());
		ll.setLayoutParams(params);
		mActivity.popView_tv.setText(mGeoList.get(i).getSnippet());
		//view点击详情 弹出分店详情页面
		mActivity.popView_Iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, BranchStoreDetailActivity.class);
				// These extras come from the single store info and id given to the constructor,
				// whichever marker was tapped; fromFlag is passed as 2.
				intent.putExtra("shop_id", mInfo.getId());
				intent.putExtra("shop_name",mInfo.getName());
				intent.putExtra("currentId", cId);
				intent.putExtra("fromFlag", 2);
				mActivity.startActivity(intent);
			}
		});
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// Hides the popup on every map tap before the default handling runs.
		mActivity.mPopView.setVisibility(View.GONE);
		return super.onTap(pt, mapView);
	}
}
