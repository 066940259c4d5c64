/*
 * Holds one day's schedule as two free-text slots, morning and afternoon, where "-" marks a closed
 * slot. getHours joins both slots and hides a fully closed day, while getAm and getPm swap a
 * closed slot for the localized closed label. getTranslatedDay turns the day name into a string
 * resource lookup. The object travels between Android components as a Parcel of day, am and pm in
 * that order.
 */
package be.alrator.android.partenamut.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import be.alrator.android.partenamut.R;

public class Horaire implements Parcelable {

    private String day;
    private String am;
    private String pm;

    public Horaire() {

    }

    public Horaire(String day, String am, String pm) {
        this.day = day;
        this.am = am;
        this.pm = pm;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHours() {
        // Example: am "9:00-12:00" and pm "-" give "9:00-12:00 | -"; only when both are exactly
        // "-" is the text "- | -" and an empty string returned.
        String hours = am + " | " + pm;
        if (hours.equals("- | -")) {
            return "";
        }
        return hours;
    }

    public String getAm(Context context) {
        // A null slot is replaced in the field itself by an empty string, so later calls, getHours
        // included, see "" rather than null.
        if (am == null) {
            am = "";
        }
        // A closed slot shows the localized closed label; the stored "-" stays for getHours.
        if(am.trim().equals("-")) {
            return context.getString(R.string.agency_closed);
        }
        return am;
    }

    public void setAm(String am) {
        this.am = am;
    }

    public String getPm(Context context) {
        if (pm == null) {
            pm = "";
        }

        // Shows a closed slot in the same way as getAm.
        if(pm.trim().equals("-")) {
            return context.getString(R.string.agency_closed);
        }

        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public String getTranslatedDay(Context context) {
        String day = getDay().substring(0, 2); // We keep the 2 first letter of the day
        // Example: a day of "Monday" yields the key "day_Mo", which is resolved by name among the
        // app's string resources at runtime.
        String key = "day_" + day;

        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Horaire(Parcel) constructor.
        dest.writeString(this.day);
        dest.writeString(this.am);
        dest.writeString(this.pm);
    }

    protected Horaire(Parcel in) {
        this.day = in.readString();
        this.am = in.readString();
        this.pm = in.readString();
    }

    public static final Parcelable.Creator<Horaire> CREATOR = new Parcelable.Creator<Horaire>() {
        @Override
        public Horaire createFromParcel(Parcel source) {
            return new Horaire(source);
        }

        @Override
        public Horaire[] newArray(int size) {
            return new Horaire[size];
        }
    };
}
