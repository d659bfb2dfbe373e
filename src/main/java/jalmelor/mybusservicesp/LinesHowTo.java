/*
 * Lists the bus lines that connect an origin and a destination point, and opens a map or an
 * itinerary for the tapped line. onCreate calls defineSource to pick the Source mode from the
 * "Source" extra, then runs RetrieveLinesTask with the four coordinate extras. That task returns
 * five parallel string lists, which loadGrid binds to the ListView. Tapping a row runs
 * RetrievePositionsTask, which fetches bus positions, plus route shapes in SEARCH mode, and starts
 * Itinerary or MapsActivity. The mode in source is state shared by the adapter, the shape fetch
 * and the choice of target screen.
 */
package jalmelor.mybusservicesp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jalmelor.mybusservicesp.service.HttpConnect;
import jalmelor.mybusservicesp.util.ConnectionAvailabilityHelper;
import jalmelor.mybusservicesp.util.DrawerListAdapter;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class LinesHowTo extends AppCompatActivity {

    private AdView mAdView;
    DrawerListAdapter adapter = null;
    ListView mDrawerList = null;
    EditText edt = null;
    /**
     * Default mode; it stays SEARCH when no "Source" extra was passed.
     */
    Source source = Source.SEARCH;
    /**
     * Holds the raw "Source" extra, which is forwarded unchanged to the next screen; it is null
     * when the extra is absent.
     */
    String sourceText ="";

    private void loadGrid(ArrayList<String> argNomeLinha, ArrayList<String> argAtendeLinha, ArrayList<String> argLinhaCompleta, ArrayList<String> argSentido, ArrayList<String> argDestino) {

        ListView lstView = (ListView) findViewById(R.id.lstLines);
        // The adapter takes the lists in a different order than loadGrid receives them:
        // argLinhaCompleta first, then argNomeLinha, argAtendeLinha, argSentido and argDestino,
        // plus the current mode.
        adapter = new DrawerListAdapter(this, argLinhaCompleta, argNomeLinha, argAtendeLinha, argSentido, argDestino, null, this.source);
        lstView.setAdapter(adapter);
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the shown texts back from the row's views. For example, tvLine "875A" and
                // tvTo "Centro" give the title "875A - Centro". The row tag, cast to String,
                // becomes the id, and tvTrip's text becomes the third argument.
                String lineName = ((TextView) view.findViewById(R.id.tvLine)).getText().toString();
                String destination = ((TextView) view.findViewById(R.id.tvTo)).getText().toString();
                String sense = ((TextView) view.findViewById(R.id.tvTrip)).getText().toString();
                String theTitle = lineName + " - " + destination;

                RetrievePositionsTask task = new RetrievePositionsTask();
                task.execute((String) view.getTag(), theTitle, sense);
            }
        });

        // An empty result still binds an empty adapter; the toast is shown in addition to the
        // empty view.
        if (argNomeLinha.isEmpty()) {
            Toast.makeText(LinesHowTo.this.getBaseContext(), "Infelizmente nenhuma linha foi encontrada com os critérios informados (origem e destino). Por favor, tente novamente!", Toast.LENGTH_LONG).show();
        }

        try {
            setEmptyIfNecessary();
        } catch (Exception lastException) {
        }
    }

    /**
     * A "Source" value equal to "Itinerary" selects ITINERARY, any other non-null value selects
     * SEARCH, and null keeps the current mode. Every branch sets the same app-name title.
     */
    private void defineSource() {

        Intent sender = getIntent();
        this.sourceText = sender.getStringExtra("Source");
        if (getIntent().getStringExtra("Source") != null ) {

            if (getIntent().getStringExtra("Source").equals("Itinerary")) {
                this.setSource(Source.ITINERARY);
                this.setTitle(getResources().getString(R.string.app_name));
            } else {
                this.setSource(Source.SEARCH);
                this.setTitle(getResources().getString(R.string.app_name));
            }

        } else {
            this.setTitle(getResources().getString(R.string.app_name));
        }
    }

    /**
     * Shows txtMsg when the adapter has no rows and hides it otherwise. It returns silently if
     * either view is missing and needs an adapter to be set first.
     */
    private void setEmptyIfNecessary() {
        View empty = findViewById(R.id.txtMsg);
        ListView lv = (ListView) this.findViewById(R.id.lstLines);
        if (lv == null)
            return;
        if (empty == null)
            return;
        lv.setEmptyView(empty);
        if (lv.getAdapter().getCount() == 0) {
            empty.setVisibility(View.VISIBLE);
        }
        else {
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_howto);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs before the task is started, so the mode is settled by the time the adapter and the
        // row clicks read it.
        defineSource();

        // Missing coordinate extras default to 0.0 and are sent as the text "0.0". The order is
        // latitude origin, latitude destination, longitude origin, longitude destination, matching
        // urls[0] to urls[3] in doInBackground.
        new RetrieveLinesTask().execute(String.valueOf(getIntent().getDoubleExtra("latOrig", 0.0)), String.valueOf(getIntent().getDoubleExtra("latDest", 0.0)), String.valueOf(getIntent().getDoubleExtra("lonOrig", 0.0)), String.valueOf(getIntent().getDoubleExtra("lonDest", 0.0)));



    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    class RetrieveLinesTask extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {
        private Exception exception;
        /**
         * The dialog appears when onCreate constructs the task object.
         */
        final ProgressDialog progress = ProgressDialog.show(LinesHowTo.this, "Aguarde... ", "Processando...", true);

        protected ArrayList<ArrayList<String>> doInBackground(String... urls) {
            try {
                HttpConnect httpConnect = new HttpConnect();
                progress.show();
                View v = findViewById(R.id.main);

                // The result must hold at least five lists at indices 0 to 4, in the order of the
                // loadGrid parameters. Any exception becomes null.
                return httpConnect.getListLinesHowTo(urls[0], urls[1], urls[2], urls[3]);
            } catch (Exception e) {
                exception = e;

                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ArrayList<String>> linhas) {
            // Null means the fetch failed; the toast then tells apart a device with no connection
            // from a service that returned nothing.
            if (linhas != null) {
                loadGrid(linhas.get(0), linhas.get(1), linhas.get(2), linhas.get(3), linhas.get(4));
                progress.dismiss();
            } else {
                progress.dismiss();
                if (!ConnectionAvailabilityHelper.isNetworkConnected(LinesHowTo.this.getBaseContext())) {
                    Toast.makeText(LinesHowTo.this.getBaseContext(), LinesHowTo.this.getString(R.string.internetconnectionfailed), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LinesHowTo.this.getBaseContext(), LinesHowTo.this.getString(R.string.noservice), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    class RetrievePositionsTask extends AsyncTask<String, Void, ArrayList<PosicaoVO>> {
        private Exception exception;
        final ProgressDialog progress = ProgressDialog.show(LinesHowTo.this, "Aguarde... ", "Processando...", true);
        ArrayList<PosicaoVO> myShapes  = null;
        String myLinha = "";
        String myLinhaCompleta = "";
        String mySource = "";
        String myId = "";


        protected ArrayList<PosicaoVO> doInBackground(String... argMsg) {
            try {
                progress.show();
                HttpConnect httpConnect = new HttpConnect();
                View v = findViewById(R.id.main);

                ArrayList<PosicaoVO> listPosicoes = httpConnect.getListPosicao(argMsg[0]);
                // Shapes are fetched only in SEARCH mode; in ITINERARY mode myShapes stays null in
                // the intent.
                if (LinesHowTo.this.source == Source.SEARCH) {
                    myShapes = httpConnect.getShapes(argMsg[2]);
                }
                // Argument order from the row click: 0 is the row tag, 1 the "line - destination"
                // title, and 2 the trip text, which is stored as the full line.
                myId = argMsg[0];
                myLinha = argMsg[1];
                myLinhaCompleta = argMsg[2];
                mySource = LinesHowTo.this.sourceText;

                return listPosicoes;
            } catch (Exception e) {
                exception = e;

                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PosicaoVO> positions) {
            try {
                progress.dismiss();

                // In ITINERARY mode the result goes to Itinerary, which reads "Id", "Linha" and
                // "LinhaCompleta" and uses the last as its trip id. Otherwise MapsActivity
                // receives the positions and shapes.
                Class targetMap = (LinesHowTo.this.source == Source.ITINERARY ? Itinerary.class : MapsActivity.class) ;
                Intent i = new Intent(LinesHowTo.this.getBaseContext(),targetMap);
                i.putExtra("Posicoes", positions);
                i.putExtra("Shapes", myShapes);
                i.putExtra("Linha", myLinha);
                i.putExtra("Source", mySource);
                i.putExtra("Id", myId);
                i.putExtra("LinhaCompleta", myLinhaCompleta);

                // The next screen starts even when positions is null or empty, unlike Itinerary's
                // map button, which shows a toast in that case.
                startActivity(i);

            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

}
