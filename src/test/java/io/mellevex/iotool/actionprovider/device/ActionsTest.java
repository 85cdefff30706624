/*
 * Drives each device action end to end under Robolectric. send builds the broadcast from the
 * provider's catalog through HostExample, which also runs the main looper. Each test then reads
 * what the action left on the shadows: started activities, broadcasts, toasts, audio, Bluetooth,
 * Wi-Fi, SMS and settings. Actions that need a runtime permission are walked through the enabler
 * and permission screens by answerPermissionRequest before their effect is checked. lastStarted
 * empties the started-activity queue, so each read sees only what started since the read before
 * it.
 */
package io.mellevex.iotool.actionprovider.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import io.mellevex.iotool.library.actions.ActionReceiver;
import io.mellevex.iotool.library.actions.IoToolActionPermissionEnabler;
import io.mellevex.iotool.library.actions.IoToolPermissionEnableActivity;
import io.mellevex.iotool.library.base.FixedProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

/** Each action as the host reaches it: a broadcast built from the catalog to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    /**
     * The Robolectric application that every action runs against; shadowApp records its started
     * activities, broadcasts and granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Values are strings in the catalog's parameter order, and HostExample gives them their types.
     * It also idles the main looper, so the action's immediate effects are visible when this
     * returns.
     */
    private void send(String name, String... values) throws Exception {
        HostExample.broadcast(app, name, values);
    }

    /** The most recently started activity; the earlier ones are dropped. */
    private Intent lastStarted() {
        // Null when nothing was started.
        Intent last = shadowApp.getNextStartedActivity();
        // Clearing means the next read sees only activities started after this point.
        shadowApp.clearNextStartedActivities();
        return last;
    }

    /**
     * Returns the latest broadcast with the given action, or null if none was sent. The broadcast
     * that send itself makes names a receiver class and has no action, so it never matches.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent sent : shadowApp.getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                last = sent;
            }
        }
        return last;
    }

    /**
     * Null when no toast was shown during the test.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Registers a launcher activity for the package so the package manager can resolve a launch
     * intent. Both action names must start it. An unknown package must toast the error text
     * followed by the package name in parentheses.
     */
    @Test
    public void appStartAndStartApplicationLaunchThePackage() throws Exception {
        ComponentName main = new ComponentName("com.example.app", "com.example.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        send("AppStart", "com.example.app");
        assertEquals(main, lastStarted().getComponent());
        send("StartApplication", "com.example.app");
        assertEquals(main, lastStarted().getComponent());
        send("StartApplication", "com.example.none");
        assertEquals(app.getString(R.string.err_app_start) + " (com.example.none)", toast());
    }

    /**
     * Decodes the written 16-bit little-endian samples and counts downward zero crossings. Values
     * "5" and "0" must give 88,200 bytes (44,100 samples) holding 20 periods. The oversized
     * request "99999", "99" must be capped at 60 times that length.
     */
    @Test
    public void beepWritesAClampedSineTone() throws Exception {
        List<byte[]> written = new ArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
        send("Beep", "5", "0");
        byte[] tone = written.get(0);
        assertEquals(2 * 44100, tone.length);
        int periods = 0;
        // Starts at the second sample so each one has a predecessor; the byte count is even, so i
        // + 1 stays in range.
        for (int i = 2; i < tone.length; i += 2) {
            // The low byte is masked so its sign is not extended into the high bits; the high byte
            // carries the sample's sign.
            short previous = (short) ((tone[i - 2] & 0xff) | (tone[i - 1] << 8));
            short sample = (short) ((tone[i] & 0xff) | (tone[i + 1] << 8));
            // Each drop from above zero to zero or below marks one cycle, so a sine wave adds
            // exactly one count per period.
            if (previous > 0 && sample <= 0) {
                periods++;
            }
        }
        assertEquals(20, periods);
        send("Beep", "99999", "99");
        assertEquals(2 * 44100 * 60, written.get(1).length);
    }

    @Test
    public void bluetoothEnableSwitchesTheAdapter() throws Exception {
        // The shadowed default adapter, whose enabled state the action switches on and off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        send("BluetoothEnable", "true");
        assertTrue(adapter.isEnabled());
        send("BluetoothEnable", "false");
        assertFalse(adapter.isEnabled());
    }

    /**
     * Extras come as triples of name, type code and value. Code 0 with "true" must arrive as a
     * boolean, and code 6 with "12" as an int. "x" cannot be read as code 6, so that extra is
     * dropped while the rest are still sent. The toast names the failing triple by its one-based
     * position, 3.
     */
    @Test
    public void broadcastActionIntentSendsTypedExtrasAndToastsABadOne() throws Exception {
        send("BroadcastActionIntent", "com.example.ACTION", "flag", "0", "true", "count", "6", "12", "bad", "6", "x");
        Intent sent = lastBroadcast("com.example.ACTION");
        assertTrue(sent.getBooleanExtra("flag", false));
        assertEquals(12, sent.getIntExtra("count", 0));
        assertFalse(sent.hasExtra("bad"));
        assertEquals(app.getString(R.string.err_extra_problem, 3), toast());
    }

    /**
     * Uses the same triples for an activity intent: code 9 gives a string and code 4 a double. The
     * third triple, code 1 with "300", is rejected, so it is left out of the started intent and
     * position 3 is toasted.
     */
    @Test
    public void startActivityIntentStartsWithExtrasAndToastsABadOne() throws Exception {
        send("StartActivityIntent", "com.example.VIEW", "name", "9", "text", "ratio", "4", "0.5", "bad", "1", "300");
        Intent started = lastStarted();
        assertEquals("com.example.VIEW", started.getAction());
        assertEquals("text", started.getStringExtra("name"));
        assertEquals(0.5, started.getDoubleExtra("ratio", 0), 0);
        assertFalse(started.hasExtra("bad"));
        assertEquals(app.getString(R.string.err_extra_problem, 2 + 1), toast());
    }

    /**
     * Plays the user's answer through the enabler and the permission screen, where a grant allows
     * the first permission asked; returns what started last.
     */
    private Intent answerPermissionRequest(boolean grant) {
        // The action must first have started the enabler activity, and that intent carries
        // everything the enabler needs.
        Intent enablerIntent = lastStarted();
        assertEquals(IoToolActionPermissionEnabler.class.getName(), enablerIntent.getComponent().getClassName());
        IoToolActionPermissionEnabler enabler = Robolectric.buildActivity(IoToolActionPermissionEnabler.class, enablerIntent).setup().get();
        // The enabler hands off to the permission screen with a request for a result; that request
        // is replayed here into a real activity.
        ShadowActivity.IntentForResult request = shadowOf(enabler).getNextStartedActivityForResult();
        IoToolPermissionEnableActivity asker = Robolectric.buildActivity(IoToolPermissionEnableActivity.class, request.intent).setup().get();
        // The screen can finish at once, as when the permission was granted meanwhile; then
        // nothing is asked and no answer is given.
        if (!asker.isFinishing()) {
            String[] asked = shadowOf(asker).getLastRequestedPermission().requestedPermissions;
            int[] answers = new int[asked.length];
            // Every permission starts as denied. A grant changes only the first one, so an action
            // needing more than one still lacks the rest.
            Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
            if (grant) {
                // Grants the permission in shadowApp too, so later permission checks agree with
                // the answer passed to the callback.
                shadowApp.grantPermissions(asked[0]);
                answers[0] = PackageManager.PERMISSION_GRANTED;
            }
            asker.onRequestPermissionsResult(254, asked, answers);
        }
        assertTrue(asker.isFinishing());
        // Passes the screen's result code and intent back to the enabler, which must then finish.
        shadowOf(enabler).receiveResult(request.intent, shadowOf(asker).getResultCode(), shadowOf(asker).getResultIntent());
        assertTrue(enabler.isFinishing());
        // Runs whatever the enabler posted to the main looper before reading what started last.
        shadowOf(Looper.getMainLooper()).idle();
        return lastStarted();
    }

    /**
     * A denied request must not place the call. A granted one must start ACTION_CALL with a tel:
     * URI built from the number.
     */
    @Test
    public void callRunsOnceItsPermissionIsGrantedAndNotWhenDenied() throws Exception {
        send("Call", "5551234");
        assertNotEquals(Intent.ACTION_CALL, answerPermissionRequest(false).getAction());

        send("Call", "5551234");
        Intent call = answerPermissionRequest(true);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
    }

    /**
     * Granting the permission while the request is pending lets the action run even though the
     * answer given is a denial.
     */
    @Test
    public void aPermissionGrantedMeanwhileRunsTheActionAtOnce() throws Exception {
        send("Call", "5551234");
        shadowApp.grantPermissions("android.permission.CALL_PHONE");
        assertEquals(Intent.ACTION_CALL, answerPermissionRequest(false).getAction());
    }

    /**
     * Starts the enabler directly with two permissions for the Vibrate receiver. A grant of the
     * first alone must not vibrate. Once both are held, the action must run and vibrate for 1,000
     * ms even when the answer is a denial.
     */
    @Test
    public void aPermissionArrayRunsTheActionOnlyWhenAllAreGranted() {
        String[] both = {"android.permission.CALL_PHONE", "android.permission.SEND_SMS"};
        Intent enabler = new Intent(app, IoToolActionPermissionEnabler.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(ActionReceiver.EXTRA_CALLING_CLASSNAME, "io.mellevex.iotool.actionprovider.device.receiver.IoToolActionProviderDeviceVibrate")
                .putExtra(ActionReceiver.EXTRA_PERMISSION_ARRAY, both);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        app.startActivity(enabler);
        answerPermissionRequest(true);
        assertEquals(0, vibrator.getMilliseconds());
        shadowApp.grantPermissions(both);
        app.startActivity(enabler);
        answerPermissionRequest(false);
        assertEquals(1000, vibrator.getMilliseconds());
    }

    /**
     * After the grant, the SMS manager must hold a sent text with the given number and body.
     */
    @Test
    public void textSendsTheSmsAfterThePermissionRoundTrip() throws Exception {
        send("Text", "5551234", "hello");
        answerPermissionRequest(true);
        assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    /**
     * Wi-Fi starts on, so seeing it off proves that disabling worked.
     */
    @Test
    public void wifiEnableAndToggleSwitchWifiAfterThePermissionRoundTrip() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        send("WifiEnable", "false");
        answerPermissionRequest(true);
        assertFalse(wifi.isWifiEnabled());
        // Takes back the permission granted in the first round trip so the toggle starts from a
        // denied state again. Toggling from off must then turn Wi-Fi back on.
        shadowApp.denyPermissions("android.permission.CHANGE_WIFI_STATE");
        send("WifiToggle");
        answerPermissionRequest(true);
        assertTrue(wifi.isWifiEnabled());
    }

    /**
     * Only the toast is checked; the seconds value appears in its text.
     */
    @Test
    public void delayShowsItsSeconds() throws Exception {
        send("Delay", "5");
        assertEquals("Delay for 5s", toast());
    }

    /**
     * The second value picks the output: 1 gives a short toast and 2 a long toast. 3 gives a
     * status-bar notification with the app's title, the text and a fixed icon. 0 gives a dialog in
     * NotificationActivity.
     */
    @Test
    public void notifyShowsToastsANotificationAndADialog() throws Exception {
        send("Notify", "Short", "1");
        assertEquals("Short", toast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        send("Notify", "Long", "2");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        send("Notify", "In the bar", "3");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9901);
        assertEquals(app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("In the bar", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.status1, notification.getSmallIcon().getResId());

        send("Notify", "Dialog", "0");
        // The dialog is built when the activity started by the action is set up.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, lastStarted()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Dialog", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog must close the activity once the main looper has run the work the
        // click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openUrlAddsTheMissingScheme() throws Exception {
        send("OpenURL", " example.com ");
        Intent view = lastStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com", view.getDataString());
    }

    @Test
    public void pairBtBondsAndSetsThePinAndUnpairBtRemovesTheBond() throws Exception {
        // The action gets the address in lower case, while the bond is checked on the device
        // fetched by its upper-case form, so the action must reach that same device.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC");
        // Makes the shadow's createBond succeed.
        shadowOf(device).setCreatedBond(true);
        send("PairBT", "00:11:22:aa:bb:cc", "0123");
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
        // The PIN is expected only after two seconds of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals("0123".getBytes(), shadowOf(device).getPin());
        send("UnpairBT", "00:11:22:aa:bb:cc");
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
    }

    @Test
    public void playAudioPreparesAndStartsAPlayer() throws Exception {
        // Without media info for this path, the shadow player cannot prepare the source. A 1,000
        // ms clip with no preparation delay lets prepare finish at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Captures every player created, so its playing state can be checked afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        send("PlayAudio", "/sdcard/song.mp3");
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void playVideoPlaysTheFileInAVideoView() throws Exception {
        send("PlayVideo", "/sdcard/clip.mp4");
        // The started intent is replayed into a real activity, whose content view's first child is
        // the VideoView.
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, lastStarted()).setup().get();
        VideoView video = (VideoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/sdcard/clip.mp4", shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    /**
     * Runs a real SMTP server on a free local port. Correct credentials must deliver exactly one
     * message with no toast. A wrong or missing password must deliver nothing more, and the wrong
     * one must toast the send error.
     */
    @Test
    public void sendEmailDeliversOverSmtpAndToastsAFailure() throws Exception {
        GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        server.setUser("sender@localhost", "sender@localhost", "secret");
        server.start();
        try {
            // Runs AsyncTask background work inline on the calling thread, so the message has
            // arrived by the time send returns.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            String port = String.valueOf(server.getSmtp().getPort());
            send("SendEmail", "to@localhost", "Subject", "Body text", "127.0.0.1", port, "sender@localhost", "secret");
            MimeMessage[] received = server.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals("to@localhost", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("Subject", received[0].getSubject());
            assertEquals("Body text", GreenMailUtil.getBody(received[0]).trim());
            assertEquals(null, toast());

            send("SendEmail", "to@localhost", "Subject", "Body text", "127.0.0.1", port, "sender@localhost", "wrong");
            // Lets the task's result reach the main thread, where the failure toast is shown.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, server.getReceivedMessages().length);
            assertEquals(app.getString(R.string.err_send_msg), toast());
            // The password is left out, so its key is absent from the data bundle the action
            // reads.
            send("SendEmail", "to@localhost", "Subject", "Body text", "127.0.0.1", port, "sender@localhost");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, server.getReceivedMessages().length);
        } finally {
            // Stops the server even when an assertion fails, which frees its port.
            server.stop();
        }
    }

    /**
     * Each component is clamped to 0..255, so 300 becomes 255 and -5 becomes 0. The result is sent
     * as one color int on the action "io.mellevex.iotool.Setup" followed by the given name.
     */
    @Test
    public void setReadingColorBroadcastsTheClampedColor() throws Exception {
        send("SetReadingColor", "Temp", "300", "-5", "128");
        assertEquals(Color.rgb(255, 0, 128), lastBroadcast("io.mellevex.iotool.SetupTemp").getIntExtra("io.mellevex.iotool.ColorExtra", 0));
    }

    @Test
    public void setRingtoneAsksForWriteSettingsThenSetsTheDefault() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Refuses WRITE_SETTINGS through app ops. The action must then open the system screen for
        // it, toast the explanation and leave the alarm sound unset.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        send("SetRingtone", "0", "content://media/internal/audio/media/7");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, lastStarted().getAction());
        assertEquals(app.getString(R.string.request_permission_explanation), toast());
        assertEquals(null, Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT));

        // The op is now allowed, and the media provider answers a sound type, so for type 0 the
        // action must store the URI as the alarm sound.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The media store that answers the sound's type.
        ShadowContentResolver.registerProviderInternal("media", new FixedProvider("audio/ogg", null));
        send("SetRingtone", "0", "content://media/internal/audio/media/7");
        assertEquals("content://media/internal/audio/media/7", Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT));
    }

    /**
     * Values 2, 1 and 0 must give vibrate, silent and normal. Going downward from 2 makes every
     * step change the ringer mode, so no step passes just because the default is normal.
     */
    @Test
    public void setSoundProfileSetsTheRingerMode() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int[] modes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE};
        for (int profile = 2; profile >= 0; profile--) {
            send("SetSoundProfile", String.valueOf(profile));
            assertEquals(modes[profile], audio.getRingerMode());
        }
    }

    @Test
    public void setVolumeSetsAClampedShareOfTheMaximum() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The first value 2 selects the music stream, and the second is a rounded percentage of
        // its maximum: with a maximum of 15, 50 gives 8. Values above 100 or below 0 are clamped.
        send("SetVolume", "2", "50");
        assertEquals(Math.round(max / 2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        send("SetVolume", "2", "150");
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        send("SetVolume", "2", "-3");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void startAndStopSessionBroadcastTheCommand() throws Exception {
        // Both commands use one broadcast action and differ only in the APPCOMMAND extra.
        send("StartSession");
        assertEquals("START_SESSION", lastBroadcast("io.mellevex.iotool.APPCOMMAND").getStringExtra("APPCOMMAND"));
        send("StopSession");
        assertEquals("STOP_SESSION", lastBroadcast("io.mellevex.iotool.APPCOMMAND").getStringExtra("APPCOMMAND"));
    }

    @Test
    public void vibrateVibratesForOneSecond() throws Exception {
        send("Vibrate");
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * Configured networks store the SSID in double quotes, so the name is quoted before comparing;
     * returns null when no network matches.
     */
    private WifiConfiguration network(WifiManager wifi, String ssid) {
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        return null;
    }

    @Test
    public void wifiAutoConnectAddsAndEnablesTheNetwork() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The password must be stored quoted, and the new network must be the last one enabled.
        send("WifiAutoConnect", "2", "home", "secret");
        WifiConfiguration config = network(wifi, "home");
        assertEquals("\"secret\"", config.preSharedKey);
        assertEquals(config.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // With the first value 0 and no password, the network must still be added and enabled.
        send("WifiAutoConnect", "0", "cafe");
        assertTrue(shadowOf(wifi).isNetworkEnabled(network(wifi, "cafe").networkId));
    }

    @Test
    public void wifiConnectEnablesAConfiguredNetworkOrToastsWhenWifiIsOff() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Set up as an already configured network, with the SSID quoted the way configured
        // networks store it.
        WifiConfiguration office = new WifiConfiguration();
        office.SSID = "\"office\"";
        int id = wifi.addNetwork(office);
        wifi.setWifiEnabled(true);
        send("WifiConnect", "office");
        assertTrue(shadowOf(wifi).isNetworkEnabled(id));

        // Naming a configured network must disable that network.
        send("WifiDisconnect", "office");
        assertFalse(shadowOf(wifi).isNetworkEnabled(id));

        // With Wi-Fi off, the action must toast its error instead of connecting.
        wifi.setWifiEnabled(false);
        send("WifiConnect", "office");
        assertEquals(app.getString(R.string.err_enable_wifi), toast());
    }

    /**
     * Replaces WifiManager's shadow so that a call to disconnect is recorded in a static flag.
     */
    @Implements(WifiManager.class)
    public static class DisconnectRecordingWifiManager extends ShadowWifiManager {
        static boolean disconnected;

        @Implementation
        protected boolean disconnect() {
            disconnected = true;
            return true;
        }
    }

    @Test
    @Config(shadows = DisconnectRecordingWifiManager.class)
    public void wifiDisconnectWithoutSsidDisconnects() throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // The flag is static and can outlive a test, so it is reset before the action runs.
        DisconnectRecordingWifiManager.disconnected = false;
        // An empty SSID must make the action call disconnect.
        send("WifiDisconnect", "");
        assertTrue(DisconnectRecordingWifiManager.disconnected);
    }
}
