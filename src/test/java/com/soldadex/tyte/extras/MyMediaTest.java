/*
 * Opens the my-media screen the way registration does and follows the upload that the screen
 * starts by itself. Posting ShowProfileMediaAction with true makes the screen start a document
 * picker at once. The test answers that picker with a small file and waits until the public folder
 * row counts one photo. The list holds three rows, and the first one is the public folder summary.
 */
package com.soldadex.tyte.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.ui.actions.ShowProfileMediaAction;
import com.soldadex.tyte.ui.fragments.ProfileMediaFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The my-media screen as registration opens it, with the upload it starts with. */
public class MyMediaTest extends ExtrasTestBase {

    @Test
    public void uploadFromMyMediaScreenLandsInPublicFolder() throws Exception {
        logIn("med_anna");
        shadowOf(SoldaDex.APP()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        launchMain();
        ShowProfileMediaAction.post(true);
        ProfileMediaFragment screen = current();
        ListView list = screen.getView().findViewById(android.R.id.list);
        // The rows come from the server, so the test waits until all three are there.
        await(() -> list.getCount() == 3);
        assertEquals("Public: 0 photos, 0 videos", list.getItemAtPosition(0));

        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6 });
        // The picker's own intent is answered with the file's Uri, as a document picker would
        // answer it.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The row text changes only once the server holds the photo.
        await(() -> "Public: 1 photos, 0 videos".equals(list.getItemAtPosition(0)));
        // the upload finished once: no failure after the good answer
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
