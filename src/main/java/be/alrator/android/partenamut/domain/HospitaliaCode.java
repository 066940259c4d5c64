/*
 * Represents a reference code with descriptions in French, Dutch and English. During JSON reading
 * the backend code is set directly, and the list under referenceValueCodeLanguageDescriptions is
 * spread over the three description fields by language abbreviation. The description fields
 * themselves are not JSON properties. getDescription picks the text for the preferred language
 * kept in shared preferences, and find looks a code up in the shared hospitaliaChapterCodes list.
 */
package be.alrator.android.partenamut.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.util.PASharedPrefs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.Map;

public class HospitaliaCode {
    private String backendCode;

    @JsonIgnore
    private String descriptionFr;

    @JsonIgnore
    private String descriptionNl;

    @JsonIgnore
    private String descriptionEn;

    public String getBackendCode() {
        return backendCode;
    }

    public void setBackendCode(String backendCode) {
        this.backendCode = backendCode;
    }

    public String getDescriptionFr() {
        return descriptionFr;
    }

    public void setDescriptionFr(String descriptionFr) {
        this.descriptionFr = descriptionFr;
    }

    public String getDescriptionNl() {
        return descriptionNl;
    }

    public void setDescriptionNl(String descriptionNl) {
        this.descriptionNl = descriptionNl;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public static @Nullable
    HospitaliaCode find(@NonNull String code) {
        // Linear scan of the shared list that returns the first entry whose backend code equals
        // the argument, or null when none does.
        for (int i = 0; i < PartenamutParams.hospitaliaChapterCodes.size(); i++) {
            if (PartenamutParams.hospitaliaChapterCodes.get(i).getBackendCode().equals(code)) {
                return PartenamutParams.hospitaliaChapterCodes.get(i);
            }
        }
        return null;
    }

    @JsonSetter(value = "referenceValueCodeLanguageDescriptions")
    public void setReferenceValueCodeLanguageDescriptions(ArrayList<Map<String, Object>> referenceValueCodeLanguageDescriptions) {

        // Each entry's abbreviation selects the field: "fr" and "nl" go to their own fields and
        // any other value goes to English, so a later entry for the same field overwrites an
        // earlier one. Example: entries fr, de, en leave English holding the en text.
        for (int i = 0; i < referenceValueCodeLanguageDescriptions.size(); i++) {
            Map<String, Object> map = referenceValueCodeLanguageDescriptions.get(i);
            String abbreviation = (String) map.get("abbreviation");
            String description = (String) map.get("description");

            if (abbreviation.equals("fr")) {
                setDescriptionFr(description);
            } else if (abbreviation.equals("nl")) {
                setDescriptionNl(description);
            } else {
                setDescriptionEn(description);
            }
        }
    }

    @JsonIgnore
    public String getDescription() {
        String lang = PASharedPrefs.getInstance().getPreferredLanguage();
        // Only "fr" and "nl" have their own branch; any other preferred language, English
        // included, falls back to the French description.
        if (lang.equals("fr")) {
            return getDescriptionFr();
        } else if (lang.equals("nl")) {
            return getDescriptionNl();
        }

        return getDescriptionFr();
    }
}
