/*
 * Layout-only AppCompatActivity; the generated MainActivity_ inflates activity_main and adds
 * nothing else.
 */
package fr.calvevik.baie;

import android.support.v7.app.AppCompatActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {

}
