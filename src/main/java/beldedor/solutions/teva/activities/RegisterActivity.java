/*
 * Shows a web page inside the app. onCreate hides the window title and passes the "url" extra to
 * showPage. showPage is a static helper that any activity whose layout has the same toolbar,
 * title, arrow and webview ids can call. It colours the toolbar, sets its title, makes the arrow
 * finish the activity and loads the page.
 */
package beldedor.solutions.teva.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import beldedor.solutions.teva.R;

/**
 * Muestra la página de registro del evento (extra "url") dentro de la app.
 */
public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_activity);
        showPage(this, getString(R.string.register), getIntent().getStringExtra("url"));
    }

    /*<-- Toolbar con título y flecha de volver, y la página en el WebView -->*/
    public static void showPage(final AppCompatActivity activity, String title, String url) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(activity.getColor(R.color.backcolor));

        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(title);

        ImageView iv = (ImageView) toolbar.findViewById(R.id.flecha);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript is off by default in WebView; it is switched on here for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
