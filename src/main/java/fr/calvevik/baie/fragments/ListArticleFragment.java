/*
 * Lists articles with a live text search. init binds an ArticleAdapter, a row click that opens
 * ArticleActivity_, and a TextWatcher that filters the adapter on each keystroke; the adapter
 * reports the match count through onFilterPublished, which toggles the empty-result view.
 * onActivityCreated launches AsyncTaskArticle, which fetches articles from ArticleManager when
 * online, mirrors them into the local database, and otherwise reads the stored copy.
 * getArticleTask holds the running task so onDestroy can cancel it, and onPostExecute clears it.
 */
package fr.calvevik.baie.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.calvevik.baie.ArticleActivity_;
import fr.calvevik.baie.R;
import fr.calvevik.baie.adapter.ArticleAdapter;
import fr.calvevik.baie.core.App;
import fr.calvevik.baie.database.DatabaseManager;
import fr.calvevik.baie.manager.ArticleManager;
import fr.calvevik.baie.models.Article;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.view.HideSoftKeyboardHelper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.list_article_fragment)
public class ListArticleFragment extends Fragment implements ArticleAdapter.OnFilterPublishedListener {
    /**
     * Only cleared in onPreExecute; loaded articles go to the adapter through bindData and are not
     * stored here.
     */
    ArrayList<Article> listArticle = new ArrayList<>();
    @ViewById(R.id.empty_result)
    protected TextView emptyResultView;
    @ViewById(R.id.lv_article_id)
    protected ListView lvArticle;
    @ViewById(R.id.edt_recherche) protected EditText edtRecherche;
    @ViewById(R.id.progress_bar)
    protected ProgressBar progressBar;


    ArticleAdapter adapter;
    AsyncTaskArticle getArticleTask;

    @AfterViews
    protected void init(){
        HideSoftKeyboardHelper.setupUI(getView(), getActivity());

        Typeface MYRIADPRO_SEMIBOLDIT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-SEMIBOLDIT.OTF");

        edtRecherche.setTypeface(MYRIADPRO_SEMIBOLDIT);

        adapter = new ArticleAdapter(getActivity(), this);
        lvArticle.setAdapter(adapter);
        lvArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ListArticleFragment.this.getActivity(),ArticleActivity_.class);
                Article article = adapter.getItem(position);
                intent.putExtra("fr.calvevik.trombinoscope.article", article);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                // Finishing the host activity after launching ArticleActivity_ removes the list
                // screen from the back stack.
                getActivity().finish();
            }
        });

        edtRecherche.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering acts on the adapter's current data; onPreExecute disables this field
                // so nothing can be typed while a load is running.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onFilterPublished(int resultsCount) {
        // A positive count hides the message and detaches it as the list's empty view. A count of
        // zero shows it and attaches it, so an empty filter result reads as no results rather than
        // a blank list.
        if (resultsCount > 0) {
            emptyResultView.setVisibility(View.GONE);
            lvArticle.setEmptyView(null);
        } else {
            emptyResultView.setVisibility(View.VISIBLE);
            lvArticle.setEmptyView(emptyResultView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any value other than "back" (compared ignoring case) lets doInBackground try the network
        // first; "back" would force the database path.
        String tag = "Ss";
        getArticleTask = (AsyncTaskArticle) new AsyncTaskArticle().execute(tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getArticleTask != null){
            // Passing true allows the background thread to be interrupted, and a cancelled task
            // skips onPostExecute, so no views are touched after destruction.
            getArticleTask.cancel(true);
            getArticleTask = null;
        }
    }

    class AsyncTaskArticle extends AsyncTask<String, Void, ArrayList<Article>>{

        @Override
        protected void onPreExecute() {
            listArticle.clear();
            adapter.notifyDataSetChanged();

            edtRecherche.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            emptyResultView .setVisibility(View.GONE);

        }

        @Override
        protected ArrayList<Article> doInBackground(String... params) {
            DatabaseManager databaseManager;
            ArrayList<Article> articles = null;
            // The network is tried only when connected and the tag is not "back"; a null result
            // from ArticleManager leaves the database untouched.
            if(Utils.isConnected(App.getInstance())&& !params[0].equalsIgnoreCase("back")) {
                articles = new ArticleManager().getArticles();
                if ( articles != null ) {
                    databaseManager = new DatabaseManager(App.getInstance());
                    // The table is emptied before inserting, so the stored copy matches the latest
                    // download with no stale rows left.
                    databaseManager.deleteAllArticles();
                    databaseManager.insertAllArticles(articles);
                    databaseManager.close();

                }
            }
            // Reached both when offline and when the download failed, so the screen falls back to
            // the last saved articles.
            if (articles == null) {

                databaseManager = new DatabaseManager(App.getInstance());
                articles = databaseManager.getAllArticles();
                databaseManager.close();
            }

            return articles;
        }

        @Override
        protected void onPostExecute(@NonNull ArrayList<Article> articles) {
            getArticleTask = null;
            edtRecherche.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            // An empty list skips bindData and only shows the empty-result message.
            if (articles.size()!=0) {
                adapter.bindData(articles);
                adapter.notifyDataSetChanged();

            }else {
                emptyResultView.setVisibility(View.VISIBLE);
            }
        }
    }
}
