/*
 * Holds a daily time window as a start and an end time of day, built from JSON, from two given
 * times or from a Parcel. The JSON constructor rejects input that lacks either bound.
 * writeToParcel and the Parcel constructor share one Bundle keyed by start and end.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificareTimeOfDayRange implements Parcelable {

    private static String START_KEY = "start";
    private static String END_KEY = "end";

    private NotificareTimeOfDay start;
    private NotificareTimeOfDay end;

    public NotificareTimeOfDayRange(@NonNull JSONObject json) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so if either bound
        // is absent the constructor throws before parsing anything.
        if (json.isNull("start") || json.isNull("end")) {
            throw new JSONException("invalid timeOfDayRange json type");
        }

        // Each bound arrives as a string and is parsed by the NotificareTimeOfDay constructor.
        this.start = new NotificareTimeOfDay(json.getString("start"));
        this.end = new NotificareTimeOfDay(json.getString("end"));
    }

    public NotificareTimeOfDayRange(@NonNull NotificareTimeOfDay start, @NonNull NotificareTimeOfDay end) {
        this.start = start;
        this.end = end;
    }

    public NotificareTimeOfDayRange(@NonNull Parcel parcel) {
        // Reads the Bundle written by writeToParcel; the class loader lets the two nested
        // NotificareTimeOfDay Parcelables be rebuilt.
        Bundle bundle = parcel.readBundle(NotificareTimeOfDayRange.class.getClassLoader());

        this.start = bundle.getParcelable(START_KEY);
        this.end = bundle.getParcelable(END_KEY);
    }

    public NotificareTimeOfDay getStart() {
        return start;
    }

    public void setStart(@NonNull NotificareTimeOfDay start) {
        this.start = start;
    }

    public NotificareTimeOfDay getEnd() {
        return end;
    }

    public void setEnd(@NonNull NotificareTimeOfDay end) {
        this.end = end;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();

        // The NotificareTimeOfDay objects themselves are put under the start and end keys.
        json.put("start", this.getStart());
        json.put("end", this.getEnd());

        return json;
    }

    /**
     * Creator for Parcelable.
     */
    public static Creator<NotificareTimeOfDayRange> CREATOR = new Creator<NotificareTimeOfDayRange>() {
        @Override
        public NotificareTimeOfDayRange[] newArray(int size) {
            return new NotificareTimeOfDayRange[size];
        }

        @Override
        public NotificareTimeOfDayRange createFromParcel(Parcel source) {
            return new NotificareTimeOfDayRange(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();

        // Both bounds are stored as nested Parcelables under the same keys the Parcel constructor
        // reads.
        bundle.putParcelable(START_KEY, this.start);
        bundle.putParcelable(END_KEY, this.end);

        dest.writeBundle(bundle);
    }
}
