/*
 * Keeps the application's shared location holder running while this service exists and turns each
 * fix into app-wide state. onCreate registers the listener, applies the holder's default options
 * and starts it; onDestroy unregisters and stops it before calling super. For each accepted fix
 * the listener stores the city and coordinates in static fields on Constant and AppConfig, saves
 * the city to preferences unless the user chose one, sends two broadcasts and, when a user is
 * stored, calls UserHttpUtil.UpLatAndLng with the user id.
 */
package com.lorrimex.android.kone.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.httputil.UserHttpUtil;
import com.lorrimex.android.kone.model.user.UserEntity;

public class LocationService extends Service {
    /**
     * Taken from KoneApplication, so the holder is shared with the rest of the app; this service
     * only attaches a listener and starts or stops it.
     */
    private LocationHolder mLocationHolder;
    /**
     * Preference key under which the auto-located city is saved; PROVINCE is not written in this
     * class.
     */
    private String CITY = "l_city";
    private String PROVINCE = "l_province";
    /**
     * The kone_config preferences, opened with mode 0 (private) in onCreate.
     */
    private SharedPreferences mSpf;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky, so the system does not recreate the service after killing it unless it is
        // started again; location work begins in onCreate, not here.
        return Service.START_NOT_STICKY;
        } //START_NOT_STICKY 非粘性启动
    @Override
    public void onCreate() {
        super.onCreate();
        mSpf = getSharedPreferences("kone_config", 0);
        // The application must have created mLocationHolder before this service is created.
        mLocationHolder = ((KoneApplication)getApplication()).mLocationHolder;

        /**
         * 注册位置监听器
         */
        mLocationHolder.registerListener(mListener);
        // Options are applied after the listener is registered and before start.
        mLocationHolder.setLocationOption(mLocationHolder.getDefaultLocationClientOption());
        mLocationHolder.start();
    }

    @Override
    public void onDestroy() {


        // Unregisters before stopping so no fix reaches this listener during teardown.
        mLocationHolder.unregisterListener(mListener);
        mLocationHolder.stop();
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding gives no interface and the service runs only when started.
        return null;
    }

    /**
     *
     * ***********************现在是手动修改定位城市信息在AppConfig中******************
     * USER_WHETHER_SELECTED_LOCATION为false，默认是自动定位
     * 同时发送广播“com.ycsoft.kone.location_change”
     *
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        // Runs once for each fix the location holder delivers.
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Server-error, network and criteria failures are dropped. Every other type still
            // runs the updates below.
            if (location != null && location.getLocType()!=BDLocation.TypeServerError
                    && location.getLocType()!=BDLocation.TypeNetWorkException
                    && location.getLocType()!=BDLocation.TypeCriteriaException) {
                // 此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果

                    StringBuffer sb = new StringBuffer(256);
                    location.getTime();
                    location.getLocType();
                    location.getLocTypeDescription();
                    location.getLatitude();
                    location.getLongitude();
                    location.getRadius();
                    location.getCountryCode();
                    location.getCountry();
                    location.getCityCode();
                    location.getCity();
                    location.getDistrict();
                    location.getStreet();
                    location.getAddrStr();
                    location.getUserIndoorState();
                    sb.append("\nDirection(not all devices have value): ");
                    sb.append(location.getDirection());
                    sb.append("\nlocationdescribe: ");
                    sb.append(location.getLocationDescribe());//位置语义化信息
                    sb.append("\nPoi: ");//POI信息
                //在这里进行城市选择控制
                if(!Constant.USER_WHETHER_SELECTED_LOCATION){
                    AppConfig.LOCATION_CITY = location.getCity();
                    SharedPreferences.Editor editor = mSpf.edit();
                    editor.putString(CITY, location.getCity());
                    editor.commit();
                }
                // The auto-located city is recorded even when the user picked one, so both values
                // are kept.
                Constant.AUTO_LOCATION_CITY = location.getCity();
                //通知定位城市变化
                Intent city_intent = new Intent("com.ycsoft.kone.location_change");
                // Sent for every accepted fix, whether or not the city actually differs from
                // before.
                sendBroadcast(city_intent);
                //保存
                Constant.AUTO_LOCATION_LATITUDE = location.getLatitude();
                Constant.AUTO_LOCATION_LONGITUDE= location.getLongitude();
                Constant.AUTO_LOCATION_CITY_CODE = location.getCityCode();
                //上传
                UserEntity user = AboutPreferences.getUser(LocationService.this);
                // The coordinate upload runs only when a user is stored in preferences.
                if(user!=null)
                UserHttpUtil.UpLatAndLng(user.getUserId());
                // Second broadcast, sent after the coordinates are stored and the upload call is
                // made.
                Intent locationIntent = new Intent("com.broadcast.location_service_get_position");
                sendBroadcast(locationIntent);
                    // The code from here builds a text description of the fix, with extra details
                    // chosen by location type.
                    if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                        for (int i = 0; i < location.getPoiList().size(); i++) {
                            Poi poi = (Poi) location.getPoiList().get(i);
                            sb.append(poi.getName() + ";");
                        }
                    }
                    if (location.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
                        sb.append("\nspeed : ");
                        sb.append(location.getSpeed());// 单位：公里每小时
                        sb.append("\nsatellite : ");
                        sb.append(location.getSatelliteNumber());
                        sb.append("\nheight : ");
                        sb.append(location.getAltitude());// 单位：米
                        sb.append("\ngps status : ");
                        sb.append(location.getGpsAccuracyStatus());
                        sb.append("\ndescribe : ");
                        sb.append("gps定位成功");
                    } else  {
                        if (location.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
                            if (location.hasAltitude()) {// 如果当前定位结果包含海拔信息，就会返回true
                                sb.append("\nheight : ");
                                sb.append(location.getAltitude());// 单位：米
                            }
                            sb.append("\noperationers : ");
                            sb.append(location.getOperators());// 运营商信息
                            sb.append("\ndescribe : ");
                            sb.append("网络定位成功");
                        } else
                        if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                            sb.append("\ndescribe : ");
                            sb.append("离线定位成功，离线定位结果也是有效的");
                        } else if (location.getLocType() == BDLocation.TypeServerError) {
                            sb.append("\ndescribe : ");
                            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                            sb.append("\ndescribe : ");
                            sb.append("网络不同导致定位失败，请检查网络是否通畅");
                        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                            sb.append("\ndescribe : ");
                            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                        }
                    }



            }
        }

    };

}
