package jalmelor.mybusservicesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.Marker;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MapScreensTest extends AppTest {

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    /** The map stand-in's list: a row per marker ("title\nsnippet") and per route line. */
    static ListView mapOf(Fragment page) {
        return (ListView) page.getChildFragmentManager().findFragmentById(R.id.map).getView();
    }

    private ActivityController<MenuActivity> home() {
        deviceInSaoPaulo();
        return Robolectric.buildActivity(MenuActivity.class).setup();
    }

    private static Location fix() {
        return locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /** A live fix at another place, later than the listeners' 2 s between updates. */
    private static void moveTo(double latitude, double longitude) {
        SystemClock.sleep(2000);
        Location location = new Location(fix());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
    }

    @Test
    public void busesNearMe() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("MyDistance", "3 km").commit();
        ActivityController<MenuActivity> home = home();
        Fragment page = home.get().getSupportFragmentManager().getFragments().get(1);
        assertTrue(page instanceof MapFragment);
        until(() -> mapOf(page) != null);
        shadowOf(locationManager()).simulateLocation(fix());
        until(() -> rows(mapOf(page)).size() > 1);
        List<String> rows = rows(mapOf(page));
        // Within 3 km of the device: five of the eight vehicles, then the device itself.
        assertEquals("8000-10 - Praca Ramos de Azevedo\nDistância : 0.53 km | Veículo: 11435 | Sentido: 1", rows.get(0));
        assertEquals("702U-10 - Praca Ramos de Azevedo\nDistância : 2.94 km | Veículo: 41201 | Sentido: 2", rows.get(4));
        assertEquals(List.of("Eu estou aqui"), rows.subList(5, rows.size()));

        // The info window of a bus shows its address (none here), without leaving the screen.
        mapOf(page).performItemClick(null, 0, 0);
        assertEquals("", ShadowToast.getTextOfLatestToast());

        // With automatic updates on, a later fix fetches the buses again around it.
        settle();
        moveTo(-23.5258, -46.667);
        until(() -> !rows(mapOf(page)).equals(rows));
        assertEquals("8000-10 - Praca Ramos de Azevedo\nDistância : 0.77 km | Veículo: 11435 | Sentido: 1", rows(mapOf(page)).get(0));

        // The page listens with one listener, none while the app is left, one again on return.
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
        home.pause();
        assertEquals(0, shadowOf(locationManager()).getLocationUpdateListeners().size());
        home.resume();
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
    }

    @Test
    public void busesNearMeWithoutServerSaySoAndTryAgain() {
        System.setProperty("sptrans.api", "http://127.0.0.1:9/v2.1");
        Fragment page = home().get().getSupportFragmentManager().getFragments().get(1);
        until(() -> mapOf(page) != null);
        shadowOf(locationManager()).simulateLocation(fix());
        until(() -> ShadowToast.showedToast("Não foi possível estabelecer conexão com os servidores da SPTrans"));

        restoreSettings();
        settle();
        moveTo(-23.5331, -46.6571);
        until(() -> rows(mapOf(page)).size() > 1);
    }

    @Test
    public void stopsNearMeOpenTheirForecast() {
        ActivityController<MenuActivity> home = home();
        MenuActivity activity = home.get();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        tabs.getTabAt(2).select();
        until(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        Fragment page = activity.getSupportFragmentManager().getFragments().get(2);
        assertTrue(page instanceof MapStopFragment);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.stopMessage)));
        until(() -> mapOf(page) != null && rows(mapOf(page)).size() > 1);
        // Within 1 km: only Praça Marechal Deodoro, after the device's own marker.
        assertEquals(List.of("Eu estou aqui", "Parada - 1005\nPraca Marechal Deodoro"), rows(mapOf(page)));

        mapOf(page).performItemClick(null, 1, 1);
        Intent forecast = shadowOf(activity).getNextStartedActivity();
        assertEquals(LineForecastActivity.class.getName(), forecast.getComponent().getClassName());
        assertEquals(1005L, forecast.getLongExtra("stopId", 0));

        // The first live fix fetches the stops again; a later one moves the device's marker.
        settle();
        moveTo(-23.5331, -46.6571);
        settle();
        moveTo(-23.5340, -46.6560);
        until(() -> ((Marker) mapOf(page).getAdapter().getItem(0)).getPosition().latitude == -23.5340);

        // Closing the app stops every location update.
        home.pause().stop().destroy();
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }
}
