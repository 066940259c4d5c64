/*
 * Carries the result of one request together with the Dossier it was for; the two-argument form is
 * the success case with code and message left null, the four-argument form records a refusal or
 * error.
 */
package be.alrator.android.partenamut.events;

import be.alrator.android.partenamut.domain.Dossier;

/**
 * Outcome of one document request (stickers or travel card) for one member.
 */
public class DocumentCompletion {

    private boolean successful;
    private String code;
    private String message;
    private Dossier dossier;

    public DocumentCompletion(boolean successful, Dossier dossier) {
        this(successful, null, null, dossier);
    }

    public DocumentCompletion(boolean successful, String code, String message, Dossier dossier) {
        this.successful = successful;
        this.code = code;
        this.message = message;
        this.dossier = dossier;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Dossier getDossier() {
        return dossier;
    }
}
