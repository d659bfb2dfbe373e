/*
 * Shows nearby buses on a map around the device's position. Once the map is ready, and again on
 * each resume, enableLocation registers one listener on the network and GPS providers. Each fix
 * creates or moves the position marker and, depending on the "example_switch" preference, starts a
 * RetrieveLinesOnMap task that fetches vehicle positions through HttpConnect. Back on the UI
 * thread, updateBusAndLocation clears the map, draws a marker for each vehicle within the distance
 * limit and adds the position marker again. The shared flag repeating records that one drawing
 * pass has completed; it stops camera recentring and, with the switch off, any further fetch.
 */
package jalmelor.mybusservicesp;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jalmelor.mybusservicesp.service.HttpConnect;
import jalmelor.mybusservicesp.util.DistanceHelper;
import jalmelor.mybusservicesp.util.MathHelper;
import jalmelor.mybusservicesp.util.MyAddress;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment implements OnMapReadyCallback, LocationListener, GoogleMap.OnPolylineClickListener,
        GoogleMap.OnPolygonClickListener {
    private ArrayList<PosicaoVO> vehiclePositions;
    private LocationManager locationManager;
    private GoogleMap mMap;
    MapView mMapView;
    GoogleMap myMap;
    private View rootView;
    private AdView mAdView;
    private int type = 0;
    /**
     * Starts false and becomes true at the end of the first updateBusAndLocation pass that gets
     * through its second try block. Nothing resets it, so it holds for the life of the fragment
     * instance.
     */
    private boolean repeating = false;
    /**
     * Options of the vehicle markers drawn in the current pass; emptied together with the map.
     */
    private List<MarkerOptions> listMarkers = new ArrayList<>();
    /**
     * Options of the position marker, null until the first fix. They outlive GoogleMap.clear,
     * which is why updateBusAndLocation can draw the marker again from them.
     */
    private MarkerOptions myLocation = null;
    /**
     * The drawn marker built from myLocation. It is replaced each time the map is cleared and the
     * options are added again.
     */
    private Marker myLocationMarker = null;
    /**
     * Listener registered by the latest enableLocation call, kept so it can be removed before a
     * new one is registered, or on pause.
     */
    private LocationListener locationListener = null;

    /**
     * GoogleMap.clear removes every marker, the position marker included, not only the vehicles,
     * so callers must add myLocation again afterwards.
     */
    private void clearBusMarkers(GoogleMap gMap) {
        gMap.clear();
        listMarkers.clear();
    }

    private void clearMyLocation() {
        myLocation.visible(false);
    }

    /**
     * Runs on the UI thread from onPostExecute. When automatic updates are off and a pass has
     * already completed, it returns at once. Without a fix it only shows a toast and leaves the
     * markers alone, but it still sets the info-window listener and marks the pass as done.
     */
    private void updateBusAndLocation(GoogleMap gMap, ArrayList<VehiclePositionVO> gtfsFeed) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        // The switch counts as on when it has never been set.
        Boolean automaticUpdate = sharedPref.getBoolean("example_switch", true);
        if (!automaticUpdate && repeating) {
            return;
        }
        MarkerOptions mp;
        try {
            if (myLocation == null) {
                Toast.makeText(this.getContext(), "O serviço não retornou sua posição atual.", Toast.LENGTH_SHORT).show();
            } else {
                clearBusMarkers(gMap);
                double limitKm = DistanceHelper.getLimitKm(getContext());
                // A vehicle is kept only if its distance from the fix is at most the limit. With a
                // limit of 1.5, a bus 0.9 km away is drawn and one 2.1 km away is skipped.
                for (int i = 0; i < gtfsFeed.size(); i++) {
                    LatLng newpos = new LatLng(gtfsFeed.get(i).getLat(), gtfsFeed.get(i).getLon());
                    double distancia = DistanceHelper.distance(newpos.latitude, newpos.longitude, myLocation.getPosition().latitude, myLocation.getPosition().longitude, "K");
                    if (distancia <= limitKm)
                        try {
                            mp = new MarkerOptions();
                            mp.position(newpos);
                            mp.title(gtfsFeed.get(i).getLine() + " - " + gtfsFeed.get(i).getDestination());
                            mp.snippet("Distância : " + MathHelper.round(distancia, 2) + " km" + " | " + "Veículo: " + gtfsFeed.get(i).getId() + " | " + "Sentido: " + gtfsFeed.get(i).getSentido());
                            mp.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher));
                            gMap.addMarker(mp);
                            listMarkers.add(mp);
                        } catch (Exception e) {
                        }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Set again on every pass. Tapping any info window, vehicle or position, shows as a
            // long toast the string that MyAddress.getAddress returns for the marker's
            // coordinates.
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    String address = MyAddress.getAddress(getContext(),marker.getPosition().latitude,marker.getPosition().longitude);
                    Toast.makeText(getContext(), address, Toast.LENGTH_LONG).show();
                }
            });
            // Only on the first pass: zooms to level 14 around the current camera target and hooks
            // the polyline and polygon click handlers, whose bodies are empty.
            if (!repeating) {
                mMap.animateCamera(CameraUpdateFactory.zoomTo(14));
                gMap.setOnPolylineClickListener(this);
                gMap.setOnPolygonClickListener(this);
            }
            // The clear removed the position marker, so it is added again from its options.
            if (myLocation != null)
                myLocationMarker = mMap.addMarker(myLocation);
            // Reached only when nothing above threw. From here on, fixes no longer move the
            // camera, and the switch decides whether fetching goes on.
            repeating = true;
        } catch (Exception e) {
        }
    }

    /**
     * Adds a marker at the fix and returns its options. Callers keep them, and later fixes move
     * the marker instead of adding new ones.
     */
    private MarkerOptions addMyLocationMarker(Location location) {
        MarkerOptions mp = new MarkerOptions();
        mp.position(new LatLng(location.getLatitude(), location.getLongitude()));
        mp.title("Eu estou aqui");
        mp.snippet(MyAddress.getAddress(this.getContext(),location.getLatitude(),location.getLongitude()));

        // If a fix arrives before onMapReady has set mMap, this throws, the listener's catch
        // swallows it and myLocation stays null until a later fix.
        myLocationMarker = mMap.addMarker(mp);
        return mp;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume as well as from onMapReady. Each call replaces the listener that
        // the call before registered, and onPause removes it.
        enableLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops fixes while paused, so no fetch starts in the background; onResume registers a
        // fresh listener.
        if (locationListener != null)
            locationManager.removeUpdates(locationListener);
    }

    /**
     * Never called by this class's registrations, which pass only the inner listener built in
     * enableLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    private void enableLocation() {
        // Needs an attached fragment, since getContext supplies the system service.
        locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null)
            locationManager.removeUpdates(locationListener);
        // The first fix creates the position marker. Later fixes update the stored options and
        // move the marker.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    if (myLocation == null) {
                        myLocation = addMyLocationMarker(location);
                    } else {
                        myLocation.position(new LatLng(location.getLatitude(), location.getLongitude()));
                        myLocation.title("Eu estou aqui");
                        myLocation.snippet(MyAddress.getAddress(getContext(),location.getLatitude(),location.getLongitude()));
                        // Moves the drawn marker in place. Without this, the options would change
                        // but the marker on screen would stay where it was.
                        myLocationMarker.setPosition(myLocation.getPosition());
                        myLocationMarker.setSnippet(myLocation.getSnippet());
                    }
                    // While no pass has completed, every fix recentres the camera at zoom 14. Every
                    // fix starts another fetch, unless a pass has completed and automatic updates
                    // are off.
                    if (!repeating) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation.getPosition(), 14));
                    }
                    if (!repeating || PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("example_switch", true)) {
                        // Each qualifying fix hands a new RetrieveLinesOnMap to ServiceExecutor;
                        // nothing here waits for an earlier fetch to finish.
                        ServiceExecutor.execute(new RetrieveLinesOnMap());
                    }
                } catch (Exception e) {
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
        };
        try {
            if (hasLocationPermission()) {
                // Updates are asked for at most every 2000 ms and after at least 1 m of movement.
                // Both providers feed the same listener. The network goes first, so that it stays
                // registered when GPS is refused for lack of the fine permission.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 1, locationListener);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 1, locationListener);
            } else {
                Toast.makeText(this.getContext(), "Não há permissão para identificar sua localização atual. Vá em configuração e habilite a localização para este aplicativo", Toast.LENGTH_LONG).show();
            }
        }
        catch(SecurityException e)
        {
            Toast.makeText(this.getContext(), "Não foi possível estabelecer conexão com os servidores da SPTrans", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only coarse location is checked.
     */
    private boolean hasLocationPermission() {
        // Checked on each enableLocation call, so permission granted later takes effect on the
        // next resume.
        return this.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_maps, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map is a child SupportMapFragment in activity_maps. getMapAsync later calls
        // onMapReady, and only then is mMap set.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is set before enableLocation because fixes draw on it.
        mMap = googleMap;
        enableLocation();

        // Only logs the switch; the places that act on it read it again.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        Boolean automaticUpdate = sharedPref.getBoolean("example_switch", true);
        Log.d("AutomaticUpdate","Automatic Update" + String.valueOf(automaticUpdate));
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Registered on the first drawing pass but does nothing.
     */
    @Override
    public void onPolygonClick(Polygon polygon) {

    }

    @Override
    public void onPolylineClick(Polyline polyline) {

    }

    /**
     * Fetches vehicle positions off the UI thread. On failure it returns null and keeps the
     * exception, and onPostExecute then says so and leaves the pass uncompleted, so that the next
     * fix fetches again.
     */
    class RetrieveLinesOnMap extends AsyncTask<String, Void,  ArrayList<VehiclePositionVO>> {

        private Exception exception;

        /**
         * Runs on a background thread; the params are not used.
         */
        protected  ArrayList<VehiclePositionVO> doInBackground(String... params) {
            try {
                HttpConnect hc = new HttpConnect();
                return hc.getListOfPositions();

            } catch (Exception e) {
                this.exception = e;

                return null;
            }
        }

        protected void onPostExecute( ArrayList<VehiclePositionVO> gtfsFeed) {
            try {
                if (gtfsFeed == null) {
                    Toast.makeText(getContext(), "Não foi possível estabelecer conexão com os servidores da SPTrans", Toast.LENGTH_LONG).show();
                    return;
                }
                // Draws against myLocation as it is now, not as it was when the fetch began.
                updateBusAndLocation(mMap, gtfsFeed);
            } catch (Exception e) {

            }

        }
    }
}
