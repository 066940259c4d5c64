package be.alrator.android.partenamut.events;

import be.alrator.android.partenamut.domain.Dossier;

/**
 * Outcome of one document request (stickers or travel card) for one member.
 */
public class DocumentCompletion {

    private boolean successFull;
    private String code;
    private String message;
    private Dossier dossier;

    public DocumentCompletion(boolean successFull, Dossier dossier) {
        this(successFull, null, null, dossier);
    }

    public DocumentCompletion(boolean successFull, String code, String message, Dossier dossier) {
        this.successFull = successFull;
        this.code = code;
        this.message = message;
        this.dossier = dossier;
    }

    public boolean isSuccessFull() {
        return successFull;
    }

    public Dossier getDossier() {
        return dossier;
    }
}
