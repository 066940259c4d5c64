/*
 * Lists document types with the scan-by-phone row layout; ArrayAdapter puts each type's toString
 * into that layout, which must therefore be a TextView.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.domain.models.PADocumentType;

import java.util.ArrayList;

public class DocumentsTypesListAdapter extends ArrayAdapter<PADocumentType> {

    public DocumentsTypesListAdapter(Context c, ArrayList<PADocumentType> documentsTypes) {
        super(c, R.layout.listitem_scan_by_phone_list_fragment, documentsTypes);
    }
}
