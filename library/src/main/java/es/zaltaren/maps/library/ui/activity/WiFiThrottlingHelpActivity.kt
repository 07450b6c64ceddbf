/*
 * Help screen that plays an embedded video and offers a button into the device settings. It styles
 * a black action bar with an Up button. The WebView is set up once in onCreate. The page is
 * rebuilt from HTML on every resume and blanked on every pause.
 */
package es.zaltaren.maps.library.ui.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import es.zaltaren.maps.internal.SettingsNavigator
import es.zaltaren.maps.library.R

class WiFiThrottlingHelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zaltaren_wifi_throttling_help)
        supportActionBar?.title = getString(R.string.zaltaren_how_to_disable_wifi_throttling)
        // A black bar matches the WebView's black background set below.
        supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    this,
                    android.R.color.black
                )
            )
        )
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Opens developer settings when they are enabled on the device, otherwise the main
        // settings screen.
        findViewById<FloatingActionButton>(R.id.fabGotoRootSettings).setOnClickListener {
            if (SettingsNavigator.isDevelopmentSettingsEnabled(this)) {
                SettingsNavigator.openDevelopmentSettings(this)
            } else {
                SettingsNavigator.openSettings(this)
            }
        }

        // Lets scripts in the loaded embed page run.
        findViewById<WebView>(R.id.wbHowToDisableWiFiThrottling).getSettings()
            .setJavaScriptEnabled(true);
        findViewById<WebView>(R.id.wbHowToDisableWiFiThrottling).setBackgroundColor(Color.BLACK);
        findViewById<WebView>(R.id.wbHowToDisableWiFiThrottling).getSettings()
            .setUseWideViewPort(false);
        // A chrome client lets the WebView handle browser-level page features that the plain
        // WebView ignores.
        findViewById<WebView>(R.id.wbHowToDisableWiFiThrottling).setWebChromeClient(WebChromeClient());
    }

    override fun onResume() {
        super.onResume()

        // History is cleared and the page blanked before loading, so each resume starts the embed
        // fresh rather than resuming an old page.
        findViewById<WebView>(R.id.wbHowToDisableWiFiThrottling).clearHistory();
        findViewById<WebView>(R.id.wbHowToDisableWiFiThrottling).loadUrl("about:blank");
        // The HTML is generated locally from a video id and loaded as data, not fetched as a page
        // URL.
        findViewById<WebView>(R.id.wbHowToDisableWiFiThrottling).loadData(
            SettingsNavigator.buildVideoEmbedHtml("jGaQGncW2CQ"),
            "text/html",
            "utf-8"
        );
    }

    override fun onPause() {
        super.onPause()

        // Replacing the page with a blank one keeps the embedded content from running while the
        // activity is not in front.
        findViewById<WebView>(R.id.wbHowToDisableWiFiThrottling).clearHistory();
        findViewById<WebView>(R.id.wbHowToDisableWiFiThrottling).loadUrl("about:blank");
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up in the action bar simply closes this activity. Other items fall through to the
            // default handling.
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                this.finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }

    }
}
