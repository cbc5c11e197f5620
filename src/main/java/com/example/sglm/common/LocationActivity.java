/*
 * Shows the device's current position on a Baidu map. initView leads to initMap, which sets zoom
 * 15 and calls location(); location() only builds and configures the LocationClient. The client
 * starts in onResume and stops in onDestroy. The inner listener then receives a fix every 3
 * seconds, keeps the latest address string, and redraws a single marker and recenters the map only
 * when the coordinates change.
 */
package com.example.sglm.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.example.sglm.R;

import org.selrivo.BaseActivity;

/**
 * 当前定位
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener{
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Created in location() during onCreate, started on each onResume, and stopped and cleared in
	 * onDestroy; the null check in onResume guards the stopped state.
	 */
	private LocationClient client;
	
	private String address = "";
	/**
	 * Holds the last fix that was drawn; it stays null until the first fix arrives, which forces
	 * the first draw.
	 */
	private BDLocation locationData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		initView();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.tv_header_title)).setText("位置信息");
		findViewById(R.id.tv_header_complete).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_header_complete).setOnClickListener(this);
		findViewById(R.id.iv_header_back).setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.mv_baidu_map);
        baiduMap = mapView.getMap();
        initMap();
	}
	
	/**
	 * 初始化地图
	 */
	private void initMap(){
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));//设置放大级别
        // Turns on the my-location layer in normal mode; the null icon argument leaves the default
        // icon in place.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        location();
	}
	
	/**
	 * 定位
	 */
	private void location(){
        client = new LocationClient(this);
        client.registerLocationListener(new LocationListener());//注册定位监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);     //使用高精度和仅用设备两种定位模式的，参数必须设置为true
        // Fixes are requested in gcj02. The listener then converts them from CoordType.COMMON
        // before placing the marker, so both settings must be changed together.
        option.setCoorType("gcj02"); //需将定位返回的坐标系统设置为 bd09ll(原百度坐标)， gcj02(国测局坐标)
        option.disableCache(true);//禁止启用缓存定位
        // Requests a new fix every 3000 ms while the client runs, not a single fix.
        option.setScanSpan(3000);//设置定位间隔
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        client.setLocOption(option);//设置定位参数
	}
	
	private class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
			if (bdLocation != null){
				if (bdLocation.getAddrStr()!=null){
                    address =  bdLocation.getAddrStr();
                }
                // Exact comparison of latitude and longitude: an identical fix leaves the map
                // alone, so the periodic updates do not redraw the map or re-animate the camera.
                if (locationData == null || locationData.getLatitude() != bdLocation.getLatitude()
						|| locationData.getLongitude() != bdLocation.getLongitude()){
                	locationData = bdLocation;
                	// Removes the previous marker so only one position marker is ever on the map.
                	baiduMap.clear();
                	//定义Maker坐标点
                	LatLng llA = new LatLng(locationData.getLatitude(), locationData.getLongitude());
                	//坐标转换
                	CoordinateConverter converter  = new CoordinateConverter();
                	converter.coord(llA);
                	converter.from(CoordinateConverter.CoordType.COMMON);
                	LatLng convertLatLng = converter.convert();
                	OverlayOptions ooA = new MarkerOptions().position(convertLatLng)
                			.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
                			.zIndex(4).draggable(true);
                	//定位标注
			    	baiduMap.addOverlay(ooA);
        		    //确定中心点
        		    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(convertLatLng, 17.0f);
        			// Animates to zoom 17 around the new point, replacing the zoom 15 set in
        			// initMap.
        			baiduMap.animateMapStatus(u);//改变地图状态
                }
            }
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_header_back:
				finish();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView needs the activity's pause, resume and destroy calls forwarded to it.
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		if (client!=null)client.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		mapView = null;
		if (client!=null){
			client.stop();
			client = null;
		}
	}
}
