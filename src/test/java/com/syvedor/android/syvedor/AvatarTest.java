/*
 * An avatar picked from the gallery reaches the server, the device and the drawer. A signed-in
 * user picks a 300×200 PNG on the avatar screen and must be sent to the main screen. The user's
 * small_avatar URL must then change to one under the server's address that ends in a path the
 * server stores an image for. A non-empty "smallAvatar" file must exist in the app's files, and
 * the drawer header of the settings screen must show a bitmap.
 */
package com.syvedor.android.syvedor;

import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 5: a picked picture becomes the user's avatar on the server and in the drawer. */
public class AvatarTest extends AccountTestBase {

    @Test
    public void pickedPictureIsUploadedAndShownInDrawer() throws Exception {
        ReplacementServer.User user = server.addUser("avatar@example.org", "secret1", "Пётр", "Орлов");
        signIn(user);
        // Kept so that the new URL can be told apart from the one the user had before the upload.
        String before = user.s("small_avatar");
        AddAvatarActivity activity = start(AddAvatarActivity.class);
        pick(activity, R.id.fragment_add_avatar_choose, 1, 300, 200);

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        String url = user.s("small_avatar");
        assertTrue(url.startsWith(server.address()) && !url.equals(before));
        synchronized (server) {
            // The check goes by suffix because the URL carries the server's address in front of
            // the image's path.
            assertTrue(server.images.keySet().stream().anyMatch(url::endsWith));
        }

        assertTrue(new File(context().getFilesDir(), "smallAvatar").length() > 0);
        SettingsActivity settings = start(SettingsActivity.class);
        NavigationView nav = (NavigationView) settings.findViewById(R.id.nav_view_activity_fragment);
        ImageView drawerImage = (ImageView) nav.getHeaderView(0).findViewById(R.id.activity_main_menu_image);
        assertNotNull(((BitmapDrawable) drawerImage.getDrawable()).getBitmap());
    }
}
