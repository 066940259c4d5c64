/*
 * Shows the signed-in user's family dossiers as a tappable list and opens a dossier screen for the
 * chosen entry. onCreateView inflates the layout, attaches an empty DossierAdapter, sends a
 * disconnected user to LoginActivity and wires the click handler. onViewCreated then fills both
 * the local dossiers field and the adapter from the shared PartenamutParams singleton, posts a
 * DossiersCompletionEvent and reveals the content layout. Each tap is reported to three tracking
 * channels before the dossier screen starts.
 */
package be.alrator.android.partenamut;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import be.alrator.android.partenamut.adapters.DossierAdapter;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.events.DossiersCompletionEvent;
import be.alrator.android.partenamut.fragments.PAFragment;
import be.alrator.android.partenamut.util.analytics.AnalyticsEvent;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MonDossierFragment extends PAFragment {

	private ListView list;
	private ArrayList<Dossier> dossiers;
	private LinearLayout mainView;
	private LinearLayout loadingLayout;
	private DossierAdapter adapter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screen name for the inherited tracking field, set before any view exists.
		mScreenName = TrackingHelper.SCREEN_NAME_OVERVIEW_FAMILY_FILES;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);

		this.mainView = (LinearLayout) inflater.inflate(
				R.layout.fragment_mondossier, container, false);

		this.loadingLayout = (LinearLayout) mainView
				.findViewById(R.id.fragment_dossier_loading);

		// Temporary empty list; onViewCreated replaces it with the shared dossier list.
		dossiers = new ArrayList<Dossier>();

		list = (ListView) mainView.findViewById(R.id.fragment_dossier_liste);

		adapter = new DossierAdapter(getActivity());
		list.setAdapter(adapter);

		// The redirect does not stop setup: the view is still built and returned.
		if (!PartenamutParams.getOmnimutParams().isConnected()) {
			Intent intent = new Intent(getActivity().getApplicationContext(),
					LoginActivity.class);
			startActivity(intent);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// One tap is reported three times: to the tracking helper, to the base fragment's
				// analytics method, and to Tealium.
				TrackingHelper.sendEvent(getActivity(), TrackingHelper.SCREEN_NAME_OVERVIEW_FAMILY_FILES, new AnalyticsEvent("consultation", "select", "select_file"));

				sendAnalyticsEvent("select_file");

				TealiumHelper.trackEvent(TealiumHelper.EVENT_TYPE_SELECT, "choose_member", TealiumHelper.ATTR_PRODUCTS_BASKET);

				// The position indexes dossiers, so dossiers must be the same list the adapter
				// shows, or a tap opens the wrong dossier.
				Intent intent = DossierActivity.newIntent(getActivity(), dossiers.get(position));
				getActivity().startActivity(intent);

			}
		});
		return mainView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The loading indicator is hidden at once because the dossiers are read from memory, not
		// fetched.
		loadingLayout.setVisibility(View.GONE);

		// Here and on the next line getDossiers reads the same singleton field, so the click
		// handler and the adapter share one list.
		dossiers = PartenamutParams.getOmnimutParams().getDossiers();
		adapter.setData(PartenamutParams.getOmnimutParams().getDossiers());
		// Posted only after the adapter holds the data.
		EventBus.getDefault().post(new DossiersCompletionEvent());

		adapter.notifyDataSetChanged();
		mainView.findViewById(R.id.fragment_dossier_layout).setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen is tracked again.
		TealiumHelper.trackScreen("GOK - MF - Overview Family Files", "gok-mf-overview_family_files", TealiumHelper.ENV_MENU, TealiumHelper.CAT_PRODUCTS_BASKET);
	}

}
