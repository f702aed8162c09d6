/*
 * Robolectric tests that drive MainActivity as a user would. They launch it through the launcher
 * intent with a synthetic microphone, wait for the real AudioProcessor thread to publish a block,
 * and then check the text, the arrow, the scope pixels, the menu, and the links and share intents.
 * tune builds on launch, and close tears down the current controller after every test and also
 * between two launches within one test.
 */
package com.pelvinix.musictuner;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import objects.AudioProcessor;
import objects.Constants;
import objects.ShareHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    /** Launches MainActivity as the launcher does, with the given microphone. */
    private MainActivity launch(Microphone microphone) {
        // The shadow recorder reads from this source, so AudioProcessor receives the synthetic
        // tones instead of real audio.
        ShadowAudioRecord.setSource(microphone);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher entry really points at MainActivity before building
        // it from that intent.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /** Plays the tones into a running MainActivity until its processor has read a block. */
    private MainActivity tune(double... frequencies) throws InterruptedException {
        // The permission is granted before launch so that the activity's processor can record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        MainActivity activity = launch(new Microphone(frequencies));
        AudioProcessor audio = activity.freqDisplay.audio;
        shadowOf(activity.freqDisplay).clearWasInvalidated();
        // Polls every 10 ms for up to 5 s. It always waits for a first block, and when tones are
        // played it also waits for a nonzero frequency.
        for (int wait = 0; wait < 500 && (audio.data == null || frequencies.length > 0 && audio.frequency == 0); wait++) {
            Thread.sleep(10);
        }
        // Runs the invalidations that the audio thread posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Draws the display once on a small bitmap so that its onDraw runs before the text is
        // checked.
        activity.freqDisplay.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        return activity;
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startShowsTunerAsksForMicrophoneAndAnswersTheReply() {
        MainActivity activity = launch(new Microphone());
        assertEquals("0", ((TextView) activity.findViewById(R.id.freq_text)).getText().toString());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Constants.APP_PERMISSION_REQUEST, request.requestCode);
        assertArrayEquals(new String[]{RECORD_AUDIO}, request.requestedPermissions);

        // A denial is expected to show the toast. A grant followed by idling is expected to
        // replace the activity, so the controller then holds a new instance.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals("All permissions are necessary for the 432 Player to work properly...", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(activity, controller.get());
    }

    @Test
    public void tuneShowsFrequencyAndArrow() throws InterruptedException {
        MainActivity activity = tune(432);
        assertTrue(shadowOf(activity.freqDisplay).wasInvalidated());
        assertEquals("432.00", activity.freqText.getText().toString());
        assertEquals(R.drawable.green_arrow, arrow(activity));
        // The first activity and its audio thread are stopped before the second launch reassigns
        // controller.
        close();
        activity = tune(440);
        assertEquals("440.00", activity.freqText.getText().toString());
        assertEquals(R.drawable.brown_arrow, arrow(activity));
    }

    @Test
    public void silenceLeavesZero() throws InterruptedException {
        // With no tones, tune waits only for a block, and the text stays "0".
        assertEquals("0", tune().freqText.getText().toString());
    }

    @Test
    public void pitchOfToneWithHarmonics() throws InterruptedException {
        AudioProcessor audio = tune(110, 220, 330).freqDisplay.audio;
        // The harmonics at 220 and 330 Hz are each half as loud as the one before. The estimate
        // must still land on the 110 Hz fundamental, within 0.1.
        assertEquals(110, audio.frequency, 0.1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scopeDrawsTheSamples() throws InterruptedException {
        MainActivity activity = tune(432);
        Bitmap bitmap = Bitmap.createBitmap(activity.scope.getWidth(), activity.scope.getHeight(), Bitmap.Config.ARGB_8888);
        activity.scope.draw(new Canvas(bitmap));
        int green = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                green += bitmap.getPixel(x, y) == Color.GREEN ? 1 : 0;
            }
        }
        // More green pixels than columns means a trace was drawn across the scope, not just the
        // grid.
        assertTrue(green > bitmap.getWidth());
    }

    @Test
    public void accuracyGrowsNearA432Note() {
        MainActivity activity = launch(new Microphone());
        // 432.5 Hz and the octave below, 216 Hz, score 2, 434 Hz scores 1 and 440 Hz scores 0.
        assertEquals(2, activity.getFreqNoteAccuracy(432.5));
        assertEquals(2, activity.getFreqNoteAccuracy(216));
        assertEquals(1, activity.getFreqNoteAccuracy(434));
        assertEquals(0, activity.getFreqNoteAccuracy(440));
    }

    @Test
    public void moreOpensAndClosesTheMenuAndBackClosesItBeforeLeaving() {
        MainActivity activity = launch(new Microphone());
        View more = activity.findViewById(R.id.more);
        more.performClick();
        assertTrue(activity.slidingMenuLayer.isOpened());
        more.performClick();
        assertFalse(activity.slidingMenuLayer.isOpened());
        more.performClick();
        // The first back press only closes the open menu. The second one, with the menu closed,
        // finishes the activity.
        activity.findViewById(R.id.back).performClick();
        assertFalse(activity.slidingMenuLayer.isOpened());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateAndPrivacyOpenTheirAddresses() {
        MainActivity activity = launch(new Microphone());
        activity.findViewById(R.id.rate_ll).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.pelvinix.musictuner", rate.getDataString());
        activity.findViewById(R.id.privacy_ll).performClick();
        assertEquals("https://www.tuner-app.example/privacy-policy/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void creditsShowsTheCredits() {
        MainActivity activity = launch(new Microphone());
        activity.findViewById(R.id.credits_ll).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class, intent).setup().get();
        ViewGroup content = credits.findViewById(android.R.id.content);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("432 Tuner"));
    }

    @Test
    public void shareSendsTheTextStraightToTheChosenApp() throws Exception {
        MainActivity activity = launch(new Microphone());
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // The fake app's label is set directly, so the row's label text can be checked against it.
        packages.addActivityIfNotPresent(mail).applicationInfo.nonLocalizedLabel = "Gmail";
        packages.addIntentFilterForActivity(mail, new IntentFilter(Intent.ACTION_SEND, "text/plain"));

        activity.findViewById(R.id.share_ll).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The row is built from the dialog's own adapter, with no view to recycle.
        View row = dialog.getListView().getAdapter().getView(0, null, dialog.getListView());
        assertEquals("Gmail", ((TextView) row.findViewById(R.id.share_label)).getText().toString());
        shadowOf(dialog).clickOnItem(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(mail, sent.getComponent());
        assertEquals("Tune your music the natural way, with the #432Tuner", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Check Out This 432 Tuner : https://tuner-app.example/get", sent.getStringExtra(Intent.EXTRA_TEXT));

        // A second helper built with empty strings must record index 3 when its first row is
        // clicked.
        ShareHelper helper = new ShareHelper(activity, activity, "", "", "", "");
        helper.share();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(3, helper.getShareWithIndex());
    }

    private static int arrow(MainActivity activity) {
        // The arrow is identified by the resource id that its drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.arrow)).getDrawable()).getCreatedFromResId();
    }
}
