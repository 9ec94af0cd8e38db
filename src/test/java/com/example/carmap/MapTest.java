/*
 * Checks the map screen of a product: its file list, the storage permission request, downloads of
 * document files, opening a picture, and copying links on long press. maps() serves four files and
 * opens the screen. Each test then reads rows laid out by row() from AppTestBase.
 */
package com.example.carmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.example.carmap.fragment.MapFragment;
import com.example.carmap.fragment.ShowPicFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTestBase {

    /** The map list of product 1001 with files a.pdf, b.BIN, c.PDF and the picture d.jpg of id 7. */
    private void maps() {
        replies.put("/maps", "[{\"id\":\"4\",\"name\":\"a\",\"url\":\"http://files.test/a.pdf\"},"
                + "{\"id\":\"5\",\"name\":\"b\",\"url\":\"http://files.test/b.BIN\"},"
                + "{\"id\":\"6\",\"name\":\"c\",\"url\":\"http://files.test/c.PDF\"},"
                + "{\"id\":\"7\",\"name\":\"d\",\"url\":\"http://files.test/d.jpg\"}]");
        start();
        // The screen reads this code for its maps request, as the query asserted below shows.
        MapFragment.code = "1001";
        open(new MapFragment());
    }

    @Test
    public void mapListShowsTheFilesOfTheProductAndAsksForStorage() {
        maps();
        // The third row shows the third file's name. Opening the screen without storage permission
        // makes it request write storage.
        assertEquals("c", ((TextView) row(2).findViewById(R.id.tv_map)).getText().toString());
        assertTrue(requests.contains("/maps?code=1001"));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void storageIsNotAskedForAgainOnceGranted() {
        // Once the permission is granted there is nothing to ask for, so no request is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        maps();
        // Waits for the list, so the check below runs after the screen has finished setting up.
        row(0);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void pdfAndBinFilesInEitherCaseAreDownloaded() {
        maps();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The expected names are lower case even where the url's extension has capitals, as with
        // the second and third files.
        String[] names = {"a.pdf", "b.bin", "c.pdf"};
        for (int i = 0; i < names.length; i++) {
            row(i).findViewById(R.id.card_map).performClick();
            // Each click adds exactly one download request, so after click i the count is i + 1.
            assertEquals(i + 1, downloads.getRequestCount());
            DownloadManager.Request request = downloads.getRequest(i);
            assertEquals(names[i], shadowOf(request).getDestination().getLastPathSegment());
            assertEquals("در حال ذخیره فایل مورد نظر ...", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void pictureOpensShowPicWhichAsksTheServerForIt() {
        // The picture screen asks this path for the picture by id. The reply points back at the
        // test server.
        replies.put("/pic", "[{\"url\":\"" + server.url("/d.png") + "\"}]");
        maps();
        row(3).findViewById(R.id.card_map).performClick();
        assertTrue(current() instanceof ShowPicFragment);
        // The clicked row's id is what reaches the picture screen.
        assertEquals("7", ShowPicFragment.id);
        waitFor(() -> requests.contains("/pic?id=7"));
    }

    @Test
    public void longPressCopiesDownloadLinksOnly() {
        maps();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A picture's long press is left to the click, which opens it; a copy consumes it, so no download starts.
        assertFalse(row(3).findViewById(R.id.card_map).performLongClick());
        assertTrue(clipboard.getPrimaryClip() == null);
        // A document row consumes its long press and copies its url exactly as served, capitals
        // kept.
        assertTrue(row(2).findViewById(R.id.card_map).performLongClick());
        assertEquals("http://files.test/c.PDF", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("کپی شد", ShadowToast.getTextOfLatestToast());
    }
}
