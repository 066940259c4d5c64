/*
 * Shows the emergency numbers screen: five buttons, each labelled with a service name and a number
 * and wired to an OnPhoneEmergencyClickListener that receives a tel: URI. onViewCreated calls one
 * helper per button. Each helper finds its button by id, skips it if the layout lacks it, and
 * passes the label and display number to setupButton, which lays them out on two lines. A static
 * build flag decides whether the two lines get separate text styles or are set as plain text.
 */
package be.alrator.android.partenamut.fragments.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.fragments.PAFragment;
import be.alrator.android.partenamut.util.OnPhoneEmergencyClickListener;
import be.alrator.android.partenamut.util.SpanUtil;

/**
 * This fragment displays the emergencies screen
 */
public class EmergenciesFragment extends PAFragment {

    /**
     * The arguments stay empty; every label and number is fixed in code or in string resources.
     */
    public static EmergenciesFragment newInstance() {
        EmergenciesFragment fragment = new EmergenciesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_urgences, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each helper handles only its own button, so the order of these calls does not change the
        // result.
        buttonUrgenceMedicale(view);
        buttonUrgenceProche(view);
        buttonUrgencePompiers(view);
        buttonUrgenceEuropeenne(view);
        buttonUrgencePolice(view);
    }

    private void buttonUrgenceMedicale(View view) {
        // The null check lets a layout variant leave this button out without crashing.
        Button button = (Button) view.findViewById(R.id.b_urgence_medicale);
        if (button != null) {
            // This label is hard-coded rather than read from a string resource, and the number
            // shown is formatted differently from the number dialed.
            setupButton(button, "Mediphone Assist", "0032 20000 000");
            button.setOnClickListener(new OnPhoneEmergencyClickListener(getActivity(), "tel:+3220000000"));
        }
    }

    private void buttonUrgenceProche(View view) {
        Button button = (Button) view.findViewById(R.id.b_urgence_medicale_locale);
        if (button != null) {
            // For the short numbers, the text shown is exactly the digits after "tel:".
            setupButton(button, getString(R.string.activity_urgences_label_medical_locale), "100");
            button.setOnClickListener(new OnPhoneEmergencyClickListener(getActivity(), "tel:100"));
        }
    }

    private void buttonUrgencePompiers(View view) {
        Button button = (Button) view.findViewById(R.id.b_urgence_medicale_europe);
        if (button != null) {
            setupButton(button, getString(R.string.activity_urgences_pompiers), "100");
            button.setOnClickListener(new OnPhoneEmergencyClickListener(getActivity(), "tel:100"));
        }
    }

    private void buttonUrgenceEuropeenne(View view) {
        Button button = (Button) view.findViewById(R.id.b_urgence_medicale_police);
        if (button != null) {
            setupButton(button, getString(R.string.activity_urgences_european_number), "112");
            button.setOnClickListener(new OnPhoneEmergencyClickListener(getActivity(), "tel:112"));
        }
    }

    private void buttonUrgencePolice(View view) {
        Button button = (Button) view.findViewById(R.id.b_urgence_pol_fed);
        if (button != null) {
            setupButton(button, getString(R.string.activity_urgences_police), "101");
            button.setOnClickListener(new OnPhoneEmergencyClickListener(getActivity(), "tel:101"));
        }
    }

    /**
     * Shows the title and the phone number on two lines of the button
     */
    private void setupButton(Button button, String title, String phoneNumber) {
        if (button != null) {
            // Styled variant: a space is put before the title and a line break after it, so the
            // number falls on a second line in the sublabel style.
            if (Partenamut.IS_PARTENA) {
                SpanUtil.setSpans(button, new SpanUtil(getActivity(), " " + title + "\n", R.style.ButtonTextMainLabel), new SpanUtil(getActivity(), phoneNumber, R.style.ButtonTextSubLabel));
            } else {
                // Plain variant: the same two lines without styles and without the leading space.
                button.setText(title + "\n" + phoneNumber);
            }
        }
    }
}
