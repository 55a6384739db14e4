/*
 * Shows the event's provider map page in a WebView and turns a provider picked on that page into a
 * ProviderDetailsActivity launch. onCreate finds the registration token for the current event,
 * appends it to the map URL, and loads the page only if a token was found. MyWebViewClient cancels
 * every link navigation. Instead, as resources load, it reads the page's original URL fragment for
 * a provider id and name. urlAbierta limits each pick to one launch, and onResume clears it.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

public class MapProvidersActivity extends AppCompatActivity {

    private ActionBar actionBar;
    private WebView webView;
    private String url;
    private Almacen almacen;
    /**
     * Stays empty when no registration matches the event, and then no page is loaded.
     */
    private String tokenEvento = "";
    // The page URL whose pick has already opened its provider
    private String urlAbierta;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_providers_layout);
        almacen = (Almacen)getApplication();
        // Registrations are matched to the event by name, ignoring case; if several match, the
        // last one's token wins.
        for(int i = 0;i<almacen.getRegisterData().size();i++){
            if(almacen.getRegisterData().get(i).getName().equalsIgnoreCase(almacen.getEvento().getName())){
                tokenEvento = almacen.getRegisterData().get(i).getToken();
            }
        }

        url = getString(R.string.providersmapurl)+tokenEvento;
        // The token is kept out of the log
        Log.i("David","URL del mapa: "+getString(R.string.providersmapurl));

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        final TextView titulo = (TextView)toolbar.findViewById(R.id.toolbar_title);
        titulo.setText(getString(R.string.mapproviders));
        ImageView flecha = (ImageView)toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        webView = (WebView)findViewById(R.id.webview);
        // Enables the WebView's built-in zoom controls and pinch zoom.
        webView.getSettings().setBuiltInZoomControls(true);
        if(!tokenEvento.equalsIgnoreCase("")){
            webView.setWebViewClient(new MyWebViewClient());
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back on the map, the same pick may open its provider again
        urlAbierta = null;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("David","URL: "+url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.i("David","onLoadResource: "+url);

            // The page's original URL fragment carries the chosen provider: "...#12-x-Sala_Norte"
            // gives id 12 and name "Sala Norte". Any other fragment is no pick, and each pick
            // opens its provider once, however many resources the page loads after it.
            String nextUrl = view.getOriginalUrl();
            if(nextUrl!=null){
                Log.i("David",nextUrl);
                if(nextUrl.matches(".*#\\d+-[^#]*") && !nextUrl.equals(urlAbierta)){
                    urlAbierta = nextUrl;
                    // The fragment has the form "<providerId>-...-<name_with_underscores>"
                    String fragment = nextUrl.substring(nextUrl.lastIndexOf("#")+1);
                    String provId = fragment.substring(0,fragment.indexOf("-"));
                    // Takes everything after the last "-", so a name cannot contain "-":
                    // "#7-Sala-A" gives id 7 and name "A".
                    String name = fragment.substring(fragment.lastIndexOf("-")+1);
                    name = name.replace("_"," ");
                    Log.i("David","ProviderId: "+provId);
                    Log.i("David","Name: "+name);

                    Intent intent = new Intent(MapProvidersActivity.this, ProviderDetailsActivity.class);
                    // \d+ allows more digits than an int can hold, and such an id makes parseInt
                    // throw NumberFormatException.
                    intent.putExtra("id",Integer.parseInt(provId));
                    intent.putExtra("provider",name);
                    startActivity(intent);
                }
            }
        }
    }

}
