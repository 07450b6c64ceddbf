/*
 * Opens a dialog telling the user the route is over, and speaks the same message when the
 * launching intent asks for text-to-speech. The OK button and cancelling both close the dialog,
 * and OK also finishes the activity. Tearing down the activity dismisses the dialog and, when
 * speech was used, shuts the shared speech helper down.
 */
package es.zaltaren.maps.library.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import es.zaltaren.maps.internal.TextToSpeechHelper;
import es.zaltaren.maps.library.R;

/**
 * This is the public activity used to show the user an alert when a route finishes.
 */

public class RouteFinishedActivity extends AppCompatActivity {

    /**
     * Created in onCreate and used again in onDestroy.
     */
    private AlertDialog dialog;

    /**
     * Callers should start the activity through this, since usesTts reads the same "EXTRA_USE_TTS"
     * key.
     */
    public static Intent createIntent(Context context, boolean useTTS) {
        final Intent result = new Intent(context, RouteFinishedActivity.class);
        result.putExtra("EXTRA_USE_TTS", useTTS);
        return result;
    }

    /**
     * False when the intent is null or lacks the extra, so speech is off unless asked for.
     */
    public final boolean usesTts(Intent intent) {
        return intent != null && intent.getBooleanExtra("EXTRA_USE_TTS", false);
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zaltaren_activity_rounte_finished);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.zaltaren_finished_route)
                .setMessage(getString(R.string.zaltaren_arrived_to_destination))
                .setCancelable(true)
                .setPositiveButton(R.string.zaltaren_finished_route_ok_btn, (dialogInterface, i) -> {
                    dialogInterface.cancel();
                    finish();
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOwnerActivity(this);
        dialog.show();
        // The message spoken is the same string the dialog shows.
        if(usesTts(this.getIntent())){
            TextToSpeechHelper.getInstance().speak(getString(R.string.zaltaren_arrived_to_destination));
        }
    }

    @Override
    public void onDestroy() {
        // The dialog goes with the activity (e.g. on rotation), or its window would leak.
        dialog.dismiss();
        // Shutdown is guarded by the same check as speak in onCreate, so the helper is only shut
        // down when this activity used it.
        if(usesTts(this.getIntent())) {
            TextToSpeechHelper.getInstance().shutdown();
        }
        super.onDestroy();
    }
}
