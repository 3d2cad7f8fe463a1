/*
 * Removes the application's manifest metadata and checks two things. The ask-kind answer must
 * report all three kinds as false. An initializer that is ready at once must still produce exactly
 * one ready notice.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomAuthWithoutMetaDataTest {

    @Test
    public void aManifestWithoutMetaDataAnswersNoKindsAndStillGetsReady() {
        Application app = RuntimeEnvironment.getApplication();
        // The metadata is set to null before registering and asking, so every read after this line
        // sees no metadata.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = null;
        new CustomAuthInitializer() {
            @Override
            protected void prepare(Context ctx, PreparationCallback callback) {
                callback.notifyCustomAuthReady();
            }
        }.register();

        assertEquals(CustomAuthKindIntentReceiverTest.kinds(false, false, false),
                CustomAuthKindIntentReceiverTest.askKinds(app));
        // The count is taken after askKinds, whose broadcast is what runs the setup.
        assertEquals(1, CustomAuthInitializerTest.readyNotices(app).size());
    }
}
