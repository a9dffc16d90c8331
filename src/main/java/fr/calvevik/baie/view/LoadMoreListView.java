package fr.calvevik.baie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView de la liste des adherents, chargee page par page par son fragment.
 * Le fragment signale la fin du chargement d'une page par onLoadMoreComplete().
 */
public class LoadMoreListView extends ListView {

	/** Vrai tant qu'une page est en cours de chargement */
	private boolean mIsLoadingMore = false;

	public LoadMoreListView(Context context) {
		super(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Appelee quand la page demandee est chargee : la liste n'est plus en chargement.
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
	}
}
