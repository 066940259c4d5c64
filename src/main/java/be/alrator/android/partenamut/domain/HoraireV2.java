/*
 * Describes one schedule slot read from the JSON keys Day, Start, End and Type, where Type is "o"
 * for an opening slot or "a" for an appointment slot. All four values are plain strings. isOpening
 * and isAppointment compare the type with the constants and return false for null or any other
 * value, so a slot can be neither. The Parcel writes and reads day, start, end and type in the
 * same order.
 */
package be.alrator.android.partenamut.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HoraireV2 implements Parcelable {

    public static final String TYPE_OPENING     = "o";
    public static final String TYPE_APPOINTMENT = "a";

    @JsonProperty("Day")
    private String day;

    @JsonProperty("Start")
    private String start;

    @JsonProperty("End")
    private String end;

    @JsonProperty("Type")
    private String type;

    public HoraireV2() {

    }

    public HoraireV2(String day, String start, String end, String type) {
        this.day = day;
        this.start = start;
        this.end = end;
        this.type = type;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isOpening() {
        // Exact, case-sensitive comparison, so "O" does not count as an opening.
        return type != null && type.equals(TYPE_OPENING);
    }

    public boolean isAppointment() {
        return type != null && type.equals(TYPE_APPOINTMENT);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must stay in step with the HoraireV2(Parcel) constructor.
        dest.writeString(this.day);
        dest.writeString(this.start);
        dest.writeString(this.end);
        dest.writeString(this.type);
    }

    protected HoraireV2(Parcel in) {
        this.day = in.readString();
        this.start = in.readString();
        this.end = in.readString();
        this.type = in.readString();
    }

    public static final Creator<HoraireV2> CREATOR = new Creator<HoraireV2>() {
        @Override
        public HoraireV2 createFromParcel(Parcel source) {
            return new HoraireV2(source);
        }

        @Override
        public HoraireV2[] newArray(int size) {
            return new HoraireV2[size];
        }
    };
}
