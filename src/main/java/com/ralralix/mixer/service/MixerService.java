/*
 * An Android service that owns the two deck players (index 0 left, 1 right), the crossfader
 * VolumeController, the playlist and a lazily created AutoDj. onCreate builds these in dependency
 * order and registers phone-call, preference and media-button listeners, which onDestroy
 * unregisters. A pin counter keeps the service in the foreground: AutoDj activation and player
 * starts add pins, while deactivation and player pauses remove them. Media button broadcasts are
 * forwarded back to the service as start commands carrying the key event. Players use OpenSL
 * unless that is disabled or fails, in which case MediaPlayerBackend is used.
 */
package com.ralralix.mixer.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.velveria.crashreport.Logger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralralix.mixer.AppSettings;
import com.ralralix.mixer.MainActivity;
import com.ralralix.mixer.R;
import com.ralralix.mixer.service.player.MediaPlayerBackend;
import com.ralralix.mixer.service.player.OpenSLPlayer;
import com.ralralix.mixer.service.player.Player;
import com.ralralix.mixer.service.player.PlayerHandle;
import com.ralralix.mixer.service.player.PlayerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class MixerService extends Service {

    /**
     * Players are created on first request by getPlayer and kept by index. onDestroy releases them
     * all.
     */
    private final Map<Integer, Player> players = new HashMap<Integer, Player>();
    /**
     * Only created when OpenSL is enabled. The handle stays null if the sound file could not be
     * copied or loaded, and each OpenSLPlayer receives it.
     */
    private Player dummyPlayer;
    private PlayerHandle dummyPlayerHandle;
    private Notification notification;
    private VolumeController volumeController;
    private PlaylistManager playlist;
    private AutoDj autoDj;
    private PlayerListener playerListener = new ServicePlayerListener(this);
    private PinListener pinListener = new PinListener(this);
    /**
     * The number of outstanding pins. The service is foregrounded while this is above 0.
     */
    private int pinCount = 0;
    private PhoneStateListener callStateListener = new CallStateListener(this);
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SettingsChangeListener(this);
    private ServiceBinder binder = new ServiceBinder(this);
    private ComponentName mediaButtonReceiver;
    /**
     * The last accepted media key and when it arrived, used to drop quick repeats.
     */
    private long lastKeyTime = 0;
    private int lastKeyCode = -1;

    @Override
    public void onCreate() {
        Logger.logDebug("MixerService.onCreate " + this.hashCode());
        super.onCreate();
        // This must run before getPlayer, because OpenSL players take the dummy handle and a
        // failure here switches on the legacy setting that getPlayer consults.
        setupDummyPlayer();
        Player leftPlayer = getPlayer(0);
        Player rightPlayer = getPlayer(1);
        volumeController = new VolumeController(leftPlayer, rightPlayer);
        // The volume field starts as NaN, so 0.5 is a real change and sets both players to the
        // centred gain.
        volumeController.setVolume(0.5f, false);
        playlist = new PlaylistManager(this, volumeController, leftPlayer, rightPlayer);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(
                preferenceListener);
        // Player start and pause callbacks add and remove pins through ServicePlayerListener.
        leftPlayer.addListener(playerListener);
        rightPlayer.addListener(playerListener);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(this, MediaButtonReceiver.class);
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
    }

    @Override
    public void onDestroy() {
        Logger.logDebug("MixerService.onDestroy " + this.hashCode());
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(
                preferenceListener);
        // Listeners are detached before release, so releasing cannot reach the pin counter through
        // them.
        for (Player player : players.values()) {
            player.removeListener(playerListener);
            player.release();
        }
        players.clear();
        if (dummyPlayer != null) {
            dummyPlayer.release();
            dummyPlayer = null;
        }
        volumeController = null;
        if (autoDj != null) {
            // Without this, a later activation flag from the AutoDj could still change the pin
            // count of a destroyed service.
            autoDj.removeListener(pinListener);
            autoDj = null;
        }
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("MixerService.onStartCommand");
        // Start commands come both from startForegroundPin, which has no key extra, and from
        // MediaButtonReceiver. Only the latter carries a key to handle.
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent != null) {
            handleMediaKey(keyEvent);
        }
        // The service is not recreated by the system after being killed.
        return START_NOT_STICKY;
    }

    private void handleMediaKey(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        Logger.logDebug("MixerService received media key w/ code " + keyCode);
        long now = System.currentTimeMillis();
        // The same key arriving again within 500 ms is treated as a repeat and ignored
        if (now - lastKeyTime < 500 && lastKeyCode == keyCode) {
            Logger.logDebug("Ignoring repeated press of key " + keyCode);
            return;
        }
        lastKeyTime = now;
        lastKeyCode = keyCode;

        // Creating the AutoDj here does not activate it. Every branch below does nothing while it
        // is inactive.
        AutoDj dj = getAutoDj();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (dj.isActive() && dj.isPlaying()) {
                    dj.stop();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (dj.isActive() && !dj.isPlaying()) {
                    dj.resume();
                }
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (dj.isActive()) {
                    if (dj.isPlaying()) {
                        dj.stop();
                    } else {
                        dj.resume();
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (dj.isActive()) {
                    dj.advance();
                }
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebug("MixerService.onBind");
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.logDebug("MixerService.onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logDebug("MixerService.onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Lazily creates the player for an index. A Throwable from OpenSLPlayer, Errors included, is
     * logged and reported, and the MediaPlayerBackend fallback is used. Either way, later calls
     * return the same stored player.
     */
    public Player getPlayer(int index) {
        Player player = players.get(index);
        if (player == null) {
            if (isOpenSlEnabled()) {
                try {
                    player = new OpenSLPlayer(index, dummyPlayerHandle);
                } catch (Throwable e) {
                    Logger.logException("Failed to instantiate OpenSLPlayer; falling back to MediaPlayerPlayer", e);
                    EasyTracker.getInstance(this).send(
                            MapBuilder.createEvent("error", "open_sl_player", "failed_inst_" + index, null).build());
                }
            }
            if (player == null)
                player = new MediaPlayerBackend(index);
            players.put(index, player);
        }
        return player;
    }

    public AutoDj getAutoDj() {
        if (autoDj == null) {
            // Built from players 0 and 1 plus the playlist and controller created in onCreate. The
            // pin listener means Auto DJ activation alone keeps the service in the foreground.
            autoDj = new AutoDj(getPlayer(0), getPlayer(1), playlist, volumeController);
            autoDj.addListener(pinListener);
        }
        return autoDj;
    }

    public VolumeController getVolumeController() {
        return volumeController;
    }

    public PlaylistManager getPlaylist() {
        return playlist;
    }

    final void pauseAllPlayers() {
        // Covers only players in the map, so the dummy player is not paused here.
        for (Player player : players.values()) {
            if (player.isPlaying())
                player.pause();
        }
    }

    /**
     * Example: activation gives 1, a player start gives 2, a pause gives 1 and deactivation gives
     * 0, which leaves the foreground. Only the transition from 0 starts it.
     */
    final void addPin() {
        if (pinCount == 0) {
            Logger.logDebug("MixerService.addPin: initial pin added; pinning service");
            startForegroundPin();
        }
        pinCount++;
        Logger.logDebug("MixerService.addPin: there are now " + pinCount + " pins");
    }

    final void removePin() {
        pinCount--;
        // An unbalanced remove is logged and clamped to 0, and still reaches the unpinning below.
        if (pinCount < 0) {
            Logger.logError("MixerService.removePin called when there were no pins left!");
            pinCount = 0;
        }
        if (pinCount == 0) {
            Logger.logDebug("MixerService.removePin: there are no more active pins; unpinning service");
            stopForegroundPin();
        } else {
            Logger.logDebug("MixerService.removePin: there are still " + pinCount + " active pins");
        }
    }

    private void startForegroundPin() {
        notification = createNotification();
        // Notification id 1 is reused for every pin session.
        startForeground(1, notification);
        // Also start the service so it keeps running when all clients unbind
        Intent i = new Intent(getApplicationContext(), getClass());
        startService(i);
    }

    private void stopForegroundPin() {
        stopForeground(true);
        // This ends the started state begun in startForegroundPin. Bound clients still keep the
        // service alive.
        stopSelf();
    }

    private Notification createNotification() {
        Notification notification = new Notification(R.drawable.notif_icon, null, System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TOP together with SINGLE_TOP brings back an existing MainActivity instead of
        // stacking a new one.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        String title = getString(R.string.notification_title);
        String text = getString(R.string.notification_text);
        notification.setLatestEventInfo(this, title, text, intent);
        // Ongoing and no-clear flags keep the user from dismissing the notification while pinned.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        return notification;
    }

    private void setupDummyPlayer() {
        if (isOpenSlEnabled()) {
            // A dummy player is loaded with a bundled sound; its handle is passed to the OpenSL players.
            String path = getFilesDir() + "/dummy_sound.mp3";
            EasyTracker.getInstance(this).send(
                    MapBuilder.createEvent("hack", "dummy_sound_path", path, null).build());
            // The copy is attempted before creating the player. A failed copy skips loading but
            // keeps OpenSL enabled with a null handle.
            boolean copyFileSucceeded = copyDummySoundFile(path);
            try {
                // Index 2 keeps the dummy apart from deck indexes 0 and 1, and it is not stored in
                // players.
                dummyPlayer = new OpenSLPlayer(2, null);
            } catch (Throwable e) {
                Logger.logException("Failed to instantiate OpenSLPlayer for dummy sound; won't try again", e);
                // Turning on the legacy setting makes isOpenSlEnabled false, so getPlayer then
                // builds MediaPlayerBackend players.
                AppSettings.getInstance().setUseLegacyPlayer(true);
                EasyTracker.getInstance(this).send(
                        MapBuilder.createEvent("error", "open_sl_player", "failed_inst_dummy", null).build());
                return;
            }
            if (copyFileSucceeded) {
                try {
                    dummyPlayer.load(new PlaylistItem(new File(path), false));
                    dummyPlayerHandle = dummyPlayer.getRateSpecs();
                } catch (IOException e) {
                    Logger.logException("Failed to load into dummy player", e);
                    AppSettings.getInstance().setUseLegacyPlayer(true);
                    EasyTracker.getInstance(this).send(
                            MapBuilder.createEvent("error", "open_sl_player", "failed_load_dummy", null).build());
                }
            }
        }
    }

    private boolean copyDummySoundFile(String path) {
        File file = new File(path);
        boolean success = true;
        // An existing file is reused without checking and counts as success.
        if (!file.exists()) {
            OutputStream out = null;
            Logger.logDebug("Copying dummy sound file");
            InputStream in = getResources().openRawResource(R.raw.dummy_sound);
            try {
                out = new FileOutputStream(file);
                byte[] buffer= new byte[1024];
                int numRead;
                // read returns -1 at end of stream, which ends the 1 KB copy loop.
                while((numRead = in.read(buffer))>=0) {
                    out.write(buffer, 0, numRead);
                }
            } catch (Exception e) {
                Logger.logWarning("Error while copying dummy sound file");
                success = false;
                // A partial copy would be reused as is on later launches, so it is removed.
                file.delete();
            } finally {
                // Close failures are ignored and do not change the result.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {}
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {}
                }
            }
        }
        return success;
    }

    private boolean isOpenSlEnabled() {
        // Requires API level 9 or higher and the legacy-player setting to be off.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !AppSettings.getInstance().isUseLegacyPlayer();
    }

    /**
     * Forwards only ACTION_MEDIA_BUTTON broadcasts, passing their key event to the service, where
     * onStartCommand handles it.
     */
    public static class MediaButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                Intent i = new Intent(context, MixerService.class);
                i.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                context.startService(i);
            }
        }
    }
}
