/*
 * A PAFragment subclass whose sendTealiumScreen hook does nothing.
 */
package be.alrator.android.partenamut.fragments.main;

import be.alrator.android.partenamut.fragments.PAFragment;

public class PartenairFragment extends PAFragment {

    public void sendTealiumScreen(){

    }

}
