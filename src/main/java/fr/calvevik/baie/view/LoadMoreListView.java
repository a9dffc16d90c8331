package fr.calvevik.baie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView de la liste des adherents, chargee page par page par son fragment.
 * Le fragment signale la fin du chargement d'une page par onLoadMoreComplete().
 */
public class LoadMoreListView extends ListView {

	public LoadMoreListView(Context context) {
		super(context);
	}

	/**
	 * The AttributeSet constructors let the view be inflated from an XML layout.
	 */
	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Appelee quand la page demandee est chargee ; aucun chargement de page suivante n'est
	 * branche sur la liste, il n'y a donc rien a remettre a zero.
	 */
	public void onLoadMoreComplete() {
	}
}
