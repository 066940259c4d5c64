/*
 * Base list adapter that keeps its items in an ArrayList and answers count, item and id from it,
 * with each item id equal to its position. Subclasses get an inflater built from the given context
 * and keep the application context.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Classe de base pour les adapteurs de l'app
 *
 * @param <T> le type des items de la liste
 */
public abstract class OmnimutAdapter<T> extends BaseAdapter {
    protected ArrayList<T> liste = new ArrayList<T>();
    protected LayoutInflater inflater;
    protected Context context;

    public OmnimutAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return liste.size();
    }

    /**
     * Swaps in the new list without notifying, so callers must call notifyDataSetChanged
     * afterwards for attached views to refresh.
     */
    public void setData(ArrayList<T> liste) {
        this.liste = liste;
    }

    @Override
    public Object getItem(int position) {
        return liste.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
