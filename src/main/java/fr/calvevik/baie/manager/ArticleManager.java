/*
 * Fetches articles from the remote directory service. Each method requests a path through
 * WebService, turns the stream into text with Utils and parses it with org.json into Article
 * objects. getArticles reads the "post" array of one fixed list request, while getOneArticle reads
 * the single "post" object returned for an id. Both write the last body into the shared json
 * field, so it holds whatever the most recent call fetched.
 */
package fr.calvevik.baie.manager;

import android.support.annotation.Nullable;
import android.util.Log;

import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.models.Article;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.utils.WebService;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleManager implements Constante
{
    private WebService mWebService;
    private String json = "";
    /**
     * Page size and page number are built into this constant, so getArticles always asks for the
     * same page.
     */
    private static final String URL = "http://annuaire.example/posts/getAll/500/1";

    public ArticleManager()
    {
        mWebService = new WebService();
    }

    /*
    * Retourne une liste de tous les articles
    * */
    public ArrayList<Article> getArticles()
    {
        // Null only when no stream comes back. A parse error or a missing "post" array gives an
        // empty list, so callers cannot tell a bad body from an empty one.
        ArrayList<Article> articles = new ArrayList<>();
        InputStream is = mWebService.get(URL);
        if (is == null)
        {
            articles = null;
        }
        else
        {
            json = Utils.convertInputstreamToString(is);
            try
            {
                JSONObject jObj = new JSONObject(json);
                JSONArray jArray = jObj.getJSONArray("post");

                for (int i = 0; i < jArray.length(); i++)
                {
                    // optJSONObject yields null for an element that is not an object, and that
                    // null goes straight to the Article constructor.
                    articles.add(new Article(jArray.optJSONObject(i)));
                }
            }
            catch (JSONException e)
            {
                Log.i("JSON Parser", "Error parsing data " + e.toString());
                e.printStackTrace();
                articles = new ArrayList<>();
            }
        }

        return articles;
    }

    /*
    * Retourne un article selon son id
    * */
    @Nullable
    public Article getOneArticle(int id)
    {
        Article article = null;
        String url = "http://annuaire.example/posts/get/" + id;
        InputStream is = mWebService.get(url);
        if (is != null)
        {
            json = Utils.convertInputstreamToString(is);
            try
            {
                JSONObject jObj = new JSONObject(json);
                // The result stays null when no stream arrives or the body is not a JSON object; a
                // missing "post" key still builds an Article, from a null object.
                article = new Article(jObj.optJSONObject("post"));
            }
            catch (JSONException e)
            {
                Log.i("JSON Parser", "Error parsing data " + e.toString());
                e.printStackTrace();
            }
        }

        return article;
    }
}
