/*
 * Base fragment that sends analytics through GTMHelper under the screen name that subclasses put
 * in mScreenName. Click events need both a screen name and an action. The automatic screen-open
 * and screen-visible reports also need autoSendScreenName, which stays false until
 * setAutoSendScreenName(true) is called.
 */
package be.alrator.android.partenamut.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.util.analytics.GTMHelper;

public class PAFragment extends Fragment {

    protected String mScreenName;
    boolean autoSendScreenName;


    protected void sendAnalyticsEvent(String action){

        if(mScreenName != null && action != null) {
            GTMHelper.pushClickEvent(getActivity(), action, mScreenName);
        }else{
            if(Partenamut.DEBUG) Log.e("GTM", String.format("can't send event %s in %s ",action,getClass().getSimpleName()));
        }
    }

    public void setAutoSendScreenName(boolean autoSendScreenName) {
        this.autoSendScreenName = autoSendScreenName;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(mScreenName != null && autoSendScreenName){
            // The open report is posted 500 ms after the view exists, and mScreenName is checked
            // again when the delay ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mScreenName != null)
                        GTMHelper.pushScreenOpen(getActivity(), mScreenName);
                }
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the one-time open report, this one repeats on every resume.
        if(mScreenName != null && getActivity() != null && autoSendScreenName) GTMHelper.pushScreenVisible(getActivity(), mScreenName);
    }
}
