/*
 * Builds the home summary screen, showing the first two articles and the first two events, and
 * opens other screens from its clickable items. Two AsyncTasks load the data. Each one fetches
 * from the server when the device is connected and replaces the local database copy with the
 * result. When that yields nothing, it reads the database instead. Both tasks share the single
 * progress dialog built in onCreate, showing it before they load and dismissing it when they
 * finish. The tasks fill article1, article2, event1 and event2 in onPostExecute, and the click
 * handlers read these fields to decide what to open.
 */
package fr.calvevik.baie.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.calvevik.baie.AdherentActivity_;
import fr.calvevik.baie.LesCommissionsActivity_;
import fr.calvevik.baie.ArticleActivity_;
import fr.calvevik.baie.DialogEventToCalendarActivity;
import fr.calvevik.baie.EvenementsActivity_;
import fr.calvevik.baie.ListArticleActivity_;
import fr.calvevik.baie.ListEntrepriseActivity_;
import fr.calvevik.baie.R;
import fr.calvevik.baie.RechercheActivity_;
import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.core.App;
import fr.calvevik.baie.database.DatabaseManager;
import fr.calvevik.baie.manager.ArticleManager;
import fr.calvevik.baie.manager.EventManager;
import fr.calvevik.baie.models.Article;
import fr.calvevik.baie.models.Event;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.view.CircleTransformWidth;
import fr.calvevik.baie.view.HideSoftKeyboardHelper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Sommaire fragment use to display sommary
 *
 */
@EFragment(R.layout.layout_sommaire_fragment)
public class SommaireFragment extends Fragment implements Constante {
	/** the article */
	private Article article1;
	/** the article */
	private Article article2 = null;
	/** Asynctask to load articles */
	private AsynckTaskArticle articleTask;
	/** Asynctask to load last events */
	private AsynckTaskEvents eventsTask;
	/** show progress for asynctask */
	ProgressDialog progress;
	/** EditText research */
	@ViewById(R.id.edt_recherche)
	protected EditText edtRecherche;
	/** TextView les jds */
	@ViewById(R.id.tv_les_jds)
	protected TextView tvLesJds;
	/** TextView les commissions */
	@ViewById(R.id.tv_les_commissions)
	protected TextView tvLesCommissions;
	/** TextView tt frais */
	@ViewById(R.id.tv_c_tt_frais)
	protected TextView tvTtFrais;
	/** ImageView avatar */
	@ViewById(R.id.avatar)
	protected ImageView avatar;
	/** ImageView avatar */
	@ViewById(R.id.avatar2)
	protected ImageView avatar2;
	/** ImageView arrow1 */
	@ViewById(R.id.fleche)
	protected ImageView arrow1;
	/** ImageView arrow2 */
	@ViewById
	protected ImageView arrow2;
	/** TextView description */
	@ViewById(R.id.tv_descr)
	protected TextView tvDescription;
	/** TextView description */
	@ViewById(R.id.tv_descr2)
	protected TextView tvDescription2;
	/** TextView date */
	@ViewById(R.id.tv_date)
	protected TextView tvDate;
	/** TextView date */
	@ViewById(R.id.tv_date2)
	protected TextView tvDate2;
	/** TextView evenement title */
	@ViewById(R.id.tv_evenement)
	protected TextView tvEvenement;
	/**
	 * Views of the first event card, filled by AsynckTaskEvents.onPostExecute once at least one
	 * event has loaded.
	 */
	@ViewById(R.id.tv_event_title)
	protected TextView tvEventTitle;
	@ViewById(R.id.tv_event_desc)
	protected TextView tvEventDescr;
	@ViewById(R.id.tv_event_fin)
	protected TextView tvEventFin;
	@ViewById(R.id.tv_event_debut)
	protected TextView tvEventDebut;
	/**
	 * Views of the second event card, written only when the loaded list has two or more events.
	 */
	@ViewById(R.id.tv_event_title2)
	protected TextView tvEventTitle2;
	@ViewById(R.id.arrow_event2)
	protected ImageView arrowEvent2;
	@ViewById(R.id.arrow_event)
	protected ImageView arrowEvent;
	@ViewById(R.id.tv_event_desc2)
	protected TextView tvEventDescr2;
	@ViewById(R.id.tv_event_fin2)
	protected TextView tvEventFin2;
	@ViewById(R.id.tv_event_debut2)
	protected TextView tvEventDebut2;
	/**
	 * event2 stays null when fewer than two events load, and onClickEventItem2 then does nothing.
	 */
	private Event event1;
	private Event event2 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A single dialog shared by both loading tasks, so either task can show or dismiss it; a
		// touch outside it cannot close it while data loads.
		progress = new ProgressDialog(getActivity());
		progress.setCanceledOnTouchOutside(false);
		progress.setMessage("Chargement");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
	}

	/**
	 * Load fonts
	 */
	private void initFont() {
		// Each font is loaded from the assets folder every time the views are bound, and each one
		// is shared by several views.
		Typeface MYRIADPRO_SEMIBOLDIT = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/MYRIADPRO-SEMIBOLDIT.OTF");
		Typeface MYRIADPRO_BOLD = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
		Typeface MYRIADPRO_REGULAR = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
		edtRecherche.setTypeface(MYRIADPRO_SEMIBOLDIT);
		tvLesJds.setTypeface(MYRIADPRO_BOLD);
		tvLesCommissions.setTypeface(MYRIADPRO_BOLD);
		tvTtFrais.setTypeface(MYRIADPRO_REGULAR);
		tvDescription.setTypeface(MYRIADPRO_REGULAR);
		tvDate.setTypeface(MYRIADPRO_SEMIBOLDIT);
		tvDescription2.setTypeface(MYRIADPRO_REGULAR);
		tvDate2.setTypeface(MYRIADPRO_SEMIBOLDIT);
		tvEvenement.setTypeface(MYRIADPRO_REGULAR);
		tvEventTitle.setTypeface(MYRIADPRO_BOLD);
		tvEventDescr.setTypeface(MYRIADPRO_REGULAR);
		tvEventDebut.setTypeface(MYRIADPRO_SEMIBOLDIT);
		tvEventFin.setTypeface(MYRIADPRO_SEMIBOLDIT);

		tvEventTitle2.setTypeface(MYRIADPRO_BOLD);
		tvEventDescr2.setTypeface(MYRIADPRO_REGULAR);
		tvEventDebut2.setTypeface(MYRIADPRO_SEMIBOLDIT);
		tvEventFin2.setTypeface(MYRIADPRO_SEMIBOLDIT);
	}

	@AfterViews
	protected void init() {
		// @AfterViews runs once the @ViewById fields are bound, so initFont can only be called
		// from here and not from onCreate, where those fields are still null.
		HideSoftKeyboardHelper.setupUI(getView(), getActivity());
		initFont();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// load articles
		articleTask = (AsynckTaskArticle) new AsynckTaskArticle().execute();
		// execute() returns the task itself, so the cast keeps a reference that onDestroy can
		// cancel; on current platforms plain execute() runs tasks one after another, so the events
		// task loads after the articles task finishes its background work.
		eventsTask = (AsynckTaskEvents) new AsynckTaskEvents().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Tasks still running are cancelled so their onPostExecute does not touch views of a
		// destroyed fragment; their progress dialog is dismissed here instead.
		progress.dismiss();
		// The fields are set back to null in each task's onPostExecute, so only tasks still in
		// flight reach cancel(true), which may also interrupt the worker thread.
		if (articleTask != null) {
			articleTask.cancel(true);
			articleTask = null;
		}
		
		if (eventsTask != null) {
			eventsTask.cancel(true);
			eventsTask = null;
		}
	}

	@Click(R.id.les_entreprise_s)
	protected void onClickEntrepris() {
		// start ListEntrepriseActivity
		final Intent i = new Intent(getActivity(),
				ListEntrepriseActivity_.class);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	@Click(R.id.les_commissions)
	protected void onClickCommissions() {
		final Intent i = new Intent(getActivity(), LesCommissionsActivity_.class);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	@Click(R.id.event_item_1)
	protected void onClickEventItem1() {
		// event1 is null until the events task delivers a non-empty list, so taps before that do
		// nothing.
		if (event1 != null) {
			Intent intent = new Intent(getActivity(),
					DialogEventToCalendarActivity.class);
			// The event is handed over as its JSON string, with both boolean flags set to true;
			// DialogEventToCalendarActivity gives them their meaning.
			intent.putExtra(DialogEventToCalendarActivity.EXTRA_DATA, event1.getJSONFormat());
			intent.putExtra(DialogEventToCalendarActivity.EXTRA_NO_TITLE_FEAT, true);
			intent.putExtra(DialogEventToCalendarActivity.EXTRA_NO_INSERT_SUGGESTION, true);
			startActivity(intent);
		}
	}
	
	@Click(R.id.event_item_2)
	protected void onClickEventItem2() {
		if (event2 != null) {
			Intent intent = new Intent(getActivity(),
					DialogEventToCalendarActivity.class);
			intent.putExtra(DialogEventToCalendarActivity.EXTRA_DATA, event2.getJSONFormat());
			intent.putExtra(DialogEventToCalendarActivity.EXTRA_NO_TITLE_FEAT, true);
			intent.putExtra(DialogEventToCalendarActivity.EXTRA_NO_INSERT_SUGGESTION, true);
			startActivity(intent);
		}
	}

	@Click(R.id.item1)
	protected void clickItem() {
		// start ArticleActivity
		Intent i = new Intent(getActivity(), ArticleActivity_.class);
		// The Article object travels as an intent extra, so it must be one of the types putExtra
		// accepts; ArticleActivity_ reads it back under this same key.
		i.putExtra("fr.calvevik.trombinoscope.article", article1);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	@Click(R.id.item2)
	protected void onclickItem2() {
		// article2 stays null unless at least two articles loaded, so this item does nothing until
		// then.
		if (article2 != null) {
			// start ArticleActivity
			Intent i = new Intent(getActivity(), ArticleActivity_.class);
			i.putExtra("fr.calvevik.trombinoscope.article", article2);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
	}

	@Click(R.id.item_dirigeant)
	protected void onClickDirigeant() {
		// The article is not passed on; this check only opens the member list once the articles
		// task has produced a non-empty list.
		if (article1 != null) {
			// start adherenActivity
			final Intent intent = new Intent(getActivity(),
					AdherentActivity_.class);
			// The extra sent under the tag key carries the caller's name, the same value
			// onClickActus sends.
			intent.putExtra("fr.calvevik.trombinoscope.tag", "TrombinoscopeActivity");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
	}

	@Click(R.id.les_evenements)
	protected void clickEvenements() {
		// start EvenementsActivity by intent
		final Intent i = new Intent(getActivity(), EvenementsActivity_.class);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	@Click(R.id.les_articles)
	protected void onClickActus() {
		final Intent i = new Intent(getActivity(), ListArticleActivity_.class);
		i.putExtra("fr.calvevik.trombinoscope.tag", "TrombinoscopeActivity");
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	@Click(R.id.btn_recherche)
	public void startRecherche() {
		// get research key words
		final String search = edtRecherche.getText().toString();
		// start rechercheActivity_
		Intent i = new Intent(getActivity(), RechercheActivity_.class);
		// This launch sends this fragment's own name under the shared tag key, unlike the other
		// launches, which send "TrombinoscopeActivity".
		i.putExtra("fr.calvevik.trombinoscope.tag", "SommaireFragment");
		i.putExtra("fr.calvevik.trombinoscope.value", search);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	/**
	 * Async task to load two last article
	 */
	class AsynckTaskArticle extends AsyncTask<String, Void, ArrayList<Article>> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground starts, so the spinner is
			// visible for the whole load.
			progress.show();
		}

		@Override
		protected ArrayList<Article> doInBackground(String... params) {

			// null marks "no server data" and triggers the database fallback below.
			ArrayList<Article> listArticle = null;
			// test if connected
			if (Utils.isConnected(App.getInstance())) {
				// get list of article from back end
				listArticle = new ArticleManager().getArticles();
				if (listArticle != null) {
					// The cache is replaced: all stored articles are deleted, then the fresh list
					// is inserted. A non-null but empty server list therefore empties the
					// database, and that empty list is returned without falling back.
					DatabaseManager databaseManager = new DatabaseManager(
							App.getInstance());
					// delete old list
					databaseManager.deleteAllArticles();
					// insert news
					databaseManager.insertAllArticles(listArticle);
					databaseManager.close();
				}
			}

			// if can't loading from server, get articles from bd
			if (listArticle == null) {
				// Reached when offline or when the server call returned null; the stored copy from
				// the last successful load is returned.
				DatabaseManager databaseManager = new DatabaseManager(
						App.getInstance());
				listArticle = databaseManager.getAllArticles();
				databaseManager.close();
			}

			return listArticle;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(ArrayList<Article> articles) {
			// Clearing the field first marks the task as finished, so a later onDestroy will not
			// try to cancel it.
			articleTask = null;
			if (articles != null) {
				// get list size
				int artSize = articles.size();
				if (artSize != 0) {
					// initialisation des index des 2 articles a afficher
					int lastRecentPostIndex = 0;
					// The code takes list order as given. With 5 articles the indexes become 0 and
					// 1; with exactly 1, both stay 0, so article2 is never set and the second row
					// stays as laid out.
					int beforeLastRecentPostIndex = 0;

					// s'il y a au moins deux articles
					if (artSize >= 2) {
						// Le second article avance d'un cran
						beforeLastRecentPostIndex = 1;
					}

					// prendre le premier article
					article1 = articles.get(lastRecentPostIndex);
					// The arrow appears only once a first article exists, hinting that the item
					// can be tapped.
					arrow1.setVisibility(View.VISIBLE);
					// Pour le deuxième article s'il existe
					if (lastRecentPostIndex != beforeLastRecentPostIndex) {
						article2 = articles.get(beforeLastRecentPostIndex);
					}

					// si le titre n'existe pas dans la balise thumb
					if (TextUtils.isEmpty(article1.getThumb())) {
						// GONE also removes the avatar's space, so the text takes the full row
						// when there is no thumbnail.
						avatar.setVisibility(ImageView.GONE);
					} else {

						// Picasso loads the URL built by Utils.getImage in the background, crops
						// it with CircleTransformWidth, and resizes it to the ImageView's bounds
						// through fit().
						avatar.setVisibility(ImageView.VISIBLE);
						// load thumb
						Picasso.with(getActivity()).load(Utils.getImage(article1.getThumb()))
								.transform(new CircleTransformWidth()).fit()
								.into(avatar);
					}

					// The thumb is passed along with the title, so Utils.getTitre can use both to
					// build the shown text.
					tvDescription
							.setText(Utils.getTitre(article1.getTitre(),
									article1.getThumb()));
					tvDate.setText(Utils.getDateFornmated(
							article1.getCreated()));

					if (article2 != null) {
						// si le titre n'existe pas dans la balise thumb)
						if (TextUtils.isEmpty(article2.getThumb())) {
							avatar2.setVisibility(ImageView.GONE);
						} else {
							avatar2.setVisibility(ImageView.VISIBLE);
							// load thumb
							Picasso.with(getActivity())
									.load(Utils.getImage(article2.getThumb()))
									.transform(new CircleTransformWidth())
									.fit().into(avatar2);
						}
						arrow2.setVisibility(View.VISIBLE);
						tvDescription2.setText(Utils.getTitre(
								article2.getTitre(), article2.getThumb()));
						tvDate2.setText(Utils.getDateFornmated(
								article2.getCreated()));
					}

				}
			}
			// The shared dialog is dismissed whatever the result, including a null or empty list.
			progress.dismiss();
		}

	}

	/**
	 * Mirrors AsynckTaskArticle for events: it fetches from the server when connected, refreshes
	 * the database, falls back to it, and fills the two event cards.
	 */
	class AsynckTaskEvents extends AsyncTask<String, Void, ArrayList<Event>> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected ArrayList<Event> doInBackground(String... params) {

			ArrayList<Event> listEvent = null;
			// test if connected
			if (Utils.isConnected(App.getInstance())) {
				// get list of events from back end
				int limit = 100;
				// 100 is passed as the limit even though only two events are displayed; whatever
				// comes back is cached in full.
				EventManager eventManager = new EventManager();
				listEvent = eventManager.getEvents(limit);
				// As with articles, the stored events are deleted and then replaced, so a non-null
				// empty result clears the cache with no fallback.
				if (listEvent != null) {
					// insert and delete to data base
					DatabaseManager databaseManager = new DatabaseManager(
							App.getInstance());
					// delete all records before
					databaseManager.deleteAllEvents();
					// insert list events
					databaseManager.insertEvents(listEvent);
					databaseManager.close();
				}
			}

			// if can't loading from server, get events from bd
			if (listEvent == null) {
				DatabaseManager databaseManager = new DatabaseManager(
						App.getInstance());
				listEvent = databaseManager.fetchEvents();
				databaseManager.close();
			}

			return listEvent;
		}

		@Override
		protected void onPostExecute(ArrayList<Event> events) {
			// Clearing the field marks the task as finished, so onDestroy leaves it alone.
			eventsTask = null;
			String debut, fin;
			if (events != null) {
				int eventSize = events.size();
				if (eventSize != 0) {
					// Same index choice as for articles: 3 events give indexes 0 and 1, while 1
					// event leaves both at 0 and event2 stays null.
					int lastRecentEventIndex = 0;
					int beforeLastRecentEventIndex = 0;
					// s'il y a au moins deux evenements
					if (eventSize >= 2) {
						// Le second evenement avance d'un cran
						beforeLastRecentEventIndex = 1;
					}
					// prendre le premier evenement
					event1 = events.get(lastRecentEventIndex);
					arrowEvent.setVisibility(View.VISIBLE);
					// Pour le deuxième evenement s'il existe
					if (lastRecentEventIndex != beforeLastRecentEventIndex) {
						event2 = events.get(beforeLastRecentEventIndex);
					}
					// set data into widget
					tvEventTitle.setText(Utils.getTitre(event1.getTitre(), null));
					tvEventDescr.setText(Utils.getTitre(
							event1.getDescription(), null));
					// The start and end dates get fixed French labels; debut and fin are reused
					// below for the second event.
					debut = "Début: " + Utils.getFormatedDateEvent(event1.getDebut());
					fin = "Fin: " + Utils.getFormatedDateEvent(event1.getFin());
					tvEventDebut.setText(debut);
					tvEventFin.setText(fin);
					// The second card, and its arrow, are filled only when a second event was
					// picked.
					if (event2 != null) {
						tvEventTitle2.setText(Utils.getTitre(event2.getTitre(),
								null));
						tvEventDescr2.setText(Utils.getTitre(
								event2.getDescription(), null));
						debut = "Début: " + Utils.getFormatedDateEvent(event2.getDebut());
						fin = "Fin: " + Utils.getFormatedDateEvent(event2.getFin());
						tvEventDebut2.setText(debut);
						tvEventFin2.setText(fin);
						arrowEvent2.setVisibility(View.VISIBLE);
					}

				}else{
					// An empty list puts the same placeholder in both description views, while a
					// null list leaves the cards untouched.
					String noEvent = "Aucune date à venir pour le moment";
					tvEventDescr.setText(noEvent);
					tvEventDescr2.setText(noEvent);
				}
			}
			// Dismisses the shared dialog for every outcome of this task.
			progress.dismiss();
		}

	}

}
