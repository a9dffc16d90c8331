/*
 * Feeds a list widget with Adherent rows and narrows them with a text search that ignores accents.
 * bindData points both the displayed list and the full list at the given list. The filter builds a
 * new list of matches off the UI thread, and publishResults swaps it in as the displayed list
 * while the full list stays put for later searches. In commission mode, position 0 is drawn as a
 * ResponsableView and every other row as an ItemAdherentView; in any other mode every row is an
 * ItemAdherentView. The optional listener hears how many rows each filter pass kept.
 */
package fr.calvevik.baie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.view.ItemAdherentView;
import fr.calvevik.baie.view.ResponsableView;

import java.text.Normalizer;
import java.util.ArrayList;

public class AdherentAdapter extends BaseAdapter implements Filterable {

    private ArrayList<Adherent> listAdherent = new ArrayList<>();
    /**
     * Starts as the same object as the displayed list; only publishResults makes the two differ,
     * so this keeps the unfiltered rows between searches.
     */
    private ArrayList<Adherent> allListAdherent = listAdherent;
    private Context _context;
    /**
     * Chooses the row layout in getView; it is only compared against TYPE_COMMISSION, so any other
     * value behaves like TYPE_ADHERENT.
     */
    private int mType;

    public static final int TYPE_COMMISSION = 0;
    public static final int TYPE_ADHERENT = 1;

    public AdherentAdapter(Context context, int type) {

        this._context = context;
        this.mType = type;
    }

    public AdherentAdapter(Context context, OnFilterPublishedListener onFilterPublishedListener, int type) {
        this._context = context;
        this.onFilterPublishedListener = onFilterPublishedListener;
        this.mType = type;
    }

    @Override
    public int getViewTypeCount() {
        // Two recycling pools match the two values getItemViewType returns, so a view handed back
        // to getView always came from a row of the same type and the casts below hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The first row gets its own type in every mode, even where getView draws it as an
        // ItemAdherentView.
        return position == 0 ? TYPE_COMMISSION : TYPE_ADHERENT;
    }

    public void bindData(ArrayList<Adherent> listAdherent)
    {
        this.listAdherent = listAdherent;
        // Both fields share one list until a filter publishes; the reference is stored as is, so
        // later changes by the caller show up here.
        this.allListAdherent = this.listAdherent;
    }

    @Override
    public int getCount() {
        // A filter run with a null constraint publishes null values, which this turns into zero
        // rows.
        return this.listAdherent == null ? 0 :this.listAdherent.size();
    }

    @Override
    public Adherent getItem(int position) {
        return this.listAdherent.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        int type = getItemViewType(position);

        if (convertView == null) {
            if (this.mType == TYPE_COMMISSION) {
                if (type == TYPE_COMMISSION) {
                    v = new ResponsableView(_context);
                } else {
                    v = new ItemAdherentView(_context);
                }
            } else {
                v = new ItemAdherentView(_context);
            }
        } else {
            if (this.mType == TYPE_COMMISSION) {
                if (type == TYPE_COMMISSION) {
                    v = (ResponsableView) convertView;
                }
                else {
                    v = (ItemAdherentView) convertView;
                }
            } else {
                v = (ItemAdherentView) convertView;
            }
        }

        Adherent adh = getItem(position);

        if (this.mType == TYPE_COMMISSION) {
            if (type == TYPE_COMMISSION) {
                ((ResponsableView)v).bind(adh);
            } else {
                ((ItemAdherentView)v).bind(adh);
            }
        } else {
            ((ItemAdherentView)v).bind(adh);
        }

        return v;
    }


    private Filter myFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            ArrayList<Adherent> list = AdherentAdapter.this.listAdherent;
            // Equal sizes mean either no filter has run or the last one kept every row, and in
            // both cases the displayed list holds the same rows as the full one. Example: 10 rows
            // filtered down to 4, so the next search compares 10 with 4 and runs over all 10
            // again.
            if (AdherentAdapter.this.allListAdherent.size() != AdherentAdapter.this.getCount()) {
                list = AdherentAdapter.this.allListAdherent;
            }

            FilterResults filterResults = new FilterResults();
            ArrayList<Adherent> tempList=new ArrayList<>();
            //constraint is the result from text you want to filter against.
            if (constraint != null && list != null) {

                for(Adherent item : list) {

                    // NFD splits an accented letter into a base letter plus a combining mark, and
                    // the regex drops every non-ASCII char, so 'é' becomes 'e'.
                    String _contentNormalize = Normalizer.normalize(item.getContentToFilter(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    // Only the constraint is lower-cased; the content keeps whatever case
                    // getContentToFilter gives it. An empty constraint is contained in every
                    // string, so it keeps all rows.
                    String _constraintNormalize = Normalizer.normalize(constraint.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                    if (_contentNormalize.contains(_constraintNormalize)) {
                        tempList.add(item);
                    }

                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {

            // Runs on the UI thread; values is null when the constraint was null, which leaves the
            // displayed list null.
            AdherentAdapter.this.listAdherent = (ArrayList<Adherent>) results.values;
            if (onFilterPublishedListener != null) {
                onFilterPublishedListener.onFilterPublished(results.count);
            }

            // An empty result invalidates the data set instead of reporting a change; the listener
            // has already been told the count.
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    };

    @Override
    public Filter getFilter() {
        return this.myFilter;
    }


    public interface OnFilterPublishedListener {
        void onFilterPublished(int numberOfData);

    }

    private OnFilterPublishedListener onFilterPublishedListener;
}
