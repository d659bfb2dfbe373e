/*
 * Drives the app's main screen: it configures ads, the toolbar, the navigation drawer and a
 * three-tab pager, then loads saved favourite lines from the local database into a list on a
 * background task. Tapping a favourite opens a popup that either starts the itinerary screen
 * directly or runs RetrievePositionsTask to fetch live bus positions, route shapes and a route id
 * before opening a map. The popup writes the shared source field, which that task later reads.
 * onCreate adds the tabs before selecting the first one, and onResume requests location permission
 * once per activity instance.
 */
package jalmelor.mybusservicesp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import jalmelor.mybusservicesp.database.DatabaseHelper;
import jalmelor.mybusservicesp.service.GtfsHelper;
import jalmelor.mybusservicesp.service.HttpConnect;
import jalmelor.mybusservicesp.util.ConnectionAvailabilityHelper;
import jalmelor.mybusservicesp.util.DrawerListAdapter;
import jalmelor.mybusservicesp.util.VersionUtil;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.yodo1.mas.Yodo1Mas;
import com.yodo1.mas.banner.Yodo1MasBannerAdView;
import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.helper.model.Yodo1MasAdBuildConfig;

import java.util.ArrayList;

public class MenuActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set on the first onResume, so the location permission request is made at most once per
     * instance of this activity, not on every return to it.
     */
    public boolean isNew =false;
    ViewPager view;
    private String[] tabs = {"Favoritos", "ônibus na cidade", "Paradas"};
    private Yodo1MasBannerAdView bannerAdView;

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
    /**
     * Keeps the pager on the chosen tab's page. Choosing Favourites (position 0) reloads the list
     * from the database each time, and choosing Stops (position 2) shows a persistent hint.
     * Position 1 only moves the pager.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        view.setCurrentItem(tab.getPosition());
        if (tab.getPosition() == 0) {//Favorites
            RetrieveLinesTask task = new RetrieveLinesTask();
            ServiceExecutor.execute(task);
            Log.w("Favourites selected", "Favourites");
        }
        if (tab.getPosition() == 2) {//Stops
            String message = this.getString(R.string.stopMessage);
            // LENGTH_INDEFINITE keeps the hint on screen until the user acts on it. Up to three
            // lines are allowed so a long message is not cut to the default height.
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            TextView snackbarText = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
            snackbarText.setMaxLines(3);
            // The Ok handler is empty because clicking a Snackbar action already dismisses the
            // bar.
            snackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick (View v){
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }
    DrawerListAdapter adapter = null;

    /**
     * Location permissions that isAllPermissionGranted checks and showDialogPermission requests
     * together.
     */
    public static String[] ALL_REQUIRED_PERMISSION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Receives the five parallel favourite lists read by RetrieveLinesTask, where index i in each
     * list belongs to the same favourite, and binds them to the favourites list. Each row click
     * reads the shown line, destination and trip text back from the row's views and offers a
     * popup. Any failure while wiring the list is only logged.
     */
    private void loadGrid(ArrayList<String> lines, ArrayList<String> destino, ArrayList<String> lineCodes, ArrayList<String> trip, ArrayList<String> ids) {
        try {
            ListView lstView = (ListView) findViewById(R.id.lstLinesFavourites);

            // A new adapter replaces the previous one on every reload, so the list shows the
            // latest database read.
            adapter = new DrawerListAdapter(MenuActivity.this, lineCodes, lines, destino, trip, ids, null, Source.SEARCH);
            lstView.setAdapter(adapter);
            registerForContextMenu(lstView);

            lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    String itemValue = ((TextView) view.findViewById(R.id.tvLine)).getText().toString();
                    String to = ((TextView) view.findViewById(R.id.tvTo)).getText().toString();
                    // Final so the popup listener below can still use the trip text after this
                    // click handler returns.
                    final String wholeTrip = ((TextView) view.findViewById(R.id.tvTrip)).getText().toString();

                    // The label passed on is the line and the destination joined by a dash; for
                    // example "8000" and "A" become "8000 - A".
                    itemValue += " - " + to;
                    PopupMenu popup = new PopupMenu(MenuActivity.this, view);
                    MenuInflater inflater = popup.getMenuInflater();

                    inflater.inflate(R.menu.menulist, popup.getMenu());

                    final String finalItemValue = itemValue;
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // The routes entry opens the itinerary screen straight away. Every
                            // other entry of menulist fetches live positions first.
                            if (item.getItemId() == R.id.action_routes) {
                                source = Source.ITINERARY;
                                String template = "http://itinerarios.extapps.sptrans.com.br/PlanOperWeb/linhaselecionada.asp?Linha={linha}&PPD=0&NOT=0&endereco=&numero=&numero_fim=";
                                // Only the text before the first dash goes into the address, so a
                                // trip of "8000-10" gives Linha=8000. A trip with no dash is used
                                // whole.
                                if (!wholeTrip.contains("-")) {
                                    template = template.replace("{linha}", wholeTrip);
                                } else {
                                    template = template.replace("{linha}", wholeTrip.substring(0, wholeTrip.indexOf("-")));
                                }
                                Log.i("@Itinerario", template);
                                Intent it = new Intent(MenuActivity.this.getBaseContext(), Itinerary.class);
                                // The row's tag carries the favourite's id, which is expected to
                                // be a String.
                                String id = (String) view.getTag();
                                it.putExtra("Id", id);
                                it.putExtra("Linha", finalItemValue);
                                it.putExtra("LinhaCompleta", wholeTrip);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(it);
                            } else {
                                // source must be written before the task starts, because
                                // RetrievePositionsTask reads it in the background to decide
                                // whether to fetch shapes.
                                source = Source.SEARCH;
                                String id = (String) view.getTag();
                                RetrievePositionsTask task = new RetrievePositionsTask();
                                // The arguments arrive in doInBackground as params[0] id,
                                // params[1] label and params[2] whole trip.
                                ServiceExecutor.execute(task, id, finalItemValue, wholeTrip);
                            }
                            return true;
                        }
                    });

                    popup.show();
                }

            });
            // Runs after the adapter is set so the empty message reflects the new item count.
            this.setEmptyIfNecessary();
        } catch (Exception ex) {
            Log.e("Error Favourites", ex.getMessage());
        }
    }


    /**
     * Returns true only when every listed permission is granted. An empty list counts as not
     * granted, and the first missing permission ends the check.
     */
    public static boolean isAllPermissionGranted(Activity activity) {
        if (ALL_REQUIRED_PERMISSION.length == 0) {
            return false;
        }

        for (String permission : ALL_REQUIRED_PERMISSION) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Asks the system for both location permissions at once, tagged with REQUEST_LOCATION as the
     * request code.
     */
    private void showDialogPermission() {
        ActivityCompat.requestPermissions(this, MenuActivity.ALL_REQUIRED_PERMISSION, REQUEST_LOCATION);
    }

    /**
     * Opens this app's page in the system settings, where the user can grant permissions that were
     * refused.
     */
    public static void goToPermissionSettingScreen(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Checks and, if needed, requests permission only on the first resume. Later resumes skip
        // the request even if permission was refused.
        if (!isNew) {
            if (!isAllPermissionGranted(this)) {
                showDialogPermission();
            }
            isNew = true;
        }
        super.onResume();
    }

    /**
     * Request code passed with the permission request.
     */
    final int REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad configuration, which enables the user privacy dialog, is applied before the SDK
        // is initialised below.
        Yodo1MasAdBuildConfig config = new Yodo1MasAdBuildConfig.Builder()
                .enableUserPrivacyDialog(true)
                .build();
        Yodo1Mas.getInstance().setAdBuildConfig(config);

        // The layout must be set before the banner, toolbar, drawer and tabs are looked up by id.
        setContentView(R.layout.activity_menu);

        Yodo1Mas.getInstance().init(this, getResources().getString(R.string.appkey), new Yodo1Mas.InitListener() {
            @Override
            public void onMasInitFailed(@NonNull Yodo1MasError error) {
                // An ad initialisation failure is only logged.
                Log.i("@MasError" , error.getMessage());
            }
            @Override
            public void onMasInitSuccessful() {
            }
        });
        bannerAdView = findViewById(R.id.yodo1_mas_banner);
        bannerAdView.loadAd();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar before createTabs calls getSupportActionBar and
        // before the drawer toggle attaches to it.
        setSupportActionBar(toolbar);
        // Probes the bus service once at start-up. Its only visible effect is a toast when the
        // probe fails.
        RetrieveAuthTask task = new RetrieveAuthTask();
        ServiceExecutor.execute(task);

        // The tabs are added here, so this must come before setOnSelectedView picks tab 0.
        createTabs();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);


        // Tab 0 became selected when it was added as the first tab, before this activity was the
        // tab listener. Selecting it again fires onTabReselected, which does nothing, so the
        // favourites are loaded explicitly on the next lines.
        setOnSelectedView(tabLayout, 0);
        RetrieveLinesTask task2 = new RetrieveLinesTask();
        ServiceExecutor.execute(task2);

        // A missing network only produces an informational dialog. Start-up continues, and the
        // tasks above report their own failures.
        if (!ConnectionAvailabilityHelper.isNetworkConnected(MenuActivity.this)) {
            new AlertDialog.Builder(this).setTitle("Internet")
                    .setMessage(getString(R.string.internetconnectionfailed))
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
    }


    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Re-checks the empty message whenever the content view changes, such as after
        // setContentView in onCreate.
        this.setEmptyIfNecessary();
    }

    /**
     * Shows the txtMsg view when the favourites list has no items and hides it otherwise. When
     * either view is not found, for instance before the favourites page exists, nothing happens.
     */
    private void setEmptyIfNecessary() {
        View empty = findViewById(R.id.txtMsg);
        ListView list = (ListView) findViewById(R.id.lstLinesFavourites);

        if (list != null && empty != null) {
            list.setEmptyView(empty);
            if (list.getAdapter().getCount() == 0) {
                empty.setVisibility(View.VISIBLE);
            } else {
                empty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects tab i if it exists; an index with no tab is ignored. Selecting the tab that is
     * already current fires onTabReselected, which does nothing here.
     */
    public void setOnSelectedView(TabLayout tabs, int i) {
        TabLayout.Tab tab = tabs.getTabAt(i);
        if (tab != null) {
            tab.getCustomView();
            tab.select();
        }
    }


    private void createTabs() {
        getSupportActionBar();
        view = (ViewPager) findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        view.setAdapter(adapter);
        // A swipe in the pager selects the matching tab, which runs onTabSelected, so swiping to
        // Favourites reloads it just as tapping does.
        view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setOnSelectedView(tabLayout, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        addTabs(tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The activity becomes the listener only after the tabs are added, so adding them does not
        // trigger onTabSelected.
        tabLayout.setOnTabSelectedListener(this);
    }

    /**
     * The tab order fixes the positions that onTabSelected tests: 0 Favourites, 1 search, 2 Stops.
     * The search and stops icons are tinted white, and the favourites icon is left as drawn.
     */
    private void addTabs(TabLayout tabLayout) {
        tabLayout.addTab(tabLayout.newTab().setText(this.getString(R.string.favoritesTab)));
        tabLayout.addTab(tabLayout.newTab().setText(this.getString(R.string.searchTab)));
        tabLayout.addTab(tabLayout.newTab().setText(this.getString(R.string.stopsTab)));

        tabLayout.getTabAt(0).setIcon(R.drawable.ic_favorite_border_white_24dp);
        tabLayout.getTabAt(1).setIcon(R.drawable.places_ic_search);
        tabLayout.getTabAt(1).getIcon().setTint(Color.WHITE);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_directions_bus_black_24dp);
        tabLayout.getTabAt(2).getIcon().setTint(Color.WHITE);
    }


    /**
     * Back first closes an open drawer and leaves the screen only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar settings item is consumed with no action. The drawer's settings entry is the
        // one that opens SettingsActivity.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the action for the chosen drawer entry, then closes the drawer in every case and
     * returns true so the entry shows as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_map) {
            Intent k = new Intent(this, SearchLine.class);
            k.putExtra("Source", "Search");
            this.startActivity(k);
        } else if (id == R.id.nav_classificar) {
            this.rate();
        } else if (id == R.id.nav_settings) {
            this.startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.nav_exit) {
            // Ends the whole process at once rather than just finishing this activity.
            System.exit(0);
        } else if (id == R.id.nav_about) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String versao = VersionUtil.getVersion(this.getBaseContext());
            builder.setMessage("Meu Busão " + "Versão " + " " + versao).setTitle(getResources().getString(R.string.aboutm));

            builder.setIcon(android.R.drawable.ic_dialog_info);

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            // The message view exists only after show(), so the movement method that makes links
            // in the text clickable is set right after it.
            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    public void rate() {
        // Tries the store app's market: address first. If no app can open it, the
        // ActivityNotFoundException branch opens the store's web page instead.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags keep the store out of this app's back stack and open it as its own document
        // and task.
        gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(gotoMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    String sourceText = "";
    /**
     * Shared between the popup handler and RetrievePositionsTask. ITINERARY skips fetching shapes
     * and sends the result to Directions, while SEARCH fetches shapes and opens MapsActivity. The
     * task reads the value when it runs, not when it was created.
     */
    Source source = Source.SEARCH;

    /**
     * Calls the positions service once only to see whether it answers. The data is discarded, and
     * any exception becomes a null result.
     */
    class RetrieveAuthTask extends AsyncTask<String, Void, String> {
        private Exception exception;

        protected String doInBackground(String... params) {
            try {
                HttpConnect service = new HttpConnect();
                service.getListOfPositions();
                return "";
            } catch (Exception ex) {
                exception = ex;
                return null;
            }
        }

        protected void onPostExecute(String result) {
            // A null result means the probe failed. The toast tells a missing connection apart
            // from a service that did not answer.
            if (result == null) {
                if (!ConnectionAvailabilityHelper.isNetworkConnected(MenuActivity.this.getBaseContext())) {
                    Toast.makeText(MenuActivity.this.getBaseContext(), MenuActivity.this.getString(R.string.internetconnectionfailed), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MenuActivity.this.getBaseContext(), MenuActivity.this.getString(R.string.noservice), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches live positions for a favourite, plus route shapes when source is SEARCH and a route
     * id from GtfsHelper, then opens the map or directions screen with all of them as extras. The
     * progress dialog appears when the task object is created and is dismissed in onPostExecute.
     */
    class RetrievePositionsTask extends AsyncTask<String, Void, ArrayList<PosicaoVO>> {
        private Exception exception;
        final ProgressDialog progress = ProgressDialog.show(MenuActivity.this, "Aguarde... ", "Processando...", true);
        ArrayList<PosicaoVO> myShapes = null;
        String myLinha = "";
        String myLinhaCompleta = "";
        String mySource = "";
        String myId = "";
        String myRouteId = "";

        protected ArrayList<PosicaoVO> doInBackground(String... params) {
            try {
                progress.show();
                HttpConnect server = new HttpConnect();
                MenuActivity.this.findViewById(R.id.main);

                // Positions are fetched by the favourite's id, while shapes and the route id are
                // looked up by the whole trip text.
                ArrayList<PosicaoVO> data = server.getListPosicao(params[0]);
                if (source == Source.SEARCH) {
                    myShapes = server.getShapes(params[2]);
                }
                GtfsHelper client = new GtfsHelper();
                myId = params[0];
                myLinha = params[1];
                myLinhaCompleta = params[2];
                // The arguments are copied into fields here because onPostExecute has no access to
                // params.
                mySource = sourceText;
                myRouteId = client.getRouteIdByTrip(myLinhaCompleta);
                return data;
            } catch (Exception e) {
                exception = e;
                // A null result is not checked below: data.isEmpty() then throws, and the catch
                // shows the connection or service toast.
                return null;
            }
        }

        protected void onPostExecute(ArrayList<PosicaoVO> data) {
            try {
                progress.dismiss();
                // MapsActivity is the default target, and only ITINERARY switches it to
                // Directions.
                Class classe = MapsActivity.class;
                if (source == Source.ITINERARY) {
                    classe = Directions.class;
                }
                Intent intent = new Intent(MenuActivity.this.getBaseContext(), classe);

                intent.putExtra("Posicoes", data);
                intent.putExtra("Shapes", myShapes);
                intent.putExtra("Linha", myLinha);
                intent.putExtra("line", myLinha);
                intent.putExtra("Source", mySource);
                intent.putExtra("Id", myId);

                intent.putExtra("LinhaCompleta", myLinhaCompleta);
                intent.putExtra("LinhaCompleta", myLinhaCompleta);
                intent.putExtra("routeid", myRouteId);

                // An empty position list blocks the map screen and shows a toast naming the line.
                // The itinerary path opens even with no buses.
                if (data.isEmpty() && source != Source.ITINERARY) {
                    Toast.makeText(MenuActivity.this.getBaseContext(), "O serviço da SPTrans não retornou nenhum ônibus disponível na cidade para a linha." + myLinha + ".Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                } else {
                    MenuActivity.this.startActivity(intent);
                }

            } catch (Exception ex) {
                // Any failure while building or starting the intent ends here, with the same
                // connection-or-service toast that RetrieveAuthTask shows.
                if (!ConnectionAvailabilityHelper.isNetworkConnected(MenuActivity.this.getBaseContext())) {
                    Toast.makeText(MenuActivity.this.getBaseContext(), MenuActivity.this.getString(R.string.internetconnectionfailed), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MenuActivity.this.getBaseContext(), MenuActivity.this.getString(R.string.noservice), Toast.LENGTH_LONG).show();
                }

            }

        }
    }

    /**
     * Reads the favourites from the local database in the background and hands them to loadGrid.
     * Its progress dialog appears as soon as the task object is created.
     */
    class RetrieveLinesTask extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {
        final ProgressDialog progress = ProgressDialog.show(MenuActivity.this, "Aguarde... ", "Processando...", true);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("OnPreExecute", "Pre execution entered");
        }

        protected ArrayList<ArrayList<String>> doInBackground(String... params) {
            Log.w("doInBackGroud", "Loading Favorites");
            try {
                HttpConnect server = new HttpConnect();
                progress.show();
                MenuActivity.this.findViewById(R.id.main);
                // getBaseContext resolves to the enclosing activity's method, since this is an
                // inner class.
                DatabaseHelper myDatabase = new DatabaseHelper(getBaseContext());
                return myDatabase.getFavourites();
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(ArrayList<ArrayList<String>> data) {
            // getFavourites is read as five parallel lists, in loadGrid's parameter order: lines,
            // destinations, line codes, trips, ids. Null means the favourites could not be read,
            // and the list is then left as it was.
            if (data != null)
                MenuActivity.this.loadGrid(data.get(0), data.get(1), data.get(2), data.get(3), data.get(4));
            // The dialog is dismissed whether or not the read succeeded.
            progress.dismiss();
        }
    }


}
