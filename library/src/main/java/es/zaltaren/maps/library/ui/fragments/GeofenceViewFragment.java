/*
 * Shows a geofence's info HTML in a WebView overlay with a skip button, driven by a
 * GeofenceManager presenter. showGeofence loads the content, reveals the layout and tells the
 * presenter the geofence is suspended. skipGeofence blanks the page, hides the layout and reports
 * it resumed, so the two calls alternate. It reuses the event layout, but the take-me-here button
 * is hidden, and the presenter must be set before the skip button is pressed.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.nio.charset.StandardCharsets;

import es.zaltaren.maps.internal.AppTheme;
import es.zaltaren.maps.internal.GeofenceManager;
import es.zaltaren.maps.internal.GeofenceView;
import es.zaltaren.maps.internal.ThemeManager;
import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.model.cartography.Geofence;

public class GeofenceViewFragment extends Fragment implements GeofenceView, ThemeManager.ThemeListener {
    public Button skipButton;
    public Button takeMeHereButton;
    public WebView webView;
    public LinearLayout layout;
    public GeofenceManager presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zaltaren_event_view, container, false);
        layout = view.findViewById(R.id.event_layout);
        webView = view.findViewById(R.id.webview);
        skipButton = view.findViewById(R.id.btn_skip);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        takeMeHereButton = view.findViewById(R.id.event_take_me_here);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Nothing here makes this button visible again, so geofences never offer the take-me-here
        // action.
        takeMeHereButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(v -> presenter.skipCurrentGeofence());
        webView.setWebChromeClient(new WebChromeClient());
        ThemeManager.prepareCurrentTheme(this);
    }

    @Override
    public void prepareTheme(@NonNull AppTheme theme) {
        final AppTheme.ThemeColors colors = theme.getColors();
        if (colors != null) {
            final int primary = colors.getPrimary();
            final int secondary = colors.getSecondary();
            skipButton.setBackgroundColor(primary);
            // Guards against a theme applied before onViewCreated has found the button.
            if (takeMeHereButton != null) {
                takeMeHereButton.setBackgroundColor(secondary);
            }
        }
    }

    @Override
    public void showGeofence(@NonNull Geofence geofence) {
        // Blanking the page and its history first keeps the previous geofence's content off screen
        // while the new data loads.
        webView.clearHistory();
        webView.loadUrl("about:blank");
        String html = geofence.getInfoHtml();
        // Unwrap the editor's video markup and make protocol-relative sources absolute
        String pattern = "<p><span class=\"f-video-editor fr-fvn fr-tnv\" contenteditable=\"false\">";
        String suffix = "</span></p>";
        String htmlYT = html.replace(pattern, "")
                .replace(suffix, "")
                .replace("src=\"//", "src=\"https://");
        if (html.contains("youtube")) {
            webView.loadData(Base64.encodeToString(htmlYT.replace("\\\"", "\"").getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
        } else {
            webView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
        }
        layout.setVisibility(View.VISIBLE);
        // Suspension lasts while the overlay is visible, and skipGeofence reports the resume.
        presenter.notifyGeofenceSuspended();
    }

    public void setPresenter(GeofenceManager presenter) {
        this.presenter = presenter;
    }

    @Override
    public void skipGeofence() {
        webView.loadUrl("about:blank");
        layout.setVisibility(View.GONE);
        presenter.notifyGeofenceResumed();
    }

    /**
     * Serves as GeofenceView's context accessor and returns the fragment's own context, which is
     * null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return super.getContext();
    }

}
