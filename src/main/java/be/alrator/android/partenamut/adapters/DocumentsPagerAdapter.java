/*
 * Pages through scanned document images taken from ScanByPhoneHelper, each page a padded
 * full-width image with a centred icon on top. With an edit listener, tapping the image sends the
 * page position to that listener and the icon is the edit drawable. Without one, tapping opens
 * PhotosViewerActivity on the whole list at that position, and the icon is the inspect drawable.
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page, and
 * getIconResId gives the same indicator drawable for each page.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.activities.PhotosViewerActivity;
import be.alrator.android.partenamut.domain.models.PATempImage;
import be.alrator.android.partenamut.util.ScanByPhoneHelper;
import be.alrator.android.partenamut.views.FullWidthImageView;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class DocumentsPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    /**
     * Read once, when the adapter is created; this class never replaces the reference afterwards.
     */
    private ArrayList<PATempImage> mImages = ScanByPhoneHelper.getInstance().getDocumentsUri();
    private OnEditButtonClickListener mEditClickListener;
    private Context mApplicationContext;

    public DocumentsPagerAdapter(Context context, OnEditButtonClickListener listener) {
        mEditClickListener = listener;
        mApplicationContext = context.getApplicationContext();
    }

    /**
     * The edit-or-inspect branch and its icon are chosen when a page is built, while the edit tap
     * handler reads this field at the moment of the click.
     */
    public void setOnEditButtonClickListener(OnEditButtonClickListener listener) {
        mEditClickListener = listener;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.indicators_documents_pager_adapter;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // ViewPager then destroys and recreates every page on notifyDataSetChanged, so icons and
        // images follow the current list.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        FrameLayout layout = new FrameLayout(container.getContext());
        ImageView imageView = new FullWidthImageView(container.getContext());

        imageView.setClickable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        int padding = container.getContext().getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        imageView.setPadding(padding, padding, padding, padding);

        layout.addView(imageView, params);
        // The page goes in at index 0, and the layout returned below is the object that
        // isViewFromObject compares.
        container.addView(layout, 0);

        // The path is loaded as a local file through the shared image loader.
        Partenamut.imageLoader.displayImage("file://" + mImages.get(position).getImagePath(), imageView);

        if (mEditClickListener != null) {
            // The icon has no click listener of its own; the tap handler is set on the image
            // underneath.
            ImageView editButton = new ImageView(container.getContext());
            FrameLayout.LayoutParams editButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            editButtonParams.gravity = Gravity.CENTER;
            layout.addView(editButton, editButtonParams);
            editButton.setImageResource(R.drawable.ic_document_edit);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditClickListener.onEditButtonCLicked(position);
                }
            });
        } else {
            ImageView editButton = new ImageView(container.getContext());
            FrameLayout.LayoutParams editButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            editButtonParams.gravity = Gravity.CENTER;
            layout.addView(editButton, editButtonParams);
            editButton.setImageResource(R.drawable.ic_document_inspect);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = PhotosViewerActivity.newIntent(container.getContext(), mImages, position);
                    container.getContext().startActivity(intent);
                }
            });
        }

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The object is the FrameLayout returned by instantiateItem.
        container.removeView((View) view);
    }

    public interface OnEditButtonClickListener {
        void onEditButtonCLicked(int position);
    }

    public interface OnInspectClickListener {
        void onInspectClicked(int position);
    }

}
