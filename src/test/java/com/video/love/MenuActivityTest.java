/*
 * Checks MenuActivity under Robolectric. Once storage may be written, starting it copies bundled
 * images into HappyBirthday/input_temp, and two of its root layout's buttons start
 * ScanFolderActivity and MyVideoActivity. The copy is checked three ways: through Device.launch,
 * with the permission granted before the screen is built, and with the permission refused, when
 * only a toast appears and no folder is made.
 */
package com.video.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void startCopiesTheAssetImagesAndItsButtonsOpenTheirScreens() throws Exception {
        MenuActivity menu = Device.launch();
        // The wait ends once progressStatus is back to null, and only then is the first copied
        // image expected on disk.
        Device.idleUntil(() -> menu.progressStatus == null);
        assertTrue(Device.storage("com.video.love/HappyBirthday/input_temp/0.png").isFile());

        // Children 4 and 5 of the root layout are the two buttons whose started screens are
        // checked below.
        Device.tap(menu.layoutRoot.getChildAt(4));
        assertEquals(ScanFolderActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        Device.tap(menu.layoutRoot.getChildAt(5));
        assertEquals(MyVideoActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageGrantedBeforeTheStartCopiesAtOnce() throws Exception {
        // The permission is granted before the activity is built, so no permission result is ever
        // delivered, yet the copy must still happen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Device.idleUntil(() -> menu.progressStatus == null);
        assertTrue(Device.storage("com.video.love/HappyBirthday/input_temp/0.png").isFile());
    }

    @Test
    public void deniedStorageCopiesNothing() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The refusal is delivered straight to the callback with request code 289, as if the user
        // had denied the prompt.
        menu.onRequestPermissionsResult(289, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Device.idleUntil(() -> true);
        assertEquals("Storege Permission Denied", ShadowToast.getTextOfLatestToast());
        // Not even the target folder may exist after a refusal.
        assertFalse(Device.storage("com.video.love/HappyBirthday/input_temp").exists());
    }
}
