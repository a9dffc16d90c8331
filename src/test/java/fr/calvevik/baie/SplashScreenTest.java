package fr.calvevik.baie;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void freshLaunchRegistersThenOpensTheRoutedScreen() throws Exception {
        Host.open(SplashScreen_.class);

        Intent next = Host.waitForNextActivity(15000);

        assertFalse(PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("reg_token", "").isEmpty());
        assertEquals(TrombinoscopeActivity_.class.getName(), next.getComponent().getClassName());
    }
}
