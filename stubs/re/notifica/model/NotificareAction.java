// Stand-in for the push SDK's notification action.
package re.notifica.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificareAction implements Parcelable {

    private String label;

    /**
     * Keeps only the label; the SDK's action also reads its type and target, so here JSON and
     * parcel carry the label alone.
     */
    public NotificareAction(JSONObject json) {
        this.label = json.optString("label", null);
    }

    private NotificareAction(Parcel in) {
        this.label = in.readString();
    }

    /**
     * The stand-in holds no translations, so every context gets the label as sent.
     */
    public String getLocalizedLabel(Context context) {
        return label;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("label", label);
    }

    public static final Creator<NotificareAction> CREATOR = new Creator<NotificareAction>() {
        @Override
        public NotificareAction createFromParcel(Parcel source) {
            return new NotificareAction(source);
        }

        @Override
        public NotificareAction[] newArray(int size) {
            return new NotificareAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
    }
}
