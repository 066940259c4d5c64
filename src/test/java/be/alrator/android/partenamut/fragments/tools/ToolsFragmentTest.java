/*
 * Checks the home screen's tools list: each of the first three rows must show its label with the
 * right icon on its left, and a click on each must start the right screen. The rows are built
 * straight from the list's adapter. The clicks are read back from the activities the home activity
 * started, one per click.
 */
package be.alrator.android.partenamut.fragments.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import be.alrator.android.partenamut.AppTestCase;
import be.alrator.android.partenamut.PartenamutHomeActivity;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.ToolsActivity;
import be.alrator.android.partenamut.activities.ScanByPhoneActivity;

import org.junit.Test;

public class ToolsFragmentTest extends AppTestCase {

    @Test
    public void eachRowShowsItsIconAndOpensItsScreen() {
        login();
        PartenamutHomeActivity home = open(PartenamutHomeActivity.class, new Intent(app, PartenamutHomeActivity.class));
        ListView rows = home.findViewById(R.id.tools_listview);
        int[] icons = {R.drawable.ic_stickers, R.drawable.ic_travel_documents, R.drawable.ic_documents_send};
        String[] labels = {app.getString(R.string.tools_stickers_request), app.getString(R.string.tools_documents_request),
                app.getString(R.string.tools_document_send)};

        for (int i = 0; i < 3; i++) {
            // With a null convertView the adapter inflates a fresh row. Index 0 of
            // getCompoundDrawables is the left drawable, and the shadow records which resource it
            // was loaded from.
            TextView row = (TextView) rows.getAdapter().getView(i, null, rows);
            assertEquals(labels[i], row.getText().toString());
            assertEquals(icons[i], shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
        }
        rows.performItemClick(null, 0, 0);
        // Each getNextStartedActivity call takes the intent off the queue, so every click is
        // checked only against the intent it started.
        Intent stickers = shadowOf(home).getNextStartedActivity();
        assertEquals(ToolsActivity.class.getName(), stickers.getComponent().getClassName());
        assertEquals(ToolsActivity.TYPE_VIGNETTES, stickers.getIntExtra("type", -1));
        rows.performItemClick(null, 1, 1);
        assertEquals(ToolsActivity.TYPE_DOCUMENTS_VOYAGE, shadowOf(home).getNextStartedActivity().getIntExtra("type", -1));
        rows.performItemClick(null, 2, 2);
        assertEquals(ScanByPhoneActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
