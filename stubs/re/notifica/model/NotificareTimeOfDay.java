// Stand-in for the push SDK's time of day ("HH:mm").
package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificareTimeOfDay implements Parcelable {

    private String time;

    public NotificareTimeOfDay(String time) {
        this.time = time;
    }

    /**
     * The "HH:mm" text this was built from, which is what NotificareTimeOfDayRange writes to JSON.
     */
    @Override
    public String toString() {
        return time;
    }

    public static final Creator<NotificareTimeOfDay> CREATOR = new Creator<NotificareTimeOfDay>() {
        @Override
        public NotificareTimeOfDay createFromParcel(Parcel source) {
            return new NotificareTimeOfDay(source.readString());
        }

        @Override
        public NotificareTimeOfDay[] newArray(int size) {
            return new NotificareTimeOfDay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
    }
}
