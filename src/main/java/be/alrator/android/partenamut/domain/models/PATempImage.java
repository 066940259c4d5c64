/*
 * Carries one image path and its owner's id through the database, intents and collections. equals
 * and hashCode ignore id and declarationId entirely, so an unsaved image and a stored row with the
 * same path count as the same image. The Parcel writes and reads the three fields in one fixed
 * order.
 */
package be.alrator.android.partenamut.domain.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Entity mapped to table "PATEMP_IMAGE": one scanned page of a declaration. It is Parcelable so it
 * can travel in intents, and two images are equal when they have the same path, so a parcelled
 * copy still finds its original in a list.
 */
public class PATempImage implements Parcelable {

    private Long id;
    private String imagePath;
    private Long declarationId;

    public PATempImage() {
    }

    public PATempImage(Long id, String imagePath, Long declarationId) {
        this.id = id;
        this.imagePath = imagePath;
        this.declarationId = declarationId;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getImagePath() {
        return imagePath;
    }
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    public Long getDeclarationId() {
        return declarationId;
    }
    public void setDeclarationId(Long declarationId) {
        this.declarationId = declarationId;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null paths as equal, so two images with no path match each
        // other.
        return o instanceof PATempImage && TextUtils.equals(imagePath, ((PATempImage) o).imagePath);
    }

    @Override
    public int hashCode() {
        // Returning zero for a null path keeps hashCode consistent with equals, which treats two
        // null paths as equal.
        return imagePath == null ? 0 : imagePath.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records null as well as a value, so a null id or declarationId survives the
        // trip. The creator must read the fields back in this same order: id, path, declarationId.
        dest.writeValue(id);
        dest.writeString(imagePath);
        dest.writeValue(declarationId);
    }

    public static final Parcelable.Creator<PATempImage> CREATOR = new Parcelable.Creator<PATempImage>() {
        @Override
        public PATempImage createFromParcel(Parcel in) {
            return new PATempImage((Long) in.readValue(Long.class.getClassLoader()), in.readString(),
                    (Long) in.readValue(Long.class.getClassLoader()));
        }

        @Override
        public PATempImage[] newArray(int size) {
            return new PATempImage[size];
        }
    };
}
