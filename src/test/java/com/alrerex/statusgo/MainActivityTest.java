/*
 * Robolectric tests that drive MainActivity from launch to sharing, over external storage that
 * layOut fills before each test: two JPEG statuses, plus a short MP4 header whose size, length and
 * frame are registered with the shadow metadata retriever. Each test launches the activity with or
 * without the storage permission. Helpers then find a tab's grid, open a cell's preview dialog,
 * read the save button's tint, and inspect the content resolver's inserts and the started intents.
 * The assertions compare copies and shares byte for byte against the statuses folder, and check
 * that a file already in StatusGo is never written or registered again.
 */
package com.alrerex.statusgo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Runs the app as its users do: MainActivity launched on a statuses folder laid out here. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The statuses folder and the app folder, built from the same storage root and relative names
     * that StatusSaver uses, so the test and the app agree on both paths.
     */
    File path, dest;

    @Before
    public void layOut() throws Exception {
        File root = Environment.getExternalStorageDirectory().getAbsoluteFile();
        path = new File(root, "WhatsApp/Media/.Statuses/");
        dest = new File(root, "StatusGo/");
        // mkdirs must report that it created the folder, so a statuses folder left from another
        // test fails here instead of adding files.
        assertTrue(path.mkdirs());
        // FileProvider keeps the roots it found for the whole process; each test has its own storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Two images give the image grid the count of 2 asserted in
        // gridsShowImagesAndVideoThumbnails.
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(path, name))) {
                // Only the byte match of copies and shares against these files is checked, never
                // the compressed content itself.
                bitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The device's decoder gives the video its size, length and a frame at half its length.
        String video = new File(path, "c.mp4").getAbsolutePath();
        // Eight bytes are enough for the file to exist under an .mp4 name; size, length and frame
        // are answered from the metadata registered below.
        Files.write(new File(video).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // A length of 2000 ms puts half of it at 1000 ms, which is 1,000,000 microseconds, the
        // time given to addFrame next.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video, 1_000_000L, bitmap());
    }

    static Bitmap bitmap() {
        // One opaque colour on a 32x24 bitmap; the same helper supplies the JPEG contents and the
        // video frame.
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        return bitmap;
    }

    /**
     * Permission is granted before the activity is built, so it is already held when the activity
     * starts; idling the main looper then runs any work posted during setup.
     */
    static MainActivity launch(boolean permissionHeld) {
        if (permissionHeld) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Delivers the system's reply to the activity's permission request as an activity result under
     * the request key and the activity's own permissionRequestCode, so the reply carries exactly
     * one permission name and one result.
     */
    static void answerPermission(MainActivity activity, int result) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", activity.permissionRequestCode, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of the requested class the fragment manager holds, or fails with
     * the tab's name, so a missing tab never surfaces later as a null.
     */
    static <T extends Fragment> T tab(MainActivity activity, Class<T> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return tab.cast(fragment);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName() + " tab");
    }

    static GridView grid(Fragment tab) {
        // getView is null until the fragment's view exists, so this is only called on activities
        // returned by launch.
        return (GridView) tab.getView().findViewById(R.id.gri);
    }

    static void assertTabs(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Images", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());
    }

    void assertMade() throws Exception {
        assertTrue(new File(dest, ".thumb").isDirectory());
        // Exactly one thumbnail: the JPEGs and, where written, the hidden marker file get none,
        // leaving only c.mp4.png.
        assertEquals(1, new File(dest, ".thumb").list().length);
        // The first four bytes, read big-endian, must be the opening of the PNG signature, so the
        // thumbnail was written as a PNG.
        assertEquals(0x89504E47, ByteBuffer.wrap(Files.readAllBytes(new File(dest, ".thumb/c.mp4.png").toPath())).getInt());
    }

    /** Opens the preview of a grid's first cell and returns its dialog. */
    static Dialog open(GridView grid) {
        // Clicking child 0 at position 0 fires the grid's item listener; the preview is whatever
        // dialog was shown most recently.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return ShadowDialog.getLatestDialog();
    }

    static int tint(Dialog preview) {
        ImageView save = preview.findViewById(R.id.imageView5);
        // The tint lives in the drawable's constant state, in its mTint field, read by reflection
        // to get the colour that was set.
        Object state = save.getDrawable().getConstantState();
        return ReflectionHelpers.<android.content.res.ColorStateList>getField(state, "mTint").getDefaultColor();
    }

    static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * All inserts made through the application's content resolver during the test, in order, so a
     * count shows how many saves were registered.
     */
    static List<ShadowContentResolver.InsertStatement> inserts() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
    }

    static Intent started() {
        // Each call takes the next intent off a queue, so chosen and started must be called in the
        // order activities were started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** What the app that gets a share reads from its stream. */
    static byte[] read(Intent share) throws Exception {
        // Reads through the content resolver at the share's EXTRA_STREAM URI, as the receiving app
        // would, rather than opening the file directly.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM))) {
            return in.readAllBytes();
        }
    }

    /** The "Share to" chooser last started, and the intent that it wraps. */
    static Intent chosen() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void launchWithPermissionMakesFoldersThumbnailsAndTabs() throws Exception {
        // A hidden marker file is no video: it gets no thumbnail.
        Files.write(new File(path, ".nomedia").toPath(), new byte[0]);
        assertTabs(launch(true));
        assertMade();
    }

    @Test
    public void gridsShowImagesAndVideoThumbnails() throws Exception {
        MainActivity activity = launch(true);
        // Two images and one video from layOut; the hidden marker file in other tests is not
        // listed here.
        GridView images = grid(tab(activity, FragImage.class)), videos = grid(tab(activity, FragVideo.class));
        assertEquals(2, images.getCount());
        assertEquals(1, videos.getCount());
        // Picasso decodes on its own threads and hands results to the main thread every 200 ms.
        for (int i = 0; i < 50 && !loaded(images, videos); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(loaded(images, videos));
    }

    static boolean loaded(GridView... grids) {
        for (GridView grid : grids) {
            for (int i = 0; i < grid.getCount(); i++) {
                // A cell whose image view still has no drawable has not been loaded yet.
                if (((ImageView) grid.getChildAt(i)).getDrawable() == null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void grantBuildsTheTabs() throws Exception {
        Files.write(new File(path, ".nomedia").toPath(), new byte[0]);
        MainActivity activity = launch(false);
        // Without the permission no tabs are built until the reply arrives.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        assertTabs(activity);
        assertMade();
    }

    @Test
    public void missingStatusesFolderGivesEmptyTabs() {
        // Removes the statuses folder entirely, so both the path through a granted request and a
        // later launch already holding the permission must cope with its absence.
        for (File file : path.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(path.delete());
        MainActivity asked = launch(false);
        answerPermission(asked, PackageManager.PERMISSION_GRANTED);
        assertTabs(asked);
        assertEquals(0, grid(tab(launch(true), FragImage.class)).getCount());
    }

    @Test
    public void refusalToastsAndAsksAgain() {
        MainActivity activity = launch(false);
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // After a plain refusal the system would still show its prompt.
        shadowOf(packages).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Please Accept permission", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A different request object proves the activity asked again after the refusal.
        assertNotSame(asked, again);
        assertEquals(activity.permissionRequestCode, again.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, again.requestedPermissions);

        // Refused with "don't ask again": the system refuses at once, so asking again would loop.
        shadowOf(packages).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Please Accept permission", ShadowToast.getTextOfLatestToast());
        // With the rationale flag false the last request is still the earlier one, so no new
        // request was made.
        assertEquals(again, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void imagePreviewSavesOnceAndShares() throws Exception {
        FragImage tab = tab(launch(true), FragImage.class);
        GridView images = grid(tab);
        Dialog preview = open(images);
        File original = new File(path, tab.imageNames[0]), copy = new File(dest, tab.imageNames[0]);
        assertTrue(preview.isShowing());
        assertNotNull(((ImageView) preview.findViewById(R.id.imageView3)).getDrawable());
        // Black marks an unsaved file; the tint becomes the accent colour once a copy exists.
        assertEquals(color(R.color.colorBlack), tint(preview));

        // The ads stand-in has no ad loaded, so the save goes on at once.
        preview.findViewById(R.id.imageView5).performClick();
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(color(R.color.colorAccent), tint(preview));
        assertEquals(1, inserts().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts().get(0).getUri());
        ContentValues row = inserts().get(0).getContentValues();
        assertEquals("image/jpg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(copy.getPath(), row.getAsString(MediaStore.Images.Media.DATA));

        // Overwriting the copy with one byte and saving again shows the file is neither rewritten
        // nor inserted a second time, because isSaved sees it exists.
        Files.write(copy.toPath(), new byte[] {1});
        preview.findViewById(R.id.imageView5).performClick();
        assertEquals(1, copy.length());
        assertEquals(1, inserts().size());
        // Reopening the preview of a saved file shows the accent tint at once.
        assertEquals(color(R.color.colorAccent), tint(open(images)));

        // The WhatsApp share streams the original status, not the copy.
        preview.findViewById(R.id.imageView4).performClick();
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/jpg", share.getType());
        assertArrayEquals(Files.readAllBytes(original.toPath()), read(share));

        // The chooser wraps an intent with no package but the same stream URI as the WhatsApp
        // share.
        preview.findViewById(R.id.imageView6).performClick();
        Intent inner = chosen();
        assertNull(inner.getPackage());
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals("image/jpg", inner.getType());
        assertEquals(share.getParcelableExtra(Intent.EXTRA_STREAM), inner.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void videoPreviewPlaysAndSaves() throws Exception {
        GridView videos = grid(tab(launch(true), FragVideo.class));
        Dialog preview = open(videos);
        VideoView player = preview.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(player);
        // The player plays the status file itself, starts at once and has a media controller
        // attached.
        assertEquals(new File(path, "c.mp4").getPath(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertNotNull(ReflectionHelpers.getField(player, "mMediaController"));
        assertEquals(color(R.color.colorBlack), tint(preview));

        preview.findViewById(R.id.imageView5).performClick();
        File copy = new File(dest, "c.mp4");
        assertArrayEquals(Files.readAllBytes(new File(path, "c.mp4").toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(1, inserts().size());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts().get(0).getUri());
        assertEquals("video/mp4", inserts().get(0).getContentValues().getAsString(MediaStore.Video.Media.MIME_TYPE));
        assertEquals(color(R.color.colorAccent), tint(preview));
    }

    @Test
    public void videoSharesMakeTheCopyFirst() throws Exception {
        Dialog preview = open(grid(tab(launch(true), FragVideo.class)));
        File copy = new File(dest, "c.mp4");
        // Sharing a video first writes the copy, and the stream then reads the copy's bytes.
        preview.findViewById(R.id.imageView4).performClick();
        assertTrue(copy.exists());
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("video/mp4", share.getType());
        assertArrayEquals(Files.readAllBytes(copy.toPath()), read(share));

        // With the copy deleted, the chooser share writes it again before sharing.
        assertTrue(copy.delete());
        preview.findViewById(R.id.imageView6).performClick();
        assertTrue(copy.exists());
        Intent inner = chosen();
        assertNull(inner.getPackage());
        assertEquals("video/mp4", inner.getType());
        assertArrayEquals(Files.readAllBytes(copy.toPath()), read(inner));
    }

    @Test
    public void otherVideoNamesAreSavedAsImages() throws Exception {
        // A name not ending in .mp4 is registered in the image store, even though the saver is
        // called directly with this GIF.
        Files.write(new File(path, "d.gif").toPath(), new byte[] {'G', 'I', 'F'});
        new StatusSaver("d.gif", RuntimeEnvironment.getApplication());
        assertEquals(1, inserts().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts().get(0).getUri());
    }
}
