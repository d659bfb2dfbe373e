/*
 * Robolectric tests of the line search. SearchLine geocodes an origin and a destination and starts
 * LinesHowTo, which lists the lines serving both places and opens a map or an itinerary for a row.
 * Geocoder is replaced by GeocoderAnswers, so only the three names in its map resolve. search(...)
 * and lines(...) each wait for either a started activity or a toast, so success and failure cases
 * use the same helpers.
 */
package jalmelor.mybusservicesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import jalmelor.mybusservicesp.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Config swaps Geocoder for GeocoderAnswers in every test of this class.
 */
@Config(shadows = LineSearchTest.GeocoderAnswers.class)
public class LineSearchTest extends AppTest {

    /** The device's geocoder: knows the places of the map below, by name. */
    @Implements(Geocoder.class)
    public static class GeocoderAnswers {
        /**
         * Each name maps to latitude then longitude, and keys match only exactly, accents
         * included, as typed into the search fields.
         */
        static final Map<String, double[]> PLACES = Map.of("Terminal Lapa", new double[]{-23.5227, -46.7050},
                "Praça Ramos de Azevedo", new double[]{-23.5450, -46.6380}, "Metrô Paraíso", new double[]{-23.5760, -46.6410});

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (PLACES.containsKey(name)) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude(PLACES.get(name)[0]);
                address.setLongitude(PLACES.get(name)[1]);
                found.add(address);
            }
            return found;
        }
    }

    private static SearchLine search(String origin, String destination) {
        // Clears earlier toasts, because otherwise the wait below could end on a toast left by an
        // earlier search in the same test.
        ShadowToast.reset();
        SearchLine activity = Robolectric.buildActivity(SearchLine.class, new Intent().putExtra("Source", "Search")).setup().get();
        ((EditText) activity.findViewById(R.id.edtOrigin)).setText(origin);
        ((EditText) activity.findViewById(R.id.edtDestination)).setText(destination);
        activity.findViewById(R.id.btnSearch).performClick();
        until(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    private static LinesHowTo lines(Intent intent) {
        LinesHowTo activity = Robolectric.buildActivity(LinesHowTo.class, intent).setup().get();
        until(() -> ((ListView) activity.findViewById(R.id.lstLines)).getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void linesFromOriginToDestination() {
        Intent found = shadowOf(search("Terminal Lapa", "Praça Ramos de Azevedo")).getNextStartedActivity();
        assertEquals(LinesHowTo.class.getName(), found.getComponent().getClassName());
        // The destination's longitude from GeocoderAnswers reaches the intent unchanged.
        assertEquals(-46.6380, found.getDoubleExtra("lonDest", 0), 1e-9);
        assertEquals("Search", found.getStringExtra("Source"));

        LinesHowTo activity = lines(found);
        ListView list = activity.findViewById(R.id.lstLines);
        // Both directions of 8000-10 serve both stops.
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row without laying the list out.
        View row = list.getAdapter().getView(0, null, list);
        // The row's texts are the line, its destination and the full code.
        assertEquals(List.of("8000-10", "Praca Ramos de Azevedo", "8000-10-0"), texts(row));
        // The row's tag carries the numeric line id.
        assertEquals("1273", row.getTag());

        // The heart button stores the line as a favourite, and a second tap removes it.
        DatabaseHelper database = new DatabaseHelper(activity);
        row.findViewById(R.id.imgAction).performClick();
        assertTrue(database.isFavourite("1273"));
        // Index 4 of getFavourites is the full-code column.
        assertEquals(List.of("8000-10-0"), database.getFavourites().get(4));
        row.findViewById(R.id.imgAction).performClick();
        assertFalse(database.isFavourite("1273"));

        // A row opens the map of the line's buses.
        list.performItemClick(row, 0, 0);
        // The row click fetches the buses before starting MapsActivity, so the test waits for the
        // intent.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("8000-10 - Praca Ramos de Azevedo", map.getStringExtra("Linha"));
        // The line code that the map's refresh asks for.
        assertEquals("1273", map.getStringExtra("Id"));
        assertEquals(2, map.getParcelableArrayListExtra("Posicoes").size());
    }

    @Test
    public void itinerarySourceOpensTheItinerary() {
        // This is the same search, but Source is replaced with Itinerary, so a row click opens the
        // itinerary instead of the map.
        Intent intent = shadowOf(search("Terminal Lapa", "Praça Ramos de Azevedo")).getNextStartedActivity().putExtra("Source", "Itinerary");
        LinesHowTo activity = lines(intent);
        ListView list = activity.findViewById(R.id.lstLines);
        // Row 1 is the other direction of the line, with full code 8000-10-1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent itinerary = shadowOf(activity).getNextStartedActivity();
        assertEquals(Itinerary.class.getName(), itinerary.getComponent().getClassName());
        assertEquals("8000-10-1", itinerary.getStringExtra("LinhaCompleta"));
        // No shapes are passed to the itinerary.
        assertEquals(null, itinerary.getParcelableArrayListExtra("Shapes"));
    }

    @Test
    public void noLineBetweenTheStops() {
        // Both names geocode, but no line serves both places.
        LinesHowTo activity = lines(shadowOf(search("Terminal Lapa", "Metrô Paraíso")).getNextStartedActivity());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lstLines)).getAdapter().getCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Infelizmente nenhuma linha foi encontrada"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtMsg).getVisibility());
    }

    @Test
    public void addressesMissingOrUnknown() {
        // An empty destination gives the addressMissing message.
        search("Terminal Lapa", "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.addressMissing), ShadowToast.getTextOfLatestToast());
        // An unknown name geocodes to an empty list, which gives addressNotFound, and no activity
        // is started.
        SearchLine activity = search("Terminal Lapa", "Rua que não existe");
        assertEquals(activity.getString(R.string.addressNotFound), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
