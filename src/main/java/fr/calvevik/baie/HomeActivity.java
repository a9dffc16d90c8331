package fr.calvevik.baie;

import android.support.v4.app.FragmentActivity;

import org.androidannotations.annotations.EActivity;

/**
 * The resume override only calls super and adds no behaviour.
 */
@EActivity(R.layout.layout_home_activity)
public class HomeActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();

    }
}
