/*
 * Pushes screen-state and click events into the Google Tag Manager data layer, behind a static
 * initialization flag. Each push method returns silently on a null context. When gtmInitialized is
 * false it logs an error instead of pushing, so the flag must be set before tracking has any
 * effect. The container holder is only stored and returned here; pushes fetch the data layer
 * through TagManager.getInstance on every call.
 */
package be.alrator.android.partenamut.util.analytics;

import android.content.Context;
import android.util.Log;

import be.alrator.android.partenamut.Partenamut;

import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;

public class GTMHelper {

    /**
     * Public and mutable. Until something sets it true, every push only logs "GTM not
     * initialized".
     */
    public static boolean gtmInitialized = false;

    private static ContainerHolder containerHolder;

    private GTMHelper(){}

    public static ContainerHolder getContainerHolder(){
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder holder){
        containerHolder = holder;
    }


    /**
     * Sends two separate events for the same screen, screenOpen first and then screenVisible.
     */
    public static void pushBothScreenStates(Context context, String screenName){
        pushScreenOpen(context, screenName);
        pushScreenVisible(context, screenName);
    }

    public static void pushScreenOpen(Context context, String screenName){
        pushScreenState(context, screenName, "screenOpen");
    }

    public static void pushScreenVisible(Context context, String screenName){
        pushScreenState(context, screenName, "screenVisible");
    }

    private static void pushScreenState(Context context, String screenName, String state){

        if(context == null)
            return;

        if(gtmInitialized ) {

            TagManager tagManager = TagManager.getInstance(context);
            DataLayer dataLayer = tagManager.getDataLayer();

            // DataLayer.mapOf takes alternating keys and values: "event" carries the state, and
            // "screenName" carries the screen.
            Map<String, Object> dataLayerMap = DataLayer.mapOf("event", state,
                    "screenName", screenName);

            dataLayer.push(dataLayerMap);

            // Debug-only log, tagged with the calling context's simple class name.
            if(Partenamut.DEBUG){
                Log.i(context.getClass().getSimpleName() + " GTM", "Tracking screen : " +
                        "screenName = " + screenName +
                        "   |   " +
                        "event = " + state);
            }

        } else {
            Log.e(context.getClass().getSimpleName(), "GTM not initialized");
        }

    }

    public static void pushClickEvent(Context context, String event, String screenName){

        if(context == null)
            return;

        if(gtmInitialized) {

            TagManager tagManager = TagManager.getInstance(context);
            DataLayer dataLayer = tagManager.getDataLayer();

            // Pushed with event "click". The event argument goes under the "screenName" key, and
            // the screenName parameter is not part of the map.
            Map<String, Object> dataLayerMap = DataLayer.mapOf("event", "click",
                    "screenName", event);

            dataLayer.push(dataLayerMap);

            if(Partenamut.DEBUG)
                Log.i(context.getClass().getSimpleName() + " GTM", "Tracking event : " + event);

        }  else {
            Log.e(context.getClass().getSimpleName(), "GTM not initialized");
        }

    }


}
