/*
 * Gets a location once fine-location permission is granted, either from a provider's last known
 * fix or from the first live update. It then reverse-geocodes the location to fill in the city and
 * address. confirm checks the latitude and longitude strings set in onLocationChanged and returns
 * them with the edited address. Updates are removed on the first fix and again in onDestroy, so
 * the listener stops in either case.
 */
package com.pellarix.ysbei.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.T;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Picks the store's place from the device's location: started for result, it answers RESULT_OK
 * with the String extras "address", "city", "latitude" and "longitude". The address and city come
 * from the Geocoder; the user may type or correct the address before confirming.
 */
public class MapLocateActivity extends BaseActivity implements LocationListener {
    /**
     * Tags this screen's permission request so onRequestPermissionsResult can ignore any other
     * request.
     */
    private static final int REQUEST_LOCATION_CODE = 301;
    /**
     * Both loops in locate try GPS before network.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private LocationManager mLocationManager;
    private Geocoder mGeocoder;
    private EditText mAddress;
    private TextView mCity, mLatlng;
    private String city, latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_locate);
        actionBarsetTitle("选择位置");
        actionBarShowLeftArrow(true);
        mAddress = findViewById(R.id.et_locate_address);
        mCity = findViewById(R.id.tv_locate_city);
        mLatlng = findViewById(R.id.tv_locate_latlng);
        findViewById(R.id.tv_locate_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Locale.CHINA asks the Geocoder for address text in Chinese.
        mGeocoder = new Geocoder(this, Locale.CHINA);
        // Only fine location is checked. When it is missing, both fine and coarse are requested,
        // and locating waits for the answer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_CODE);
        } else {
            locate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION_CODE) return;
        // Only the first result, fine location, decides. A denial leaves the screen without
        // coordinates, so confirm keeps refusing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            T.showInCenterLong(this, "请前往设置开启定位权限");
        }
    }

    /** The last known place if the device has one, else waits for the first fix. */
    private void locate() {
        // enabled separates two cases: no provider switched on, and providers on but without a
        // cached fix.
        boolean enabled = false;
        for (String provider : PROVIDERS) {
            if (!mLocationManager.isProviderEnabled(provider)) continue;
            enabled = true;
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null) {
                // The first provider with a cached fix is used at once, and no updates are
                // requested.
                onLocationChanged(last);
                return;
            }
        }
        if (!enabled) {
            T.showInCenterLong(this, "请开启手机定位");
            return;
        }
        mLatlng.setText("正在定位..");
        for (String provider : PROVIDERS) {
            if (mLocationManager.isProviderEnabled(provider)) {
                // Zero time and zero distance ask for updates as often as possible. Both providers
                // may be registered; the first fix wins because onLocationChanged removes the
                // listener.
                mLocationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing the listener first means later fixes from either provider are ignored.
        mLocationManager.removeUpdates(this);
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        // Shown with longitude first, as "longitude,latitude".
        mLatlng.setText(longitude + "," + latitude);
        try {
            // If the lookup throws or finds nothing, the coordinates stay set, city stays null,
            // and the user types the address.
            List<Address> list = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                city = list.get(0).getLocality();
                mCity.setText(city);
                mAddress.setText(list.get(0).getAddressLine(0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void confirm() {
        String address = mAddress.getText().toString().trim();
        // latitude stays null until the first fix, so this shows that locating has not finished.
        if (latitude == null) {
            T.showInCenterShort(this, "正在定位，请稍候");
            return;
        }
        if (address.isEmpty()) {
            T.showInCenterShort(this, "请输入详细地址");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("address", address);
        // city may be null when geocoding found nothing.
        intent.putExtra("city", city);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates if the screen closes before any fix arrived.
        mLocationManager.removeUpdates(this);
    }
}
