/*
 * Supplies the fragments for the main screen's pager, one per TabsOrder position, and also acts as
 * the tab provider for PagerSlidingTabStrip. The tab views it returns are empty and every page
 * title is an empty string, so nothing here gives the tabs any text or icon. Only the login slot
 * varies, and which fragment it gets is decided each time getItem runs.
 */
package be.alrator.android.partenamut.adapters;

import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.fragments.main.AgencesFragment;
import be.alrator.android.partenamut.fragments.main.ContactFragment;
import be.alrator.android.partenamut.fragments.main.EmergenciesFragment;
import be.alrator.android.partenamut.fragments.main.LoginFragment;
import be.alrator.android.partenamut.fragments.main.MyAccountFragment;
import be.alrator.android.partenamut.util.AppUtils;

import com.astuetz.PagerSlidingTabStrip;

/**
 * Pager adapter de l'activité principale
 */
public class MainPagerAdapter extends FixedFragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

    // constructors

    /**
     * Constructeur
     *
     * @param fm {@link android.support.v4.app.FragmentManager}
     */
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // override / implements methods

    @Override
    public int getCount() {
        // The page count comes straight from TabsOrder, so getItem needs a case for each position
        // below it.
        return TabsOrder.TABS_COUNT;
    }

    /**
     * Always empty, so the tab strip gets no title text from this adapter.
     */
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, so the login slot reflects the connection and
        // maintenance state at that moment.
        switch (position) {
            case TabsOrder.PAGE_LOGIN: {
                // A connected user gets the account screen. A Partena build in its maintenance
                // period also gets the account screen. Every other case gets the login screen.
                if (PartenamutParams.getOmnimutParams().isConnected())
                    return new MyAccountFragment();
                else if (Partenamut.IS_PARTENA) {
                    // En période de maintenance, on redirige vers l'écran mon compte
                    if (AppUtils.isInMaintenancePeriod()){
                        return new MyAccountFragment();
                    }

                    return new LoginFragment();
                }
                return new LoginFragment();
            }
            case TabsOrder.PAGE_AGENCES: {
                return new AgencesFragment();
            }
            case TabsOrder.PAGE_CONTACT: {
                return new ContactFragment();
            }
            case TabsOrder.PAGE_EMERGENCIES: {
                return new EmergenciesFragment();
            }
        }
        // Any position that matches none of the four TabsOrder cases yields null.
        return null;
    }

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
        // Each tab is a bare View with no content, and the selection callbacks below do nothing.
        return new View(parent.getContext());
    }

    @Override
    public void tabSelected(View tab) {
        // nothing
    }

    @Override
    public void tabUnselected(View tab) {
        // nothing
    }
}
