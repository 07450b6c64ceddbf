/*
 * Shows an event's HTML in a WebView overlay with a skip button and an optional take-me-here
 * button, and forwards every user action to an EventTracker presenter. showEvent loads the
 * content, reveals the layout and pauses the presenter's listeners. skipEvent blanks the page,
 * hides the layout and resumes them, so the two calls are meant to alternate. The presenter must
 * be set before any input arrives, and the theme colours are applied once the view exists.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import es.zaltaren.maps.internal.EventView;
import es.zaltaren.maps.internal.EventTracker;
import es.zaltaren.maps.internal.GeofenceEventHolder;
import es.zaltaren.maps.internal.ThemeManager;
import es.zaltaren.maps.library.R;

public class EventViewFragment extends Fragment implements EventView, ThemeManager.ThemeListener {
    public Button skipButton;
    public Button takeMeHereButton;
    public WebView webView;
    public LinearLayout layout;
    public EventTracker presenter;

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
        skipButton.setOnClickListener(v -> presenter.skipCurrentEvent());
        webView.setWebChromeClient(new WebChromeClient());
        // A finished touch anywhere on the page counts as a click on the event. Returning true
        // consumes the up action, while down and move return false and are left to the WebView.
        webView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                presenter.clickEvent();
                return true;
            }
            return false;
        });
        // Confirming also skips the event, so after the presenter records the confirmation the
        // overlay closes and listeners resume.
        takeMeHereButton.setOnClickListener(v -> {
            presenter.confirmEvent();
            presenter.skipCurrentEvent();
        });
        ThemeManager.prepareCurrentTheme(this);
    }

    @Override
    public void prepareTheme(@NonNull AppTheme theme) {
        final AppTheme.ThemeColors colors = theme.getColors();
        if (colors != null) {
            final int primary = colors.getPrimary();
            final int secondary = colors.getSecondary();
            skipButton.setBackgroundColor(primary);
            // Guards against a call made before onViewCreated has looked the button up.
            if (takeMeHereButton != null) {
                takeMeHereButton.setBackgroundColor(secondary);
            }
        }
    }

    @Override
    public void showEvent(@NonNull GeofenceEventHolder event) {
        if (!event.hasConversion()) {
            takeMeHereButton.setVisibility(View.GONE);
        } else {
            takeMeHereButton.setVisibility(View.VISIBLE);
        }

        // Blanking the page and its history first keeps the previous event's content from showing
        // while the new data loads.
        webView.clearHistory();
        webView.loadUrl("about:blank");
        String html = event.event.getHtml();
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
        // Listeners stay paused while the overlay is visible. skipEvent resumes them.
        presenter.pauseListeners();
    }

    public void setPresenter(EventTracker presenter) {
        this.presenter = presenter;
    }

    @Override
    public void skipEvent() {
        webView.loadUrl("about:blank");
        layout.setVisibility(View.GONE);
        presenter.resumeListeners();
    }

    @Override
    public Context getEventContext() {
        return getContext();
    }

}
