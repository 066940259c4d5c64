/*
 * Backs the "my account" pager with three pages: refunds, file and tools. They are built once in
 * the constructor and kept in order in parallel lists. Each tab is inflated from tab_pager_home,
 * with the page title as its text and an icon drawn above it. The fragment list, the title list
 * and the icon switch are all indexed by the same position, so a change to one must be mirrored in
 * the other two.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.alrator.android.partenamut.MonDossierFragment;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.RemboursementFragment;
import be.alrator.android.partenamut.fragments.tools.ToolsFragment;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * Pager adapter de l'accueil "mon compte"
 */
public class MyAccountPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
    // members
    private final Context mContext;
    private final ArrayList<Fragment> mFragments;
    private final ArrayList<String> mFragmentsTitles;

    // constructors
    public MyAccountPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // Only the application context is kept, so the adapter holds no reference to the calling
        // activity. It serves fragment instantiation, string lookups and tab inflation.
        mContext = context.getApplicationContext();
        mFragments = new ArrayList<Fragment>();
        mFragmentsTitles = new ArrayList<String>();

        initialisePaging();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance built in the constructor, so the same fragment object is handed out
        // for a given position on every call.
        return mFragments.get(position);
    }

    private void initialisePaging() {
        mFragments.add(Fragment.instantiate(mContext, RemboursementFragment.class.getName()));
        mFragments.add(Fragment.instantiate(mContext, MonDossierFragment.class.getName()));
        mFragments.add(ToolsFragment.newInstance());

        mFragmentsTitles.add(mContext.getString(R.string.title_actionbar_mes_remboursements));
        mFragmentsTitles.add(mContext.getString(R.string.title_actionbar_mondossier));
        mFragmentsTitles.add(mContext.getString(R.string.title_actionbar_outils));

    }

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
        View customView = LayoutInflater.from(mContext).inflate(R.layout.tab_pager_home, parent, false);
        TextView titleTv = (TextView) customView.findViewById(R.id.tab_textview);
        titleTv.setText(mFragmentsTitles.get(position));
        // The four arguments are left, top, right and bottom, so the icon sits above the title. A
        // resource id of 0 draws nothing in that slot.
        titleTv.setCompoundDrawablesWithIntrinsicBounds(0, getDrawableResource(position), 0, 0);

        return customView;
    }

    @Override
    public void tabSelected(View tab) {

    }

    @Override
    public void tabUnselected(View tab) {

    }

    /**
     * Positions 0 to 2 follow the order used in initialisePaging. Any other position maps to 0,
     * which means no icon.
     */
    private int getDrawableResource(int position) {
        switch (position) {
            case 0:
                return R.drawable.ic_pager_my_refunds;
            case 1:
                return R.drawable.ic_pager_my_file;
            case 2:
                return R.drawable.ic_pager_tools;

            default:
                return 0;
        }
    }
}
