/*
 * Wraps the per-member outcomes; the list passed in is stored as is, not copied, in a public
 * field.
 */
package be.alrator.android.partenamut.events;

import java.util.List;

/**
 * Posted once every requested member has its DocumentCompletion.
 */
public class DocumentResultEvent {

    public List<DocumentCompletion> completions;

    public DocumentResultEvent(List<DocumentCompletion> completions) {
        this.completions = completions;
    }
}
