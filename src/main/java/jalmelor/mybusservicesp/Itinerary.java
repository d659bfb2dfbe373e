/*
 * Shows the stops of one bus trip as a list and, on request, fetches bus positions and route
 * shapes to open a map. onCreate reads the "Id", "Linha" and "LinhaCompleta" extras and titles the
 * screen with "Linha". It then hands a RetrieveLinesTask to ServiceExecutor with "LinhaCompleta"
 * as the trip id, and that task's onPostExecute feeds the stops to loadGrid. The map button hands
 * a RetrievePositionsTask the three extras in the order id, title, full line; its onPostExecute
 * starts MapsActivity only when at least one position came back. Each task raises its own progress
 * dialog when the task object is built and dismisses it in onPostExecute.
 */
package jalmelor.mybusservicesp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jalmelor.mybusservicesp.model.Stop;
import jalmelor.mybusservicesp.service.GtfsHelper;
import jalmelor.mybusservicesp.service.HttpConnect;
import jalmelor.mybusservicesp.util.DrawerBasicListAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * Clase se exibicao do Itinerario de viagens de uma linha
 */
public class Itinerary extends AppCompatActivity {

    /**
     * Replaced on every loadGrid call; it holds one row per stop of the last loaded itinerary.
     */
    DrawerBasicListAdapter adapter = null;


    /**
     * Carrega os itinerarios na listview.
     * @param argItinerary: lista de paradas que fazem parte do itinerario.
     */
    private void loadGrid(ArrayList<Stop> argItinerary) {

        ListView lstView = (ListView) findViewById(R.id.lstLines);
        ArrayList<String> stopNames = new ArrayList<String>();
        ArrayList<String> subTitles = new ArrayList<String>();

        // Builds two parallel lists of equal length, each stop's name plus an empty subtitle, so
        // the adapter gets exactly one blank subtitle per name. A null list throws here, and
        // RetrieveLinesTask.onPostExecute catches it.
        for (Stop stop : argItinerary) {
            stopNames.add(stop.getStopName());
            subTitles.add("");
        }

        adapter = new DrawerBasicListAdapter(this, stopNames, subTitles);
        // Rows have no click action; the listener returns at once.
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                return;
            }
        });

        lstView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These extras come from the starting screen. LinesHowTo, for example, puts the row tag
        // under "Id", a "line - destination" title under "Linha" and the row's trip text under
        // "LinhaCompleta".
        String lineCode = getIntent().getStringExtra("Id");
        String theTitle = getIntent().getStringExtra("Linha");
        String fullLine = getIntent().getStringExtra("LinhaCompleta");

        setContentView(R.layout.list_itinerary);

        // Cria toolbar
        Toolbar targetToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(targetToolbar);
        setTitle(getIntent().getStringExtra("Linha"));

        // Carrega itinerario.
        ServiceExecutor.execute(new RetrieveLinesTask(), getIntent().getStringExtra("LinhaCompleta"));

        // Relies on the toolbar installed by setSupportActionBar above to supply the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Listener para o botao de exibicao no mapa
        FloatingActionButton showInMap = (FloatingActionButton) findViewById(R.id.iconMap);
        showInMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments are positional: index 0 is the line code used for positions, 1 the
                // title, and 2 the full line used for shapes.
                ServiceExecutor.execute(new RetrievePositionsTask(), lineCode, theTitle, fullLine);
            }
        });
    }

    /**
     * Task para carregar a lista de itinerarios. Essa classe encapsula a chamada ao servico de
     * itinerarios, acionando o carregamento da lista na tela.
     */
    class RetrieveLinesTask extends AsyncTask<String, Void, ArrayList<Stop>> {
        private Exception exception;
        /**
         * A field initializer, so the indeterminate dialog appears on the UI thread as soon as the
         * task object is constructed, before it executes.
         */
        final ProgressDialog progress = ProgressDialog.show(Itinerary.this, "Aguarde... ", "Processando...", true);

        protected ArrayList<Stop> doInBackground(String... urls) {
            GtfsHelper gtfsServer = new GtfsHelper();
            progress.show();
            View v = findViewById(R.id.main);
            Log.i("@Itinerary", "Loading itinerary");

            // Only the first argument is read, and it serves as the trip id for the stop lookup.
            return gtfsServer.getStopsByTripId(urls[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<Stop> itinerary) {
            try {
                // Define a lista de itinerarios.
                Log.i("@Itinerary", "Loading Grid");
                // Any exception from loadGrid is logged and the dialog is still dismissed, so the
                // dialog closes on both paths.
                loadGrid(itinerary);
                progress.dismiss();
                Log.i("@Itinerary", "Finishing Loading Grid");
            } catch (Exception e) {
                Log.e("Error", "Erro ao carregar itinerarios.");
                progress.dismiss();
            }
        }
    }

    /**
     * Task para carregar a lista de posicoes dos onibus. Essa classe encapsula a chamada ao servico
     * das posicoes dos onibus, acionando o carregamento do mapa em seguida.
     */
    class RetrievePositionsTask extends AsyncTask<String, Void, ArrayList<PosicaoVO>> {
        private Exception exception;
        final ProgressDialog progress = ProgressDialog.show(Itinerary.this, "Aguarde... ", "Processando...", true);
        /**
         * These fields carry the inputs and the shapes from doInBackground to onPostExecute.
         * mySource is never assigned in this class, so the "Source" extra is always an empty
         * string.
         */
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

                // If this call or getShapes throws, the assignments below are skipped and myId,
                // myLinha and myLinhaCompleta keep their empty initial values.
                ArrayList<PosicaoVO> listPosicoes = httpConnect.getListPosicao(argMsg[0]);
                myShapes = httpConnect.getShapes(argMsg[2]);
                myId = argMsg[0];
                myLinha = argMsg[1];
                myLinhaCompleta = argMsg[2];

                return listPosicoes;
            } catch (Exception e) {
                Log.e("Loading", "Error loading shapes", e);
                // The failure is logged and reduced to null, which onPostExecute handles through
                // its toast branch.
                exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PosicaoVO> positions) {
            try {
                progress.dismiss();

                // The intent is built before the check but used only when positions exist. The
                // lists go in as Serializable ArrayList extras, so their elements must be
                // serializable when the intent is marshalled.
                Intent i = new Intent(Itinerary.this.getBaseContext(),MapsActivity.class);
                i.putExtra("Posicoes", positions);
                i.putExtra("Shapes", myShapes);
                i.putExtra("Linha", myLinha);
                i.putExtra("Source", mySource);
                i.putExtra("Id", myId);
                i.putExtra("LinhaCompleta", myLinhaCompleta);

                // A null result from a failed fetch shows the same toast as an empty one.
                if (positions == null || positions.isEmpty()) {
                    Toast.makeText(Itinerary.this.getBaseContext(),"O serviço da SPTrans não retornou nenhum ônibus disponível na cidade para a " +
                            "linha." + myLinha +".Tente novamente mais tarde.",Toast.LENGTH_LONG).show();
                } else {
                    startActivity(i);
                }

            } catch (Exception e) {
                e.getMessage();
                Log.e("Loading", "Error loading shapes", e);
            }
        }
    }
}
