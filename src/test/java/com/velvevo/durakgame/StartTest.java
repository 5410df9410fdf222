package com.velvevo.durakgame;

import static com.velvevo.durakgame.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevo.durakgame.activities.IndexActivity;
import com.velvevo.durakgame.activities.InfoActivity;
import com.velvevo.durakgame.activities.SettingsActivity;
import com.velvevo.durakgame.activities.StatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void licenceAcceptedOnceOpensTheStartScreenFromThenOn() {
        IndexActivity index = startApp(true).get();
        assertFalse(index.isFinishing());
        // Acceptance is stored under the key "eula_1.0.7" in the default preferences. The second
        // IndexActivity in the same test reads it and so starts no licence screen.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(index).getBoolean("eula_1.0.7", false));
        IndexActivity second = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertNull(nextStarted(second));
    }

    @Test
    public void licenceDeclinedOrLeftClosesTheApp() {
        assertTrue(startApp(false).get().isFinishing());
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // After a decline nothing was stored, so a fresh start screen asks again. A
        // RESULT_CANCELED with no data, as when the user leaves the licence screen, also finishes
        // it.
        shadowOf(index).receiveResult(nextStarted(index), Activity.RESULT_CANCELED, null);
        assertTrue(index.isFinishing());
    }

    @Test
    public void demoPagesShowTheirOwnTitlesTextsAndImages() throws Exception {
        IndexActivity index = startApp(true).get();
        ViewPager pager = (ViewPager) index.findViewById(R.id.pager);
        assertEquals(10, pager.getAdapter().getCount());
        for (int page = 0; page < 10; page++) {
            // Jumping without scrolling and then settling makes the pager create the page's
            // fragment. The fragment is then found under the "android:switcher:<pager
            // id>:<position>" tag that FragmentPagerAdapter gives it.
            pager.setCurrentItem(page, false);
            settle(0);
            View view = index.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
            String title = ((TextView) view.findViewById(R.id.demo_title)).getText().toString();
            // Titles count from 1, so page 0 must begin with "1.".
            assertTrue(title, title.startsWith((page + 1) + "."));
            String text = ((TextView) view.findViewById(R.id.demo_instructions_part)).getText().toString();
            // The expected text is looked up by name, demo_instructions_1 to demo_instructions_10,
            // so page index p maps to resource p + 1.
            int expected = index.getResources().getIdentifier("demo_instructions_" + (page + 1), "string",
                    index.getPackageName());
            assertEquals(index.getString(expected), text);
        }
        // The image loader decodes on its own threads.
        ImageView image = (ImageView) index.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":9").getView().findViewById(R.id.demo_image);
        // Polls at most 50 times, sleeping 100 ms each time and settling so that callbacks posted
        // to the main thread are delivered. That gives about 5 s before the final assertion fails.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            settle(0);
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void emptyNameIsRefusedWithAToast() {
        IndexActivity index = startApp(true).get();
        // A name of two spaces gets the same refusal as an empty one.
        tap(index, "  ", R.id.btnCreateGame);
        assertEquals(index.getString(R.string.empty_name_toast), ShadowToast.getTextOfLatestToast());
        tap(index, "", R.id.btnJoinGame);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(nextStarted(index));
        // One toast for each refused tap; neither tap opened a dialog or started an activity.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        IndexActivity index = startApp(true).get();
        int[] buttons = {R.id.btnSettings, R.id.btnStatistics, R.id.btnInfo};
        Class<?>[] screens = {SettingsActivity.class, StatisticsActivity.class, InfoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            index.findViewById(buttons[i]).performClick();
            // Each click queues exactly one intent, so the buttons and the screens must be listed
            // in the same order.
            assertEquals(screens[i].getName(), nextStarted(index).getComponent().getClassName());
        }
    }

    @Test
    public void shareSendsTheLinkThroughAChooser() {
        IndexActivity index = startApp(true).get();
        index.findViewById(R.id.btnShare).performClick();
        Intent chooser = nextStarted(index);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent itself travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Constants.SHARE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pickedPictureIsCroppedByTheOneCropAppOrKeptAsItIsWithNone() {
        IndexActivity index = startApp(true).get();
        File kept = new File(index.getFilesDir(), "player_image.png");
        Uri picked = Uri.parse("content://pictures/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver answers the picked URI with a real 8×8 PNG, so the app can read the
        // picture.
        shadowOf(index.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        // No crop app: the picked image itself is kept.
        index.findViewById(R.id.player_image).performClick();
        Intent pick = nextStarted(index);
        // With no crop activity registered, a picked URI is saved directly to the kept file.
        shadowOf(index).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(kept.exists());

        // One crop app starts at once; several are offered in a list.
        addCropApp(index, "one.crop");
        // With exactly one crop activity matching, it is started at once, with its component set
        // and the picked URI as its data.
        shadowOf(index).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextStarted(index);
        assertEquals("one.crop", crop.getComponent().getPackageName());
        assertEquals(picked, crop.getData());
        addCropApp(index, "two.crop");
        shadowOf(index).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // With two crop activities matching, nothing is started and a list dialog offers both.
        assertNull(nextStarted(index));
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

        // The cropped picture replaces the kept one.
        kept.delete();
        Bitmap cropped = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The crop result arrives as a Bitmap in the "data" extra. The kept file was deleted just
        // before, so its existence proves this result wrote it.
        shadowOf(index).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(kept.exists());

        // Entering a game sends the kept picture.
        createNewGame(index, "Ann", 2);
        byte[] sent = Base64.decode(lastMessage("enterGame").optJSONObject("params").optString("image"), Base64.NO_WRAP);
        // A width of 4, not 8, shows that the cropped picture was sent, Base64 encoded without
        // line breaks in params.image of enterGame.
        assertEquals(4, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
    }

    @Test
    public void keptFileThatIsNoImageEntersWithTheDefaultPicture() throws Exception {
        // Robolectric otherwise decodes any bytes into a bitmap, so without this line the fallback
        // to the default picture would never be taken.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on Android: no image decodes to null
        IndexActivity index = startApp(true).get();
        Files.write(new File(index.getFilesDir(), "player_image.png").toPath(), "no image".getBytes());
        createNewGame(index, "Ann", 2);
        byte[] sent = Base64.decode(lastMessage("enterGame").optJSONObject("params").optString("image"), Base64.NO_WRAP);
        // The sent bytes decode to an image, so a substitute picture was sent instead of the
        // file's text.
        assertNotNull(BitmapFactory.decodeByteArray(sent, 0, sent.length));
    }

    private static void addCropApp(Activity activity, String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".Crop");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType() declares a checked exception. This one is well formed, so wrapping it
            // only turns a failure into a test error.
            throw new AssertionError(e);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
