/*
 * Fetches a page over HTTP on a background thread, then on the UI thread pulls an itinerary id out
 * of the response and opens WebActivity with it. setContextBase must be called before the task
 * finishes, because onPostExecute uses that context both to start the activity and to show the
 * error toast.
 */
package jalmelor.mybusservicesp.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import jalmelor.mybusservicesp.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestTask extends AsyncTask<String, String, String> {

    /**
     * URL template with a {linha} placeholder; doInBackground does not read it and fetches only
     * the URI passed to execute.
     */
    public static final String ITINERARY="http://itinerarios.extapps.sptrans.com.br/PlanOperWeb/linhaselecionada.asp?Linha={linha}&PPD=0&NOT=0&endereco=&numero=&numero_fim=";

    private Context ContextBase = null;

    @Override
    protected String doInBackground(String... uri) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response;
        String responseString = null;
        try {
            response = httpclient.execute(new HttpGet(uri[0]));
            StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                // Decodes the body with the platform default charset.
                responseString = out.toString();
                out.close();
            } else{
                //Closes the connection.
                response.getEntity().getContent().close();
                // Non-200 statuses are thrown and then swallowed by the catch below, so they end
                // as a null result, just like network errors.
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (Exception e) {
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try{
            // Takes the text after "CdPjOID=" up to the next "&". A null result, no "CdPjOID=" or
            // no "&" throws, which shows the toast instead.
            if (result.indexOf("CdPjOID=") < 0)
                throw new IOException("CdPjOID not found");
            // 8 is the length of "CdPjOID="; for "...CdPjOID=123&x=1" this leaves "123&x=1", and
            // the next line cuts it to "123".
            String itineraryId=result.substring(result.indexOf ("CdPjOID=")+8);
            itineraryId=itineraryId.substring(0,itineraryId.indexOf ("&"));

            Intent myIntent = new Intent(ContextBase, WebActivity.class);

            myIntent.putExtra("id", itineraryId);
            // Lets startActivity work even when ContextBase is not an Activity.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Log.i("Id Itinerario", itineraryId);

            ContextBase.startActivity(myIntent);

        }catch (Exception e){

            // If the toast also fails, for example because the context is null, the error is
            // dropped silently.
            try{
                Toast.makeText(ContextBase, "Nenhuma informação retornada pela Sp Trans.",Toast.LENGTH_LONG).show();
                Log.e("Error opening itineray", e.getMessage(), e);
            }catch (Exception e2){

            }

        }


    }

    public void setContextBase(Context c){
        ContextBase=c;
    }
}
