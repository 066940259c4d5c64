// Stand-in for the push SDK's notification attachment (a media file's type and address).
package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class NotificareAttachment implements Parcelable {

    private String mimeType;
    private String uri;

    public NotificareAttachment(JSONObject json) {
        this.mimeType = json.optString("mimeType", null);
        this.uri = json.optString("uri", null);
    }

    private NotificareAttachment(Parcel in) {
        this.mimeType = in.readString();
        this.uri = in.readString();
    }

    public static final Creator<NotificareAttachment> CREATOR = new Creator<NotificareAttachment>() {
        @Override
        public NotificareAttachment createFromParcel(Parcel source) {
            return new NotificareAttachment(source);
        }

        @Override
        public NotificareAttachment[] newArray(int size) {
            return new NotificareAttachment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mimeType);
        dest.writeString(uri);
    }
}
