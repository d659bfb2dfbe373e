package jalmelor.mybusservicesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** The screens of one line or stop: map, itinerary, arrival forecast and timetable. */
public class LineScreensTest extends AppTest {

    private static Intent line(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Id", "1273")
                .putExtra("Linha", "8000-10 - Praca Ramos de Azevedo").putExtra("LinhaCompleta", "8000-10-0")
                .putExtra("routeid", "8000-10");
    }

    @Test
    public void mapWithoutAutomaticUpdatesSaysSo() {
        // commit writes synchronously, so the switch is already off when the map is built on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("example_switch", false).commit();
        // A single bus is passed as the Posicoes extra.
        ArrayList<PosicaoVO> buses = new ArrayList<>(List.of(new PosicaoVO(-23.53, -46.661, "11435")));
        Robolectric.buildActivity(MapsActivity.class, line(MapsActivity.class).putExtra("Posicoes", buses)).setup();
        // showedToast searches every toast shown so far, not only the latest one.
        assertTrue(ShadowToast.showedToast("Atualização automática de ônibus desativada. Para habilitá-la, vá para configurações."));
    }

    @Test
    public void mapClosedOtherThanByBackStopsItsWork() throws Exception {
        deviceInSaoPaulo();
        LocationManager manager = locationManager();
        // Threads alive before setup are recorded so that the new thread can be picked out by the
        // "Timer-" prefix that java.util.Timer gives its threads.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MapsActivity> map = Robolectric.buildActivity(MapsActivity.class, line(MapsActivity.class)).setup();
        // findFirst().get() throws if no new Timer thread exists, so the test also fails when
        // setup starts no timer.
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> !before.contains(thread) && thread.getName().startsWith("Timer-")).findFirst().get();
        // Setup registers at least one listener with the shadowed location manager.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        // Pause, stop and destroy are called without a back press, and the screen must still
        // remove its listeners and end its timer.
        map.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // join waits at most 5 s, and a timer still alive after that fails the next assertion.
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void itineraryListsStopsAndOpensTheMap() {
        Itinerary activity = Robolectric.buildActivity(Itinerary.class, line(Itinerary.class)).setup().get();
        ListView stops = activity.findViewById(R.id.lstLines);
        until(() -> stops.getAdapter() != null);
        // There are six stops, with Terminal Lapa at index 0 and Praca Ramos de Azevedo at index
        // 5.
        assertEquals(6, stops.getAdapter().getCount());
        assertEquals("Terminal Lapa", stops.getAdapter().getItem(0));
        assertEquals("Praca Ramos de Azevedo", stops.getAdapter().getItem(5));
        assertEquals("8000-10 - Praca Ramos de Azevedo", activity.getTitle().toString());

        // The icon fetches the data before starting MapsActivity, so the test waits for the
        // intent.
        activity.findViewById(R.id.iconMap).performClick();
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The intent carries the same two vehicles and 11 shape points that the home screen's map
        // check finds.
        assertEquals(2, map.getParcelableArrayListExtra("Posicoes").size());
        assertEquals(11, map.getParcelableArrayListExtra("Shapes").size());
    }

    /**
     * Opens the forecast for a stop id passed as a long extra, then waits for either an adapter or
     * a toast, so that success and failure tests share this helper.
     */
    private static LineForecastActivity forecast(long stopId) {
        LineForecastActivity activity = Robolectric.buildActivity(LineForecastActivity.class,
                new Intent().putExtra("stopId", stopId)).setup().get();
        until(() -> ((ListView) activity.findViewById(R.id.lstLines)).getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void forecastOfAStop() {
        LineForecastActivity activity = forecast(1005);
        ListView lines = activity.findViewById(R.id.lstLines);
        assertEquals(4, lines.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row without laying the list out.
        View first = lines.getAdapter().getView(0, null, lines);
        assertEquals("8000-10 - Praca Ramos de Azevedo", ((TextView) first.findViewById(R.id.tvLine)).getText().toString());
        LinearLayout times = first.findViewById(R.id.layoutForecast2);
        // The first line shows two forecast times, each as HH:mm.
        assertEquals(2, times.getChildCount());
        assertTrue(((TextView) times.getChildAt(0)).getText().toString().matches("\\d\\d:\\d\\d"));

        // Clearing the adapter first lets the wait tell the refreshed adapter apart from the old
        // one.
        lines.setAdapter(null);
        activity.onRefresh();
        until(() -> lines.getAdapter() != null);
        assertEquals(4, lines.getAdapter().getCount());
    }

    @Test
    public void forecastOfAnUnknownStopIsEmpty() {
        // For stop 9 the adapter is still set but is empty, and the empty-list message is visible.
        LineForecastActivity activity = forecast(9);
        assertEquals(0, ((ListView) activity.findViewById(R.id.lstLines)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtMsg).getVisibility());
    }

    @Test
    public void forecastWithoutServerShowsToast() {
        // The API base is pointed at a local port where the test expects no server, so the request
        // fails and the screen shows its toast.
        System.setProperty("sptrans.api", "http://127.0.0.1:9/v2.1");
        forecast(1005);
        assertEquals("Nenhuma previsão de linha encontrada", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picks the weekday, then the direction, each after the work of the one before has ended, so
     * that the list holds the timetable of this choice and of no earlier one.
     */
    private static List<String> timetable(Directions activity, String weekday, int direction) {
        Spinner directions = activity.findViewById(R.id.spnDirection);
        Spinner weekdays = activity.findViewById(R.id.spnWeekday);
        ExpandableListView stops = activity.findViewById(R.id.lstTimeTable);
        // The direction spinner gets its adapter once the route's directions have loaded, and
        // settle then lets the first timetable load finish.
        until(() -> directions.getAdapter() != null);
        settle();
        for (int i = 0; i < weekdays.getCount(); i++) {
            // The weekday is matched by its spinner label, and when nothing matches the selection
            // stays as it was.
            if (weekdays.getItemAtPosition(i).equals(weekday)) {
                weekdays.setSelection(i);
            }
        }
        settle();
        // With the adapter removed before the direction changes, any adapter present after settle
        // comes from this selection.
        stops.setAdapter((ExpandableListAdapter) null);
        directions.setSelection(direction);
        settle();
        ExpandableListAdapter adapter = stops.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each entry joins the group's stop label and child 0, that stop's times, giving for
            // example "Praca Ramos de Azevedo [05:15:00, ...]".
            groups.add(((TextView) adapter.getGroupView(i, false, null, stops)).getText() + " " + adapter.getChild(i, 0));
        }
        return groups;
    }

    @Test
    public void timetableOfARoute() {
        Directions activity = Robolectric.buildActivity(Directions.class, line(Directions.class)).setup().get();
        Spinner directions = activity.findViewById(R.id.spnDirection);
        // This picks Monday and direction index 1.
        List<String> stops = timetable(activity, "Segunda", 1);
        // The two direction entries are the two ends of the route.
        assertEquals(List.of("Praca Ramos de Azevedo", "Terminal Lapa"), List.of(directions.getItemAtPosition(0), directions.getItemAtPosition(1)));
        assertEquals(6, stops.size());
        // The row itself is the assertion message, so it is printed when the prefix check fails.
        assertTrue(stops.get(0), stops.get(0).startsWith("Praca Ramos de Azevedo [05:15:00, 05:45:00, "));
        assertTrue(stops.get(5), stops.get(5).endsWith(", 23:43:00]"));

        // Showing a stop's times is no change of the data, which would lay the list out again.
        ExpandableListView list = activity.findViewById(R.id.lstTimeTable);
        // An AtomicInteger is used because the anonymous observer can only capture an effectively
        // final counter.
        AtomicInteger changes = new AtomicInteger();
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        list.expandGroup(0);
        // The two children are the expanded group row and its times row, and expanding must make
        // no onChanged call.
        until(() -> list.getChildCount() == 2);
        assertEquals(0, changes.get());
    }

    @Test
    public void timetableOfAWeekdayWithoutService() {
        Directions activity = Robolectric.buildActivity(Directions.class,
                line(Directions.class).putExtra("routeid", "875A-10")).setup().get();
        // Route 875A-10 has no stops in its Domingo timetable.
        assertEquals(List.of(), timetable(activity, "Domingo", 0));
    }
}
