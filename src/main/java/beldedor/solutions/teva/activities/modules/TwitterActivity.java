/*
 * Shows the application's Twitter URL in a WebView under the coloured toolbar. It reuses the
 * register_activity layout, which holds the webview. The toolbar arrow and Up navigation both
 * close the activity.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

public class TwitterActivity extends AppCompatActivity {

    private Almacen almacen;
    private ActionBar actionBar;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        almacen = (Almacen)getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));

        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.twitter));

        ImageView iv = (ImageView)toolbar.findViewById(R.id.flecha);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        webView = (WebView)findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        // JavaScript is turned on before loadUrl, so scripts run on the first page load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(almacen.getTwitterUrl());
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Up navigation closes the screen, the same as the toolbar arrow.
        finish();

        return super.onSupportNavigateUp();
    }

}
