/*
 * Pages through local images, one zoomable PhotoView per PATempImage, each loaded from its file
 * path through the shared image loader. The list given to the constructor is used as is for the
 * count and the pages, and every page gets an empty title.
 */
package be.alrator.android.partenamut.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.models.PATempImage;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImagesPagerAdapter extends PagerAdapter {

    private ArrayList<PATempImage> mPhotos;

    public ImagesPagerAdapter(ArrayList<PATempImage> photos) {
        super();
        mPhotos = photos;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView photoview = new PhotoView(container.getContext());
        int padding = container.getContext().getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        photoview.setPadding(padding, padding, padding, padding);
        Partenamut.imageLoader.displayImage("file://" + mPhotos.get(position).getImagePath(), photoview);
        // The page goes in at index 0 and is returned as its own key, which is why
        // isViewFromObject compares the view with the object directly.
        container.addView(photoview, 0);
        return photoview;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

}
