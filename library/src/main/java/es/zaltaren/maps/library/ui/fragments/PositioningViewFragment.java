/*
 * Drives the on-map positioning controls and status display: the positioning and center buttons,
 * the sensor badges (compass, BLE, Wi-Fi, global location), the SNR readout, sensor scan counts, a
 * progress banner and the debug panel. It is the view half of a PositioningPresenter. Clicks and
 * dialog choices go to the presenter, and the presenter calls back the PositioningView methods to
 * change the button state and to show toasts, badges and counts. Views are bound in onCreateView,
 * so the presenter callbacks and setPresenter rely on it having run first. Messages use two
 * toasts: an image toast built from a custom layout and a plain text toast that is suppressed
 * between onStop and onResume. The Wi-Fi warning repeats every 15 seconds on a handler until it is
 * cancelled.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import es.zaltaren.commonutils.checkdatedisplay.CheckTimeAndDateAlert;
import es.zaltaren.maps.internal.FeatureFlags;
import es.zaltaren.maps.internal.Level;
import es.zaltaren.maps.internal.LocationServicesAlert;
import es.zaltaren.maps.internal.LocationTracker;
import es.zaltaren.maps.internal.MapFeatureFlags;
import es.zaltaren.maps.internal.MapSdkState;
import es.zaltaren.maps.internal.PositioningImpossibleListener;
import es.zaltaren.maps.internal.PositioningPresenter;
import es.zaltaren.maps.internal.PositioningView;
import es.zaltaren.maps.internal.AppPreferences;
import es.zaltaren.maps.internal.BitmapUtils;
import es.zaltaren.maps.internal.LocationPermissionHelper;
import es.zaltaren.maps.internal.ThemeManager;
import es.zaltaren.maps.internal.AppTheme;
import es.zaltaren.maps.internal.ThrottlingPresenter;
import es.zaltaren.maps.internal.ViewAnimations;
import es.zaltaren.maps.internal.ViewUtils;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.domain.scansinfo.ScansInfoActivity;
import es.zaltaren.maps.library.ui.customview.SensorInfo;
import es.zaltaren.maps.library.ui.infrastructure.LocationServiceState;
import es.zaltaren.maps.library.ui.view.WiFiThrottlingStateListener;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.wayfinding.LibrarySettings;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * The type arguments tell BaseFragment which presenter and listener types to hold. The presenter
 * and listener fields used below are inherited, not declared in this class.
 */
public class PositioningViewFragment
    extends BaseFragment<PositioningPresenter, PositioningViewFragment.PositioningButtonListener>
    implements PositioningView, ThemeManager.ThemeListener {

  public static final String TAG = PositioningViewFragment.class.getSimpleName();

  /**
   * Implemented by the host. showPositioning and hidePositioning forward to it only when a
   * listener has been set.
   */
  public interface PositioningButtonListener {
    void showPositioningButton();
    void hidePositioningButton();
  }

  /**
   * Set to true in onStop and back to false in onResume. Only showToast checks it, so image toasts
   * can still be shown while this is true.
   */
  public boolean toastsSuppressed = false;
  public Toast toast;
  public Toast positioningToast;
  /**
   * Starts as the resource color in initTheme and is replaced by the theme's primary color in
   * prepareTheme. It is applied as the positioning button tint only in
   * changePositioningButtonToCentered.
   */
  public int centeredColor;
  public AppCompatImageButton positioningButton;
  public Button centerButton;
  public ImageView compassButton;
  public FloatingActionButton bleStateButton;
  public FloatingActionButton wifiStateButton;
  public ThrottlingPresenter throttlingPresenter;
  public FloatingActionButton compassUsingButton;
  public FloatingActionButton noGlobalLocationButton;
  public TextView snrView;
  public TextView groundTruthView;
  public TextView debugDashboardUrl;
  public TextView debugBuildingUrl;

  public ViewGroup progressBar;
  public LocationServiceState locationServiceState;
  public TextView progressMessage;
  public TextView toastText;
  public ImageView toastImage;
  public ViewGroup positioningInfo;
  public SensorInfo wifiSensorInfo;
  public SensorInfo bleSensorInfo;
  /**
   * Milliseconds between repeats of the Wi-Fi warning toast: 15_000 means 15 seconds.
   */
  public static final int DELAY_WIFI_TOAST = 15_000;
  /**
   * With no Looper argument, this Handler uses the looper of the thread that constructs the
   * fragment, and the runnables it runs update views.
   */
  public final Handler handler = new Handler();
  /**
   * Guards scheduleWifiWarning against posting the runnable twice, and tells the runnable whether
   * to post itself again.
   */
  public boolean wifiWarningActive;
  public PositioningImpossibleListener positioningImpossibleListener;
  public final MapFeatureFlags mapFeatureFlags = MapFeatureFlags.getInstance();
  /**
   * True after the Wi-Fi throttling tutorial has been launched. It survives recreation through the
   * saved state, and onResume restarts positioning while it is set.
   */
  public boolean disablingWifiThrottling = false;

  public final LocationPermissionHelper locationHelper = new LocationPermissionHelper();

  // Repeats the Wi-Fi warning toast while the warning is active
  public final Runnable wifiWarningRunnable = new Runnable() {
    // Posts itself again only while the flag is true. Once cancelWifiWarning clears the flag and
    // removes the callbacks, the loop stops for good.
    @Override public void run() {
      if (wifiWarningActive) {
        showToastWithImage(R.string.zaltaren_wifi_not_optimal, R.drawable.zaltaren_no_wifi);
        handler.postDelayed(this, DELAY_WIFI_TOAST);
      }
    }
  };

  /**
   * Loads the configured arrow icon, falling back to zaltaren_pose, and scales it to the FAB
   * compound height. The unscaled bitmap is recycled straight after scaling. Because this writes
   * to centerButton, it must be called after onCreateView.
   */
  public void setLibrarySettings(@NonNull LibrarySettings librarySettings) {
    Bitmap bitmap = BitmapUtils.loadBitmap(
        getContext(),
        librarySettings.getUserPositionArrowIcon(),
        R.drawable.zaltaren_pose,
        0.25f
    );
    Bitmap scaledBitmap = BitmapUtils.scaleBitmapToDimension(getContext(), bitmap, R.dimen.zaltaren_fab_compound_height);
    bitmap.recycle();

    BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledBitmap);
    centerButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
  }

  /**
   * Builds a custom-view toast pinned to the top of the screen, 130dp down, with the dp value
   * converted to pixels for the current display density.
   */
  public final Toast createToast(View view) {
    Toast toast = new Toast(getContext());
    toast.setGravity(Gravity.TOP, 0, (int) ViewUtils.dpToPx(130.0F, getContext()));
    toast.setView(view);
    return toast;
  }

  @SuppressLint("ClickableViewAccessibility")
  public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The layout is inflated without attaching it to the container. Every view field the presenter
    // callbacks use is bound here, so callers must not use them before this method has run.
    final View v = inflater.inflate(R.layout.zaltaren_fragment_positioning, container, false);
    positioningButton = v.findViewById(R.id.btn_positioning);
    positioningButton.setOnClickListener(clicked -> presenter.onPositioningButtonClicked());

    compassButton = v.findViewById(R.id.img_calib_compass);
    compassButton.setVisibility(View.GONE);
    compassButton.setOnClickListener(clicked -> showToastWithImage(R.string.zaltaren_compass_need_calibrated, R.drawable.zaltaren_compass));

    bleStateButton = v.findViewById(R.id.img_ble_state);
    bleStateButton.setVisibility(View.GONE);
    bleStateButton.setOnClickListener(clicked -> showToastWithImage(R.string.zaltaren_bt_error, R.drawable.zaltaren_no_ble));

    wifiStateButton = v.findViewById(R.id.img_wifi_state);
    wifiStateButton.setVisibility(View.GONE);
    wifiStateButton.setOnClickListener(clicked -> showToastWithImage(R.string.zaltaren_wifi_not_optimal, R.drawable.zaltaren_no_wifi));

    compassUsingButton = v.findViewById(R.id.img_using_compass);
    compassUsingButton.setVisibility(View.GONE);

    noGlobalLocationButton = v.findViewById(R.id.img_not_global_location);
    noGlobalLocationButton.setVisibility(View.GONE);
    noGlobalLocationButton.setOnClickListener(clicked -> showNoGlobalLocationToast());

    // The ThrottlingPresenter must exist before removeWiFiThrottlingStateInfo, which calls it. The
    // flag is restored from the bundle, and it is false when there is no saved state.
    throttlingPresenter = new ThrottlingPresenter(v);
    removeWiFiThrottlingStateInfo();
    disablingWifiThrottling = savedInstanceState != null
        && savedInstanceState.getBoolean(STATE_DISABLING_WIFI_THROTTLING);

    final LocationServicesAlert locationServicesAlert = new LocationServicesAlert(v);
    this.locationServiceState = new LocationServiceState(v.getContext(), locationServicesAlert);

    groundTruthView = v.findViewById(R.id.fp_gt_tv);
    groundTruthView.setVisibility(View.GONE);

    snrView = v.findViewById(R.id.snr_tv);
    snrView.setVisibility(View.GONE);
    snrView.setOnClickListener(clicked -> showToastWithImage(R.string.zaltaren_snr_info, R.drawable.zaltaren_satelite));

    // The toast layout is owned by positioningToast. toastText and toastImage are rewritten on
    // every showToastWithImage call, so only one image message shows at a time.
    View toastLayout = inflater.inflate(R.layout.zaltaren_toast, container, false);
    toastText = toastLayout.findViewById(R.id.text);
    toastImage = toastLayout.findViewById(R.id.toast_image);
    positioningToast = createToast(toastLayout);

    progressBar = v.findViewById(R.id.pb_positioning);
    progressBar.setVisibility(View.GONE);
    progressMessage = v.findViewById(R.id.tv_progressbar_message);

    // Any touch on the root view dismisses the image toast. Returning false leaves the touch
    // unconsumed, so it still reaches other handlers.
    v.setOnTouchListener((clicked, event) -> {
      if (positioningToast != null) {
        positioningToast.cancel();
      }
      return false;
    });

    centerButton = v.findViewById(R.id.btn_center_view);
    centerButton.setOnClickListener(clicked -> presenter.notifyCurrentLocation());

    positioningInfo = v.findViewById(R.id.positioning_info);
    wifiSensorInfo = v.findViewById(R.id.sensor_info_wifi);
    bleSensorInfo = v.findViewById(R.id.sensor_info_ble);

    // Each sensor chip opens ScansInfoActivity on the matching tab.
    bleSensorInfo.setOnClickListener(
        clicked -> startActivity(ScansInfoActivity.createIntent(getContext(), ScansInfoActivity.Tab.BLE)));

    wifiSensorInfo.setOnClickListener(
        clicked -> startActivity(ScansInfoActivity.createIntent(getContext(), ScansInfoActivity.Tab.WIFI)));


    debugDashboardUrl = v.findViewById(R.id.debug_dashboard_url);
    debugBuildingUrl = v.findViewById(R.id.debug_building_url);

    return v;
  }

  /**
   * Bundle key for disablingWifiThrottling, written in onSaveInstanceState and read in
   * onCreateView.
   */
  private static final String STATE_DISABLING_WIFI_THROTTLING = "STATE_DISABLING_WIFI_THROTTLING";

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(STATE_DISABLING_WIFI_THROTTLING, disablingWifiThrottling);
  }

  @Override
  public void setPresenter(PositioningPresenter presenter) {
    super.setPresenter(presenter);
    // throttlingPresenter is created in onCreateView, so the presenter must be set after the view
    // exists.
    throttlingPresenter.setListener(presenter);
  }

  /**
   * Creates the text toast, then loads the default centered color. ThemeManager is given this
   * fragment as its ThemeListener, and prepareTheme may then replace that color.
   */
  @Override public void onViewCreated(View v,Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    createCurrentToast();
    this.initTheme();
  }

  public final void initTheme() {
    this.centeredColor = getResources().getColor(R.color.zaltaren_color_positioning_centered);
    ThemeManager.prepareCurrentTheme(this);
  }

  /**
   * A theme without colors leaves the resource color in place. The new color reaches centerButton
   * text at once, but it reaches the positioning button tint only on the next
   * changePositioningButtonToCentered call.
   */
  @Override public void prepareTheme(AppTheme theme) {
    AppTheme.ThemeColors colors = theme.getColors();
    if (colors != null) {
      this.centeredColor = colors.getPrimary();
      this.centerButton.setTextColor(this.centeredColor);
    }
  }

  /**
   * Re-enables text toasts and recreates the text toast if it is null. When the user comes back
   * from the throttling tutorial, onPositioningRestart clears the flag, so the restart happens
   * only once.
   */
  @Override public void onResume() {
    super.onResume();

    toastsSuppressed = false;
    if (toast == null) {
      createCurrentToast();
    }

    if (this.disablingWifiThrottling) {
      this.onPositioningRestart();
    }
  }

  /**
   * Dismisses both toasts and stops the repeating Wi-Fi warning as soon as the fragment is no
   * longer in the foreground.
   */
  @Override public void onPause() {
    super.onPause();

    closeToasts();
  }

  /**
   * Suppresses text toasts until the next onResume and stops the Wi-Fi warning loop again.
   */
  @Override public void onStop() {
    super.onStop();
    toastsSuppressed = true;
    cancelWifiWarning();
  }

  /**
   * Drops the text toast so that no reference to it outlives the fragment.
   */
  @Override public void onDestroy() {
    toast = null;
    super.onDestroy();
  }

  @Override
  public void closeToasts() {
    if (positioningToast != null) positioningToast.cancel();
    if (toast != null) toast.cancel();
    cancelWifiWarning();
  }

  /**
   * Hides both buttons directly, unlike hidePositioning, which goes through the host's listener.
   */
  @Override
  public void hidePositioningButton() {
    positioningButton.setVisibility(View.GONE);
    centerButton.setVisibility(View.GONE);
  }

  public void showButtonCenterInPositioning() {
    positioningButton.setVisibility(View.GONE);
    centerButton.setVisibility(View.VISIBLE);
  }

  public void showGroundTruth(boolean showGroundTruth) {
    groundTruthView.setVisibility(showGroundTruth ? View.VISIBLE : View.GONE);
  }

  /**
   * A reading of -1 hides the view, as does show being false or sensor info being turned off. For
   * example, an SNR of 12.34 shows as "SNR" and "12.3" on two lines in orange. The decimal
   * separator follows the default locale.
   */
  @Override public void showSnrValue(boolean show) {
    float snr = MapSdkState.getAverageSnr();

    if (snr != -1f && show && isSensorInfoEnabled()) {
      String snrText = String.format(Locale.getDefault(), "SNR\n%.1f", snr);
      snrView.setVisibility(View.VISIBLE);
      snrView.setText(snrText);
      int colorId = colorForSnr(snr);
      snrView.setTextColor(getResources().getColor(colorId));
    } else {
      snrView.setVisibility(View.GONE);
    }
  }

  @Override public void showEnableLocationDialog() {
    this.locationHelper.showCoarseLocationDialog(getContext());
  }

  @Override public void showPositioning() {
    if (listener != null) {
      listener.showPositioningButton();
    }
  }

  @Override public void hidePositioning() {
    if (listener != null) {
      listener.hidePositioningButton();
    }
  }

  @Override public void showKeepWalkingMessage() {
    // LEFT BLANK INTENTIONALLY
  }

  @Override public void hideKeepWalkingMessage() {
    // LEFT BLANK INTENTIONALLY
  }

  @Override public void userInteraction() {
    // LEFT BLANK INTENTIONALLY
  }

  public void showPositioningConfirmationDialog(Level currentLevel, Level newLevel) {
    showBuildingChangeDialog(currentLevel, newLevel);
  }

  /**
   * Writes the zoom flag into the shared MapFeatureFlags instance, and the changePositioningButton
   * methods read it to decide whether the button appears. Passing false does not make the button
   * visible here.
   */
  @Override public void neverShowPositioningButton(boolean neverShow) {
    mapFeatureFlags.setZoomEnabled(!neverShow);
    if (neverShow) {
      positioningButton.setVisibility(View.GONE);
    }
  }

  /**
   * Returns early while the fragment is not attached. It hides both buttons, then shows the
   * positioning button again only when zoom is enabled. The center button stays hidden.
   */
  @Override public void changePositioningButtonToCentered() {
    if (!isAdded()) {
      return;
    }

    centerButton.setVisibility(View.GONE);
    positioningButton.setVisibility(View.GONE);

    positioningButton.setBackgroundTintList(ColorStateList.valueOf(centeredColor));
    positioningButton.setImageResource(R.drawable.zaltaren_ic_location_24dp);

    if (mapFeatureFlags.isZoomEnabled()) {
      positioningButton.setVisibility(View.VISIBLE);
      positioningButton.setScaleType(ImageView.ScaleType.CENTER);
    }
  }

  /**
   * Same flow as the centered state, but with a white tint and the search icon to show that there
   * is no fix.
   */
  @Override public void changePositioningButtonToNoPositioning() {
    if (!isAdded()) {
      return;
    }

    positioningButton.setVisibility(View.GONE);
    positioningButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
    positioningButton.setImageResource(R.drawable.zaltaren_ic_location_search_24dp);
    centerButton.setVisibility(View.GONE);
    if (mapFeatureFlags.isZoomEnabled()) {
      positioningButton.setVisibility(View.VISIBLE);
      positioningButton.setScaleType(ImageView.ScaleType.CENTER);
    }
  }

  /**
   * Shows the center button instead of the positioning button. The tint comes from the resource
   * color, not from the themed centeredColor.
   */
  @Override public void changePositioningButtonUncenteredPositioning() {
    positioningButton.setVisibility(View.GONE);
    centerButton.setVisibility(View.VISIBLE);

    positioningButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.zaltaren_color_positioning_centered)));
    positioningButton.setImageResource(R.drawable.zaltaren_ic_location_24dp);
    positioningButton.setScaleType( ImageView.ScaleType.CENTER);
  }

  @Override public void showUserNotInBuilding() {
    showToast(R.string.zaltaren_user_not_in_building);
  }

  @Override public void showNetworkError() {
    showToast(R.string.zaltaren_no_network_available);
  }

  @Override public void showBluetoothError() {
    this.bleStateButton.setVisibility(View.VISIBLE);
    showToast(R.string.zaltaren_bt_error);
  }

  /**
   * When sensor info is turned off, every status badge is cleared instead of the compass badge
   * being shown.
   */
  @Override public void showNeedToCalibrateMag() {
    if (!isSensorInfoEnabled()) {
      removeSystemStatus();
      return;
    }
    compassButton.setVisibility(View.VISIBLE);
    positioningButton.setAdjustViewBounds(true);
    positioningButton.setScaleType(ImageView.ScaleType.CENTER);
  }

  @Override public void showManualTimeMsg() {
    CheckTimeAndDateAlert.create(getContext()).showIfApplies();
  }

  @Override public void hideNeedToCalibrateMag() {
    compassButton.clearAnimation();
    compassButton.setVisibility(View.GONE);
  }

  /**
   * Changes the root view's visibility only when the view exists.
   */
  @Override public void showUserInterfaceAnimated(boolean isPositioning) {
    final View view = getView();
    if (view != null) {
      view.setVisibility(View.VISIBLE);
    }
  }

  @Override public void hideUserInterafceAnimated(boolean isPositioning) {
    final View view = getView();
    if (view != null) {
      view.setVisibility(View.GONE);
    }
  }

  /**
   * Shows the Wi-Fi badge and starts the repeating warning. When sensor info is off, it clears the
   * badges and stops any warning that is already running.
   */
  @Override public void showWifiNotOptimalState() {
    if (!isSensorInfoEnabled()) {
      removeSystemStatus();
      cancelWifiWarning();
      return;
    }

    wifiStateButton.setVisibility(View.VISIBLE);
    scheduleWifiWarning();
  }

  @Override public void hideWifiNotOptimal() {
    wifiStateButton.setVisibility(View.GONE);
    cancelWifiWarning();
  }

  /**
   * The click listener is replaced on each call, so the toast always matches the latest compass
   * state.
   */
  public void showUsingCompassForPositioning(boolean isUsingCompass) {
    if (!isSensorInfoEnabled()) {
      removeSystemStatus();
      return;
    }

    if(compassUsingButton.getVisibility() == View.GONE) {
      compassUsingButton.setVisibility(View.VISIBLE);
    }
    if(isUsingCompass) {
      compassUsingButton.setImageResource(R.drawable.zaltaren_using_compass_pos);
      compassUsingButton.setOnClickListener(view ->
          showToastWithImage(R.string.zaltaren_compass_best_orientation, R.drawable.zaltaren_using_compass_pos));

    } else {
      compassUsingButton.setImageResource(R.drawable.zaltaren_not_using_compass_pos);
      compassUsingButton.setOnClickListener(view ->
          showToastWithImage(R.string.zaltaren_not_using_compass, R.drawable.zaltaren_not_using_compass_pos));
    }
  }

  /**
   * Hides the compass, Wi-Fi, BLE, calibration and SNR indicators. The no-global-location button
   * is not touched here.
   */
  public void removeSystemStatus() {
    if (compassUsingButton.getVisibility() != View.GONE) {
      compassUsingButton.setVisibility(View.GONE);
    }
    if (this.wifiStateButton.getVisibility() != View.GONE) {
      this.wifiStateButton.setVisibility(View.GONE);
    }
    if (this.bleStateButton.getVisibility() != View.GONE) {
      this.bleStateButton.setVisibility(View.GONE);
    }
    if (compassButton.getVisibility() != View.GONE) {
      compassButton.setVisibility(View.GONE);
    }
    if (snrView.getVisibility() != View.GONE) {
      snrView.setVisibility(View.GONE);
    }
  }

  /**
   * Toasts and the Wi-Fi check are paused before the dialog opens. The dialog's cancel button
   * resumes the Wi-Fi check.
   */
  public void showStopPositioning() {
    presenter.hideToastsAndStopWifiCheck();
    showReloadDialog();
  }

  @Override
  public void showEnableGpsDialog() {
    this.locationHelper.showLocationServicesDialog(getContext());
  }

  @Override
  public void requestLocationPermission() {
    LocationPermissionHelper.checkAndRequestPermissions(getActivity());
  }

  @Override
  public void requestCameraPermission() {
    // Request code 12 identifies this camera request in the permission result callback.
    this.requestPermissions(new String[]{ android.Manifest.permission.CAMERA }, 12);
  }


  /**
   * Sets the button to centered, shows ground truth when its preference is set (default false),
   * shows SNR, marks both sensor chips as starting, binds location service monitoring to the
   * fragment lifecycle, then shows the obtaining-position banner.
   */
  @Override
  public void showPositioningStarting() {
    changePositioningButtonToCentered();
    showKeepWalkingMessage();

    boolean showGroundTruth = AppPreferences.pref(getContext()).getBooleanOrDefault(
        getResources().getString(R.string.zaltaren_pref_ground_truth_key),
        false
    );
    showGroundTruth(showGroundTruth);

    showSnrValue(true);
    wifiSensorInfo.setStarting();
    bleSensorInfo.setStarting();

    locationServiceState.start(getLifecycle());

    showObtainingPose();
  }

  /**
   * Boolean.FALSE.equals treats null as "not specified", so only an explicit false disables a
   * sensor chip. A null request changes nothing.
   */
  @Override public void updatePositioningStarting(@Nullable LocationRequest request) {
    if (request != null) {

      if (Boolean.FALSE.equals(request.useWifi())) {
        this.wifiSensorInfo.setDisabled();
      }
      if (Boolean.FALSE.equals(request.useBle())) {
        this.bleSensorInfo.setDisabled();
      }
    }
  }

  /**
   * Undoes everything showPositioningStarting set up: button state, toasts, badges, SNR, ground
   * truth, debug panel, progress banner and location service monitoring.
   */
  @Override
  public void showPositioningStopped() {
    changePositioningButtonToNoPositioning();
    hideKeepWalkingMessage();
    closeToasts();
    removeSystemStatus();
    hideNeedToCalibrateMag();
    hideWifiNotOptimal();
    showSnrValue(false);
    showGroundTruth(false);
    positioningInfo.setVisibility(View.GONE);

    hideProgressBar();

    locationServiceState.stop();
  }

  /**
   * The first location update removes the obtaining-position banner.
   */
  @Override public void onReceivingLocationUpdates() {
    hideProgressBar();
  }

  public void setPositioningImpossibleListener(PositioningImpossibleListener listener) {
    this.positioningImpossibleListener = listener;
  }

  /**
   * Does nothing when no listener has been set.
   */
  @Override
  public void showPositioningImpossibleDueToLackOfModel() {
    if (positioningImpossibleListener != null) {
      positioningImpossibleListener.showPositioningImpossibleDueToLackOfModel();
    }
  }

  @Override public void showDebugInfo() {
    AppPreferences pref = AppPreferences.pref(getContext());
    if (pref.isShowDebugPositioningInfo()) {
      positioningInfo.setVisibility(View.VISIBLE);
      MapSdkState.getMessageType().equals("SET");
    } else {
      positioningInfo.setVisibility(View.GONE);
      debugDashboardUrl.setVisibility(View.GONE);
      debugBuildingUrl.setVisibility(View.GONE);
    }
  }

  @Override
  public void hideDebugInfo() {
    debugBuildingUrl.setText("");
  }

  /**
   * Each threshold is an inclusive upper bound: 10 or less is red, up to 15 orange, up to 20
   * yellow, up to 25 light green, and anything higher green. For example, 15.0 maps to orange and
   * 15.1 to yellow. A NaN value fails every comparison and maps to green.
   */
  public final int colorForSnr(float snr) {
    if (snr <= 10) {
      return R.color.zaltaren_red;
    } else if (snr <= 15) {
      return R.color.zaltaren_orange;
    } else if (snr <= 20) {
      return R.color.zaltaren_yellow;
    } else if (snr <= 25) {
      return R.color.zaltaren_lightGreen;
    } else {
      return R.color.zaltaren_green;
    }
  }

  /**
   * Throws when the fragment has no view, so callers may use this only while the view exists.
   */
  @Override
  public void showMessage(@StringRes int reference) {
    View parentView = getView();
    if (parentView != null) {
      Resources resources = getResources();
      String message = resources.getString(reference);
      Snackbar.make(parentView, message, Snackbar.LENGTH_SHORT).show();
    } else {
      throw new RuntimeException();
    }
  }

  @Override
  public void showNoGlobalLocationToast() {
    showToastWithImage(R.string.zaltaren_toast_no_global_location, R.drawable.zaltaren_no_global_location);
  }

  /**
   * The null check covers calls made before onCreateView has bound the button.
   */
  @Override
  public void showNoGlobalLocationButton() {
    if (noGlobalLocationButton == null) return;
    noGlobalLocationButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideNoGlobalLocationButton() {
    if (noGlobalLocationButton == null) return;
    noGlobalLocationButton.setVisibility(View.GONE);
  }

  @Override public void showWifiDisabledMessage() {
    Toast.makeText(getContext(), R.string.zaltaren_toast_message_wifi_should_be_disabled, Toast.LENGTH_LONG).show();
  }

  /**
   * %2d pads to two characters, so 5 becomes " 5 beacons". String.format without a locale uses the
   * default locale.
   */
  @Override public void showScannedBles(int beacons) {
    bleSensorInfo.setText(String.format("%2d beacons", beacons));
  }

  @Override public void showScannedWifis(int aps) {
    this.wifiSensorInfo.setText(String.format("%2d APs", aps));
  }

  /**
   * The state is applied only when the feature flag is on and Wi-Fi positioning is enabled in
   * preferences. Otherwise it is ignored, and any message already shown stays as it is.
   */
  @Override
  public void onWiFiThrottlingConfigurationState(@NotNull WiFiThrottlingStateListener.WiFiThrottlingConfiguration state) {
    if (FeatureFlags.isEnabled() && AppPreferences.pref(this.requireContext()).isPositUseWifi()) {
      throttlingPresenter.setState(state);
    }
  }

  @Override
  public void removeWiFiThrottlingStateInfo() {
      this.throttlingPresenter.hideThrottlingMessage();
  }

  /**
   * Records that the user left for the tutorial, so that onResume restarts positioning when they
   * come back.
   */
  @Override public void deactivateWiFiThrottlingVideoTutorialLaunched() {
    this.disablingWifiThrottling = true;
  }

  public void handlePositioningButtonClick() {
    presenter.onPositioningButtonClicked();
  }

  public final void onPositioningRestart() {
    this.disablingWifiThrottling = false;
    presenter.restartPositioning();
  }

  /**
   * Returns true while the fragment is detached, because without a context the preferences cannot
   * be read.
   */
  public final boolean isSensorInfoEnabled() {
    Context context = getContext();
    if (context == null) {
      return true;
    } else {
      return AppPreferences.pref(context).isShowSensorsInfo();
    }
  }

  /**
   * Starts only while the LocationTracker is running and no warning is already active. The first
   * post shows the toast on the next loop pass, and the runnable then repeats it every 15 seconds.
   */
  public final void scheduleWifiWarning() {
    if (LocationTracker.getInstance().isRunning() && !wifiWarningActive) {
      wifiWarningActive = true;
      handler.post(wifiWarningRunnable);
    }
  }

  /**
   * The final call removes every pending callback and message on this handler, whether or not the
   * warning was active.
   */
  public final void cancelWifiWarning() {
    if (wifiWarningActive) {
      wifiWarningActive = false;
      handler.removeCallbacks(wifiWarningRunnable);
      if (positioningToast != null) {
        positioningToast.cancel();
      }
    }
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * The content is filled in only when the layout views and the toast exist. Any text toast is
   * cancelled first. The image toast is shown only if its view is not already on screen, so
   * repeated taps do not stack it.
   */
  public final void showToastWithImage(@StringRes int message, @DrawableRes int image) {
    if (this.toastText != null && this.toastImage != null && this.positioningToast != null) {
      this.toastText.setText(message);
      this.toastImage.setImageResource(image);
      this.positioningToast.setDuration(Toast.LENGTH_LONG);
    }
    if (toast != null) toast.cancel();
    if (this.positioningToast != null && !this.positioningToast.getView().isShown()) {
      this.positioningToast.show();
    }
  }

  /**
   * Does nothing while toasts are suppressed. On Android P and later the current toast is
   * cancelled before the new text is set, so the message appears as a fresh toast.
   */
  public final void showToast(@StringRes int msg) {
    if (toastsSuppressed) {
      return;
    }

    if (toast == null) {
      createCurrentToast();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && toast != null) {
      toast.cancel();
    }
    toast.setText(msg);
    toast.show();
  }

  /**
   * The dialog cannot be cancelled, so the user must pick a button. Update stops the positioning
   * UI and asks for the data to be reloaded. Cancel resumes the Wi-Fi check that
   * showStopPositioning paused.
   */
  public final void showReloadDialog() {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(getString(R.string.zaltaren_positioning_stop_on_reload));
    builder.setMessage(R.string.zaltaren_stop_to_reload_message);
    builder.setCancelable(false);
    builder.setPositiveButton(getString(R.string.zaltaren_update), (dialog, which) -> {
      presenter.stopPositioningUi();
      presenter.notifyReloadPositioningData();
      dialog.dismiss();
    });
    builder.setNegativeButton(getString(R.string.zaltaren_cancel), (dialog, which) -> {
      presenter.resumeWifiCheck();
      dialog.dismiss();
    });
    builder.show();
  }

  /**
   * The message is filled with the current building name first and the selected building name
   * second. Accepting passes the selected level and then the current level to the presenter.
   * Rejecting passes only the current level.
   */
  public final void showBuildingChangeDialog(final Level currentLevel, final Level selectedLevel) {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(getString(R.string.zaltaren_change_positioning));
    builder.setMessage(
        String.format(
            getContext().getString(R.string.zaltaren_change_indoor_positioning),
            currentLevel.buildingName,
            selectedLevel.buildingName
        )
    );
    builder.setPositiveButton(getString(R.string.zaltaren_yes), (dialog, which) -> {
      presenter.onPositioningChangeAccepted(selectedLevel, currentLevel);
      dialog.dismiss();
    });
    builder.setNegativeButton(getString(R.string.zaltaren_no), (dialog, which) -> {
      presenter.onPositioningChangeRejected(currentLevel);
      dialog.dismiss();
    });
    builder.show();
  }

  /**
   * Created with empty text. showToast sets the real message before showing it.
   */
  public final void createCurrentToast() {
    toast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
  }

  /**
   * Skipped when the SDK uses external locations. The outdoor message is chosen from the global
   * positioning preference (default false). The banner stays until hideProgressBar runs on the
   * first location update or when positioning stops.
   */
  public final void showObtainingPose() {
    if (ZaltarenSdk.configuration().getUseExternalLocaltions()) return;
    AppPreferences appPreferences = AppPreferences.pref(getContext());
    boolean appIsOutdoor = appPreferences.getBooleanOrDefault(getResources().getString(R.string.zaltaren_pref_global_positioning), false);
    int stringRes = appIsOutdoor ? R.string.zaltaren_obtaining_pose_outdoor : R.string.zaltaren_obtaining_pose;
    progressMessage.setText(stringRes);
    ViewAnimations.slideInFromBottom(progressBar);
  }

  public final void hideProgressBar() {
    ViewAnimations.fadeOut(progressBar);
  }
}
