/*
 * Robolectric checks of the helpers that the screens depend on: the favourites table in
 * DatabaseHelper, DistanceHelper's limit and units, StringSimilarity, the line-list adapters,
 * RequestTask's itinerary lookup, and MBImageView's reload of a recycled bitmap. Each test builds
 * only the objects it needs, with a bare Activity or the application as context, instead of
 * launching the app's screens. Distance settings are read back through the default shared
 * preferences, the store that SettingsActivity's ListPreference writes to.
 */
package jalmelor.mybusservicesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.mbridge.msdk.widget.MBImageView;
import com.sun.net.httpserver.HttpServer;

import jalmelor.mybusservicesp.database.DatabaseHelper;
import jalmelor.mybusservicesp.util.DistanceHelper;
import jalmelor.mybusservicesp.util.DrawerListAdapter;
import jalmelor.mybusservicesp.util.DrawerListSimpleAdapter;
import jalmelor.mybusservicesp.util.RequestTask;
import jalmelor.mybusservicesp.util.StringSimilarity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The rules that the jobs rest on: favourites table, distance limit, settings, helpers. */
public class RulesTest extends AppTest {

    @Test
    public void favouritesTable() {
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        database.insertFavourite("1273", "8000-10", "8000-10-0", "Praca Ramos de Azevedo");
        database.insertFavourite("2023", "875A-10", "875A-10-0", "Metro Paraiso");
        // Inserting the same favourite a second time keeps the duplicate, so there are three rows.
        database.insertFavourite("1273", "8000-10", "8000-10-0", "Praca Ramos de Azevedo");
        assertTrue(database.isFavourite("1273"));
        assertFalse(database.isFavourite("34041"));

        // card placeholders, direction2, line, lineId, direction1: in insertion order.
        ArrayList<ArrayList<String>> favourites = database.getFavourites();
        // Index 0 holds one empty string per row.
        assertEquals(List.of("", "", ""), favourites.get(0));
        assertEquals(List.of("Praca Ramos de Azevedo", "Metro Paraiso", "Praca Ramos de Azevedo"), favourites.get(1));
        assertEquals(List.of("8000-10", "875A-10", "8000-10"), favourites.get(2));
        assertEquals(List.of("1273", "2023", "1273"), favourites.get(3));
        assertEquals(List.of("8000-10-0", "875A-10-0", "8000-10-0"), favourites.get(4));

        // Deleting by line id removes both 1273 rows.
        database.deleteFavourite("1273");
        assertFalse(database.isFavourite("1273"));
        assertEquals(List.of("2023"), database.getFavourites().get(3));
    }

    @Test
    public void settingsAndTheDistanceLimit() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Once settings have been opened, automatic updates are on and the distance is 1 km.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("example_switch", false));
        assertEquals("1 km", PreferenceManager.getDefaultSharedPreferences(app).getString("MyDistance", null));
        assertEquals(1.0, DistanceHelper.getLimitKm(app), 0);

        ListPreference distance = (ListPreference) settings.findPreference("MyDistance");
        assertEquals(List.of("1 km", "3 km", "5 km"), List.of(distance.getEntryValues()).stream().map(Object::toString).toList());
        // setValue stores the choice, and getLimitKm reads it back as a number of kilometres.
        distance.setValue("5 km");
        assertEquals(5.0, DistanceHelper.getLimitKm(app), 0);
        distance.setValue("3 km");
        assertEquals(3.0, DistanceHelper.getLimitKm(app), 0);
        // "3" is tested last and wins.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MyDistance", "35 km").commit();
        assertEquals(3.0, DistanceHelper.getLimitKm(app), 0);
    }

    @Test
    public void distanceUnits() {
        // One degree of latitude is about 111.19 km, 60 nautical miles or 69.09 statute miles, and
        // the unit letter selects the conversion.
        assertEquals(111.19, DistanceHelper.distance(-23, -46, -24, -46, "K"), 0.01);
        assertEquals(60.00, DistanceHelper.distance(-23, -46, -24, -46, "N"), 0.01);
        assertEquals(69.09, DistanceHelper.distance(-23, -46, -24, -46, "M"), 0.01);
    }

    @Test
    public void stringSimilarity() {
        // Turning kitten into sitting takes three edits: two substitutions and one insertion.
        assertEquals(3, StringSimilarity.editDistance("kitten", "sitting"));
        // Similarity is (longer length minus distance) divided by longer length, so (7 - 3) / 7 =
        // 4/7.
        assertEquals(4 / 7.0, StringSimilarity.similarity("kitten", "sitting"), 1e-9);
        // Case is ignored.
        assertEquals(1.0, StringSimilarity.similarity("Terminal LAPA", "terminal lapa"), 0);
        // Two empty strings count as fully similar.
        assertEquals(1.0, StringSimilarity.similarity("", ""), 0);
        // An empty string against "abc" gives (3 - 3) / 3 = 0.
        assertEquals(0.0, StringSimilarity.similarity("", "abc"), 0);
    }

    @Test
    public void lineRowsWithoutFavouriteButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawerListSimpleAdapter adapter = new DrawerListSimpleAdapter(activity, new ArrayList<>(List.of("8000-10")), new ArrayList<>(List.of("Terminal Lapa")),
                new ArrayList<>(List.of("Praca Ramos de Azevedo")), new ArrayList<>(List.of("1273")), new ArrayList<>(List.of("8000-10-0")), null, Source.SEARCH);
        // getView with a null convertView inflates a fresh row for this adapter.
        View row = adapter.getView(0, null, new ListView(activity));
        // Unlike the search result row, this row also shows the origin.
        assertEquals(List.of("8000-10", "Terminal Lapa", "Praca Ramos de Azevedo", "8000-10-0"), texts(row));
        assertEquals("1273", row.getTag());
        // Rows from this adapter have no favourite button.
        assertNull(row.findViewById(R.id.imgAction));
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void itineraryPageOfALine() throws Exception {
        // The itinerary URL template is pointed at ClientsTest.STUBS with its path kept, and
        // {linha} is filled in per request.
        String page = RequestTask.ITINERARY.replace("http://itinerarios.extapps.sptrans.com.br", ClientsTest.STUBS);
        Application app = RuntimeEnvironment.getApplication();
        RequestTask task = new RequestTask();
        task.setContextBase(app);
        task.execute(page.replace("{linha}", "8000"));
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("1273", web.getStringExtra("id"));
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // WebActivity builds the page address from the id extra.
        assertEquals("https://www.sptrans.com.br/itinerarios/linha/?cdp=1273",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        task = new RequestTask();
        task.setContextBase(app);
        task.execute(page.replace("{linha}", "9999"));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nenhuma informação retornada pela Sp Trans.", ShadowToast.getTextOfLatestToast());

        // A page without the id, whatever else it holds, opens nothing either.
        HttpServer server = serving("<p>Linha n&atilde;o encontrada</p>");
        try {
            task = new RequestTask();
            task.setContextBase(app);
            task.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            // The count reaches 2 because toasts were not reset after the 9999 case.
            until(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            server.stop(0);
        }
        // No intent is left queued after the WebActivity intent was taken.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recycledAdImageIsLoadedAgain() throws Exception {
        // The 3x5 PNG can be told apart by size from the 8x8 bitmap that is set first.
        File png = File.createTempFile("adimage", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MBImageView view = new MBImageView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(bitmap);
        view.setImageUrl(png.toURI().toString());
        view.layout(0, 0, 8, 8);
        // The displayed bitmap is recycled before draw, so drawing must load the image from the
        // URL again.
        bitmap.recycle();
        view.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // A width of 3 shows that the file's image has replaced the 8-pixel one.
        until(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 3);
        assertEquals(5, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void eachLineListKeepsItsOwnRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // Two adapters are built in turn, but only the first is used.
        DrawerListAdapter favourites = new DrawerListAdapter(activity, new ArrayList<>(List.of("875A-10")), new ArrayList<>(List.of("")),
                new ArrayList<>(List.of("Metro Paraiso")), new ArrayList<>(List.of("2023")), new ArrayList<>(List.of("875A-10-0")), null, Source.SEARCH);
        new DrawerListAdapter(activity, new ArrayList<>(List.of("8000-10")), new ArrayList<>(List.of("Terminal Lapa")),
                new ArrayList<>(List.of("Praca Ramos de Azevedo")), new ArrayList<>(List.of("1273")), new ArrayList<>(List.of("8000-10-0")), null, Source.SEARCH);
        // The favourite tap on the first adapter's row must store that adapter's line, 2023, not
        // the later adapter's 1273.
        favourites.getView(0, null, list).findViewById(R.id.imgAction).performClick();
        DatabaseHelper database = new DatabaseHelper(activity);
        assertEquals(List.of("2023"), database.getFavourites().get(3));
        assertEquals(List.of("875A-10-0"), database.getFavourites().get(4));
    }
}
