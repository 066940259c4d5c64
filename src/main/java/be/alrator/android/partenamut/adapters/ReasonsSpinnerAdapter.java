/*
 * Spinner adapter for reason strings, with a hint entry appended at the end that shows in the
 * closed spinner but not in the drop-down. getCount hides the hint by reporting one less than the
 * list size. The adapter also listens for selections and records the chosen position.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import be.alrator.android.partenamut.R;

import java.util.ArrayList;

public class ReasonsSpinnerAdapter extends ArrayAdapter<String> implements AdapterView.OnItemSelectedListener {
    int mSelectedItem = -1;

    private LayoutInflater mLayoutInflater;
    private ArrayList<String> mObjects;
    private String mHint;
    boolean showHintInRed;

    public ReasonsSpinnerAdapter(Context context, ArrayList<String> objects) {
        super(context, 0, objects);
        mLayoutInflater = LayoutInflater.from(context);
        mObjects = objects;
        mHint = context.getString(R.string.scan_forms_select_reason);
        // This also changes the caller's list, since mObjects is that same list. With three
        // reasons the list grows to four entries, getCount reports 3 and the hint sits at index 3.
        mObjects.add(mHint);
        // Starts at the list size, 4 in that example, which lies beyond every reason index until
        // onItemSelected records a choice.
        mSelectedItem = mObjects.size();
    }

    @Override
    public int getCount() {
        return super.getCount() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        String item;
        // For a position past the list, the view is returned with whatever text it already had.
        try {
            item = mObjects.get(position);
        } catch (IndexOutOfBoundsException ex) {
            return convertView;
        }
        // The hint's index equals getCount(), so that position shows the hint.
        if (position == getCount()) {
            tv.setText(mHint);
        } else {
            tv.setText(item);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

        }

        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        // Drop-down positions stay below getCount(), so the hint never appears in the open list.
        tv.setText(mObjects.get(position));
        return convertView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mSelectedItem = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public int getSelectedItemPosition() {
        return mSelectedItem;
    }

    /**
     * Sets the flag, asks attached views to redraw, then resets the recorded selection to the list
     * size, as the constructor does.
     */
    public void showHintInRed() {
        showHintInRed = true;
        notifyDataSetChanged();
        mSelectedItem = mObjects.size();
    }
}
