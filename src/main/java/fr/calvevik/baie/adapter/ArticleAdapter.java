/*
 * Supplies Article rows to a list widget, one ArticleItemView per row, and filters them with an
 * accent-insensitive substring search. bindData sets the displayed list and the full list to the
 * same object. A filter pass builds a fresh list of matches, and publishResults makes it the
 * displayed list while the full list is kept for the next search. An optional listener is told the
 * match count after every pass.
 */
package fr.calvevik.baie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import fr.calvevik.baie.models.Article;
import fr.calvevik.baie.view.ArticleItemView;

import java.text.Normalizer;
import java.util.ArrayList;

public class ArticleAdapter extends BaseAdapter implements Filterable {
    private ArrayList<Article> listArticle = new ArrayList<>();
    /**
     * Holds the unfiltered rows and shares its object with the displayed list until publishResults
     * replaces the latter.
     */
    private ArrayList<Article> allListArticle = listArticle;
    private Context _context;


    public ArticleAdapter(Context context) {
        this._context = context;
    }

    public ArticleAdapter(Context context, OnFilterPublishedListener onFilterPublishedListener) {
        this._context = context;
        this.onFilterPublishedListener = onFilterPublishedListener;
    }

    public void bindData(ArrayList<Article> listArticle)
    {
        this.listArticle = listArticle;
        // Assigns by reference: the caller's list becomes both the shown list and the full list,
        // and any earlier filter result is dropped.
        this.allListArticle = this.listArticle;
    }
    @Override
    public int getCount() {
        // A filter with a null constraint leaves the displayed list null, which shows no row.
        return this.listArticle == null ? 0 : this.listArticle.size();
    }

    @Override
    public Article getItem(int position) {
        return this.listArticle.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ArticleItemView articleView;

        if (convertView == null) {
            articleView = new ArticleItemView(_context);
        } else {
            // Only ArticleItemView rows exist here, so a recycled view can be cast straight back.
            articleView = (ArticleItemView) convertView;
        }

        articleView.bind(getItem(position));

        return articleView;
    }



    private Filter myFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // If a previous filter shrank the list, the search starts again from the full list so
            // matches are not lost. This runs off the UI thread, so the displayed list is left to
            // publishResults.
            ArrayList<Article> list = ArticleAdapter.this.listArticle;
            if (ArticleAdapter.this.allListArticle.size() != ArticleAdapter.this.getCount()) {
                list = ArticleAdapter.this.allListArticle;
            }

            FilterResults filterResults = new FilterResults();
            ArrayList<Article> tempList=new ArrayList<>();
            //constraint is the result from text you want to filter against.
            if (constraint != null && list != null) {
                int length= list.size();
                int i = 0;
                while (i < length) {
                    Article item = list.get(i);
                    // NFD decomposition followed by removing non-ASCII chars strips accents: 'é'
                    // turns into 'e' plus a combining mark, and the mark is dropped.
                    String _contentNormalize = Normalizer.normalize(item.getContentToFilter(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    // The constraint is lower-cased before it is normalized, while the content
                    // keeps whatever case getContentToFilter gives it.
                    String _constraintNormalize = Normalizer.normalize(constraint.toString().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                    // With an empty constraint, contains("") is true, so every row matches.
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
            // reports that as zero rows.
            ArticleAdapter.this.listArticle = (ArrayList<Article>) results.values;
            if (onFilterPublishedListener != null) {
                onFilterPublishedListener.onFilterPublished(results.count);
            }

            // Zero matches invalidates the data set rather than signalling a change; the listener
            // above has already received the count.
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
