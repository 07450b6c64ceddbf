/*
 * Base bottom sheet that fills the shared sections of the info dialogs: the name, custom-field
 * lists and an HTML info web view. Subclasses inflate a layout containing the ids used here and
 * call these helpers from onViewCreated; each optional section becomes visible only when its data
 * is non-empty.
 */
package es.zaltaren.maps.library.ui.dialogs;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import es.zaltaren.maps.internal.CustomField;
import es.zaltaren.maps.internal.CustomFieldAdapter;
import es.zaltaren.maps.library.R;

import java.util.List;

public abstract class InfoDialog extends BottomSheetDialogFragment {

    /**
     * Empty HTML leaves the title and web view untouched. Otherwise it enables JavaScript and
     * automatic image loading, blanks the web view and loads the HTML; content mentioning youtube
     * is first rewritten by the replacements below.
     */
    public void updateInfo(String infoHtml, View contentView) {
        if (infoHtml.isEmpty()) return;
        TextView txtInfoTitle = contentView.findViewById(R.id.txt_info_title);
        txtInfoTitle.setVisibility(View.VISIBLE);

        WebView webView = contentView.findViewById(R.id.webview_info);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);

        WebChromeClient wvcc = new WebChromeClient();

        webView.setWebChromeClient(wvcc);

        webView.setVisibility(View.VISIBLE);
        webView.clearHistory();
        // Loading about:blank right after clearHistory resets whatever page the web view showed
        // before.
        webView.loadUrl("about:blank");

        String videoContainerRegex = "<p><span class=\"f-video-editor fr-fvn fr-tnv\" contenteditable=\"false\">";
        String removeExtraSpacingForVideoRegex = "</span></p>";
        String unwrappedHtml = infoHtml.replace(videoContainerRegex, "");
        String filteredHtml = unwrappedHtml.replace(removeExtraSpacingForVideoRegex, "");
        String fixYoutubeIframeWithoutProtocol = "src=\"//";
        String fixYoutubeIframeWithProtocol = "src=\"https://";
        String finalData = filteredHtml.replace(fixYoutubeIframeWithoutProtocol, fixYoutubeIframeWithProtocol);

        // Only HTML containing youtube is loaded in its rewritten form, with each backslash-quote
        // turned into a plain quote; any other HTML is loaded as received, with the charset given
        // in the MIME type.
        if (infoHtml.contains("youtube")) {
            webView.loadData(finalData.replace("\\\"", "\""), "text/html", "UTF-8");
        } else {
            webView.loadData(infoHtml, "text/html; charset=utf-8", "utf-8");
        }
    }

    public void updateName(String name, View view){
        TextView txtInfoName = view.findViewById(R.id.txt_name);
        txtInfoName.setText(name);
    }

    /**
     * Both custom-field helpers reveal their title and list only for a non-empty list; they differ
     * only in which title and recycler ids they use.
     */
    public void updateCustomFields(List<CustomField> customFields, View view) {
        if(customFields.isEmpty()) return;

        TextView tvCustomFields = view.findViewById(R.id.txt_custom_fields_title);
        tvCustomFields.setVisibility(View.VISIBLE);

        prepareCustomFieldsRecyclerView(R.id.recycler_custom_field_results, customFields, view);
    }

    public void updateFloorCustomFields(List<CustomField> customFields, View view) {
        if(customFields.isEmpty()) return;

        TextView tvCustomFields = view.findViewById(R.id.txt_floor_custom_fields_title);
        tvCustomFields.setVisibility(View.VISIBLE);

        prepareCustomFieldsRecyclerView(R.id.recycler_floor_custom_field_results, customFields, view);
    }

    /**
     * Sets a new CustomFieldAdapter and a vertical, non-reversed LinearLayoutManager on each call,
     * then shows the list.
     */
    public void prepareCustomFieldsRecyclerView(@IdRes int recyclerId, List<CustomField> customFields, View view) {
        RecyclerView recyclerView =
                view.findViewById(recyclerId);
        recyclerView.setAdapter(new CustomFieldAdapter(customFields));
        recyclerView.setLayoutManager(
                new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setVisibility(View.VISIBLE);
    }
}
