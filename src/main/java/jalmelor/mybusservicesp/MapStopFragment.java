/*
 * Shows transit stops around the device's position on a map. When the map is ready, enableLocation
 * takes the last known fix from the best provider, then registers one listener on the network and
 * GPS providers. Both paths go through assignLocation, which creates or moves the position marker.
 * Until the first live fix, each fix starts a RetrieveStopsOnMap task that loads stops through
 * GtfsHelper; updateStops then draws those within the distance limit. Tapping a stop's info window
 * opens LineForecastActivity with its stop id.
 */
package jalmelor.mybusservicesp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jalmelor.mybusservicesp.model.Stop;
import jalmelor.mybusservicesp.service.GtfsHelper;
import jalmelor.mybusservicesp.util.DistanceHelper;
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

public class MapStopFragment extends Fragment implements OnMapReadyCallback, LocationListener, GoogleMap.OnPolylineClickListener,
GoogleMap.OnPolygonClickListener{
    private ArrayList<PosicaoVO> vehiclePositions;
    private LocationManager locationManager;
    private GoogleMap mMap;
    /**
     * Set by the first live fix, never by the cached one. After that, fixes only move the marker;
     * they neither move the camera nor load stops.
     */
    private boolean executedAlready = false;
    MapView mMapView;
    GoogleMap myMap;
    private View rootView;
    private AdView mAdView;
    private int type = 0;
    private boolean repeating = false;
    /**
     * Options of the stop markers drawn in the current pass; emptied together with the map.
     */
    private List<MarkerOptions> listMarkers = new ArrayList<>();
    /**
     * Options of the position marker, null until a fix has been drawn. They are kept so that the
     * marker can be added again after the map is cleared.
     */
    private MarkerOptions myLocation = null;
    private Marker myLocationMarker = null;
    private LocationListener locationListener = null;

    /**
     * GoogleMap.clear removes the position marker too, so updateStops adds it again at once.
     */
    private void clearBusMarkers(GoogleMap gMap) {
        gMap.clear();
        listMarkers.clear();
    }

    private void clearMyLocation() {
        myLocation.visible(false);
    }

    /**
     * Clears the map, adds the position marker again, then a marker for each stop within the limit
     * of myLocation. A null myLocation throws inside the try, but the info-window listener below
     * is still set.
     */
    private void updateStops(GoogleMap gMap, ArrayList<Stop> gtfsFeed) {
        try {
            clearBusMarkers(gMap);
            myLocationMarker = gMap.addMarker(myLocation);

            double limitKm = DistanceHelper.getLimitKm(getContext());
            for (int i = 0; i < gtfsFeed.size(); i++) {
                LatLng newpos = new LatLng(gtfsFeed.get(i).getStopLat(), gtfsFeed.get(i).getStopLon());
                double distancia = DistanceHelper.distance(newpos.latitude, newpos.longitude, myLocation.getPosition().latitude, myLocation.getPosition().longitude, "K");
                // With a limit of 0.8, a stop 0.5 km away is drawn and one 1.1 km away is skipped.
                if (distancia <= limitKm) {
                    MarkerOptions mp = new MarkerOptions();
                    mp.position(newpos);
                    // The info-window listener parses the id back out of this title, so its prefix
                    // must stay exactly as written.
                    mp.title("Parada" + " - " + gtfsFeed.get(i).getStopId());
                    mp.snippet(gtfsFeed.get(i).getStopName() );
                    mp.icon(BitmapDescriptorFactory.fromResource(R.mipmap.pontoonibus));
                    gMap.addMarker(mp);
                    listMarkers.add(mp);
                }
            }
        } catch (Exception e) {
        }
        // Set after the try, so taps still work on the markers already drawn even when drawing
        // threw partway through.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                try {
                    // "Parada - " is nine characters, so substring(9) leaves the id; "Parada -
                    // 123" gives 123. The position marker's title leaves "aqui", which fails to
                    // parse, so tapping it does nothing.
                    String stopString = marker.getTitle().substring(9).trim();
                    long stopId = Long.parseLong(stopString);
                    Intent intent = new Intent(getContext(),
                            LineForecastActivity.class);
                    intent.putExtra("stopId", stopId);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * A null location, which getLastKnownLocation can return, throws here, and the caller's catch
     * leaves myLocation null.
     */
    private MarkerOptions addMyLocationMarker(Location location) {
        MarkerOptions mp = new MarkerOptions();
        mp.position(new LatLng(location.getLatitude(), location.getLongitude()));
        mp.title("Eu estou aqui");
        mp.snippet(MyAddress.getAddress(this.getContext(),location.getLatitude(),location.getLongitude()));

        myLocationMarker = mMap.addMarker(mp);
        return mp;
    }

    /**
     * Location is started only from onMapReady here, not on resume, and stopped when the view goes.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Updates stop only when the view goes, so fixes keep arriving while paused. Once
        // executedAlready is set, they only move the marker.
        super.onDestroyView();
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
        locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);

        String locationProvider ="";
        try {
            // Getting the name of the provider that meets the criteria
            Criteria criteria = new Criteria();
            // With an empty Criteria and enabledOnly set to false, the named provider may be
            // disabled; its cached fix is used anyway.
            locationProvider = locationManager.getBestProvider(criteria, false);
            Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
            // The cached fix may draw the marker, move the camera and load stops without using up
            // the single load granted to live fixes.
            assignLocation(lastKnownLocation,true);
        }
        catch(SecurityException e)
        {
        }

        // No earlier listener is removed here; the one from a previous view was removed in
        // onDestroyView.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                assignLocation(location,false);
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
                // The network goes first, so that it stays registered when GPS is refused for
                // lack of the fine permission.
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
     * Handles both the cached fix and live fixes. The first call creates the position marker, and
     * later calls update the stored options and move the marker.
     */
    private void assignLocation(Location location,boolean fromLastKnown)
    {
        try {
            if (myLocation == null) {
                myLocation = addMyLocationMarker(location);
            } else {
                myLocation.position(new LatLng(location.getLatitude(), location.getLongitude()));
                myLocation.title("Eu estou aqui");
                myLocation.snippet(MyAddress.getAddress(getContext(), location.getLatitude(), location.getLongitude()));
                myLocationMarker.setPosition(myLocation.getPosition());
                myLocationMarker.setSnippet(myLocation.getSnippet());
            }
            if (!executedAlready && myLocation != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation.getPosition(), 14));
            }

            if (myLocation != null && !executedAlready) {
                // A stale cached fix therefore still leaves one more load, from the first live
                // coordinates.
                if(!fromLastKnown) {
                    executedAlready = true;
                }
                // When both the cached and the first live fix start a load, each result clears the
                // map and draws again, so the load that finishes last decides which stops show.
                new RetrieveStopsOnMap().execute();
            }
        } catch (Exception e) {
        }
    }

    private boolean hasLocationPermission() {
        // Only coarse location is checked, so GPS registration can still throw SecurityException
        // when fine location is refused.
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
        // getMapAsync later calls onMapReady, and only then is mMap set.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is set before enableLocation because the cached fix is drawn at once.
        mMap = googleMap;
        enableLocation();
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

    @Override
    public void onPolygonClick(Polygon polygon) {
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
    }

    /**
     * Loads the stop list off the UI thread. On failure it returns null and keeps the exception,
     * and onPostExecute then says so and keeps the stops already drawn.
     */
    class RetrieveStopsOnMap extends AsyncTask<String, Void,  ArrayList<Stop>> {

        private Exception exception;

        /**
         * Runs on a background thread; the params are not used.
         */
        protected ArrayList<Stop> doInBackground(String... params) {
            try {
                GtfsHelper gtfsHelper = new GtfsHelper();
                return gtfsHelper.getStops();

            } catch (Exception e) {
                this.exception = e;
                return null;
            }
        }

        protected void onPostExecute(ArrayList<Stop> gtfsFeed) {
            try {
                if (gtfsFeed == null) {
                    Toast.makeText(getContext(), "Não foi possível estabelecer conexão com os servidores da SPTrans", Toast.LENGTH_LONG).show();
                    return;
                }
                // updateStops measures distance from myLocation as it stands when the result
                // arrives.
                updateStops(mMap, gtfsFeed);
            } catch (Exception e) {

            }

        }
    }

}
