/*
 * Models an office or a mailbox that is built from JSON by agenceFromjsonObject and
 * agencesFromJson with org.json, or by Jackson for the annotated fields, and passed between
 * Android components as a Parcelable. Much of its behaviour switches on the global
 * Partenamut.IS_PARTENAMUT flag. Under the flag, sorting uses the postal code, the mailbox and
 * partenamut tests read type and nom, hours are parsed into Horaire, and getMessage returns
 * messageFR. Otherwise sorting uses nom, the tests read the boite and partenamut booleans, hours
 * become HoraireV2, and message is filtered. writeToParcel and the Parcel constructor share one
 * field order.
 */
package be.alrator.android.partenamut.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.JsonParser;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Agence implements Parcelable, Comparable<Agence> {
    /**
     * agenceFromjsonObject stores one of these two values in type, and under the flag isLetterBox
     * compares type with TYPE_BOITE.
     */
    public static final String TYPE_AGENCY = "AGENCY";
    public static final String TYPE_BOITE = "MAILBOX";

    private String nom;
    private String localite;
    private String adresse;
    private String information;
    private String tel;
    private String message;
    private String cp;
    private String type;
    private String messageFR;
    private String messageNL;
    private String messageScheduleFR;
    private String messageScheduleNL;

    /**
     * This field and the following JsonIgnore fields are skipped by Jackson. boite, partenamut,
     * distance and ouvertures are filled by agenceFromjsonObject, while latitude and longitude
     * come only from setters or a parcel.
     */
    @JsonIgnore
    private boolean boite;
    @JsonIgnore
    private boolean partenamut;
    @JsonIgnore
    private double latitude;
    @JsonIgnore
    private double longitude;
    /**
     * Stays 0 when the JSON has no distance key.
     */
    @JsonIgnore
    private float distance;
    @JsonIgnore
    private ArrayList<Horaire> ouvertures;

    /**
     * Jackson fills this list from the JSON key ouvertures. The org.json path reads the same key
     * into either ouvertures or this list, depending on the flag.
     */
    @JsonProperty("ouvertures")
    private List<HoraireV2> ouverturesV2;


    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getLocalite() {
        return localite;
    }

    public void setLocalite(String localite) {
        this.localite = localite;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getAdresse() {
        return adresse;

    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public ArrayList<Horaire> getOuvertures() {
        return ouvertures;
    }

    public void setOuvertures(ArrayList<Horaire> ouvertures) {
        this.ouvertures = ouvertures;
    }


    public List<HoraireV2> getOuverturesV2() {
        return ouverturesV2;
    }

    public void setOuverturesV2(List<HoraireV2> ouverturesV2) {
        this.ouverturesV2 = ouverturesV2;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public boolean isBoite() {
        return boite;
    }

    public void setBoite(boolean boite) {
        this.boite = boite;
    }

    /**
     * Under the flag, a null cp sorts before any non-null cp and two nulls are equal. Without the
     * flag the order is by nom, and both names must be non-null.
     */
    @Override
    public int compareTo(Agence ag) {
        if (Partenamut.IS_PARTENAMUT) {
            if (getCp() == null && ag.getCp() == null) {
                return 0;
            } else if (getCp() == null) {
                return -1;
            } else if (ag.getCp() == null) {
                return 1;
            } else {
                try {
                    // The codes are compared as numbers, so "900" comes before "1000", although
                    // plain string order would put "1000" first.
                    return Integer.valueOf(getCp()).compareTo(Integer.valueOf(ag.getCp()));
                } catch (Exception e) {
                    // If either code is not a whole number, parsing throws and the two agencies
                    // rank as equal.
                    return 0;
                }
            }

        } else {
            return nom.compareTo(ag.getNom());
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    /**
     * A null message is replaced by "" and kept, so the replace call below always has a string to
     * work on. Under the flag the result is messageFR, which may itself be null, and message is
     * not used.
     */
    public String getMessage() {
        if (message == null) {
            message = "";
        }
        if (Partenamut.IS_PARTENAMUT) {
            return messageFR;
        } else {
            // Only this exact HTML paragraph is removed. Any other text in message is returned as
            // it stands.
            return message.replace("<p><strong>ALGEMENE COMMUNICATIE KANTOOR FR!</strong></p>", "");
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessageFR() {
        return messageFR;
    }

    public void setMessageFR(String messageFR) {
        this.messageFR = messageFR;
    }

    public String getMessageNL() {
        return messageNL;
    }

    public void setMessageNL(String messageNL) {
        this.messageNL = messageNL;
    }

    public String getMessageScheduleFR() {
        return messageScheduleFR;
    }

    public void setMessageScheduleFR(String messageScheduleFR) {
        this.messageScheduleFR = messageScheduleFR;
    }

    public String getMessageScheduleNL() {
        return messageScheduleNL;
    }

    public void setMessageScheduleNL(String messageScheduleNL) {
        this.messageScheduleNL = messageScheduleNL;
    }

    /**
     * The default colour is color_blue_account. A mailbox switches to pa_orange with the
     * agency_letterbox label; otherwise the label is agency_partenamut or agency, according to
     * isPartenamutAgency.
     */
    public void displayType(Context context, TextView view) {
        int color = context.getResources().getColor(R.color.color_blue_account);
        int type;

        if (isLetterBox()) {
            color = context.getResources().getColor(R.color.pa_orange);
            type = R.string.agency_letterbox;
        } else {
            type = isPartenamutAgency() ? R.string.agency_partenamut : R.string.agency;
        }

        view.setTextColor(color);
        view.setText(context.getString(type));

    }

    public boolean isPartenamutAgency() {
        // Same test as isPartenamut, but through getNom. Under the flag it is a case-sensitive
        // substring match on the name.
        return Partenamut.IS_PARTENAMUT ? getNom().contains("Partenamut") : isPartenamut();
    }

    public boolean isLetterBox() {
        // agenceFromjsonObject sets type and boite together, so both branches agree for agencies
        // parsed there.
        return Partenamut.IS_PARTENAMUT ? TYPE_BOITE.equals(type) : boite;
    }

    public boolean isPartenamut() {
        return Partenamut.IS_PARTENAMUT ? nom.contains("Partenamut") : partenamut;
    }

    public void setPartenamut(boolean partenamut) {
        this.partenamut = partenamut;
    }

    /**
     * Malformed JSON gives null, and the stack trace is printed only in DEBUG builds.
     */
    public static Agence agenceFromjson(String json) {
        try {
            return agenceFromjsonObject(new JSONObject(json));

        } catch (JSONException e) {
            if (Partenamut.DEBUG)
                e.printStackTrace();
            return null;
        }

    }

    public boolean isMessageValid(){
        // True only when message holds some non-blank text other than the literal word null. For
        // example, " null " gives false and "Closed Monday" gives true.
        return (message != null && !message.trim().isEmpty() && !message.trim().equals("null") && message.trim().length() > 0);
    }

    /**
     * The keys nom, adresse, cp, localite, telephone, freeText, boite and PartenaMut are required.
     * If any is missing, JSONException leads to a null result. The boite and PartenaMut flags are
     * true only for the exact string "1"; boite also gives the type.
     */
    public static Agence agenceFromjsonObject(JSONObject jsonObject) {
        try {
            Agence agence = new Agence();
            agence.setNom(jsonObject.getString("nom"));
            agence.setAdresse(jsonObject.getString("adresse"));
            agence.setCp(jsonObject.getString("cp"));
            agence.setLocalite(jsonObject.getString("localite"));
            agence.setTel(jsonObject.getString("telephone"));
            agence.setMessage(jsonObject.getString("freeText"));
            agence.setBoite(jsonObject.getString("boite").equals("1"));
            agence.setType(agence.isBoite() ? TYPE_BOITE : TYPE_AGENCY);
            agence.setPartenamut(jsonObject.getString("PartenaMut").equals("1"));

            // The hours are read only when the key holds an array. A missing key, a non-array
            // value or an empty array leaves both hour lists null.
            if (jsonObject.has("ouvertures") && jsonObject.get("ouvertures") instanceof JSONArray) {
                JSONArray ouvertures = jsonObject.getJSONArray("ouvertures");

                if (ouvertures != null && ouvertures.length() > 0) {
                    // Under the flag, each element needs jour and a horaire object with am and pm.
                    // A missing key raises a JSONException, and then the whole agency becomes
                    // null.
                    if (Partenamut.IS_PARTENAMUT) {
                        ArrayList<Horaire> horaires = new ArrayList<Horaire>();
                        for (int i = 0; i < ouvertures.length(); i++) {
                            JSONObject ouverture = ouvertures.getJSONObject(i);
                            String jour = ouverture.getString("jour");
                            JSONObject horaire = ouverture.getJSONObject("horaire");
                            horaires.add(new Horaire(jour, horaire.getString("am"), horaire.getString("pm")));
                        }
                        agence.setOuvertures(horaires);

                    } else {
                        List<HoraireV2> horaires = new ArrayList<>();
                        for (int i = 0; i < ouvertures.length(); i++) {
                            // Without the flag, each element is converted to HoraireV2 by
                            // JsonParser.objectFromJson.
                            horaires.add(JsonParser.objectFromJson(ouvertures.getJSONObject(i), HoraireV2.class));
                        }
                        agence.setOuverturesV2(horaires);
                    }

                }
            }

            if (jsonObject.has("distance")) {
                // getString also accepts a numeric JSON value as text. A value that does not parse
                // as a float throws NumberFormatException, which is not the JSONException caught
                // below.
                agence.setDistance(Float.valueOf(jsonObject.getString("distance")));
            }
            return agence;

        } catch (JSONException e) {
            if (Partenamut.DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * An element that fails agenceFromjsonObject is skipped, and the rest of the list is kept.
     * Malformed array text, or an element that is not an object, makes the whole result null. Here
     * the stack trace is printed whatever the DEBUG setting.
     */
    public static ArrayList<Agence> agencesFromJson(String json) {
        try {
            JSONArray array = new JSONArray(json);

            ArrayList<Agence> agences = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {

                Agence a = agenceFromjsonObject(array.getJSONObject(i));
                if (a != null) {
                    // Only mailboxes and entries with at least one opening slot (V2, or Horaire
                    // under the flag) are kept.
                    if (a.isLetterBox() || (a.getOuverturesV2() != null && !a.getOuverturesV2().isEmpty())
                            || (a.getOuvertures() != null && !a.getOuvertures().isEmpty())) {
                        agences.add(a);
                    }
                }
            }
            return agences;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes must match the reads in the Parcel constructor, or every field
     * after the first mismatch is read wrongly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nom);
        dest.writeString(this.localite);
        dest.writeString(this.adresse);
        dest.writeString(this.information);
        dest.writeString(this.tel);
        dest.writeString(this.message);
        dest.writeString(this.cp);
        dest.writeString(this.type);
        dest.writeString(this.messageFR);
        dest.writeString(this.messageNL);
        dest.writeString(this.messageScheduleFR);
        dest.writeString(this.messageScheduleNL);
        // Booleans are written as single bytes, 1 for true.
        dest.writeByte(this.boite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.partenamut ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeFloat(this.distance);
        // A null list is written as null and comes back as null from createTypedArrayList, so an
        // empty list and a missing list stay distinct.
        dest.writeTypedList(this.ouvertures);
        dest.writeTypedList(this.ouverturesV2);
    }

    public Agence() {
    }

    /**
     * The reads follow the write order in writeToParcel exactly.
     */
    protected Agence(Parcel in) {
        this.nom = in.readString();
        this.localite = in.readString();
        this.adresse = in.readString();
        this.information = in.readString();
        this.tel = in.readString();
        this.message = in.readString();
        this.cp = in.readString();
        this.type = in.readString();
        this.messageFR = in.readString();
        this.messageNL = in.readString();
        this.messageScheduleFR = in.readString();
        this.messageScheduleNL = in.readString();
        this.boite = in.readByte() != 0;
        this.partenamut = in.readByte() != 0;
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.distance = in.readFloat();
        this.ouvertures = in.createTypedArrayList(Horaire.CREATOR);
        this.ouverturesV2 = in.createTypedArrayList(HoraireV2.CREATOR);
    }

    public static final Parcelable.Creator<Agence> CREATOR = new Parcelable.Creator<Agence>() {
        @Override
        public Agence createFromParcel(Parcel source) {
            return new Agence(source);
        }

        @Override
        public Agence[] newArray(int size) {
            return new Agence[size];
        }
    };
}
