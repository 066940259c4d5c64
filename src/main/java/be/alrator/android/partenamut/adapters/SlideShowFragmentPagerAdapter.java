/*
 * Declares a class that has no fields or methods.
 */
package be.alrator.android.partenamut.adapters;

public class SlideShowFragmentPagerAdapter{

}
