/*
 * Shows a web page for the line id passed in the "id" intent extra. onCreate appends that id to a
 * fixed query URL, sets the WebView's zoom, viewport, DOM storage and JavaScript options, and
 * loads the page. getScale supplies the initial zoom so that content sized for a 360-pixel width
 * fills the display.
 */
package jalmelor.mybusservicesp;

import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // If the extra is absent this is null, and string concatenation puts the text "null" into
        // the URL.
        String line = getIntent().getStringExtra("id");

        String url = "https://www.sptrans.com.br/itinerarios/linha/?cdp=" + line;

        final WebView myWebView = (WebView)findViewById(R.id.webView);

        WebSettings settings = myWebView.getSettings();

        settings.setBuiltInZoomControls(true);

        // setInitialScale takes a percentage, which getScale derives from the display width.
        myWebView.setInitialScale(getScale());

        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        settings.setUseWideViewPort(true);

        settings.setDisplayZoomControls(false);

        settings.setDomStorageEnabled(true);

        //Enable Javascript for the webView
        settings.setJavaScriptEnabled(true);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        myWebView.setScrollbarFadingEnabled(true);

        settings.setLoadWithOverviewMode(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        myWebView.setWebViewClient(new WebViewClient());

        //and load your url
        myWebView.loadUrl(url);
    }

    // Initial zoom in percent, relative to a 360px wide screen
    private int getScale(){
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        // Example: a 1080-pixel display gives 1080/360 = 3.0, then 300. A 411-pixel display gives
        // 114.17, which intValue truncates to 114.
        Double val = new Double(width)/new Double(360);
        val = val * 100d;
        return val.intValue();
    }
}
