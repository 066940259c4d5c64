/*
 * Lists agencies and letter boxes near the user's location, or near a city picked in the search
 * field, and opens a tapped entry in DetailAgenceActivity. onViewCreated shows cached results from
 * PartenamutParams and builds a Play services location client. setMenuVisibility, onEvent or a
 * rebuilt view connect that client. onConnected then takes the last known fix or requests a single
 * one, and searchAgenciesNearMe queries by coordinates with GPS on, or by the selected city
 * otherwise. Every search goes through searchAgencies, whose callback replaces both lAgence and
 * the shared cache. Location permissions are asked for through EasyPermissions, and
 * isRequestingPermissions stops a second dialog from opening while one is pending.
 */
package be.alrator.android.partenamut.fragments.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import be.alrator.android.partenamut.DetailAgenceActivity;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.adapters.AgenceAdapter;
import be.alrator.android.partenamut.adapters.CitiesSuggestionsAdapter;
import be.alrator.android.partenamut.domain.Agence;
import be.alrator.android.partenamut.domain.CitySuggestion;
import be.alrator.android.partenamut.events.LocationProviderChangedEvent;
import be.alrator.android.partenamut.fragments.PAFragment;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.PAResponseCallback;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;
import be.alrator.android.partenamut.views.AgenciesAutocompleteTextview;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own Play services connection callback, fused location listener and permission
 * callback, so every location event lands in the methods below.
 */
public class AgencesFragment extends PAFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, EasyPermissions.PermissionCallbacks {

    /**
     * The request codes tell onPermissionsGranted which step to resume: 42 retries
     * getCurrentLocation, and 43 retries startLocationUpdates.
     */
    private static final int PERMISSION_LAST_LOCATION = 42;
    private static final int PERMISSION_LOCATION_UPDATE = 43;

    /**
     * Set when a permission dialog is launched. It is cleared by each permission result, grant or
     * denial, and when the fragment becomes visible. While it is set, getCurrentLocation and
     * startLocationUpdates do not ask again.
     */
    private boolean isRequestingPermissions;
    private LocationManager locationManager;
    private LinearLayout loadingLayout;
    private RadioButton rbAgence;
    private RadioButton rbBl;
    private ListView list;
    private AgenceAdapter adapter;
    /**
     * Full result of the last search, with agencies and letter boxes mixed. The radios filter it
     * into the adapter. While it is empty, a newly found location may still start a search near
     * the user.
     */
    private ArrayList<Agence> lAgence;
    private TextView mLocalisationPlaceholderTextView;
    private View mAgencesLayout;
    private GoogleApiClient mLocationClient;
    /**
     * Last fix from getLastLocation or from the single update. Searches near the user run only
     * once this is non-null.
     */
    private Location mCurrentLocation;
    private AgenciesAutocompleteTextview mSearchEditText;
    private CitiesSuggestionsAdapter mCitiesSuggestionsAdapter;
    public static AgencesFragment newInstance() {
        AgencesFragment fragment = new AgencesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    public AgencesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_agences, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rbBl = (RadioButton) view.findViewById(R.id.radio_bl);
        rbAgence = (RadioButton) view.findViewById(R.id.radio_agences);
        mLocalisationPlaceholderTextView = (TextView) view.findViewById(R.id.agences_localisation_disabled_textview_placeholder);
        loadingLayout = (LinearLayout) view.findViewById(R.id.activity_agence_loading);
        list = (ListView) view.findViewById(R.id.activity_agences_liste);
        mAgencesLayout = view.findViewById(R.id.activity_agences_layout);
        mSearchEditText = (AgenciesAutocompleteTextview) view.findViewById(R.id.membre_autocomplete);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mLocalisationPlaceholderTextView.setText(getText(R.string.agencies_localisation_disabled_placeholder));
        // The initial state is chosen from GPS only on a first creation. With GPS on, the loading
        // view shows while a location is awaited; with GPS off, the placeholder invites the user
        // to enable location. On recreation this step is skipped.
        if (savedInstanceState == null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mLocalisationPlaceholderTextView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                mLocalisationPlaceholderTextView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }

        mLocalisationPlaceholderTextView.setOnClickListener(onClickEnableLocation);

        Button clear = (Button) view.findViewById(R.id.membre_clear);
        // SRC_IN keeps the shape of the button's background and replaces its colour with the dark
        // text colour.
        clear.getBackground().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.pa_text_dark), PorterDuff.Mode.SRC_IN));
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchEditText.setText("");
                // The clear is reported twice: to TrackingHelper, and through sendAnalyticsEvent,
                // which sends nothing while mScreenName is still null.
                TrackingHelper.sendEvent(getActivity(), mScreenName, new AnalyticsEvent("contact", "clear", "clear_icon"));
                sendAnalyticsEvent("clear_icon");
            }
        });
        // Suggestions appear only after two characters have been typed.
        mSearchEditText.setThreshold(2);
        mCitiesSuggestionsAdapter = new CitiesSuggestionsAdapter(getActivity());
        mSearchEditText.setAdapter(mCitiesSuggestionsAdapter);
        mSearchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen city is stored in the adapter first, because searchAgencies(boolean)
                // reads it back from there to build the URL. Without it that search would send
                // nothing.
                mCitiesSuggestionsAdapter.setSelectedCity(mCitiesSuggestionsAdapter.getItem(position));
                searchAgencies(true);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                mSearchEditText.setFocusable(false);//Drop focus so the dropdown does not reopen after the keyboard hides.
                mSearchEditText.setFocusableInTouchMode(true);//make the view focusable again in touch mode

            }
        });
        // The field starts without focus when the screen is shown.
        mSearchEditText.clearFocus();

        int googlePlayAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());

        if (googlePlayAvailable == ConnectionResult.SUCCESS) {
            // A new client is only built here, not connected. An existing client is reconnected if
            // it is idle; a connected one starts location updates, a connecting one gets them from
            // onConnected.
            if(EasyPermissions.hasPermissions(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (mLocationClient == null) {
                    mLocationClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
                }else {
                    if (!mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
                        mLocationClient.connect();
                    } else if (mLocationClient.isConnected()) {
                        startLocationUpdates();
                    }
                }
            }
        } else {
            // Without Play services the fused location path is never used. The error dialog is
            // shown, and with GPS on a city search is attempted, which sends a request only if the
            // adapter already holds a selected city.
            Dialog d = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), googlePlayAvailable, 0);
            d.show();
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                searchAgencies(true);
            } else {
                if (savedInstanceState == null)
                    mAgencesLayout.setVisibility(View.GONE);
            }
        }

        lAgence = new ArrayList<>();


        // Starts from the agencies cached by the last successful search, so a rebuilt view shows
        // them at once. A null cache leaves the list empty.
        ArrayList<Agence> agences = PartenamutParams.getOmnimutParams().getAgences();
        if(agences != null){
            lAgence.addAll(agences);
        }

        // The radios stay disabled until there is data, either from the cache below or from a
        // search result.
        rbBl.setEnabled(false);
        rbAgence.setEnabled(false);


        adapter = new AgenceAdapter(getActivity());
        // Each radio shows only its own kind of entry, agencies or mailboxes, of the last search.
        View.OnClickListener onKindClick = new View.OnClickListener() {
            @Override
            public void onClick(View radio) {
                adapter.setBl(radio == rbBl);
                ArrayList<Agence> shown = new ArrayList<>();
                for (Agence agence : lAgence) {
                    // An entry is kept when its letter-box flag matches the mode just set. For
                    // example, tapping rbBl sets isBl to true and keeps only entries whose
                    // isLetterBox is true.
                    if (agence.isLetterBox() == adapter.isBl()) shown.add(agence);
                }
                adapter.setData(shown);
                adapter.notifyDataSetChanged();
            }
        };
        rbAgence.setOnClickListener(onKindClick);
        rbBl.setOnClickListener(onKindClick);
        list.setEmptyView(view.findViewById(R.id.activity_agences_empty));
        list.setAdapter(adapter);
        if(lAgence.size() > 0) {

            // Cached results are sorted by Agence's natural order only in the Partenamut build and
            // only with GPS off. Otherwise they keep the order in which the search returned them.
            if (Partenamut.IS_PARTENAMUT && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Collections.sort(lAgence);
            }
            adapter.setData(lAgence);
            adapter.setBl(false);
            adapter.notifyDataSetChanged();
            mAgencesLayout.setVisibility(View.VISIBLE);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long l) {
                Intent i = new Intent(getActivity(), DetailAgenceActivity.class);
                Bundle b = new Bundle();
                // The position indexes adapter.getListe(), the filtered list the tapped row
                // belongs to, not lAgence, whose positions differ once a radio has filtered it.
                b.putParcelable("agence", adapter.getListe().get(pos));
                i.putExtras(b);
                startActivity(i);
            }

        });


        // With cached data there is nothing to wait for, so the loading view and placeholder hide
        // and the radios are enabled.
        if (lAgence != null && lAgence.size() > 0) {
            loadingLayout.setVisibility(View.GONE);

            mLocalisationPlaceholderTextView.setVisibility(View.GONE);
            rbAgence.setEnabled(true);
            rbBl.setEnabled(true);
        }

        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
    }

    /**
     * Opens the system location settings so the user can turn location on, and reports the tap to
     * both analytics paths.
     */
    private View.OnClickListener onClickEnableLocation = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            TrackingHelper.sendEvent(getActivity(), mScreenName, new AnalyticsEvent("contact", "send", "button_send"));
            sendAnalyticsEvent("send");
        }
    };

    /**
     * Builds the city search URL from the city's French name, its postal code and the preferred
     * language. With no city selected, nothing is sent and the views stay as they are.
     */
    private void searchAgencies(boolean showAgencesLayout) {
        CitySuggestion selectedCity = mCitiesSuggestionsAdapter.getSelectedCity();
        if (selectedCity != null)
            searchAgencies(showAgencesLayout, String.format(PartenamutParams.URL_AGENCES, selectedCity.getCityFR(), selectedCity.getPostalCode(), PASharedPrefs.getInstance().getPreferredLanguage()));
    }

    /**
     * Shows the loading view and hides the placeholder before the request is sent. On success, the
     * parsed list replaces both lAgence and the shared cache (which is created if it was null),
     * the radios are enabled and the agencies view is forced. On failure the list is emptied. The
     * layout is then always shown with GPS off, but with GPS on only when showAgencesLayout is
     * set.
     */
    private void searchAgencies(final boolean showAgencesLayout, String url) {
        loadingLayout.setVisibility(View.VISIBLE);
        mLocalisationPlaceholderTextView.setVisibility(View.GONE);
        ApiRetriever.getInstance().searchAgenciesWithCoordinates(url, new PAResponseCallback() {
            @Override
            public void onSuccess(String response, int statusCode) {
                super.onSuccess(response, statusCode);
                ArrayList<Agence> agenceList = Agence.agencesFromJson(response);
                lAgence.clear();
                lAgence.addAll(agenceList);

                ArrayList<Agence> agences = PartenamutParams.getOmnimutParams().getAgences();
                if(agences == null){
                    agences = new ArrayList<>();
                    PartenamutParams.getOmnimutParams().setAgences(agences);
                }
                // The cache is filled before lAgence is sorted, and it is a separate list, so it
                // keeps the order the response gave.
                agences.clear();
                agences.addAll(lAgence);

                loadingLayout.setVisibility(View.GONE);
                rbAgence.setEnabled(true);
                rbBl.setEnabled(true);
                if (Partenamut.IS_PARTENAMUT) {
                    Collections.sort(lAgence);
                }
                adapter.setData(lAgence);
                adapter.notifyDataSetChanged();
                // performClick is used, not setChecked, so the radio's click handling runs as if
                // the user had tapped it: the list keeps the agencies only.
                rbAgence.performClick();
                if (showAgencesLayout) mAgencesLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String response, int statusCode) {
                super.onFailure(response, statusCode);
                lAgence.clear();
                adapter.setData(lAgence);

                loadingLayout.setVisibility(View.GONE);
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (showAgencesLayout) mAgencesLayout.setVisibility(View.VISIBLE);
                } else {
                    mAgencesLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i("Connection success", "Connected !");
        getCurrentLocation();
        if (mCurrentLocation != null && (lAgence == null || lAgence.size() == 0)) {
            searchAgenciesNearMe();
        }

        // Updates are requested only with GPS on.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Requests a single high-accuracy fix, with no minimum displacement, delivered to
     * onLocationChanged. Without permission it opens the dialog, unless one is already pending.
     */
    private void startLocationUpdates() {
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setSmallestDisplacement(0);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setNumUpdates(1);
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        }else if(!isRequestingPermissions){
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.permission_rationale_localisation), PERMISSION_LOCATION_UPDATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            isRequestingPermissions = true;
        }
    }

    /**
     * Uses the fused provider's cached fix when there is one and searches near it. When none is
     * cached, it falls back to asking for a live update.
     */
    private void getCurrentLocation() {
        if (EasyPermissions.hasPermissions(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION)) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
            if (mCurrentLocation == null) {
                startLocationUpdates();
            }else{
                searchAgenciesNearMe();
            }
        }else if(!isRequestingPermissions){
            EasyPermissions.requestPermissions(getActivity(),getString(R.string.permission_rationale_localisation),PERMISSION_LAST_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION);
            isRequestingPermissions = true;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("Connection failed", connectionResult.toString());
    }

    /**
     * The screen name is chosen from the GPS state on every resume, so coming back from settings
     * with location turned on reports the enabled screen. The name is also passed to the search
     * field. super.onResume runs first, so any screen-visible report from PAFragment still uses
     * the name set before this update.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isAdded() && getActivity() != null) {
            if (((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mScreenName = TrackingHelper.SCREEN_NAME_LOCALISATION_ENABLED;
            }else{
                mScreenName = TrackingHelper.SCREEN_NAME_LOCALISATION_DISABLED;
            }
            mSearchEditText.setScreenName(mScreenName);
        }
    }

    /**
     * Updates are removed at once because only one fix is wanted. The search runs only while no
     * results are listed, so a later fix does not replace results already shown.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        stopLocationUpdates();
        if (lAgence == null || lAgence.size() == 0) {
            searchAgenciesNearMe();
        }
    }

    /**
     * Acts only on a connected client, so it is harmless on pause or stop when the client never
     * connected.
     */
    private void stopLocationUpdates() {
        if(mLocationClient != null && mLocationClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    /**
     * Sticky registration delivers a LocationProviderChangedEvent that was posted while the
     * fragment was stopped as soon as the fragment starts again.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * The client is disconnected here, so the next connect, from onEvent or setMenuVisibility,
     * goes through onConnected again.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        stopLocationUpdates();
        if (mLocationClient != null && mLocationClient.isConnected()) mLocationClient.disconnect();
    }

    /**
     * With GPS on, it searches by the current coordinates. With GPS off, it falls back to the
     * selected city, which sends nothing if no city was chosen.
     */
    private void searchAgenciesNearMe() {
        if (mCurrentLocation != null) {
            if (((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                searchAgencies(true, String.format(PartenamutParams.URL_AGENCES_LAT_LNG, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), PASharedPrefs.getInstance().getPreferredLanguage()));
            } else
                searchAgencies(true);
        }
    }

    /**
     * EventBus calls this for each LocationProviderChangedEvent. With GPS off and nothing listed,
     * the placeholder replaces the loading view; results already listed stay visible.
     */
    public void onEvent(LocationProviderChangedEvent event) {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            loadingLayout.setVisibility(View.VISIBLE);
            mLocalisationPlaceholderTextView.setVisibility(View.GONE);
            // The location lookup is deferred by 1000 ms after the provider turns on, and the
            // loading view stays visible in the meantime. A client disconnected in onStop looks
            // the location up once connect() below reaches onConnected.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLocationClient == null || mLocationClient.isConnected()) getCurrentLocation();
                    // This search runs only while the list is still empty, so results already
                    // shown are kept.
                    if (mCurrentLocation != null && (lAgence == null || lAgence.size() == 0)) {
                        searchAgenciesNearMe();
                    }
                    if (mLocationClient != null && mLocationClient.isConnected()) {
                        startLocationUpdates();
                    } else if (mLocationClient != null) {
                        mLocationClient.connect();
                    }
                }
            }, 1000);
        } else {
            if (lAgence != null && lAgence.size() == 0) {
                loadingLayout.setVisibility(View.GONE);
                mLocalisationPlaceholderTextView.setVisibility(View.VISIBLE);
            }
        }
        // Removing the sticky event stops the next registration in onStart from handling the same
        // change again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Clears the pending flag and lets EasyPermissions route the result, by request code, to
     * onPermissionsGranted or onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.isRequestingPermissions = false;
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    /**
     * Resumes the step that asked for permission. Any other request code is ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        this.isRequestingPermissions = false;
        if(requestCode == PERMISSION_LAST_LOCATION){
            getCurrentLocation();
        }else if(requestCode == PERMISSION_LOCATION_UPDATE){
            startLocationUpdates();
        }

    }

    /**
     * A denial only clears the flag. The views keep their current state, and a later call may ask
     * again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        this.isRequestingPermissions = false;
    }

    /**
     * Reacts only when the fragment's menu is made visible. The pending flag is reset so a dialog
     * can be shown again. The client is then built if needed and connected, or asked for updates
     * if it is already connected.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(menuVisible){

            isRequestingPermissions = false;
            AppUtils.retryOnFailure(new Runnable() {
                @Override
                public void run() {
                    int googlePlayAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());

                    // Without Play services nothing happens here. The error dialog is shown only
                    // from onViewCreated.
                    if (googlePlayAvailable == ConnectionResult.SUCCESS) {
                        if (mLocationClient == null) {
                            mLocationClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(AgencesFragment.this).addOnConnectionFailedListener(AgencesFragment.this).addApi(LocationServices.API).build();
                        }

                        if (!mLocationClient.isConnected()) {
                            mLocationClient.connect();
                        } else {
                            startLocationUpdates();
                        }
                    }
                }
            },200,4);
        }

    }
}
