/*
 * Lets the user pick a point on a Google map and returns its coordinates to the calling activity.
 * On each start it checks the coarse location permission and, if granted, moves the camera to the
 * device's last known location and places a marker there. Tapping the map replaces that marker and
 * reverse-geocodes the point into an address shown in the text view. Both paths write the chosen
 * coordinates as strings into lt and lg, and the button returns the latest pair together with the
 * position from newIntent. The map and the location arrive asynchronously in either order, and
 * onMapReady and getLastLocation each allow for the other coming first.
 */
package com.syvedor.android.syvedor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapActivityForGetMarker extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String EXTRA_MAP_LAT = "com.Syvedor.android.Syvedor.lat";
    private static final String EXTRA_MAP_LNG = "com.Syvedor.android.Syvedor.lng";
    /**
     * The position stored under this key is not used by the map; it is handed back unchanged under
     * "position" so the caller can tell which item the coordinates belong to.
     */
    private static final String EXTRA_POSITION = "MapActivityForGetMarker_position";
    /**
     * Links the permission request to the check in onRequestPermissionsResult; the two must use
     * the same value.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private static final String TAG = "MapActivityForGetMarker";
    /**
     * Set only by a successful getLastLocation; onMapReady takes a non-null value to mean the
     * location came before the map did.
     */
    protected Location mLastLocation;
    private GoogleMap mGoogleMap;
    /**
     * There is at most one marker at a time; while it is null, the button closes the screen
     * without returning coordinates.
     */
    private Marker marker;
    private String mLatitudeLabel;
    private String mLongitudeLabel;
    private String lt; //переменная для хранения широты
    private String lg; //переменная для хранения долготы
    private String mCountry;
    private String mCity;
    private String mLatitudeText; //поле с широтой
    private String mLongitudeText; //поле с долготой
    private FusedLocationProviderClient mFusedLocationClient;
    private TextView mTextViewCoord; //Поле с координатами

    /**
     * Connected in onStart and disconnected in onStop, but its connection callbacks do no work;
     * the location itself comes from mFusedLocationClient.
     */
    private GoogleApiClient mGoogleApiClient;

    public static Intent newIntent(Context packageContext, int position) {
        Intent intent = new Intent(packageContext, MapActivityForGetMarker.class);
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        try {
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_get_markers);
            // The map is delivered later through onMapReady, so mGoogleMap stays null until that
            // callback runs.
            mapFragment.getMapAsync(this);

            // Defaults to 0 when absent; it is declared final so the click listener below can
            // capture it.
            final int lPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);

            /** В этом блоке производится инициализация свойств класса */
            // инициализация GoogleApiClient и FusedLocationProviderClient
            if (mGoogleApiClient == null) {
                // onStart builds the same client when this field is null, so connect() always has
                // a client even if this block threw first.
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            // инициализация TextView
            mTextViewCoord = (TextView) findViewById(R.id.textViewCoor);

            // инициализация кнопки, по которой выбранные координаты возвращаются вызвавшему экрану
            Button getCoordinateButton = (Button) findViewById(R.id.sendCoordinatButton);
            getCoordinateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a marker, finish() runs without setResult, so the caller receives
                    // RESULT_CANCELED.
                    if (marker != null) {
                        Intent intent = new Intent();
                        // The coordinates are sent as the strings kept in lt and lg, not as
                        // doubles, so the caller must parse them.
                        intent.putExtra("lat", lt);
                        intent.putExtra("lng", lg);
                        intent.putExtra("position", lPosition);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure during setup, such as a missing map fragment, is only logged, and the
            // activity stays open.
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        mGoogleApiClient.connect();

        super.onStart();

        // The permission is checked on every start, so granting it in system settings takes effect
        // the next time the screen becomes visible.
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            getLastLocation();
        }
    }

    @Override
    protected void onStop() {
        // Pairs with connect() in onStart, so the client is connected only while the activity is
        // visible.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mGoogleMap = googleMap;
            // Rotation is turned off so the map always stays north-up.
            mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng touchPoint) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(touchPoint);
                    markerOptions.draggable(true);
                    if (marker != null)
                        marker.remove();
                    marker = mGoogleMap.addMarker(markerOptions);

                    Double latitude = touchPoint.latitude;     // широта
                    Double longitude = touchPoint.longitude;    // долгота
                    String address;
                    try {
                        // getAddress catches its own failures and returns its own fallback text,
                        // so this catch only sees errors thrown outside that try.
                        address = getAddress(latitude, longitude);
                    } catch (Exception e) {
                        e.printStackTrace();
                        address = "Адрес отсутствует";
                    }

                    // The title is what showInfoWindow displays above the tapped point.
                    marker.setTitle(address);
                    // Double.toString keeps full precision; for example, a latitude of 55.7558 is
                    // stored as "55.7558".
                    lt = Double.toString(latitude);// значение широты сохраняем в поле класса
                    lg = Double.toString(longitude);// значение долготы сохраняем в поле класса
                    marker.showInfoWindow();
                    mTextViewCoord.setText(address);
                }
            });
            // A last location that arrived before the map was ready is asked for again, now that
            // the camera can move and the marker can be placed.
            if (mLastLocation != null)
                getLastLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    Метод для получения последнего известного местоположения устройства,
    перемещения камеры к нему и установки маркера.
     */
    private void getLastLocation() {
        if (mFusedLocationClient == null)
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // The result is null when the device has no known location; in that case
                        // nothing changes and the map waits for a tap.
                        if (task.isSuccessful() && task.getResult() != null) {

                            mLastLocation = task.getResult();
                            Log.e(TAG, "gLL lat: " + mLastLocation.getLatitude());
                            Log.e(TAG, "gLL lng: " + mLastLocation.getLongitude());

                            /** В этом блоке производится заполнение view */
                            lt = Double.toString(mLastLocation.getLatitude());
                            lg = Double.toString(mLastLocation.getLongitude());
                            // The returned string is ignored; getAddress writes the address into
                            // mTextViewCoord itself.
                            getAddress(mLastLocation.getLatitude(), mLastLocation.getLongitude());

                            LatLng location = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

                            // Before onMapReady there is no map yet: onMapReady asks for the
                            // location again.
                            if (mGoogleMap == null)
                                return;
                            // Zoom level 14 is applied together with the move, in one camera
                            // update.
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14));

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(location);
                            markerOptions.draggable(true);
                            // This marker is stored in marker, so pressing the button without
                            // tapping returns the last known location. Only one marker exists at a
                            // time, so the previous one is removed first.
                            if (marker != null)
                                marker.remove();
                            marker = mGoogleMap.addMarker(markerOptions);

                        } else {
                            Log.w(TAG, "getLastLocation:exception", task.getException());
                        }
                    }
                });
    }

    /**
     * Показывает {@link Snackbar} with a given resource string and Button to perform an action.
     *
     * @param mainTextStringId The id for the string resource for the Snackbar text.
     * @param actionStringId   The text of the action item.
     * @param listener         The listener associated with the Snackbar action.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        // LENGTH_INDEFINITE keeps the Snackbar on screen until its action is pressed or it is
        // dismissed.
        Snackbar.make(findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    /**
     * Возвращает, предоставлено ли разрешение на приблизительное местоположение.
     */
    private boolean checkPermissions() {
        // Only coarse location is checked, which matches the single permission that
        // startLocationPermissionRequest asks for.
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Вызывает запрос {@code ActivityCompat#requestPermissions}.
     */
    private void startLocationPermissionRequest() {
        ActivityCompat.requestPermissions(MapActivityForGetMarker.this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Запрашивает разрешение на местоположение.
     * <p>
     * Если нужно пояснение, сначала показывается {@link Snackbar} с кнопкой для запроса.
     */
    private void requestPermissions() {
        // This is true when the user has denied the permission before without choosing not to be
        // asked again, so an explanation is shown first.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);

        // Обеспечение дополнительного контекста для пользователя и запрос на разрешение,
        // если нет разрешения на использование доступного местоположения устройства.
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale,
                    android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Запрос на разрешение
                            startLocationPermissionRequest();
                        }
                    });
        } else {
            Log.i(TAG, "Requesting permission");
            // Запрос на разрешение, результат придёт в onRequestPermissionsResult.
            startLocationPermissionRequest();
        }
    }

    /**
     * Обратный вызов при результате запроса на получение разрешения.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        // A denial matches neither branch below, so the map keeps its default view with no marker
        // until the user taps it.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // Пустой ответ означает, что запрос был отменён.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Разрешение было предоставлено.
                getLastLocation();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Takes the first address line of the first geocoder result and also writes it into
     * mTextViewCoord. An empty result list makes get(0) throw, which the catch turns into the
     * fallback text.
     */
    public String getAddress(double lat, double lng) {
        String currentAddress;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try {
            currentAddress = geocoder.getFromLocation(lat, lng, 1).get(0).getAddressLine(0);
            if (mTextViewCoord != null)
                mTextViewCoord.setText(currentAddress);
            Log.e(TAG, "get: " + currentAddress);
            return currentAddress;
        } catch (Exception e) {
            e.printStackTrace();
            return "Адрес отсутствует в базе";
        }
    }

    /**
     * Returns the country name when the geocoder provides one, and otherwise the first address
     * line. Only IOException is caught, so an empty result list lets get(0) throw
     * IndexOutOfBoundsException to the caller.
     */
    public String getCountry(double lat, double lng) {
        String currentAddress;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            Address address = addresses.get(0);

            currentAddress = address.getAddressLine(0);

            if (address.getCountryName() != null) {
                currentAddress = address.getCountryName();
                Log.d("AdminArea", address.getCountryName());
            }

        } catch (IOException e) {
            e.printStackTrace();
            currentAddress = "";
        }
        return currentAddress;
    }

    /**
     * Same lookup as getCountry, but it prefers the locality over the first address line, and it
     * handles exceptions in the same way.
     */
    public String getCity(double lat, double lng) {
        String currentAddress;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            Address address = addresses.get(0);

            currentAddress = address.getAddressLine(0);

            if (address.getLocality() != null) {
                currentAddress = address.getLocality();
                Log.d("Locality", address.getLocality());
            }

        } catch (IOException e) {
            e.printStackTrace();
            currentAddress = "";
        }
        return currentAddress;
    }

}
