/*
 * Robolectric tests of the home screen, MenuActivity, covering its tabs, its drawer, the
 * favourites list and the popup each favourite row opens. Most tests build the activity through
 * start(), which places the device and then waits for the favourites list to get an adapter, so no
 * assertion sees a list that is still loading. Favourites usually go into the database through
 * DatabaseHelper before the activity starts. One test inserts them afterwards to check that
 * reselecting the tab reads the database again. Started activities are read back from the shadow's
 * queue of started intents, and each get call takes the next intent in order.
 */
package jalmelor.mybusservicesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import jalmelor.mybusservicesp.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenTest extends AppTest {

    private MenuActivity start() {
        deviceInSaoPaulo();
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Setup starts the favourites load, and waiting for the adapter keeps later assertions
        // from running against an unfinished list.
        until(() -> ((ListView) activity.findViewById(R.id.lstLinesFavourites)).getAdapter() != null);
        return activity;
    }

    private ListView favourites(MenuActivity activity) {
        return activity.findViewById(R.id.lstLinesFavourites);
    }

    @Test
    public void startShowsTabsDrawerAndEmptyFavourites() {
        MenuActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(3, tabs.getTabCount());
        // Index 2 is the third and last of the three tabs.
        assertEquals("Paradas", tabs.getTabAt(2).getText().toString());
        // With no favourites stored, the empty-list message is visible; favouriteRowsAndTheirPopup
        // checks that a row hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtMsg).getVisibility());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals("Buscar linha", drawer.getMenu().findItem(R.id.nav_map).getTitle().toString());
        // The service probe reached the Olho Vivo stand-in: no failure toast.
        settle();
        // A null latest toast means that no toast of any kind appeared during startup.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceProbeFailingShowsNoServiceToast() {
        // Set before start() so that the probe made during startup already uses the wrong token.
        System.setProperty("sptrans.token", "wrong");
        MenuActivity activity = start();
        // The failure toast arrives asynchronously, so the test waits for any toast before
        // comparing its text.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.noservice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableFavouritesLeaveTheListEmpty() {
        // A directory created at the database file's path keeps the favourites database from
        // opening as a file, so reading the favourites fails.
        RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DATABASE_NAME).mkdirs();
        // Built directly rather than through start(), because start() waits for an adapter that
        // this case never sets.
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        settle();
        assertNull(favourites(activity).getAdapter());
        // getLatestDialog must be non-null here, so a dialog was shown during loading, and the
        // failure must still have dismissed it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void favouriteRowsAndTheirPopup() {
        // Stored before start() so that the first load of the list already includes this row.
        new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).insertFavourite("1273", "8000-10", "8000-10-0", "Praca Ramos de Azevedo");
        MenuActivity activity = start();
        ListView list = favourites(activity);
        // Child views exist only after layout, so the test waits for the row view itself rather
        // than only the adapter.
        until(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("8000-10", ((TextView) row.findViewById(R.id.tvLine)).getText().toString());
        assertEquals("Praca Ramos de Azevedo", ((TextView) row.findViewById(R.id.tvTo)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.txtMsg).getVisibility());

        // The buses of the line on the map.
        list.performItemClick(row, 0, 0);
        // The row click opens a popup menu, and its listener is called directly through the
        // shadow, as a user's menu choice would call it.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_map));
        // The map choice starts MapsActivity asynchronously, so the test waits for it; the
        // itinerary choice below is read at once.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The title extra joins the line and its destination with " - ".
        assertEquals("8000-10 - Praca Ramos de Azevedo", map.getStringExtra("Linha"));
        assertEquals("8000-10", map.getStringExtra("routeid"));
        ArrayList<PosicaoVO> buses = map.getParcelableArrayListExtra("Posicoes");
        assertEquals("11433", buses.get(0).getIdBus());
        // Two vehicles are passed for 8000-10, the first being 11433.
        assertEquals(2, buses.size());
        // The same intent is given to a real MapsActivity to check that it shows what the home
        // screen sent.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, map).setup().get();
        assertEquals("8000-10 - Praca Ramos de Azevedo", maps.getActionBar().getTitle().toString());
        // MapScreensTest.rows reads the map's list: two bus rows plus the route line, three rows
        // in all.
        until(() -> MapScreensTest.rows(maps.findViewById(R.id.map)).size() == 3);
        List<String> rows = MapScreensTest.rows(maps.findViewById(R.id.map));
        assertEquals("8000-10 - Praca Ramos de Azevedo | Veículo: 11433", rows.get(0));
        // The route line: the 11 points of the trip's shape.
        assertEquals("Trajeto: 11 pontos", rows.get(2));

        // The line's itinerary.
        list.performItemClick(row, 0, 0);
        // Clicking the row again opens a new popup for the second choice.
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_routes));
        Intent itinerary = shadowOf(activity).getNextStartedActivity();
        assertEquals(Itinerary.class.getName(), itinerary.getComponent().getClassName());
        // The itinerary is keyed by the numeric line id and the full code with its -0 suffix.
        assertEquals("1273", itinerary.getStringExtra("Id"));
        assertEquals("8000-10-0", itinerary.getStringExtra("LinhaCompleta"));
    }

    @Test
    public void reselectingFavouritesReloadsThem() {
        MenuActivity activity = start();
        // Inserted after the list has loaded, so the row appears only if reselecting the tab reads
        // the database again.
        new DatabaseHelper(activity).insertFavourite("2023", "875A-10", "875A-10-0", "Metro Paraiso");
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // Moving to another tab and back to tab 0 is what triggers the reload.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        // The adapter already exists after start(), so the wait is for its count to reach the one
        // new row.
        until(() -> favourites(activity).getAdapter().getCount() == 1);
    }

    @Test
    public void drawerItems() {
        MenuActivity activity = start();
        NavigationView drawer = activity.findViewById(R.id.nav_view);

        // Items are dispatched by calling the handler directly rather than tapping the drawer, and
        // each started intent is taken from the queue in turn.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_map));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchLine.class.getName(), search.getComponent().getClassName());
        // This is the same Source extra that LineSearchTest passes when it starts SearchLine
        // itself.
        assertEquals("Search", search.getStringExtra("Source"));

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_classificar));
        // Rating opens the store page of the app's own package, checked through the intent's data
        // string.
        assertEquals("market://details?id=jalmelor.mybusservicesp", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_about));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is compared exactly, double space included.
        assertEquals("Meu Busão Versão  1.0", ((TextView) about.findViewById(android.R.id.message)).getText().toString());
        // After the last item is handled, the drawer is not left open.
        assertTrue(!((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
    }
}
