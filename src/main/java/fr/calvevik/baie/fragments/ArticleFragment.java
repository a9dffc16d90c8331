/*
 * Shows one article: its title, optional thumbnail, creation date and an HTML body. init picks the
 * source from the activity intent. With EXTRA_LOAD_ARTICLE present, a background task reads the
 * article id from the posted JSON and asks the web service, then falls back to the local store.
 * Otherwise a Parcelable article taken from the intent is shown directly. Both paths end in
 * refreshView, and getArticleTask keeps more than one fetch from running and is cancelled in
 * onDestroy.
 */
package fr.calvevik.baie.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.calvevik.baie.ArticleActivity;
import fr.calvevik.baie.R;
import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.core.App;
import fr.calvevik.baie.database.DatabaseManager;
import fr.calvevik.baie.manager.ArticleManager;
import fr.calvevik.baie.models.Article;
import fr.calvevik.baie.utils.Utils;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.layout_article_fragment)
public class ArticleFragment extends Fragment implements Constante{

    @ViewById(R.id.tv_titre)
    protected TextView tvTitre;


    @ViewById(R.id.iv_article)
    protected ImageView ivArticle;

    @ViewById(R.id.tv_created)
    protected TextView tvCreated;

    @ViewById(R.id.web_description)
    protected WebView webDescription;

    /**
     * Non-null only while a fetch runs; getArticleFromWeb starts one only when it is null.
     */
    private AsyncTask<Void, Void, Article> getArticleTask ;


    @AfterViews
    public void init() {

        Typeface MYRIADPRO_REGULAR = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");

        tvTitre.setTypeface(MYRIADPRO_REGULAR);
        tvCreated.setTypeface(MYRIADPRO_REGULAR);


        Intent intentArticle = getActivity().getIntent();
        if(intentArticle.hasExtra(ArticleActivity.EXTRA_LOAD_ARTICLE)){

            getArticleFromWeb(intentArticle.getStringExtra(ArticleActivity.EXTRA_POST_DATA));

        }else {


            Article article = intentArticle.getParcelableExtra("fr.calvevik.trombinoscope.article");


            // refreshView ignores null, so if the extra is missing the views stay empty.
            refreshView(article);

        }



    }

    public void getArticleFromWeb(final String postData){


        if (getArticleTask == null) {

            getArticleTask = new AsyncTask<Void, Void, Article>() {

                // Lets onPostExecute check whether the activity is still there without keeping it
                // alive.
                WeakReference<Activity> weakReference;

                @Override
                protected void onPreExecute() {

                    // Captured on the main thread before the background work starts.
                    weakReference = new WeakReference<Activity>(getActivity());
                }

                @Override
                protected Article doInBackground(Void... params) {

                    Article article = null;
                    try {

                        // postData must be a JSON object with an integer "id". If parsing fails,
                        // the method returns null and the view stays empty.
                        JSONObject jsonObject = new JSONObject(postData);

                        int idBoArticle =  jsonObject.getInt("id");

                        // WebService
                        article = new ArticleManager().getOneArticle(idBoArticle);

                        // A null from the web service makes the task read the same id from the
                        // local store.
                        if (article == null) {

                            // get data from database
                            DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                            article = databaseManager.findArticle(idBoArticle);
                            databaseManager.close();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return article;
                }

                @Override
                protected void onPostExecute(final Article article) {

                    // Cleared before the view update so another fetch can start afterwards.
                    getArticleTask = null;

                    // The view update is skipped once the activity has been collected.
                    if (weakReference != null && weakReference.get() != null) {

                        refreshView(article);

                    }

                }
            }.execute();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getArticleTask != null) {

            getArticleTask.cancel(true);
            getArticleTask = null;
        }
    }

    public void refreshView(Article article ){

        if (article !=  null){

            Log.i("ArticleFragment","article id= "+article.getArticleId());

            tvTitre.setText(article.getTitre());

            System.out.println("thumb "+article.getThumb());
            // With no thumbnail name the image is hidden. Otherwise Picasso loads the upload path
            // followed by the thumbnail name.
            if(article.getThumb()==null){

                ivArticle.setVisibility(View.GONE);

            }else {

                String url="http://api.example/img/upload/"+article.getThumb();
                Picasso.with(getContext())
                        .load(url)
                        .into(ivArticle);


            }


            tvCreated.setText(Utils.getDateFornmated(article.getCreated()));

            // HTML ignores raw line breaks, so each CRLF becomes a break tag. For example,
            // "a\r\nb" renders as "a<br/>b".
            String text="<html><body>"
                    +article.getDescription().replace("\r\n","<br/>")
                    + "</body></html>";
            webDescription.loadData(text, "text/html; charset=UTF-8", null);

        }

    }


}
