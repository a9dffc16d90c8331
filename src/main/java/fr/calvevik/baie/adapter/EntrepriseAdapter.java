/*
 * Lists Entreprise rows in a list widget and narrows them with a search that ignores accents. Both
 * constructors and bindData set the displayed list and the full list to the same given object. A
 * filter pass collects matches from one of them into a new list, and publishResults makes that the
 * displayed list. clear empties whichever list is displayed at that moment, and the optional
 * listener learns the match count after each pass.
 */
package fr.calvevik.baie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import fr.calvevik.baie.models.Entreprise;
import fr.calvevik.baie.view.EntrepriseItemView;

import java.text.Normalizer;
import java.util.ArrayList;

public class EntrepriseAdapter extends BaseAdapter implements Filterable {
    private ArrayList<Entreprise> listEntreprise = new ArrayList<>();
    /**
     * Has no initial value: only the constructors and bindData set it, and performFiltering reads
     * its size, so it must be non-null before a filter runs.
     */
    private ArrayList<Entreprise> allListEntreprise;
    private Context _context;

    public EntrepriseAdapter(Context context, ArrayList<Entreprise> listEntreprise) {
        this._context = context;
        // The caller's list is stored by reference, so it is shared rather than copied.
        this.listEntreprise = listEntreprise;
        this.allListEntreprise = this.listEntreprise;
    }

    public EntrepriseAdapter(Context context, ArrayList<Entreprise> listEntreprise, OnFilterPublishedListener onFilterPublishedListener) {
        this._context = context;
        this.listEntreprise = listEntreprise;
        this.allListEntreprise = this.listEntreprise;
        this.onFilterPublishedListener = onFilterPublishedListener;
    }

    public void bindData(ArrayList<Entreprise> listEntreprise)
    {
        this.listEntreprise = listEntreprise;
        this.allListEntreprise = this.listEntreprise;
    }

    @Override
    public int getCount() {
        return this.listEntreprise == null ? 0 : this.listEntreprise.size();
    }

    @Override
    public Entreprise getItem(int position) {
        return this.listEntreprise.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EntrepriseItemView entrepriseItemView;

        if (convertView == null) {
            entrepriseItemView = new EntrepriseItemView(_context);
        } else {
            entrepriseItemView = (EntrepriseItemView) convertView;
        }

        entrepriseItemView.bind(getItem(position));

        return entrepriseItemView;
    }


    private Filter myFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // getCount turns a null displayed list into 0. After a null result, a non-empty full
            // list therefore differs and is searched. This runs off the UI thread, so the displayed
            // list is left to publishResults.
            ArrayList<Entreprise> list = EntrepriseAdapter.this.listEntreprise;
            // Example: 20 companies, a search keeps 3, and the next search compares 20 with 3 and
            // scans all 20.
            if (EntrepriseAdapter.this.allListEntreprise.size() != EntrepriseAdapter.this.getCount()) {
                list = EntrepriseAdapter.this.allListEntreprise;
            }

            FilterResults filterResults = new FilterResults();
            ArrayList<Entreprise> tempList=new ArrayList<>();
            //constraint is the result from text you want to filter against.
            if (constraint != null && list != null) {
                int length= list.size();
                int i = 0;
                while (i < length) {
                    Entreprise item = list.get(i);
                    // Accents go away because NFD splits 'é' into 'e' plus a combining mark, and
                    // the regex removes all non-ASCII chars.
                    String _contentNormalize = Normalizer.normalize(item.getContentToFilter(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    // Only the constraint is lower-cased; the content keeps whatever case
                    // getContentToFilter returns.
                    String _constraintNormalize = Normalizer.normalize(constraint.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                    // An empty constraint is contained in every string, so it keeps all rows.
                    if (_contentNormalize.contains(_constraintNormalize) ) {
                        tempList.add(item);
                    }
                    i++;
                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Runs on the UI thread; the full list is untouched, so later searches still see every
            // company.
            EntrepriseAdapter.this.listEntreprise = (ArrayList<Entreprise>) results.values;
            if (onFilterPublishedListener != null) {
                onFilterPublishedListener.onFilterPublished(results.count);
            }

            // Zero matches invalidates the data set instead of reporting a change.
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    };

    /**
     * Before any filter, the displayed list is the same object as the full list and the caller's
     * list, so all three are emptied; after a filter, only the list of matches is. No observer is
     * notified here.
     */
    public void clear()
    {
        if (this.listEntreprise != null)
            this.listEntreprise.clear();
    }

    @Override
    public Filter getFilter() {
        return this.myFilter;
    }


    public interface OnFilterPublishedListener {
        void onFilterPublished(int numberOfData);

    }
    private OnFilterPublishedListener onFilterPublishedListener;
}
