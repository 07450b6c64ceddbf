/*
 * Shows turn-by-turn route guidance for a presenter (the LifecycleListener given to setPresenter),
 * which pushes the destination, distance, time and arrival strings plus the current and next
 * Indication through update. update fills the text views and passes the indications to
 * updateIndications, which picks icons through getIndicationIcon, switches between a calculating
 * look (spinner, hidden estimates) and a guidance look, and speaks an instruction only when its
 * text or step index changes. Speech depends on ttsEnabled, which showUserInterface sets and the
 * speaker button toggles, and it is shut down when the route stops or the fragment is destroyed.
 * Views are bound in onCreateView, so the update and show methods need it to have run first.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import es.zaltaren.maps.internal.AppTheme;
import es.zaltaren.maps.internal.BitmapUtils;
import es.zaltaren.maps.internal.FeatureFlags;
import es.zaltaren.maps.internal.LifecycleListener;
import es.zaltaren.maps.internal.RouteView;
import es.zaltaren.maps.internal.TextToSpeechHelper;
import es.zaltaren.maps.internal.ThemeManager;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.activity.RouteFinishedActivity;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.wayfinding.LibrarySettings;

public class RouteViewFragment extends Fragment implements RouteView, ThemeManager.ThemeListener {

    public final String className = getClass().getSimpleName();

    public LifecycleListener presenter;

    public TextView timeEstimation, metersEstimation, arrivalEstimation;
    public LinearLayout indicationLayout, nextIndicationLayout;
    public TextView destinationText, indicationText;
    public ImageView indicationImage, nextIndicationImage, speakerImage;
    public ProgressBar progressBar;
    public ConstraintLayout distanceClockLayout;
    public ImageView cancelButton;
    public Button centerViewButton; // Button to center the navigation view.

    /**
     * Text and step index of the last instruction handled; updateIndications compares a new
     * indication against both to decide whether to speak again.
     */
    public String lastIndicationText = "";
    public int stepIndex;

    /**
     * Decides whether speak forwards text to the TextToSpeechHelper singleton.
     */
    public boolean ttsEnabled;
    /**
     * When false, updateIndications and showCalculating only make the indication panel invisible
     * and change nothing else.
     */
    public boolean indicationsVisible;

    public TextView qualityText;

    public RouteViewFragment() {
    }

    /**
     * getView returns null before onCreateView and after the view is destroyed, hence the check.
     */
    public final void setViewVisibility(int visibility) {
        View view = getView();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public final void clearIndications() {
    }

    public final void hideSpeakerButton() {
        speakerImage.setVisibility(View.GONE);
    }

    /**
     * Updates the indication user interface with the new indication. It also reads it out loud
     * if the tts is active.
     *
     * @param indication Current indication
     * @param nextIndication Next indication
     */
    public final void updateIndications(@Nullable Indication indication,
                                   @Nullable Indication nextIndication) {
        if (indicationsVisible) {
            if (indication != null) {
                String currentOrientIndication = indication.toText(getContext());
                indicationText.setText(currentOrientIndication);

                // Speaks when either the text or the step changed. For example, "turn left"
                // repeated on every update for step 4 is spoken once, but step 5 with the same
                // text is spoken again.
                if (!lastIndicationText.equals(currentOrientIndication)
                        || stepIndex != indication.getStepIdxOrigin()) {

                    String indicationToSpeak = currentOrientIndication;

                    // The next instruction joins the current one in a single utterance (current,
                    // then the and-then string, then next), unless it is null or still
                    // CALCULATING.
                    if (nextIndication != null
                            && nextIndication.getIndicationType() != Indication.Action.CALCULATING) {
                        indicationToSpeak +=
                                getString(R.string.zaltaren_and_then) + nextIndication.toText(getContext());
                    }
                    speak(indicationToSpeak);
                    // Recorded even when speech is off, because speak only checks ttsEnabled.
                    // Turning speech on later therefore does not replay the current instruction.
                    lastIndicationText = currentOrientIndication;
                    stepIndex = indication.getStepIdxOrigin();
                }
                indicationImage.setImageResource(getIndicationIcon(indication));
                indicationImage.setVisibility(View.VISIBLE);

                // The spinner is hidden, and the estimates and the speaker button (unless the flag
                // hides it, as onCreateView does) are shown only once a real indication arrives. A
                // CALCULATING indication keeps the calculating look.
                if ((indication.getIndicationType() != Indication.Action.CALCULATING)) {
                    clearIndications();

                    progressBar.setVisibility(View.GONE);
                    if (!FeatureFlags.isEnabled()) {
                        speakerImage.setVisibility(View.VISIBLE);
                    }
                    setEstimationsVisible(true);
                }

                // The next-step panel shows only for a real indication that is not EMPTY and not
                // CALCULATING. Otherwise it is hidden and its image reset to the empty icon.
                if (nextIndication != null &&
                        nextIndication != Indication.EMPTY &&
                        nextIndication.getIndicationType() != Indication.Action.CALCULATING) {
                    nextIndicationImage.setImageResource(getIndicationIcon(nextIndication));
                    nextIndicationLayout.setVisibility(View.VISIBLE);
                } else {
                    nextIndicationLayout.setVisibility(View.GONE);
                    nextIndicationImage.setImageResource(R.drawable.zaltaren_direction_empty);
                }

                indicationLayout.setVisibility(View.VISIBLE);
            } else {
                // A null current indication is drawn like showCalculating (spinner, hidden icon,
                // speaker and estimates), but the destination text is left as it was.
                indicationText.setText(getString(R.string.zaltaren_calculating_directions));
                indicationImage.setVisibility(View.GONE);
                hideSpeakerButton();
                progressBar.setVisibility(View.VISIBLE);
                nextIndicationLayout.setVisibility(View.GONE);
                nextIndicationImage.setImageResource(R.drawable.zaltaren_direction_empty);
                setEstimationsVisible(false);
            }
        } else {
            // INVISIBLE rather than GONE, so the panel keeps its space in the layout.
            indicationLayout.setVisibility(View.INVISIBLE);
        }
    }

    public final void setEstimationsVisible(boolean visible) {
        // Quality text is hidden on every call, whichever way visible goes. Time and distance use
        // INVISIBLE when hidden so their space is kept.
        qualityText.setVisibility(View.GONE);
        timeEstimation.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        distanceClockLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void speak(String text) {
        if (ttsEnabled) {
            TextToSpeechHelper.getInstance().speak(text);
        }
    }

    /**
     * Maps the action type to a drawable, and for TURN also the orientation. Unknown types fall
     * back to the empty icon. For CHANGE_FLOOR only the sign matters: a distance of 2 gives stairs
     * up, while 0 or -1 give stairs down.
     */
    @DrawableRes
    public final int getIndicationIcon(Indication indication) {
        switch (indication.getIndicationType()) {
            case TURN:
                switch (indication.getOrientationType()) {
                    case STRAIGHT:
                        return R.drawable.zaltaren_direction_continue;
                    case RIGHT:
                    case SHARP_RIGHT:
                    case VEER_RIGHT:
                        return R.drawable.zaltaren_direction_turn_right;
                    case LEFT:
                    case SHARP_LEFT:
                    case VEER_LEFT:
                        return R.drawable.zaltaren_direction_turn_left;
                    case BACKWARD:
                        return R.drawable.zaltaren_direction_uturn;
                    default:
                        return R.drawable.zaltaren_direction_empty;
                }
            case GO_AHEAD:
                return R.drawable.zaltaren_direction_continue;
            case CHANGE_FLOOR:
                return indication.getDistanceToNextLevel() > 0
                        ? R.drawable.zaltaren_direction_stairs_up
                        : R.drawable.zaltaren_direction_stairs_down;
            case END:
                return R.drawable.zaltaren_direction_destination;
            default:
                return R.drawable.zaltaren_direction_empty;
        }
    }

    public void setPresenter(LifecycleListener presenter) {
        this.presenter = presenter;
    }

    /**
     * Needs onCreateView to have run, since centerViewButton is bound there. The loaded bitmap is
     * recycled right after scaling, and only the scaled icon is wrapped and placed to the left of
     * the button's text.
     */
    public void setLibrarySettings(@NonNull LibrarySettings librarySettings) {
        // Scale the user position arrow icon to the size of the button's compound drawable.
        String bitmapName = librarySettings.getUserPositionArrowIcon();
        Bitmap bmp = BitmapUtils.loadBitmap(
                getContext(),
                bitmapName,
                R.drawable.zaltaren_pose,
                0.25f);

        Bitmap icon = BitmapUtils.scaleBitmapToDimension(getContext(), bmp, R.dimen.zaltaren_fab_compound_height);
        bmp.recycle();

        final BitmapDrawable result = new BitmapDrawable(getResources(), icon);
        centerViewButton.setCompoundDrawablesWithIntrinsicBounds(result, null, null, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.zaltaren_route_view, container, false);
        timeEstimation = view.findViewById(R.id.txt_time_estimation);
        metersEstimation = view.findViewById(R.id.txt_meters_estimation);
        arrivalEstimation = view.findViewById(R.id.txt_arrival_estimation);
        centerViewButton = view.findViewById(R.id.navigation_center_view);
        cancelButton = view.findViewById(R.id.cancel_route_visualization_button);
        indicationLayout = view.findViewById(R.id.layout_indication);
        nextIndicationLayout = view.findViewById(R.id.layout_next_indication);
        distanceClockLayout = view.findViewById(R.id.distance_clock_constraintlayout);
        destinationText = view.findViewById(R.id.tv_destination);
        indicationText = view.findViewById(R.id.tv_indication);
        indicationImage = view.findViewById(R.id.imageView_indication);
        nextIndicationImage = view.findViewById(R.id.imageView_next_indication);
        speakerImage = view.findViewById(R.id.imageView_speaker_tts);
        // With the flag on, the speaker button starts hidden. updateIndications likewise only
        // re-shows it when the flag is off.
        if (FeatureFlags.isEnabled()) {
            hideSpeakerButton();
        }
        progressBar = view.findViewById(R.id.zaltaren_progressbar_wyf_indication);
        qualityText = view.findViewById(R.id.txt_quality);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // These lambdas read presenter at click time, so setPresenter may come after view creation
        // but must come before the first click.
        cancelButton.setOnClickListener(v -> presenter.unlock());

        // add the listener for the FAB.
        centerViewButton.setOnClickListener(v -> presenter.onCenterViewClicked());

        ThemeManager.prepareCurrentTheme(this);
        
        speakerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off dims the icon to 0.2 alpha and shuts the helper down. On restores full alpha
                // and initializes the helper again with this fragment's context. Each branch also
                // reports the new state to the presenter.
                if (ttsEnabled) {
                    speakerImage.setAlpha(0.2f);
                    ttsEnabled = false;
                    presenter.setEnabled(false);
                    TextToSpeechHelper.getInstance().shutdown();
                } else {
                    speakerImage.setAlpha(1f);
                    ttsEnabled = true;
                    presenter.setEnabled(true);
                    TextToSpeechHelper.initialize(getRouteContext());
                }
            }
        });
    }

    @Override
    public void onRouteStopped() {
        // Shuts speech down whether or not ttsEnabled is set.
        TextToSpeechHelper.getInstance().shutdown();
    }

    @Override
    public void prepareTheme(AppTheme theme) {
        final AppTheme.ThemeColors colors = theme.getColors();
        // Without theme colours, the button keeps the text colour from its layout.
        if (colors != null) {
            centerViewButton.setTextColor(colors.getPrimary());
        }
    }

    @Override
    public void onDestroy() {
        // Speech is shut down only if it is on. The presenter is then told the view is gone and
        // the reference is cleared, so it must be non-null when this runs.
        if (ttsEnabled) {
            TextToSpeechHelper.getInstance().shutdown();
        }
        
        presenter.onRouteViewDestroyed();
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void showUserInterface(boolean ttsInitialValue, boolean indicationsVisible) {
        this.setViewVisibility(View.VISIBLE);
        
        // Speech starts on only when the caller asks for it and the feature flag is on. The alpha
        // shows the state: 1 for on, 0.2 for off.
        ttsEnabled = ttsInitialValue && FeatureFlags.isEnabled();
        if (ttsEnabled) {
            speakerImage.setAlpha(1f);
        } else {
            speakerImage.setAlpha(0.2f);
        }

        // Only stored for later updateIndications and showCalculating calls; nothing is redrawn
        // here.
        this.indicationsVisible = indicationsVisible;
    }

    @Override
    public void hideUserInterface() {
        indicationLayout.setVisibility(View.INVISIBLE);
        nextIndicationLayout.setVisibility(View.INVISIBLE);
        setViewVisibility(View.INVISIBLE);
    }

    @Override
    public void showRouteFinishedMessage() {
        // getString and startActivity need an attached activity, so a detached fragment does
        // nothing. The arrival message is spoken before the finish screen starts, and the current
        // ttsEnabled is passed into its intent.
        if (getActivity() == null) {
            return;
        }
        speak(getString(R.string.zaltaren_arrived_to_destination));
        Intent intent = RouteFinishedActivity.createIntent(getContext(), ttsEnabled);
        startActivity(intent);
    }

    @Override
    public void update(String destination, String meters, String minutes,
                       String arrivalTime, @Nullable Indication currentOrientIndication,
                       @Nullable Indication nextOrientIndication) {
        // Text fields are filled even when indications are hidden; only the indication panel
        // depends on indicationsVisible.
        destinationText.setText(destination);
        timeEstimation.setText(minutes);
        metersEstimation.setText(meters);
        arrivalEstimation.setText(arrivalTime);
        updateIndications(currentOrientIndication, nextOrientIndication);
    }

    @Override
    public void hideCenterViewButton() {
        // Only a VISIBLE button is switched to INVISIBLE, so a GONE button stays GONE.
        if (centerViewButton.getVisibility() == View.VISIBLE) {
            centerViewButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showCenterViewButton() {
        centerViewButton.setVisibility(View.VISIBLE);
    }

    @Override
    public Context getRouteContext() {
        return getContext();
    }

    @Override
    public void showDirectionsNotAvailableInOutdoorMessage() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.zaltaren_title_directions_not_available)
                .setMessage(R.string.zaltaren_message_directions_not_available_in_outdoor)
                .setPositiveButton(R.string.zaltaren_accept, (dialogInterface, which) -> dialogInterface.dismiss())
                .show();
    }

    @Override
    public void showErrorCalculating() {
        // All four error messages go through showToast, so none appear while the fragment is
        // detached.
        showToast(R.string.zaltaren_route_error);
    }

    @Override
    public void showRouteNotFound() {
        showToast(R.string.zaltaren_route_not_found);
    }

    @Override
    public void showGraphNotFound() {
        showToast(R.string.zaltaren_graph_not_found);
    }

    @Override
    public void showGraphBetweenTwoPointsNotFound() {
        showToast(R.string.zaltaren_graph_between_two_points_not_found);
    }

    @Override
    public void initTTS() {
        // Initializes the helper regardless of ttsEnabled.
        TextToSpeechHelper.initialize(getRouteContext());
    }

    public final void showToast(@StringRes int textId) {
        Context context = getContext();
        // Toast needs a context, which getContext lacks once the fragment is detached.
        if (context == null) {
            return;
        }
        Toast.makeText(context, textId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showQuality(Location.Quality quality) {
        qualityText.setVisibility(View.GONE);
    }

    @Override
    public void showCalculating(String destinationName) {
        // Unlike the null-indication branch of updateIndications, this also sets the destination
        // name and puts the empty icon in the still-visible indication image.
        if (!indicationsVisible) {
            indicationLayout.setVisibility(View.INVISIBLE);
            return;
        }
        indicationImage.setImageResource(R.drawable.zaltaren_direction_empty);
        destinationText.setText(destinationName);
        indicationText.setText(R.string.zaltaren_calculating_directions);
        hideSpeakerButton();
        progressBar.setVisibility(View.VISIBLE);
        indicationLayout.setVisibility(View.VISIBLE);
        nextIndicationLayout.setVisibility(View.GONE);
        setEstimationsVisible(false);
    }
}
