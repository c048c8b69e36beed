/*
 * Shows a full-screen dialog summarising the current bike and lets the user edit its sections or
 * replace its photo. onResume loads the bike from FeedbackApplication, copies it into the stash
 * slot and fills the views through buildLayout. Each section tap starts an editing activity under
 * REQUEST_EDIT, and its result reloads the stashed bike and rebuilds the views. The photo button
 * offers the library or the camera; the camera path first secures permissions and writes to a file
 * whose path is kept in fields, and both paths end in an updateBikePhoto overload that saves the
 * bike and hands it to BikeHelper. The host activity must implement
 * OnBikeInfoDialogFragmentListener, which is told to refresh when the dialog is dismissed and to
 * connect to Strava on request.
 */
package com.valrivan.app.dialogfragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.valrivan.app.R;
import com.valrivan.app.activity.BikeDetailsActivity;
import com.valrivan.app.activity.BikeFitSpecsActivity;
import com.valrivan.app.activity.BikeNameActivity;
import com.valrivan.app.activity.BikePurchaseDetailsActivity;
import com.valrivan.app.activity.BikeStatsActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;
import com.valrivan.app.utility.image.ImageUtility;
import com.valrivan.app.utility.localization.LocalizationUtils;
import com.valrivan.app.view.dialog.FeedbackListAlertDialog;

import greenDao.Bike;
import greenDao.MileageEntry;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BikeInfoDialogFragment extends DialogFragment {

  /**
   * Shown in place of any missing or empty bike field; the bike name alone falls back to an empty
   * string instead.
   */
  private static final String EMPTY_TEXT = "--";
  /**
   * Shared by all five edit screens, so onActivityResult cannot tell which one returned and
   * reloads the whole bike from the stash for any of them.
   */
  private static final int REQUEST_EDIT = 0;
  /**
   * Permission request codes arrive through onRequestPermissionsResult, a separate channel from
   * the activity request codes 0, 1 and 2 handled in onActivityResult.
   */
  private static final int CAMERA_PERMISSION_REQUEST_CODE = 32;
  private static final int WRITE_PERMISSION_REQUEST_CODE = 112;

  private RelativeLayout mBikeNameContainer;
  private RelativeLayout mBikeStatsContainer;
  private RelativeLayout mBikeDetailsContainer;
  private RelativeLayout mBikePurchaseContainer;
  private RelativeLayout mBikeFitSpecsContainer;
  private AppCompatTextView mBikeName;
  private AppCompatImageView mStravaIcon;
  private AppCompatTextView mBikeMiles;
  private AppCompatTextView mBikeWeight;
  private AppCompatTextView mBikeModelYear;
  private AppCompatTextView mBikeBrand;
  private AppCompatTextView mBikeModel;
  private AppCompatTextView mBikeSerial;
  private AppCompatTextView mBikeSaddleHeight;
  private AppCompatTextView mBikeReach;
  private AppCompatTextView mBikePurchaseYear;
  private AppCompatTextView mBikePurchasePrice;
  private AppCompatButton mUpdatePhotoButton;
  private AppCompatImageButton mConnectToStravaButton;

  /**
   * Host activity, set in onAttach and cleared in onDetach, so it is null whenever the fragment is
   * detached.
   */
  private OnBikeInfoDialogFragmentListener mListener;
  /**
   * Camera target file and its absolute path, set by takePhoto before the camera starts and read
   * back in onActivityResult, because the camera writes to the file given in EXTRA_OUTPUT rather
   * than returning a path.
   */
  private File mPhotoFile;
  private String mImagePath;
  /**
   * Bike being displayed; a null value makes buildLayout dismiss the dialog.
   */
  private Bike mBike;

  /**
   * Each section listener logs the same analytics event, opens its editing activity with the
   * edit-mode extra set to true, and slides it in from the left; starting through the fragment
   * routes the result to this fragment's onActivityResult.
   */
  private final View.OnClickListener mNameListener = view -> {
      FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_edit_bike));
      Intent intent = new Intent(getActivity(), BikeNameActivity.class);
      intent.putExtra(getString(R.string.intent_edit_mode), true);
      startActivityForResult(intent, REQUEST_EDIT);
      getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  };

  private final View.OnClickListener mDetailsListener = view -> {
      FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_edit_bike));
      Intent intent = new Intent(getActivity(), BikeDetailsActivity.class);
      intent.putExtra(getString(R.string.intent_edit_mode), true);
      startActivityForResult(intent, REQUEST_EDIT);
      getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  };

  private final View.OnClickListener mPurchaseDetailsListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_edit_bike));
      Intent intent = new Intent(getActivity(), BikePurchaseDetailsActivity.class);
      intent.putExtra(getString(R.string.intent_edit_mode), true);
      startActivityForResult(intent, REQUEST_EDIT);
      getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
  };

  private final View.OnClickListener mFitSpecsListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_edit_bike));
      Intent intent = new Intent(getActivity(), BikeFitSpecsActivity.class);
      intent.putExtra(getString(R.string.intent_edit_mode), true);
      startActivityForResult(intent, REQUEST_EDIT);
      getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
  };

  private final View.OnClickListener mStatsListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_edit_bike));
      Intent intent = new Intent(getActivity(), BikeStatsActivity.class);
      intent.putExtra(getString(R.string.intent_edit_mode), true);
      startActivityForResult(intent, REQUEST_EDIT);
      getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
  };

  /**
   * Hands the Strava connection to the host activity; the fragment itself does not change the
   * bike's Strava id.
   */
  private final View.OnClickListener mStravaClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      mListener.onBikeInfoDialogFragmentConnectToStrava();
    }
  };

  /**
   * The choice is offered through the app's list dialog, whose ListView is wired directly so that
   * each tap closes the dialog before acting.
   */
  private final View.OnClickListener mUpdatePhotoListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      final FeedbackListAlertDialog alertDialog = new FeedbackListAlertDialog(getActivity(),
          getString(R.string.alert_dialog_add_photo),
          getString(R.string.alert_dialog_portrait_orientation), new String[] {getString(R.string.alert_dialog_choose_from_library),
          getString(R.string.alert_dialog_take_photo),getString(R.string.alert_dialog_cancel)});
      // Positions follow the item array: 0 opens the photo picker, 1 the camera flow, and 2
      // (cancel) only dismisses, as no case handles it.
      alertDialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          alertDialog.dismiss();
          switch (position) {
            case 0:
              FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_use_picture_bike_info));
              Intent intent = ImageUtility.selectPhotoIntent();
              // request code 2: photo picked from the library
              startActivityForResult(intent, 2);
              break;
            case 1:
              takePhoto();
              break;
          }
        }
      });
      alertDialog.show();
    }
  };

  /**
   * On API 23 and above, camera permission is checked before storage write permission, and a
   * missing one stops the method after either requesting it or, when a rationale is due, showing
   * the permission error. Because a grant calls takePhoto again, granting camera leads on to the
   * storage check, and granting that too reaches the capture step.
   */
  private void takePhoto() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
          != PackageManager.PERMISSION_GRANTED) {
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
          showCameraPermissionError();
        } else {
          requestPermissions(new String[] {Manifest.permission.CAMERA},
              CAMERA_PERMISSION_REQUEST_CODE);
        }
        return;
      }
      if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          showCameraPermissionError();
        } else {
          requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
              WRITE_PERMISSION_REQUEST_CODE);
        }
        return;
      }
    }

    // Without an app that handles image capture, resolveActivity returns null and the tap does
    // nothing.
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
      mPhotoFile = null;
      try {
        mPhotoFile = ImageUtility.createImageFile();
        mImagePath = mPhotoFile.getAbsolutePath();
      } catch (IOException ex) {
        // If the file cannot be created, both fields are cleared and no camera is started, so a
        // later result never points at a stale file.
        mPhotoFile = null;
        mImagePath = null;
      }
      if (mPhotoFile != null) {
        Uri photoURI;
        // From API 22 up, the file is shared through the FileProvider whose authority is the
        // package name plus ".fileprovider"; older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
          photoURI = FileProvider.getUriForFile(FeedbackApplication.getAppContext(),
              FeedbackApplication.getAppContext().getPackageName() + ".fileprovider", mPhotoFile);
        } else {
          photoURI = Uri.fromFile(mPhotoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // request code 1: photo taken with the camera
        startActivityForResult(Intent.createChooser(intent,
            getString(R.string.select_picture)), 1);
      }
    }
  }

  /**
   * Implemented by the host activity, as onAttach enforces.
   */
  public interface OnBikeInfoDialogFragmentListener {
    void onBikeInfoDialogFragmentRefreshMainActivity();
    void onBikeInfoDialogFragmentConnectToStrava();
  }

  public BikeInfoDialogFragment() {}

  public static BikeInfoDialogFragment newInstance() {
    return new BikeInfoDialogFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.dialog_fragment_bike_info, container);
    // Retaining the instance keeps mBike, mPhotoFile and mImagePath across activity recreation
    // while the camera or an edit screen is in front.
    setRetainInstance(true);
    // Views are looked up and listeners attached here, before onResume first calls buildLayout,
    // which needs every view field set.
    initControls(rootView);
    initListeners();
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // onActivityResult reads this stash back after an edit, so the dialog then shows the stashed
    // copy's values.
    mBike = FeedbackApplication.getCurrentBike();
    FeedbackApplication.setStashBike(mBike);
    buildLayout();
  }

  private void initControls(View view) {
    mBikeNameContainer = (RelativeLayout) view.findViewById(R.id.dialog_fragment_bike_info_name_container);
    mBikeStatsContainer = (RelativeLayout) view.findViewById(R.id.dialog_fragment_bike_info_stats_container);
    mBikeDetailsContainer = (RelativeLayout) view.findViewById(R.id.dialog_fragment_bike_info_details_container);
    mBikePurchaseContainer = (RelativeLayout) view.findViewById(R.id.dialog_fragment_bike_info_purchase_container);
    mBikeFitSpecsContainer = (RelativeLayout) view.findViewById(R.id.dialog_fragment_bike_info_fit_specs_container);
    mBikeName = (AppCompatTextView) view.findViewById(R.id.dialog_fragment_bike_info_name);
    mStravaIcon = (AppCompatImageView) view.findViewById(R.id.dialog_fragment_bike_info_strava_icon);
    mBikeMiles = (AppCompatTextView) view.findViewById(R.id.dialog_fragment_bike_info_current_miles);
    mBikeWeight = (AppCompatTextView) view.findViewById(R.id.dialog_fragment_bike_info_weight);
    mBikeModelYear = (AppCompatTextView) view.findViewById(R.id.dialog_fragment_bike_info_model_year);
    mBikeBrand = (AppCompatTextView) view.findViewById(R.id.dialog_fragment_bike_info_brand);
    mBikeModel = (AppCompatTextView) view.findViewById(R.id.dialog_fragment_bike_info_model);
    mBikeSerial = (AppCompatTextView) view.findViewById(R.id.dialog_fragment_bike_info_serial);
    mBikeSaddleHeight = (AppCompatTextView) view.findViewById(R.id.dialog_fragment_bike_info_saddle_height);
    mBikeReach = (AppCompatTextView) view.findViewById(R.id.dialog_fragment_bike_info_reach);
    mBikePurchaseYear = (AppCompatTextView) view.findViewById(R.id.dialog_fragment_bike_info_purchase_year);
    mBikePurchasePrice = (AppCompatTextView) view.findViewById(R.id.dialog_fragment_bike_info_purchase_price);
    mUpdatePhotoButton = (AppCompatButton) view.findViewById(R.id.dialog_fragment_bike_info_update_photo);
    mConnectToStravaButton = (AppCompatImageButton) view.findViewById(R.id.dialog_fragment_bike_info_connect_to_strava);
  }

  private void initListeners() {
    mBikeNameContainer.setOnClickListener(mNameListener);
    mBikeStatsContainer.setOnClickListener(mStatsListener);
    mBikeDetailsContainer.setOnClickListener(mDetailsListener);
    mBikePurchaseContainer.setOnClickListener(mPurchaseDetailsListener);
    mBikeFitSpecsContainer.setOnClickListener(mFitSpecsListener);
    mUpdatePhotoButton.setOnClickListener(mUpdatePhotoListener);
    mConnectToStravaButton.setOnClickListener(mStravaClickListener);
  }

  /**
   * Writes every field into the views; with no bike the dialog is dismissed instead, which also
   * triggers the host refresh in onDismiss.
   */
  public void buildLayout() {
    if (mBike == null) {
      dismiss();
      return;
    }
    mBikeName.setText((mBike.getName() != null) ? mBike.getName() : "");
    mBikeModelYear.setText((mBike.getYear() == null) ? EMPTY_TEXT : mBike.getYear().toString());
    mBikeBrand.setText(TextUtils.isEmpty(mBike.getBrand()) ? EMPTY_TEXT : mBike.getBrand());
    mBikeModel.setText(TextUtils.isEmpty(mBike.getModel()) ? EMPTY_TEXT : mBike.getModel());
    mBikeSerial.setText(TextUtils.isEmpty(mBike.getSerial()) ? EMPTY_TEXT : mBike.getSerial());
    // The purchase date is shown as its four-digit year only, so a date in 2019 prints as "2019".
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
    mBikePurchaseYear.setText(mBike.getDatePurchased() == null ? EMPTY_TEXT : formatter.format(mBike.getDatePurchased()));
    mBikePurchasePrice.setText(mBike.getPurchasePrice() == null ? EMPTY_TEXT : LocalizationUtils.formattedCurrency(mBike.getPurchasePrice()));
    // Measurements use one decimal place in the default locale plus the stored unit, so a saddle
    // height of 72.04 with unit "cm" prints "72.0 cm".
    mBikeSaddleHeight.setText(mBike.getSaddleHeight() == null ? EMPTY_TEXT
        : String.format(Locale.getDefault(), "%.1f %s", mBike.getSaddleHeight(),
            mBike.getSaddleHeightUnit()));
    mBikeReach.setText(mBike.getReach() == null ? EMPTY_TEXT : String.format(Locale.getDefault(),
        "%.1f %s", mBike.getReach(), mBike.getReachUnit()));
    String currentMileage = EMPTY_TEXT;
    // The first mileage entry is taken as the current reading: an entry of 1234.56 in "mi" shows
    // as "1234.6 mi", with the decimal separator set by the locale, and a null or empty list
    // leaves the placeholder.
    if (mBike.getMileageEntries() != null && mBike.getMileageEntries().size() > 0) {
      MileageEntry mileageEntry = mBike.getMileageEntries().get(0);
      currentMileage = String.format(Locale.getDefault(), "%.1f %s", mileageEntry.getMileage(),
          mileageEntry.getMileageUnit());
    }
    // The Strava icon and the connect button are shown in turn, never together: an empty or null
    // Strava id shows the button and hides the icon. INVISIBLE keeps their space in the layout.
    mStravaIcon.setVisibility(TextUtils.isEmpty(mBike.getStravaId()) ? View.INVISIBLE : View.VISIBLE);
    mConnectToStravaButton.setVisibility(TextUtils.isEmpty(mBike.getStravaId()) ? View.VISIBLE : View.INVISIBLE);
    mBikeMiles.setText(currentMileage);
    mBikeWeight.setText(mBike.getWeight() != null ? String.format(Locale.getDefault(),
        "%.1f %s", mBike.getWeight(), mBike.getWeightUnit()) : EMPTY_TEXT);
  }

  /**
   * Replaces the default dialog frame with an untitled window filling the screen in the dialog
   * background color; requestWindowFeature has to run before setContentView.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    RelativeLayout dialogLayout = new RelativeLayout(getActivity());
    dialogLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    dialogLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),
        R.color.background_dialog_fragment));
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(dialogLayout);
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.background_dialog_fragment)));
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);
    }
    return dialog;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Fails at attach time, so each later mListener call can rely on the host implementing the
    // interface.
    if (context instanceof OnBikeInfoDialogFragmentListener) {
      mListener = (OnBikeInfoDialogFragmentListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnBikeInfoDialogFragmentListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // isAdded guards against a dismissal after detach, when mListener has already been cleared.
    if (isAdded()) {
      mListener.onBikeInfoDialogFragmentRefreshMainActivity();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Cancelled results are ignored for every request code but the camera's, whose empty file is
    // deleted.
    if (resultCode != Activity.RESULT_CANCELED || requestCode == 1) {
      switch (requestCode) {
        case REQUEST_EDIT:
          // The edited values come back through the stash slot rather than through the result
          // intent.
          mBike = FeedbackApplication.getStashBike();
          buildLayout();
          break;
        case 1:
          if (resultCode == Activity.RESULT_OK) {
            // mImagePath, not the result intent, locates the photo, since the camera saved it to
            // the EXTRA_OUTPUT file.
            ImageUtility.addImageFileToGallery(getActivity(), mImagePath);
            updateBikePhoto(mImagePath);
          } else if (mPhotoFile != null) {
            mPhotoFile.delete();
          }
          break;
        case 2:
          if (resultCode == Activity.RESULT_OK) {
            // Picker results carry the chosen image as the intent's data URI; a null URI is
            // ignored by updateBikePhoto.
            Uri photoURI = intent.getData();
            updateBikePhoto(photoURI);
          }
          break;
        case 3:
          if (resultCode == Activity.RESULT_OK) {
            mPhotoFile = null;
            mImagePath = null;
          }
          mBike = FeedbackApplication.getStashBike();
          buildLayout();
          break;
      }
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Either grant re-enters takePhoto, which checks both permissions again from the start; a
    // denial, or an empty result array from an interrupted request, shows the permission error.
    switch (requestCode) {
      case CAMERA_PERMISSION_REQUEST_CODE: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          takePhoto();
        } else {
          showCameraPermissionError();
        }
        return;
      }
      case WRITE_PERMISSION_REQUEST_CODE: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          takePhoto();
        } else {
          showCameraPermissionError();
        }
        return;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }
  /**
   * Library path: applies a content URI to the bike. A null URI returns without showing any
   * dialog.
   */
  private void updateBikePhoto(Uri uri) {
    if (uri == null) {
      return;
    }
    try {
      // A null return is treated the same as an IOException. On success the bike is flagged for
      // upload and saved, then BikeHelper uploads it.
      if (ImageUtility.setImageForBike(mBike, uri) == null) {
        showPhotoErrorDialog();
      } else {
        mBike.setNeedsPhotoUpload(true);
        mBike.update();
        BikeHelper.getInstance().updateBikePhoto(mBike);
      }
    } catch (IOException e) {
      showPhotoErrorDialog();
    }
  }

  /**
   * Camera path: an empty path returns silently, and a file whose extension ImageUtility rejects
   * gets an invalid-type dialog and is not applied. Otherwise the same save-and-upload steps as
   * the URI overload run.
   */
  private void updateBikePhoto(String path) {
    if (TextUtils.isEmpty(path)) {
      return;
    }
    if (!ImageUtility.isValidImageExtension(mImagePath)) {
      final FeedbackListAlertDialog alertDialog = new FeedbackListAlertDialog(getActivity(),
          getString(R.string.alert_dialog_error), getString(R.string.alert_dialog_invalid_file_type),
          new String[] {getString(R.string.alert_dialog_close)});
      alertDialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          alertDialog.dismiss();
        }
      });
      alertDialog.show();
      return;
    }
    try {
      if (ImageUtility.setImageForBike(mBike, path) == null) {
        showPhotoErrorDialog();
      } else {
        mBike.setNeedsPhotoUpload(true);
        mBike.update();
        BikeHelper.getInstance().updateBikePhoto(mBike);
      }
    } catch (IOException e) {
      showPhotoErrorDialog();
    }
  }

  /**
   * Single-button error dialog whose Close item only dismisses it; used both for null returns and
   * for IOExceptions from setImageForBike.
   */
  private void showPhotoErrorDialog() {
    final FeedbackListAlertDialog alertDialog = new FeedbackListAlertDialog(getActivity(),
        getString(R.string.alert_dialog_error), getString(R.string.alert_dialog_cannot_load_image),
        new String[] {getString(R.string.alert_dialog_close)});
    alertDialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        alertDialog.dismiss();
      }
    });
    alertDialog.show();
  }

  /**
   * Also shown when the system says a rationale is due, so a user who denied the permission before
   * gets this message instead of a new request.
   */
  private void showCameraPermissionError() {
    final FeedbackListAlertDialog alertDialog = new FeedbackListAlertDialog(getActivity(),
        getString(R.string.alert_dialog_error), getString(R.string.alert_dialog_camera_permission),
        new String[] {getString(R.string.alert_dialog_close)});
    alertDialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        alertDialog.dismiss();
      }
    });
    alertDialog.show();
  }
}
