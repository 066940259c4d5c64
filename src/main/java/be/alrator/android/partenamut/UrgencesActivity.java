/*
 * Emergency screen. Each of five buttons, if present in the layout, gets a two-line label of name
 * and number, and dials that number through OnPhoneClickListener when tapped.
 */
package be.alrator.android.partenamut;

import android.os.Bundle;
import android.widget.Button;

import be.alrator.android.partenamut.util.OnPhoneClickListener;
import be.alrator.android.partenamut.util.SpanUtil;

public class UrgencesActivity extends AbstractActivity {

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_urgences);
      getSupportActionBar().setTitle(R.string.activity_main_label_urgence);

      Button button = (Button) findViewById(R.id.b_urgence_medicale);

      // The null checks let a layout leave out any button. Here the shown number is spaced for
      // reading, so the dial URI is written separately in international form rather than built
      // from it.
      if (button != null) {
         setupButton(button, "Mediphone Assist", "0032 27789 494");
         button.setOnClickListener(new OnPhoneClickListener(this, "tel:+3227789494"));
      }

      button = (Button) findViewById(R.id.b_urgence_medicale_locale);

      if (button != null) {
         // From here on, one constant feeds both the label and the "tel:" URI, so the shown number
         // and the dialled number stay the same.
         final String SECOURS_NUMBER = "100";
         setupButton(button,
                     getString(R.string.activity_urgences_label_medical_locale),
                     SECOURS_NUMBER);
         button.setOnClickListener(new OnPhoneClickListener(this, "tel:" + SECOURS_NUMBER));
      }

      button = (Button) findViewById(R.id.b_urgence_medicale_europe);

      if (button != null) {
         final String FIREFIGHTERS_NUMBER = "100";
         setupButton(button,
                     getString(R.string.activity_urgences_pompiers),
                     FIREFIGHTERS_NUMBER);
         button.setOnClickListener(new OnPhoneClickListener(this, "tel:" + FIREFIGHTERS_NUMBER));
      }

      button = (Button) findViewById(R.id.b_urgence_medicale_police);

      if (button != null) {
         final String EUROPEAN_NUMBER = "112";
         setupButton(button,
                     getString(R.string.activity_urgences_european_number),
                     EUROPEAN_NUMBER);
         button.setOnClickListener(new OnPhoneClickListener(this, "tel:" + EUROPEAN_NUMBER));
      }

      button = (Button) findViewById(R.id.b_urgence_pol_fed);

      if (button != null) {
         final String POLICE_FED_NUMBER = "101";
         setupButton(button,
                     "Police F\u00e9d\u00e9rale",
                     POLICE_FED_NUMBER);
         button.setOnClickListener(new OnPhoneClickListener(this, "tel:" + POLICE_FED_NUMBER));
      }
   }

   /**
    * The Partena flavour uses two styled spans: a label line with a leading space, then the
    * number. Other flavours get the same two lines as plain text, for example "Police
    * Fédérale\n101".
    */
   private void setupButton(Button button, String label, String phone) {
      if (button != null) {
         if (Partenamut.IS_PARTENA) {
            SpanUtil.setSpans(button,
                              new SpanUtil(this, " " + label + "\n", R.style.ButtonTextMainLabel),
                              new SpanUtil(this, phone, R.style.ButtonTextSubLabel));
         } else {
            button.setText(label + "\n" + phone);
         }
      }
   }

}
