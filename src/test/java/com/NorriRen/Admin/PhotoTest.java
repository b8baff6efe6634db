/*
 * Tests the two photo paths of CustomUnityPlayerActivity: taking a picture with the camera and
 * picking one from the gallery. Both paths end in a crop intent started for result. When crop()
 * answers OK, the activity sends the cropped file's path to the game as SetPicturePath. Before
 * each test, an activity is registered for the crop action so that intent resolves. FileProvider's
 * cached roots are also cleared so content URIs map to this test's folders.
 */
package com.NorriRen.Admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CustomUnityPlayerActivity activity;

    @Before
    public void cropAppInstalled() throws Exception {
        // FileProvider keeps its roots in a static cache, while Robolectric gives each test new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Registers an activity for the crop action with image data, so that the crop intent
        // resolves on the shadowed package manager.
        ComponentName crop = new ComponentName("com.android.camera", "com.android.camera.CropImage");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(crop);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(crop, filter);
        activity = CustomUnityPlayerActivityTest.start();
    }

    /** The crop app's part: it gets the image and answers OK. */
    private ShadowActivity.IntentForResult crop() {
        // Takes the next intent started for result, checks that it is a crop, and answers
        // RESULT_OK with an empty intent. That is all the activity needs before sending the path.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        return crop;
    }

    @Test
    public void photoIsTakenCroppedAndItsPathSent() {
        // With the camera permission granted, the capture intent starts without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The argument names the file: 7 becomes ongame/7.png under the external files folder,
        // passed to the camera as a content URI from the app's FileProvider.
        activity.doTakePhotoAction("7");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals("content://com.ZalvaZo.Susun/external_files/ongame/7.png",
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        // The camera's OK result makes the activity start the crop on the same file.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        crop();
        // The game receives the file system path of the cropped file, not its content URI.
        assertEquals(Arrays.asList(Game.message("SetPicturePath",
                "Crop Image :" + app.getExternalFilesDir(null) + "/ongame/7.png")), Game.messages());
    }

    @Test
    public void missingCameraPermissionIsAskedAndADenialReported() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With the permission denied, the activity asks for it with request code 301. The request
        // shows up as one started ACTION_REQUEST_PERMISSIONS intent, and no camera intent follows.
        activity.doTakePhotoAction("7");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(301, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A denial reported back for the same request code makes the activity send RunError
        // PERMISSION.
        activity.onRequestPermissionsResult(301, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(Game.message("RunError", "PERMISSION")), Game.messages());
    }

    @Test
    public void pickedPhotoIsCopiedCroppedAndItsPathSent() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // Registers the bytes the content resolver returns when the activity opens the picked URI.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("jpeg".getBytes()));

        // GetPictureUri wraps an ACTION_PICK for images in a chooser started for result.
        activity.GetPictureUri("x");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Neither a cancelled result nor an OK result without data may start a crop.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, new Intent().setData(picked));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With a picked URI, the image bytes are copied to tempFile.jpg in external files, and
        // that copy goes to the crop as a content URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("content://com.ZalvaZo.Susun/external_files/tempFile.jpg", crop().intent.getDataString());
        assertEquals("jpeg", new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "tempFile.jpg").toPath())));
        assertEquals(1, Game.messages().size());
        // The test checks only the ongame folder prefix of the path, not the cropped file's name.
        assertTrue(Game.messages().get(0).startsWith(
                "PF_PLUGINMANAGER.SetPicturePath(Crop Image :" + app.getExternalFilesDir(null) + "/ongame/"));

        // getRealPathFromURI queries the media authority for the DATA column; Rows answers with
        // this one-row cursor.
        MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        row.addRow(new Object[]{"/sdcard/DCIM/5.jpg"});
        Rows.next = row;
        Robolectric.setupContentProvider(Rows.class, "media");
        assertEquals("/sdcard/DCIM/5.jpg", activity.getRealPathFromURI(picked));
    }
}
