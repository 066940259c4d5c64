/*
 * Runs the step where the user adds page images: a pager shows the pages held by the
 * ScanByPhoneHelper singleton, and an add action asks for camera or library, checks the matching
 * permission, then launches ScanActivity. A returned image is added to the helper and opened at
 * once in DocumentEditActivity. When the edit screen returns, the pager, indicators, help text and
 * next button are rebuilt from the helper's list. mPagerPosition, hasJustChoosenImage and
 * mLastCameraSourceType carry state across these activity round trips, so a page deleted right
 * after being picked relaunches the same source. EventBus events received between onStart and
 * onDestroy can also start an add or refresh the pager.
 */
package be.alrator.android.partenamut.fragments.scan_by_phone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.DocumentEditActivity;
import be.alrator.android.partenamut.activities.SlidesShowActivity;
import be.alrator.android.partenamut.adapters.DocumentsPagerAdapter;
import be.alrator.android.partenamut.domain.models.PATempImage;
import be.alrator.android.partenamut.events.ScanDocumentsUriChangedEvent;
import be.alrator.android.partenamut.events.ScanSlideShowEvent;
import be.alrator.android.partenamut.events.ViewPagerHeightCalculatedEvent;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.scanlibrary.ScanActivity;
import com.viewpagerindicator.IconPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ScanByPhoneFragmentStepScan extends ScanByPhoneBaseFragment implements ViewPager.OnPageChangeListener, DocumentsPagerAdapter.OnEditButtonClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Request code handed to EasyPermissions; onPermissionsGranted resumes adding a page only for
     * this code.
     */
    private static final int PERMISSION_INTENT = 28;
    private DocumentsPagerAdapter mDocumentsPagerAdapter;
    private ViewPager mPagesViewPager;
    private IconPageIndicator mPageIndicators;
    private TextView mHelpTextView;
    private Button addPageButton;
    private ImageView addPageImageView;

    /**
     * Index of the page to show: restored in onCreate, set to the last page after a new image
     * arrives, and reapplied to the pager when the edit screen returns.
     */
    private int mPagerPosition;
    /**
     * True from the moment ScanActivity returns an image until the next edit-screen result, so
     * that result can tell whether the deleted page was the one just picked.
     */
    private boolean hasJustChoosenImage;
    public static final int INTENT_REQUEST_SLIDESHOW = 98;
    public static final int INTENT_REQUEST_ADD_DOCUMENT = 99;
    public static final int INTENT_REQUEST_EDIT_DOCUMENT = 100;
    /**
     * Source of the last add: 0 for camera, 1 for library, -1 before any choice; reused to
     * relaunch the same source after a permission grant or a deletion.
     */
    private int mLastCameraSourceType = -1;

    /**
     * The left/right arrow to navigate between pages
     */
    private View.OnClickListener onClickPagerNavigation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view other than the left arrow moves forward by one page.
            if (v.getId() == R.id.scan_documents_pager_left_arrow) {
                mPagesViewPager.setCurrentItem(mPagesViewPager.getCurrentItem() - 1);
            } else {
                mPagesViewPager.setCurrentItem(mPagesViewPager.getCurrentItem() + 1);
            }
        }
    };


    /**
     * "+" button to add a page
     */
    private View.OnClickListener onClickAddPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Display the choice between taking a picture and getting it from library
            showImageSource();
            //send analytics
            String buttonName;
            String actionName;
            String tealiumActionName;
            // The text button and the image icon share this listener; comparing the clicked view
            // picks which labels the analytics calls below receive.
            if (v== addPageButton){
                buttonName = "button_add_page";
                actionName = "add_page";
                tealiumActionName="add_button";
            }else{
                buttonName = "icon_add_page";
                actionName = "add_icon";
                tealiumActionName="add_icon";
            }
            sendAnalyticsEvent("add", buttonName, "transaction");
            sendAnalyticsEvent(actionName);
            TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_ADD, tealiumActionName, TealiumHelper.ATTR_DOCUMENT);

        }
    };

    private View.OnClickListener onClickHelp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSlideShow();
            sendAnalyticsEvent("click", "button_help", "transaction");
            sendAnalyticsEvent("help_link");
        }
    };

    @Override
    public int getContentLayout() {
        return R.layout.fragment_scan_by_phone_step3;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These base-class fields name the screen in the tracking calls made by this fragment.
        ANALYTICS_SCREEN_NAME = "gok-sbp-42-add_picture";
        ANALYTICS_ACTION_NAME = "step3";
        mScreenName = ANALYTICS_SCREEN_NAME;

        // On recreation the saved index is restored here, before onViewCreated hands it to the
        // indicators and to onPageSelected.
        if (savedInstanceState != null) {
            mPagerPosition = savedInstanceState.getInt("pagerPosition");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addPageButton = (Button) view.findViewById(R.id.documents_add_page_button);
        addPageImageView = (ImageView) view.findViewById(R.id.document_add_imageview);
        mPageIndicators = (IconPageIndicator) view.findViewById(R.id.pagerIndicators);
        mPagesViewPager = (ViewPager) view.findViewById(R.id.documents_viewpager);
        mHelpTextView = (TextView) view.findViewById(R.id.help_textview);

        // The adapter gets this fragment as its edit-button listener, which routes to
        // onEditButtonCLicked.
        mDocumentsPagerAdapter = new DocumentsPagerAdapter(getActivity(), this);

        addPageButton.setOnClickListener(onClickAddPage);
        addPageImageView.setOnClickListener(onClickAddPage);
        mPagesViewPager.addOnPageChangeListener(this);
        mPagesViewPager.setAdapter(mDocumentsPagerAdapter);
        // Runs before the first onPageSelected so the next button and the add button's style
        // already match the helper's current list.
        showOrHideNextStepButton();

        if (Partenamut.IS_PARTENA){
            addPageImageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_blue_account), PorterDuff.Mode.SRC_IN));
        }

        // The indicators start on the saved index; onPageSelected is then called by hand because
        // the initial page fires no selection callback, and visibility must still be set.
        mPageIndicators.setViewPager(mPagesViewPager, mPagerPosition);
        onPageSelected(mPagerPosition);
        mHelpTextView.setOnClickListener(onClickHelp);

        //This postDelayed permits to get a non-zero inner height of the ViewPager view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Height is zero until layout has run, so the runnable reposts itself every 300 ms
                // until a positive height is stored in the helper and announced with
                // ViewPagerHeightCalculatedEvent.
                int pagerHeight = mPagesViewPager.getHeight();
                if (pagerHeight > 0) {
                    Log.i("ViewPager", "Pager height = " + pagerHeight);
                    ScanByPhoneHelper.getInstance().setViewPagerHeight(pagerHeight);
                    EventBus.getDefault().post(new ViewPagerHeightCalculatedEvent());
                } else {
                    // Retry in 300 mS
                    new Handler().postDelayed(this, 300);
                }

            }
        }, 300);
    }

    /**
     * With at least one page, the next button shows and the add button takes the action-button
     * style with no bottom margin; with none, the next button is gone and the add button takes the
     * dashboard style with a bottom margin of activity_vertical_margin.
     */
    private void showOrHideNextStepButton(){
        boolean hasDocumentsScanned = ScanByPhoneHelper.getInstance().hasDocumentsScanned();
        int margin=0;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addPageButton.getLayoutParams();
        int margin_action_button=getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        layoutParams.setMargins(margin_action_button,0,margin_action_button,hasDocumentsScanned?margin:margin_action_button);
        if (hasDocumentsScanned) {
            mNextButton.setVisibility(View.VISIBLE);
            addPageButton.setTextAppearance(getContext(),R.style.ScanActionButtonStyle);
            addPageButton.setAllCaps(false);
            addPageButton.setBackgroundResource(R.drawable.background_scan_action_button);
        } else {
            mNextButton.setVisibility(View.GONE);
            addPageButton.setTextAppearance(getContext(),R.style.DashboardButtonStyle);
            addPageButton.setAllCaps(false);
            addPageButton.setBackgroundResource(R.drawable.selector_scan_next_button);
        }

    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Visibility follows the page count: 0 pages shows the add icon and help text, 1 page
        // hides the icon, help and indicators, and 2 or more pages shows only the indicators.
        ArrayList<PATempImage> documentsUri = ScanByPhoneHelper.getInstance().getDocumentsUri();
        mPagerPosition = position;
        addPageImageView.setVisibility((documentsUri == null || documentsUri.size() == 0) ? View.VISIBLE : View.GONE);
        if (documentsUri != null && documentsUri.size() > 1) {
            mPageIndicators.setVisibility(View.VISIBLE);
            mHelpTextView.setVisibility(View.GONE);
        } else {
            mHelpTextView.setVisibility(documentsUri == null || documentsUri.size() <= 0 ? View.VISIBLE : View.GONE);
            mPageIndicators.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void showSlideShow() {
        Intent intent = new Intent(getActivity(), SlidesShowActivity.class);
        startActivity(intent);
    }

    /**
     * chooserType 0 means camera and needs CAMERA; any other value means library and needs
     * WRITE_EXTERNAL_STORAGE.
     */
    private void addPage(int chooserType) {
        // Stored before the permission check so onPermissionsGranted can retry with the same
        // source.
        mLastCameraSourceType = chooserType;
        /**
         * Launch the ScanActivity to get a picture from camera or library
         */
        String permissionType = (chooserType == 0) ? Manifest.permission.CAMERA : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Without the permission, a request is made and nothing is launched; the add resumes in
        // onPermissionsGranted after a grant, and onPermissionsDenied does nothing.
        if (EasyPermissions.hasPermissions(getContext(), permissionType)){
            Intent intent = new Intent(getContext(), ScanActivity.class);
            //The scan activity uses an int to know if we want from camera (0) or library (1).
            intent.putExtra("chooserType", chooserType);
            startActivityForResult(intent, INTENT_REQUEST_ADD_DOCUMENT);

            String actionName=(chooserType == 0) ? "picture_camera" : "picture_library";
            sendAnalyticsEvent("select", actionName, "transaction");
            sendAnalyticsEvent((chooserType == 0) ? "camera" : "library");

            // Removing the prefix turns "picture_camera" into "camera" and "picture_library" into
            // "library" for the Tealium label.
            TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_SELECT, actionName.replace("picture_",""), TealiumHelper.ATTR_DOCUMENT);
            TealiumHelper.trackScreen("GOK - SBP - 4.4.1 - Camera Screen", "gok-sbp-441-camera", TealiumHelper.ENV_WEBFORM, TealiumHelper.CAT_DOCUMENT);
            GTMHelper.pushBothScreenStates(getActivity(), "gok-sbp-441-camera");
        }else{

            String rationale = (chooserType == 0) ? getString(R.string.permission_rationale_camera) : getString(R.string.permission_rationale_storage);
            EasyPermissions.requestPermissions(getActivity(), rationale, PERMISSION_INTENT, permissionType);
        }
    }

    /**
     * The items are listed camera first, library second, so the selected index "which" is passed
     * straight through as the chooserType.
     */
    private void showImageSource() {
        new MaterialDialog.Builder(getActivity())
                .forceStacking(true)
                .items(new String[]{getString(R.string.scan_document_picture_camera), getString(R.string.scan_document_picture_library)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        addPage(which);
                    }
                }).build().show();
    }

    private void showCameraResolutionNotSupported(){
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_error_title)
                .content(R.string.scan_dialog_insufficient_camera_resolution)
                .build().show();
    }

    /**
     * Opens the edit activity for the current page
     */
    private void editPage() {
        // Edits whichever page the pager is showing, not a position passed in.
        startActivityForResult(DocumentEditActivity.newIntent(getActivity(), mPagesViewPager.getCurrentItem()), INTENT_REQUEST_EDIT_DOCUMENT);
        TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_EDIT, "edit_picture", TealiumHelper.ATTR_DOCUMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== INTENT_REQUEST_ADD_DOCUMENT){
            if(resultCode == Activity.RESULT_OK){
                // The scanned image comes back as a Uri in the "scannedResult" extra; a null Uri
                // adds nothing, and the block below then depends only on pages added earlier.
                Uri uri = data.getExtras().getParcelable("scannedResult");
                hasJustChoosenImage = true;
                try {
                    if (uri != null){
                        Log.i("URI", "onActivityResult, uri = " + uri);
                        ScanByPhoneHelper.getInstance().addUri(uri);
                    }

                    //This is in order to not crash if there is no image recovered
                    if (ScanByPhoneHelper.getInstance().hasDocumentsScanned()) {
                        // The new page is the last one: after adding a third page the size is 3,
                        // so index 2 is opened for editing and remembered as the pager position.
                        Intent editIntent = DocumentEditActivity.newIntent(getActivity(), ScanByPhoneHelper.getInstance().getDocumentsUri().size() - 1);
                        mPagerPosition = ScanByPhoneHelper.getInstance().getDocumentsUri().size() - 1;
                        startActivityForResult(editIntent, INTENT_REQUEST_EDIT_DOCUMENT);
                        // Posted sticky so subscribers that register later still receive the
                        // change.
                        EventBus.getDefault().postSticky(new ScanDocumentsUriChangedEvent());
                        mDocumentsPagerAdapter.notifyDataSetChanged();
                        mPageIndicators.notifyDataSetChanged();
                    }
                }catch(Exception e) {e.printStackTrace();}
            }
        } else if (requestCode== INTENT_REQUEST_EDIT_DOCUMENT) {
            // The edit screen may have changed or deleted pages, so adapter and indicators are
            // refreshed before any page is reselected.
            EventBus.getDefault().post(new ScanDocumentsUriChangedEvent());
            mDocumentsPagerAdapter.notifyDataSetChanged();
            mPageIndicators.notifyDataSetChanged();
            // Both branches call onPageSelected with mPagerPosition's value; the explicit call
            // matters because setCurrentItem fires no selection callback when the pager is already
            // on that item.
            if (mPagerPosition==0&&mPagesViewPager.getCurrentItem()==0){
                //Case where the viewpager already is on the step0, but want to change the selection
                onPageSelected(0);
            } else{
                //Case where the viewpager wasn't on the step0
                onPageSelected(mPagerPosition);
            }
            //Set page at the correct position
            mPagesViewPager.setCurrentItem(mPagerPosition);

            // The page just picked was deleted in the edit screen, so pick another picture
            if(hasJustChoosenImage && resultCode== DocumentEditActivity.ACTIVITY_RESULT_DOCUMENT_DELETED){
                // Relaunches the camera or library that produced the deleted page.
                addPage(mLastCameraSourceType);
            }
            // Cleared so later edits of older pages never relaunch a source.
            hasJustChoosenImage =false;
        } else if(requestCode==INTENT_REQUEST_SLIDESHOW){
            // Camera or library chosen from the slideshow
            if(resultCode==SlidesShowActivity.INTENT_RESULT_CAMERA){
                // The slideshow's two result codes map to chooserType 0 and 1.
                addPage(0);
            }else if(resultCode==SlidesShowActivity.INTENT_RESULT_LIBRARY){
                addPage(1);
            }
        }
        // Runs after every request code, so the help text and next button always reflect the
        // helper's current list.
        boolean hasDocumentsScanned = ScanByPhoneHelper.getInstance().hasDocumentsScanned();
        mHelpTextView.setVisibility(hasDocumentsScanned ? View.GONE : View.VISIBLE);
        showOrHideNextStepButton();
    }

    /**
     * Delegate from the PagerAdapter, shows the edit activity for the current page
     *
     * @param position position in the pager
     */
    @Override
    public void onEditButtonCLicked(int position) {
        // The position argument is not used; editPage reads the pager's current item.
        editPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pagerPosition", mPagerPosition);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Used as the signal that this step has become visible in its parent, since visibility
        // calls can come before the fragment is attached.
        if (visible && isAdded() && getActivity() != null) {
            TealiumHelper.trackScreen("GOK - SBP - 4.2 - Add Picture", "gok-sbp-42-add_picture", TealiumHelper.ENV_WEBFORM, TealiumHelper.CAT_DOCUMENT);

            TrackingHelper.sendScreen(getActivity(), ANALYTICS_SCREEN_NAME);
            PASharedPrefs.getInstance(getActivity()).getShouldShowScanSlideShow();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in onStart but removal only here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects registering the same subscriber twice; the empty catch absorbs that
        // when onStart runs again before onDestroy.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    /**
     * Handles a source chosen elsewhere; the sticky event is removed after use so a later
     * registration does not start another add.
     */
    public void onEvent(ScanSlideShowEvent scanSlideShowEvent) {
        if (scanSlideShowEvent != null) {
            mLastCameraSourceType = scanSlideShowEvent.getChooserType();
            addPage(scanSlideShowEvent.getChooserType());
            EventBus.getDefault().removeStickyEvent(scanSlideShowEvent);
        }
    }

    /**
     * Only the adapter is refreshed here; indicators and visibility are left as they are.
     */
    public void onEvent(ScanDocumentsUriChangedEvent event) {
        // The pages list changed elsewhere, e.g. emptied by deleteAllData.
        mDocumentsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Records the crop screen view, then removes the sticky event so it is counted once.
     */
    public void onEvent(ScanActivity.CropScanVisibleEvent cropScanVisibleEvent) {
        if (cropScanVisibleEvent != null) {
            TealiumHelper.trackScreen("GOK - SBP - 4.4.2 - Crop Picture ", "gok-sbp-442-crop_picture", TealiumHelper.ENV_WEBFORM, TealiumHelper.CAT_DOCUMENT);
            EventBus.getDefault().removeStickyEvent(cropScanVisibleEvent);
        }
    }


    public void sendAnalyticsEvent(String action, String label, String transaction) {

        // The arguments reach AnalyticsEvent in the order transaction, action, label, which
        // differs from this method's parameter order.
        TrackingHelper.sendEvent(getActivity(), ANALYTICS_SCREEN_NAME, new AnalyticsEvent(transaction, action, label));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the grant results and calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Resumes the add with the source stored before the request.
        if (requestCode == PERMISSION_INTENT) {
            addPage(mLastCameraSourceType);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

}
