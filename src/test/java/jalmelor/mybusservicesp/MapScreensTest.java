package jalmelor.mybusservicesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    private MenuActivity home() {
        deviceInSaoPaulo();
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    private static Location fix() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @Test
    public void busesNearMe() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("MyDistance", "3 km").commit();
        MenuActivity activity = home();
        Fragment page = activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(page instanceof MapFragment);
        until(() -> mapOf(page) != null);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix());
        until(() -> rows(mapOf(page)).size() > 1);
        List<String> rows = rows(mapOf(page));
        // Within 3 km of the device: five of the eight vehicles, then the device itself.
        assertEquals("8000-10 - Praca Ramos de Azevedo\nDistância : 0.53 km | Veículo: 11435 | Sentido: 1", rows.get(0));
        assertEquals("702U-10 - Praca Ramos de Azevedo\nDistância : 2.94 km | Veículo: 41201 | Sentido: 2", rows.get(4));
        assertEquals(List.of("Eu estou aqui"), rows.subList(5, rows.size()));

        // The info window of a bus shows its address (none here), without leaving the screen.
        mapOf(page).performItemClick(null, 0, 0);
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopsNearMeOpenTheirForecast() {
        MenuActivity activity = home();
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
    }
}
