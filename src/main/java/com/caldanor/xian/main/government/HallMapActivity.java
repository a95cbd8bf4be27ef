/*
 * Shows public service halls on a map and lets the user switch between them, call one, or route to
 * one. initViews starts a two-step load: server time is fetched first, then it is used to encrypt
 * the access token for a single hall-list request of up to 1000 entries. The first hall whose name
 * contains the chosen city name is shown: its coordinates are kept as strings in latitude and
 * longitude, and the marker, camera and info texts are updated. The dropdown list, the phone text
 * and the go button all work from that same hall list and those stored strings. Every MapView
 * lifecycle call is forwarded from the matching activity callback.
 */
package com.caldanor.xian.main.government;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.MapCoordinateUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.government.route.RouteActivity;
import com.caldanor.xian.main.hall.bean.HallListResponse;
import com.caldanor.xian.main.hall.adapter.CityListAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HallMapActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, GeocodeSearch.OnGeocodeSearchListener{
    private MapView mapView;
    private AMap aMap;
    private Activity activity;
    /**
     * Last parsed list reply; null until a reply arrives or if it cannot be parsed.
     */
    private HallListResponse hallResponse;
    /**
     * Shared singleton dialog; opened in loadHallList and closed by whichever callback ends the
     * load, or by showLocation.
     */
    private ProgressDialogManager progressManager = ProgressDialogManager.getInstance();
    private RelativeLayout titleLayout;
    private TextView titleText, locationText, phoneText, timeText;
    private ImageView arrowImage, goImage;

    /**
     * Filled once from the list reply; adapter.update gets this list, and onItemClick uses the
     * tapped row position as an index into it.
     */
    private List<HallListResponse.HallItem> hallItems;

    private ListView cityList;
    private CityListAdapter adapter;
    private GeocodeSearch geocodeSearch;
    private LatLonPoint location = null;
    private String address;
    private Marker marker;
    /**
     * Coordinate strings of the hall on screen, null until one is shown; parsed to double both for
     * the map and for the route screen.
     */
    private String latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall_map);
        mapView = (MapView) findViewById(R.id.hall_map);
        // MapView needs the activity lifecycle forwarded to it, starting here with the saved
        // state; the overrides below forward resume, pause, save and destroy.
        mapView.onCreate(savedInstanceState);
        // Kept so the anonymous callbacks and the dialog can reach the activity as a context.
        activity = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.hall_title_rl);
        titleLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.hall_title_tv);
        cityList = (ListView) findViewById(R.id.hall_gov_city_list);
        locationText = (TextView) findViewById(R.id.hall_location_tv);
        phoneText = (TextView) findViewById(R.id.hall_phone_tv);
        phoneText.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.hall_time_tv);
        arrowImage = (ImageView) findViewById(R.id.hall_title_image);
        goImage = (ImageView) findViewById(R.id.hall_go);
        goImage.setOnClickListener(this);
        // The adapter starts without data and gets the hall list through update once a hall has
        // been matched or picked.
        adapter = new CityListAdapter(this, null);
        hallItems = new ArrayList<>();
        cityList.setAdapter(adapter);
        cityList.setOnItemClickListener(this);
        loadHallList();


        // The map and the single marker are created only once per instance; every later display
        // moves this marker rather than adding another.
        if (aMap == null) {
            aMap = mapView.getMap();
            // An anchor of 0.5/0.5 centres the icon on the coordinate, and 240.0f is the hue in
            // degrees passed to the default pin.
            marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.defaultMarker(240.0f)));
        }

        // This activity receives both geocode callbacks defined at the end of the class.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * Moves the one marker and snaps the camera to the point with no animation, so the load flow
     * ends here when a hall matches.
     */
    private void showLocation(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        marker.setPosition(latLng);
        // The arguments are target, zoom 15, tilt 0 and bearing 0.
        CameraPosition cameraPosition = new CameraPosition(latLng, 15, 0, 0);
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cameraPosition);
        aMap.moveCamera(cu);
        progressManager.closeProgressDialog();
    }

    /**
     * The dialog shows the number as its message, with a call button and a cancel button that only
     * dismisses.
     */
    private void showCallDialog(final String tel) {
        AlertDialog.Builder callDialog = new AlertDialog.Builder(activity);
        callDialog.setMessage(tel);
        callDialog.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse("tel:" + tel));
                activity.startActivity(call);
            }
        });
        callDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        callDialog.show();
    }

    /**
     * The request runs in two steps. Server time is fetched first, and the response is used to
     * encrypt the access token for the hall-list request. If the time request fails, the dialog
     * closes with the same message as a failed list request, and no list request follows.
     */
    private void loadHallList() {
        MyApplication.get().logger.e("ahoooo");
        // The dialog stays open across both requests and is closed only on an error, on a list
        // reply, or by showLocation.
        progressManager.showProgressDialog(this, "", getString(R.string.progressing));

        // The body of this GET reply is passed unchanged to EncryptUtils.encryptToken as its
        // second argument.
        OkHttpUtils.get().url("https://zwfw.xa.gov.cn/c/api.inlcity/getDateTime").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MyApplication.get().logger.e("homePageHall+++onIcityErrortime: " + e.toString());
                ToastUtils.showShortToast(HallMapActivity.this.activity, "获取数据失败!");
                progressManager.closeProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                String encryptAccessToken = null;

                // If encryption throws, the stack trace is printed and the list request still goes
                // out with a null access_token value.
                try {
                    encryptAccessToken = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Page 1 with a limit of 1000 fetches the whole list in one request.
                Map<String, String> params = new HashMap<>();
                params.put("validation", "1");
                params.put("access_token", encryptAccessToken);
                params.put("page", "1");
                params.put("limit", "1000");
                // The list request is built inside the time callback, so it can only start after
                // the time reply has arrived.
                new IcityCallback(true, HallMapActivity.this.activity, "https://zwfw.xa.gov.cn/c/api.inlcity/getPubHallListByPage", params) {
                    @Override
                    public void onIcityError(Call call, Exception e) {
                        ToastUtils.showShortToast(HallMapActivity.this.activity, "获取数据失败!");
                        MyApplication.get().logger.e("homePageHall+++onIcityError: " + e.toString());
                        progressManager.closeProgressDialog();

                    }

                    @Override
                    public void onIcityResponse(int code, String response) {
                        // Closed first, so the dialog also goes away when the reply is empty or no
                        // hall matches.
                        progressManager.closeProgressDialog();
                        MyApplication.get().logger.e("homePageHall+++onIcityResponse: " + response);
                        hallResponse = JsonUtils.getObject(response, HallListResponse.class);

                        // An unreadable reply or a total of 0 leaves the title, texts and marker untouched.
                        if (hallResponse == null || hallResponse.getTotal() == 0) {
                            return;
                        } else {
                            // loadHallList runs once from initViews, so this appends to an empty
                            // list.
                            hallItems.addAll(hallResponse.getData());

                            // Show the first hall whose name contains the chosen city
                            for (int i = 0;i<hallItems.size();i++){
                                MyApplication.get().logger.e(hallItems.get(i).getNAME());
                                // This is a substring test. For example, the chosen name "Lintong"
                                // matches a hall named "Lintong District Hall". If nothing
                                // matches, the loop ends without moving the marker or setting any
                                // text.
                                if(hallItems.get(i).getNAME().contains(MyApplication.get().getChoiceCityName())){
                                    latitude = hallItems.get(i).getLATITUDE();
                                    longitude = hallItems.get(i).getLONGITUDE();
                                    // A coordinate string that is not a number makes parseDouble
                                    // throw a NumberFormatException.
                                    showLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));
                                    titleText.setText(hallItems.get(i).getNAME());
                                    locationText.setText(hallItems.get(i).getADDRESS());
                                    phoneText.setText(hallItems.get(i).getTELPHONE());
                                    // The two parts are joined with no separator; for example,
                                    // "Mon-Fri" and "9:00-17:00" give "Mon-Fri9:00-17:00".
                                    timeText.setText(hallItems.get(i).getWORK_INTERVAL() + hallItems.get(i).getWORK_TIME());
                                    adapter.update(hallItems,i);
                                    // Only the first match is shown.
                                    return;
                                }
                            }
                        }




                    }
                };
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hall_go:
                Intent intent = new Intent(activity, RouteActivity.class);
                // This needs a hall to have been shown first, because it parses the stored
                // coordinate strings; before that a tap does nothing.
                if (latitude == null || longitude == null) {
                    break;
                }
                // The route screen gets both coordinates as double extras under "lng" and "lat".
                intent.putExtra("lng", Double.parseDouble(longitude));
                intent.putExtra("lat", Double.parseDouble(latitude));
                activity.startActivity(intent);
                break;
            case R.id.hall_title_rl:
                // Toggles the dropdown list: an up arrow while it is shown and a down arrow while
                // it is hidden.
                if (cityList.getVisibility() == View.GONE) {
                    cityList.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.arrow_up);
                } else {
                    cityList.setVisibility(View.GONE);
                    arrowImage.setImageResource(R.drawable.arrow_down);
                }
                break;
            case R.id.hall_phone_tv:
                // The dialog gets whatever the phone text shows at the moment, so before a hall is
                // shown that is the layout's own text.
                final String tel = phoneText.getText().toString();
                showCallDialog(tel);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        cityList.setVisibility(View.GONE);
        arrowImage.setImageResource(R.drawable.arrow_down);
        latitude = hallItems.get(position).getLATITUDE();
        longitude = hallItems.get(position).getLONGITUDE();
        showLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));
        titleText.setText(hallItems.get(position).getNAME());
        locationText.setText(hallItems.get(position).getADDRESS());
        phoneText.setText(hallItems.get(position).getTELPHONE());
        timeText.setText(hallItems.get(position).getWORK_INTERVAL() + hallItems.get(position).getWORK_TIME());
        MyApplication.get().logger.e(hallItems.get(position).getREGION());
        adapter.update(hallItems,position);

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        MapCoordinateUtils.convertToLatLng(location), 15));
                marker.setPosition(MapCoordinateUtils.convertToLatLng(location));

            } else {
                Toast.makeText(this, getResources().getString(R.string.no_result), Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, getResources().getString(R.string.msg_initdata_fail), Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(this, getResources().getString(R.string.about_hint1), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.about_hint1) + rCode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

        if (result != null && result.getGeocodeAddressList() != null
                && result.getGeocodeAddressList().size() > 0) {
            GeocodeAddress address = result.getGeocodeAddressList().get(0);
            aMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(MapCoordinateUtils.convertToLatLng(address.getLatLonPoint()), 15));

            marker.setPosition(MapCoordinateUtils.convertToLatLng(address.getLatLonPoint()));

            this.address = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                    + address.getFormatAddress();
        } else {
            Toast.makeText(this, "this", Toast.LENGTH_SHORT).show();
        }
    }
}
