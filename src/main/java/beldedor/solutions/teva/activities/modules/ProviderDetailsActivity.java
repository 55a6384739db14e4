/*
 * Shows one provider. Its name from the "provider" extra goes in the event-coloured bar, and a
 * WebView loads the details page built from the providerdetailsurl resource, with the "id" extra
 * and the session token added as query parameters.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

import okhttp3.HttpUrl;

/**
 * Ficha de un proveedor (extras "id" y "provider"): su nombre en la barra y su página de
 * detalles del servidor.
 */
public class ProviderDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_details_layout);
        Almacen almacen = (Almacen) getApplication();
        ModuleScreen.setupActionBar(this, almacen, getIntent().getStringExtra("provider"));

        // HttpUrl encodes the query values. The id defaults to 0 when the extra is absent.
        String url = HttpUrl.parse(getString(R.string.providerdetailsurl)).newBuilder()
                .addQueryParameter("id", String.valueOf(getIntent().getIntExtra("id", 0)))
                .addQueryParameter("token", almacen.getToken())
                .build().toString();
        WebView webView = findViewById(R.id.webview);
        // With a WebViewClient set, links open inside this WebView instead of in an external
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
