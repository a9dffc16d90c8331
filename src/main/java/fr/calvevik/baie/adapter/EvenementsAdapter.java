/*
 * Feeds Event rows to a list widget, one EventView per row, and filters them by substring with
 * accents ignored. bindData points the displayed list and the full list at the same given object.
 * A filter pass copies the matches into a new list that publishResults installs for display,
 * keeping the full list for the next pass. clear empties the list on display, and an optional
 * listener gets the match count after each pass.
 */
package fr.calvevik.baie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import fr.calvevik.baie.models.Event;
import fr.calvevik.baie.view.EventView;

import java.text.Normalizer;
import java.util.ArrayList;

public class EvenementsAdapter extends BaseAdapter implements Filterable {
    private ArrayList<Event> listEvnt = new ArrayList<>();
    /**
     * Same object as the displayed list until a filter publishes; it keeps the unfiltered events.
     */
    private ArrayList<Event> allListEvent = listEvnt;
    private Context _context;


    public EvenementsAdapter(Context context) {
        this._context = context;
    }

    public EvenementsAdapter(Context context, OnFilterPublishedListener onFilterPublishedListener) {
        this._context = context;
        this.onFilterPublishedListener = onFilterPublishedListener;
    }

    public void bindData(ArrayList<Event> listEvnt)
    {
        this.listEvnt = listEvnt;
        // Resets any earlier filter, because both fields now point to the caller's list.
        this.allListEvent = this.listEvnt;
    }

    @Override
    public int getCount() {
        // A filter with a null constraint leaves the displayed list null, which shows no row.
        return listEvnt == null ? 0 : listEvnt.size();
    }

    @Override
    public Event getItem(int position) {
        return listEvnt.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EventView eventView;

        if (convertView == null) {
            eventView = new EventView(_context);
        } else {
            // EventView is the only row type, so the cast holds for any recycled view.
            eventView = (EventView) convertView;
        }

        eventView.bind(getItem(position));

        return eventView;
    }

    public void clear()
    {
        // When unfiltered, this also empties the caller's list and the full list, since they are
        // the same object; after a filter, only the matches are emptied. Nothing notifies the list
        // view.
        if (this.listEvnt != null)
            this.listEvnt.clear();
    }

    private Filter myFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // A size difference means a narrowed list, and the search starts again from the full
            // one. This runs off the UI thread, so the displayed list is left to publishResults.
            ArrayList<Event> list = EvenementsAdapter.this.listEvnt;
            if (EvenementsAdapter.this.allListEvent.size() != EvenementsAdapter.this.getCount()) {
                list = EvenementsAdapter.this.allListEvent;
            }

            FilterResults filterResults = new FilterResults();
            ArrayList<Event> tempList=new ArrayList<>();

            if (constraint != null && list != null) {
                int length= list.size();
                int i = 0;
                while (i < length) {
                    Event item = list.get(i);
                    // We normalize the string in order to search for accent caracters as well...
                    String _contentNormalize = Normalizer.normalize(item.getContentToFilter(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    // Only the constraint is lower-cased before normalizing; an empty constraint
                    // is contained in every string and so keeps all events.
                    String _constraintNormalize = Normalizer.normalize(constraint.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");


                    if (_contentNormalize.contains(_constraintNormalize)) {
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
            // Runs on the UI thread; values is null when the constraint was null, and getCount
            // then shows no rows.
            EvenementsAdapter.this.listEvnt = (ArrayList<Event>) results.values;
            if (onFilterPublishedListener != null) {
                onFilterPublishedListener.onFilterPublished(results.count);
            }

            // With no matches, the data set is invalidated instead of reported as changed.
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
