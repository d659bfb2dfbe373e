/*
 * Builds Apache HttpClient instances with fixed timeouts, passing each to
 * HttpConnect.authenticateNew before returning it. A static client is created when the class
 * loads, refresh replaces it, and refreshClient reauthenticates it in place. getClient builds a
 * new client on each call.
 */
package jalmelor.mybusservicesp.service;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientSingleton {
    private static HttpClient _client = getNewClient();

    public static HttpClient getClient(){
        return getNewClient();
    }

    public static void refresh(){
        _client = getNewClient();
    }

    public static HttpClient getNewClient(){
        HttpParams httpParams = new BasicHttpParams();
        // Both timeouts are in milliseconds: 15000 is 15 seconds for connecting and for waiting on
        // data.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        HttpClient client = new DefaultHttpClient(httpParams);
        HttpConnect httpConnect = new HttpConnect();
        httpConnect.authenticateNew(client);
        return client;
    }

    public static void refreshClient(){
        HttpConnect httpConnect = new HttpConnect();
        httpConnect.authenticateNew(_client);
    }
}
