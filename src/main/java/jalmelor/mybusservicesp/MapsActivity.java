/*
 * Shows a bus line on a Google map: one marker per vehicle, the route drawn as a blue polyline,
 * and a marker for the user's own position. The first drawing uses positions and route shape
 * passed in the launching intent. While the "example_switch" preference is on, a timer starts
 * RetrievePositionsTask every 10 seconds. The task fetches new positions over HTTP and hands them
 * to updateBusAndLocation, which clears the map and draws it again. A separate location listener
 * moves the user's marker, and onBackPressed and onDestroy stop the timer and the location
 * updates.
 */
package jalmelor.mybusservicesp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import jalmelor.mybusservicesp.service.HttpConnect;
import jalmelor.mybusservicesp.util.MyAddress;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.yodo1.mas.Yodo1Mas;
import com.yodo1.mas.banner.Yodo1MasBannerAdView;
import com.yodo1.mas.error.Yodo1MasError;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity itself is registered as the map's polyline and polygon click listener in
 * updateBusAndLocation.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback,LocationListener, GoogleMap.OnPolylineClickListener, GoogleMap.OnPolygonClickListener {


    private GoogleMap mMap;
    /**
     * Filled from the "Posicoes" extra on the first drawing, then replaced by each non-empty
     * result of RetrievePositionsTask.
     */
    private ArrayList<PosicaoVO> busPositions;
    /**
     * Stays false until the first updateBusAndLocation finishes, and gates the intent read, camera
     * moves, zoom and first toast.
     */
    private boolean repeating = false;
    /**
     * Options of the bus markers now on the map, emptied together with the map in clearBusMarkers.
     */
    private List<MarkerOptions> listMarkers = new ArrayList<>();
    /**
     * The options are kept so the marker can be added back after the map is cleared;
     * myLocationMarker is the live marker that updates move.
     */
    private MarkerOptions myLocation = null;
    private Marker myLocationMarker = null;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private Yodo1MasBannerAdView bannerAdView;

    /**
     * Set to null by onBackPressed, which is why onDestroy checks it before cancelling.
     */
    private Timer _timer = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        loadYodo();

        setTitle(getIntent().getStringExtra("Linha"));
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        _timer = new Timer();

        SharedPreferences switchPR = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference reads as true when it was never set, so automatic refresh is on by
        // default.
        Boolean switchPrefs = switchPR.getBoolean("example_switch", true);
        Log.d("AutomaticUpdate", "Automatic Update" + String.valueOf(switchPrefs));

        if (switchPrefs) {
            // First run after 10000 ms, then every 10000 ms on the Timer's own thread; the extras
            // are passed in the order doInBackground reads as args[0], args[1], args[2].
            _timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    new RetrievePositionsTask().execute(
                            getIntent().getStringExtra("Id"),
                            getIntent().getStringExtra("Linha"),
                            getIntent().getStringExtra("LinhaCompleta"));
                }
            }, 10000, 10000);
        }else{
            // With refresh off, the map keeps only the positions that came in the intent.
            Toast.makeText(getBaseContext(), "Atualização automática de ônibus desativada. Para habilitá-la, vá para configurações.", Toast.LENGTH_LONG).show();
        }


        //Start listening for the user's location
        enableLocation();
    }

    private boolean hasLocationPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Every later refresh also goes through updateBusAndLocation, which stores this map in
        // mMap for RetrievePositionsTask to reuse.
        updateBusAndLocation(googleMap);

    }

    private void loadYodo(){
        // Starts the ad SDK with the app key from string resources; a failed start is only logged,
        // and the banner load below runs either way.
        Yodo1Mas.getInstance().init(this, getResources().getString(R.string.appkey), new Yodo1Mas.InitListener() {
            @Override
            public void onMasInitSuccessful() {
            }

            @Override
            public void onMasInitFailed(Yodo1MasError error) {

                Log.i("@MasError", error.getMessage());
            }
        });

        //Setup Banner
        bannerAdView = findViewById(R.id.yodo1_mas_bannermap);
        bannerAdView.loadAd();
        // Raises the banner above its sibling views in the layout.
        bannerAdView.bringToFront();
        Log.i("@MasInfo", "Banner loaded successfully");
    }

    private void clearBusMarkers(GoogleMap googleMap) {
        // clear removes every marker and polyline, the user's marker and the route line included,
        // so updateBusAndLocation must draw all of them again.
        googleMap.clear();
        listMarkers.clear();
    }

    private void clearMyLocation() {
        myLocation.visible(false);

    }

    /**
     * Rebuilds the whole map from busPositions and the "Shapes" extra. The first call also centres
     * and zooms the camera and shows a hint, while later refreshes leave the camera where the user
     * put it.
     */
    private void updateBusAndLocation(GoogleMap googleMap) {


        try {

            //Clear Map
            clearBusMarkers(googleMap);


            //Setup markers
            LatLng latLng;
            if (!repeating) {
                // Only the first drawing reads the intent; refreshes reuse the list that
                // onPostExecute stored.
                busPositions = getIntent().getParcelableArrayListExtra("Posicoes");
            }
            // If busPositions is null, size() throws and the outer catch skips all markers, but
            // the route, listeners and user marker below are still set.
            for (int i = 0; i < busPositions.size(); i++) {

                latLng = new LatLng(busPositions.get(i).getLat(), busPositions.get(i).getLon());
                // A failure while building one bus marker skips only that bus, and the loop goes
                // on with the next.
                try {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title(getIntent().getStringExtra("Linha") + " | Veículo: " + (busPositions.get(i).getIdBus()));
                    markerOptions.snippet(MyAddress.getAddress(this, latLng.latitude, latLng.longitude));
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher));
                    googleMap.addMarker(markerOptions);
                    listMarkers.add(markerOptions);
                    if (!repeating) {
                        // The camera jumps to each bus in turn, so it ends on the last one in the
                        // list; with three buses it rests on the third.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    }
                }catch(Exception e){

                }
            }
        }catch(Exception e){}

        try {


            PolylineOptions polylineOptions = new PolylineOptions();

            polylineOptions.color(Color.BLUE);

            // Clickable polylines
            polylineOptions.clickable(true);

            //Get route shape from the intent
            ArrayList<PosicaoVO> shape = getIntent().getParcelableArrayListExtra("Shapes");
            ArrayList<LatLng> latlngList = new ArrayList<LatLng>();
            // The shape is read from the intent on every call because clear removed the old
            // polyline; a missing extra throws here, so neither the route nor the toast appears.
            for (int i = 0; i < shape.size(); i++)
                latlngList.add(new LatLng(shape.get(i).getLat(), shape.get(i).getLon()));

            //Plot lines

            polylineOptions.addAll(latlngList);
            googleMap.addPolyline(polylineOptions);


            if (!repeating) {
                Toast.makeText(getBaseContext(), "Clique sobre um ícone de ônibus para ver sua localização. A posição dos ônibus são atualizadas a cada " + "5" + " segundos.", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){}

        // mMap is assigned here rather than in onMapReady, so a refresh uses whatever map the last
        // drawing received.
        mMap=googleMap;
        if (!repeating) {
            // Zoom level 12 is applied after the camera was centred on the buses.
            mMap.animateCamera(CameraUpdateFactory.zoomTo(12));
        }

        // Set listeners for click events.
        googleMap.setOnPolylineClickListener(this);
        googleMap.setOnPolygonClickListener(this);

        if(myLocation!=null){
            // The clear removed the user's marker, so it is added again from its options, and the
            // location listener moves this one.
            myLocationMarker = mMap.addMarker(myLocation);
        }

        // Set last, so every step above still sees the first-call state during the first drawing.
        repeating = true;
    }



    /**
     * Among enabled providers, keeps the fix with the smallest accuracy radius; with a network fix
     * at 50 m and a GPS fix at 8 m the GPS fix wins. Returns null when no provider has a fix or
     * permission is refused.
     */
    private Location getLastKnownLocation(){
        try {
            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
            return bestLocation;
        }catch (SecurityException e){
            return null;
        }
    }

    private void enableLocation(){


        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {

                try {
                    // addMyLocationMarker needs mMap; if it throws, myLocation stays null and the
                    // next fix tries again.
                    if (myLocation == null) {
                        //Add new marker
                        myLocation = addMyLocationMarker(location);
                    } else {
                        //Update location
                        myLocation.position(new LatLng(location.getLatitude(), location.getLongitude()));
                        myLocation.title("Eu estou aqui");
                        myLocation.snippet(MyAddress.getAddress(getBaseContext(), location.getLatitude(), location.getLongitude()));
                        // Both are updated: the options so a later redraw restores the newest
                        // position, the live marker so it moves now.
                        myLocationMarker.setPosition(myLocation.getPosition());
                        myLocationMarker.setSnippet(myLocation.getSnippet());
                    }
                }catch(Exception e){}
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {

            }
            public void onProviderDisabled(String provider) {}
        };

        try {
            // Register the listener with the Location Manager to receive location updates
            if (hasLocationPermission()) {
                // Updates arrive at most every 2000 ms and only after at least 1 m of movement.
                // Both the GPS and network providers feed the same listener. The network goes
                // first, so that it stays registered when GPS is refused for lack of the fine
                // permission.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 1, locationListener);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 1, locationListener);

            }
        }catch(SecurityException e){}

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            // purge then cancel stops further ticks, and the null tells onDestroy the timer is
            // already stopped.
            _timer.purge();
            _timer.cancel();
            _timer = null;

            finish();
        }catch(Exception e){

        }finally{
            // Runs whether or not stopping the timer threw, so the screen still closes.
            finish();
        }
    }



    /**
     * However the screen closes, the timer and the location updates stop with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_timer != null)
            _timer.cancel();
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Fetches one round of positions off the main thread and applies it on the main thread in
     * onPostExecute.
     */
    class RetrievePositionsTask extends AsyncTask<String, Void, ArrayList<PosicaoVO>> {
        private Exception exception;
        ArrayList<PosicaoVO> myShapes = null;
        String myLinha = "";
        String myLinhaCompleta = "";
        String mySource = "";

        protected ArrayList<PosicaoVO> doInBackground(String... args) {
            try {


                HttpConnect service = new HttpConnect();

                findViewById(R.id.main);
                // args[0] is the "Id" extra that identifies the line to the service.
                ArrayList<PosicaoVO> positions = service.getListPosicao(args[0]);
                myLinha = args[1];
                myLinhaCompleta = args[2];

                return positions;
            } catch (Exception e) {
                exception = e;

                // A failed request yields null instead of a list.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PosicaoVO> positions) {

            try {
                // A null result makes isEmpty throw into the catch below, so a failed fetch leaves
                // the map as it was; an empty list shows a toast and also keeps the previous
                // busPositions.
                if (positions.isEmpty()) {
                    Toast.makeText(getBaseContext(), "O serviço da SPTrans não retornou nenhum ônibus disponível na cidade para a linha." + myLinha + ".Tente novamente mais tarde.", Toast.LENGTH_LONG).show();

                } else {
                    busPositions = positions;
                    updateBusAndLocation(mMap);
                }
            } catch (Exception e) {
                e.getMessage();
            }

        }
    }

    /**
     * Adds the user's marker to mMap, stores the live marker in myLocationMarker and returns the
     * options so the caller can keep them in myLocation.
     */
    private  MarkerOptions addMyLocationMarker(Location location){
        MarkerOptions option =  new MarkerOptions();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        option.position(latLng);
        option.title("Eu estou aqui");
        option.snippet(MyAddress.getAddress(this, location.getLatitude(), location.getLongitude()));
        myLocationMarker = mMap.addMarker(option);
        return option;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(getBaseContext(), "Gps is turned on!! ",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Opens the system location settings screen when this listener is told a provider was
        // disabled.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
        Toast.makeText(getBaseContext(), "Gps is turned off!! ", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPolygonClick(Polygon polygon) {

    }

    @Override
    public void onPolylineClick(Polyline polyline) {

    }
}
