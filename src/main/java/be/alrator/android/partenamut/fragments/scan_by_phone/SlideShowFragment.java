/*
 * Renders one page of a how-to slideshow hosted in SlidesShowActivity. newInstance packs the
 * title, image resource and last-slide flag into the fragment arguments, and onViewCreated reads
 * them to fill the views and choose the buttons. Other slides reuse the gallery button as a "next"
 * button that advances the activity's ViewPager by one page. On the last slide, picking camera or
 * library posts a sticky ScanSlideShowEvent with chooser type 0 or 1, sends analytics, disables
 * both buttons and closes the activity three seconds later.
 */
package be.alrator.android.partenamut.fragments.scan_by_phone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.SlidesShowActivity;
import be.alrator.android.partenamut.events.ScanSlideShowEvent;
import be.alrator.android.partenamut.fragments.PAFragment;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import de.greenrobot.event.EventBus;

/**
 * This class represents the container of a "slideshow" view.
 */
public class SlideShowFragment extends PAFragment implements View.OnClickListener {

    private Button mCameraButton;
    private Button mGalleryButton;

    /**
     * Values are stored as fragment arguments, so they survive fragment recreation. The keys must
     * match the ones read in onViewCreated.
     */
    public static SlideShowFragment newInstance(String title, int imageRes, boolean isLastSlide) {
        SlideShowFragment fragment = new SlideShowFragment();

        Bundle args = new Bundle();
        args.putString("text", title);
        args.putInt("image_res", imageRes);
        args.putBoolean("is_last_slide", isLastSlide);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passed as the screen name by the next-slide tracking call in onCLickNext.
        mScreenName = "gok-sbp-431-how_to";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slideshow, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTextView = (TextView) view.findViewById(R.id.slideshow_title_textview);
        ImageView slideImageView = (ImageView) view.findViewById(R.id.slideshow_imageview);
        mCameraButton = (Button) view.findViewById(R.id.slideshow_camera_button);
        mGalleryButton = (Button) view.findViewById(R.id.slideshow_library_button);

        Bundle args = getArguments();
        // Without arguments the text and image stay unset and neither button gets a click
        // listener.
        if (args != null) {
            titleTextView.setText(args.getString("text"));
            slideImageView.setImageResource(args.getInt("image_res"));
            if (args.getBoolean("is_last_slide")) {
                mCameraButton.setVisibility(View.VISIBLE);
                mGalleryButton.setVisibility(View.VISIBLE);
                mCameraButton.setOnClickListener(this);
                mGalleryButton.setOnClickListener(this);
            } else {
                // The camera button keeps its layout-defined visibility here, and the gallery
                // button doubles as "next".
                mGalleryButton.setVisibility(View.VISIBLE);
                mGalleryButton.setText(R.string.scan_next);
                mGalleryButton.setOnClickListener(onCLickNext);
            }
        }
    }

    private final View.OnClickListener onCLickNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Assumes the host is a SlidesShowActivity. If it returns no pager, the click neither
            // advances nor tracks.
            ViewPager viewPager = ( (SlidesShowActivity) getActivity() ).getViewPager();
            if (viewPager != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                TrackingHelper.sendNextAction(getActivity(), mScreenName);
            }
        }
    };

    @Override
    public void onClick(View v) {
        final Activity act = getActivity();
        // The activity is held in a final local so the delayed Runnable can finish it even though
        // the fragment might no longer be attached by then.
        if (act != null && act instanceof SlidesShowActivity) {
            // 0 = camera, 1 = library
            int chooserType;
            if (v.getId() == R.id.slideshow_camera_button) {
                chooserType = 0;
            } else {
                chooserType = 1;
            }
            // Posting it sticky lets a subscriber that registers after this moment still receive
            // the latest choice.
            EventBus.getDefault().postSticky(new ScanSlideShowEvent(chooserType));

            // Close the activity after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    act.finish();
                }
            }, 3000);

            // Detaching both listeners stops repeated taps during the delay from posting more
            // events and scheduling more finish calls.
            mCameraButton.setOnClickListener(null);
            mGalleryButton.setOnClickListener(null);

            // Analytics
            TrackingHelper.sendEvent(getActivity(),
                    "gok-sbp-431-how_to",
                    new AnalyticsEvent(
                            "transaction", "select", chooserType == 0 ? "picture_camera" : "picture_library"));

            // The same 0/1 choice is mapped to "camera" or "library" for this event and for the
            // Tealium event below.
            sendAnalyticsEvent(chooserType == 0 ? "camera" : "library");

            TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_SELECT, chooserType == 0 ? "camera" : "library", TealiumHelper.ATTR_DOCUMENT);

        }
    }
}
