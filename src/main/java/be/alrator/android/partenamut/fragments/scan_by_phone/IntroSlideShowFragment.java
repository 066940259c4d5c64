/*
 * Shows one onboarding slide inside the pager of a SlidesShowActivity. newInstance packs the text,
 * image resource, position and last-slide flag into the arguments, onCreate derives the screen
 * name from the position, and onViewCreated binds the text and image. Tapping the image, or the
 * button on any slide but the last, advances the host pager by one page. On the last slide the
 * button closes the host activity instead.
 */
package be.alrator.android.partenamut.fragments.scan_by_phone;

import android.app.Activity;
import android.os.Bundle;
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
import be.alrator.android.partenamut.fragments.PAFragment;

public class IntroSlideShowFragment extends PAFragment implements View.OnClickListener {

    private Button mActionButton;

    /**
     * Casts the host to SlidesShowActivity without a check. An index past the last page is left to
     * ViewPager, which clamps it to the adapter's range.
     */
    private final View.OnClickListener onCLickNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewPager pager = ((SlidesShowActivity)getActivity()).getViewPager();
            if(pager != null) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        }
    };

    public static IntroSlideShowFragment newInstance(String message, int position, int image_res, boolean last_slide) {
        IntroSlideShowFragment fragment = new IntroSlideShowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", message);
        bundle.putInt("image_res", image_res);
        bundle.putBoolean("last_slide", last_slide);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The position is appended after the digits 10, not added to them: position 0 gives
        // "gok-sbp-100-onboarding" and position 2 gives "gok-sbp-102-onboarding".
        mScreenName = "gok-sbp-10" +getArguments().getInt("position")+"-onboarding";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slideshow_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = (TextView) view.findViewById(R.id.slideshow_title_textview);
        ImageView image = (ImageView) view.findViewById(R.id.slideshow_imageview);
        mActionButton = (Button) view.findViewById(R.id.slideshow_action_button);

        Bundle args = getArguments();
        if(args != null) {
            title.setText(args.getString("text"));
            image.setImageResource(args.getInt("image_res"));
            image.setClickable(true);
            image.setOnClickListener(onCLickNext);
            boolean isLastSlide = args.getBoolean("last_slide");


            // On the last slide the button keeps the text from the layout, and only its listener
            // differs.
            mActionButton.setVisibility(View.VISIBLE);

            if(isLastSlide) {
                mActionButton.setOnClickListener(this);
            } else {
                mActionButton.setText(R.string.scan_next);
                mActionButton.setOnClickListener(onCLickNext);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Finishes only a SlidesShowActivity. In any other host, or when detached, the tap does
        // nothing.
        Activity activity = getActivity();
        if(activity != null && activity instanceof SlidesShowActivity) {
            activity.finish();
        }
    }
}
