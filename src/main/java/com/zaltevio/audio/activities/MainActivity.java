/*
 * Runs a headset control screen with three tabs (EQ, DJ4two and settings), each shown by swapping
 * a fragment into one container, and drives the headset by queuing numbered commands on the link
 * field through HeadsetCommands. onResume starts a session that queues initial requests and starts
 * repeating loops: a heartbeat every 2 s, a status poll every 30 s and, while connected, a
 * liveness check every 30 s. onPause clears the queues and cancels those loops. Link events and
 * replies reach MainHandler, which routes each successful reply by command id to a parser, a
 * follow-up command or a change of connectionState. The DJ4two tab and the header views read that
 * state and the shared device object, and every packet ends with a call to
 * HeadsetCommands.processQueue.
 */
package com.zaltevio.audio.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.a.Gaia;
import com.a.a.a.GaiaError;
import com.a.a.a.GaiaLink;
import com.a.a.a.GaiaPacket;
import com.a.b.a.BaseActivity;
import com.bluetooth.util.convert.ByteConverter;
import com.zaltevio.audio.R;
import com.zaltevio.audio.device.DeviceInfo;
import com.zaltevio.audio.equalizer.GaiaHandler;
import com.zaltevio.audio.equalizer.HeadsetCommands;
import com.zaltevio.audio.equalizer.HeadsetUtils;
import com.zaltevio.audio.fragments.Dj4Step1Fragment;
import com.zaltevio.audio.fragments.Dj4Step2Fragment;
import com.zaltevio.audio.fragments.Dj4Step3Fragment;
import com.zaltevio.audio.fragments.EqFragment;
import com.zaltevio.audio.fragments.HeadsetSettingsFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Holds the runtime class name, so a subclass would log under its own name.
     */
    public final String logTag = getClass().getName();
    /**
     * Both tab fields start at -1, meaning no tab yet, so the first tab click in onCreate passes
     * the guard in eqBtnOnClick.
     */
    private Integer currentTab = -1;
    private Integer previousTab = -1;
    /**
     * Changed by onConnecting, onIdle and onDisconnecting, and by successful 33288 and 33548
     * replies; the DJ4two tab picks its fragment from it.
     */
    private MainActivity.ConnectionState connectionState = MainActivity.ConnectionState.IDLE;
    /**
     * Reread from HeadsetCommands.device in onResume, while localDevice is read only once in
     * onCreate and is used for the header name and image.
     */
    private DeviceInfo device;
    private Handler heartbeatHandler;
    private Handler pollHandler;
    private Handler connectionCheckHandler;
    private ImageView eqSelectedImage;
    private ImageView dj4twoSelectedImage;
    private ImageView settingsSelectedImage;
    private ImageView localHeadsetImage;
    private TextView headsetNameView;
    private TextView batteryPercentageView;
    private ProgressBar batteryProgressBar;
    private DeviceInfo localDevice;
    /**
     * Set by setPendingEqValues, sent by a successful 33434 reply and cleared to null by a
     * successful 33306 reply.
     */
    private ArrayList<Integer> pendingEqValues;
    /**
     * Holds at most one pending retry, which queues command 666 retryDelayMs after a failed 33434
     * reply.
     */
    private Handler retryHandler;
    /**
     * The tab ids are compared by size in applyTabTransition, so their order sets the slide
     * direction.
     */
    private final Integer TAB_EQ = 0;
    private final Integer TAB_DJ4TWO = 1;
    private final Integer TAB_SETTINGS = 2;
    /**
     * 30000 ms sets the interval of both the status poll and the liveness check; 2000 ms sets the
     * heartbeat interval and the retry delay.
     */
    private final Integer pollIntervalMs = 30000;
    private final Integer heartbeatIntervalMs = 2000;
    private final Integer retryDelayMs = 2000;

    public void backBtnOnClick(View view) {
        // Finishing also triggers onPause, which clears the command queues and stops every timer
        // loop.
        this.finish();
    }

    public void dj4twoBtnOnClick(View view) {
        // A click on the tab already shown does nothing, so previousTab keeps the tab shown before
        // it and no transition runs.
        if (currentTab != TAB_DJ4TWO) {
            // previousTab must be saved before currentTab changes, because applyTabTransition
            // compares the two to pick the slide direction.
            previousTab = currentTab;
            currentTab = TAB_DJ4TWO;
            updateTabIndicators();
            showDj4twoFrame();
        }
    }

    public void eqBtnOnClick(View view) {
        if (currentTab != TAB_EQ) {
            previousTab = currentTab;
            currentTab = TAB_EQ;
            updateTabIndicators();
            showEqFrame();
        }
    }

    public void settingsBtnOnClick(View view) {
        if (currentTab != TAB_SETTINGS) {
            previousTab = currentTab;
            currentTab = TAB_SETTINGS;
            updateTabIndicators();
            showSettingsFrame();
        }
    }

    public void onConnecting() {
        // Queues command 775 on the PRIORITY queue and marks the state CONNECTING, but unlike
        // onIdle and onDisconnecting it leaves the shown frame unchanged.
        HeadsetCommands.enqueue(link, 775, HeadsetCommands.Queue.PRIORITY);
        connectionState = MainActivity.ConnectionState.CONNECTING;
    }

    public void onIdle() {
        // showIdleFrame replaces the container without checking currentTab, unlike
        // showDj4twoStepForState, which acts only on the DJ4two tab.
        HeadsetCommands.enqueue(link, 778, HeadsetCommands.Queue.PRIORITY);
        connectionState = MainActivity.ConnectionState.IDLE;
        showIdleFrame();
    }

    public void onDisconnecting() {
        HeadsetCommands.enqueue(link, 780, HeadsetCommands.Queue.PRIORITY);
        connectionState = MainActivity.ConnectionState.DISCONNECTING;
        showIdleFrame();
    }

    public void sendLowBatteryPrompt(Integer value) {
        // Each send method only queues its command with the given value on the PRIORITY queue; any
        // reply arrives later through MainHandler.
        HeadsetCommands.enqueueWithValue(link, 777, HeadsetCommands.Queue.PRIORITY, value);
    }

    public void sendDeviceName(String code) {
        HeadsetCommands.enqueueWithValue(link, 769, HeadsetCommands.Queue.PRIORITY, code);
    }

    public void setPendingEqValues(ArrayList<Integer> values) {
        pendingEqValues = values;
        // When link is null, only the values are stored and nothing is queued.
        if (link != null) {
            HeadsetCommands.replaceQueued(link, 672, HeadsetCommands.Queue.PRIORITY, true);
        }
    }

    public void sendAutoPowerOff(Integer value) {
        HeadsetCommands.enqueueWithValue(link, 774, HeadsetCommands.Queue.PRIORITY, value);
    }

    public void showIdleFrame() {
        // The three step frames differ only in their fragment and tag, and they fade in and out
        // rather than slide like a tab switch.
        FragmentTransaction frameManager = getSupportFragmentManager().beginTransaction();
        Dj4Step1Fragment idleFragment = new Dj4Step1Fragment();
        frameManager.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        frameManager.replace(R.id.activity_main_tab_layout, idleFragment, "showDJ4twoStep1");
        frameManager.commit();
    }

    public void showConnectingFrame() {
        FragmentTransaction frameManager = getSupportFragmentManager().beginTransaction();
        Dj4Step2Fragment connectingFragment = new Dj4Step2Fragment();
        frameManager.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        frameManager.replace(R.id.activity_main_tab_layout, connectingFragment, "showDJ4twoStep2");
        frameManager.commit();
    }

    public void showConnectedFrame() {
        FragmentTransaction frameManager = getSupportFragmentManager().beginTransaction();
        Dj4Step3Fragment connectedFragment = new Dj4Step3Fragment();
        frameManager.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        frameManager.replace(R.id.activity_main_tab_layout, connectedFragment, "showDJ4twoStep3");
        frameManager.commit();
    }

    @Override
    protected Handler createHandler() {
        // Returns a MainHandler bound to this activity; its handleMessage is where link events and
        // headset replies are processed.
        return new MainActivity.MainHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // HeadsetCommands.device must already be set before launch, since getDisplayName and alias
        // are read from it here without a null check.
        device = HeadsetCommands.device;
        eqSelectedImage = this.findViewById(R.id.imageViewEQSelected);
        dj4twoSelectedImage = this.findViewById(R.id.imageViewDJ4twoSelected);
        settingsSelectedImage = this.findViewById(R.id.imageViewSettingsSelected);
        localDevice = HeadsetCommands.device;
        headsetNameView = this.findViewById(R.id.textViewHeadsetName);
        headsetNameView.setText(localDevice.getDisplayName());
        localHeadsetImage = this.findViewById(R.id.imageViewLocalHeadset);
        localHeadsetImage.setImageResource(HeadsetUtils.getHeadsetImage(localDevice.alias));
        batteryPercentageView = this.findViewById(R.id.textViewBatteryPercentage);
        batteryProgressBar = this.findViewById(R.id.progressBarBatteryLevel);
        // With currentTab still -1 the guard passes, so EQ becomes current with previousTab -1,
        // and applyTabTransition slides it in from the right because -1 > 0 is false.
        this.eqBtnOnClick(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the queues and cancelling the handlers stops every loop while paused; onResume
        // rebuilds them through initSession.
        HeadsetCommands.clearQueues();
        cancelHandlers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBatteryDisplay();
        device = HeadsetCommands.device;
        initSession();
    }

    private void cancelHandlers() {
        if (this.heartbeatHandler != null) {
            // removeCallbacksAndMessages(null) drops every pending runnable of that handler, and
            // nulling the field lets later code see that no loop is pending.
            this.heartbeatHandler.removeCallbacksAndMessages(null);
            this.heartbeatHandler = null;
        }
        if (this.pollHandler != null) {
            this.pollHandler.removeCallbacksAndMessages(null);
            this.pollHandler = null;
        }
        if (this.connectionCheckHandler != null) {
            this.connectionCheckHandler.removeCallbacksAndMessages(null);
            this.connectionCheckHandler = null;
        }
        if (this.retryHandler != null) {
            this.retryHandler.removeCallbacksAndMessages(null);
            this.retryHandler = null;
        }
    }

    private void updateBatteryDisplay() {
        // batteryLevel is shown as text and animated as the bar progress over 1000 ms. A value of 60
        // shows "60" and animates the bar to 60.
        this.batteryPercentageView.setText(this.device.batteryLevel.toString());
        ObjectAnimator animation = ObjectAnimator.ofInt(this.batteryProgressBar, "progress", this.device.batteryLevel);
        animation.setDuration(1000L);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }

    private void initSession() {
        // Queues command 672 first, then starts the heartbeat and poll loops and queues three
        // NORMAL requests. checkConnectionAlive does nothing unless the state is already
        // CONNECTED; otherwise its loop starts in resetConnectionState.
        HeadsetCommands.enqueue(this.link, 672, HeadsetCommands.Queue.PRIORITY);
        this.sendHeartbeat();
        this.pollDeviceStatus();
        this.requestDeviceInfo();
        this.requestConnectionInfo();
        this.requestEqPresets();
        this.checkConnectionAlive();
    }

    private void showEqFrame() {
        FragmentTransaction frameManager = getSupportFragmentManager().beginTransaction();
        EqFragment eqFragment = new EqFragment();
        // The slide direction is set before replace so that the transaction uses it.
        applyTabTransition(frameManager);
        frameManager.replace(R.id.activity_main_tab_layout, eqFragment, "showEQFrame");
        frameManager.commit();
    }

    private void showSettingsFrame() {
        FragmentTransaction frameManager = getSupportFragmentManager().beginTransaction();
        HeadsetSettingsFragment settingsFragment = new HeadsetSettingsFragment();
        applyTabTransition(frameManager);
        frameManager.replace(R.id.activity_main_tab_layout, settingsFragment, "showSettingsFrame");
        frameManager.commit();
    }

    private void showDj4twoFrame() {
        FragmentTransaction frameManager = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        // For DISCONNECTING no fragment is chosen and no transaction is committed, so the
        // container keeps its previous fragment while the DJ4two indicator is shown.
        if (connectionState == MainActivity.ConnectionState.IDLE) {
            fragment = new Dj4Step1Fragment();
        } else if (connectionState == MainActivity.ConnectionState.CONNECTING) {
            fragment = new Dj4Step2Fragment();
        } else if (connectionState == MainActivity.ConnectionState.CONNECTED) {
            fragment = new Dj4Step3Fragment();
        }
        if (fragment != null) {
            applyTabTransition(frameManager);
            frameManager.replace(R.id.activity_main_tab_layout, fragment, "showDJ4twoFrame");
            frameManager.commit();
        }
    }

    private void updateTabIndicators() {
        // For tab ids 0 to 2 exactly one indicator is visible; with -1 all three are hidden.
        if (currentTab == TAB_EQ) {
            this.eqSelectedImage.setVisibility(View.VISIBLE);
        } else {
            this.eqSelectedImage.setVisibility(View.INVISIBLE);
        }
        if (currentTab == TAB_DJ4TWO) {
            this.dj4twoSelectedImage.setVisibility(View.VISIBLE);
        } else {
            this.dj4twoSelectedImage.setVisibility(View.INVISIBLE);
        }
        if (currentTab == TAB_SETTINGS) {
            this.settingsSelectedImage.setVisibility(View.VISIBLE);
        } else {
            this.settingsSelectedImage.setVisibility(View.INVISIBLE);
        }
    }

    private void requestDeviceInfo() {
        // The info requests use the NORMAL queue, unlike the state and setting commands, which go
        // to PRIORITY.
        HeadsetCommands.enqueue(link, 265, HeadsetCommands.Queue.NORMAL);
    }

    private void requestConnectionInfo() {
        HeadsetCommands.enqueue(link, 266, HeadsetCommands.Queue.NORMAL);
    }

    private void requestEqPresets() {
        HeadsetCommands.enqueue(link, 258, HeadsetCommands.Queue.NORMAL);
    }

    /**
     * Callers set connectionState to CONNECTED before calling this; otherwise checkConnectionAlive
     * below would schedule nothing. Clearing the peer fields keeps the connected frame from
     * showing values left by an earlier peer.
     */
    private void resetConnectionState() {
        device.peerBatteryLevel = null;
        device.nameSourceOverride = DeviceInfo.NameSource.UNKNOWN;
        device.normalName = "";
        device.serial = null;
        this.requestStatusSync();
        this.checkConnectionAlive();
        this.requestSignalInfo();
        showDj4twoStepForState();
    }

    private void applyTabTransition(FragmentTransaction frameManager) {
        // Example: from settings (2) to EQ (0), 2 > 0 picks slide_in_left; from EQ (0) to settings
        // (2), 0 > 2 is false and picks slide_in_right.
        if (previousTab > currentTab) {
            frameManager.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            frameManager.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    private void showDj4twoStepForState() {
        // Acts only while the DJ4two tab is current; DISCONNECTING matches no branch, so the frame
        // stays as it is.
        if (currentTab == TAB_DJ4TWO) {
            if (connectionState == MainActivity.ConnectionState.IDLE) {
                this.showIdleFrame();
            } else if (connectionState == MainActivity.ConnectionState.CONNECTING) {
                this.showConnectingFrame();
            } else if (connectionState == MainActivity.ConnectionState.CONNECTED) {
                this.showConnectedFrame();
            }
        }
    }

    public void pollDeviceStatus() {
        // Queues command 260 and then posts the next call after 30 s, so the loop repeats until
        // cancelHandlers removes the pending post. Each tick stores a new Handler, and the old one
        // holds nothing more because its post has just run.
        HeadsetCommands.enqueue(link, 260, HeadsetCommands.Queue.NORMAL);
        pollHandler = new Handler();
        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.pollDeviceStatus();
            }
        }, this.pollIntervalMs);
    }

    public void sendHeartbeat() {
        // Uses replaceQueued rather than enqueue for command 520, and reschedules itself every 2 s
        // until cancelHandlers stops it.
        HeadsetCommands.replaceQueued(link, 520, HeadsetCommands.Queue.PRIORITY, true);
        heartbeatHandler = new Handler();
        heartbeatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.sendHeartbeat();
            }
        }, this.heartbeatIntervalMs);
    }

    /**
     * The loop stops by itself once the state leaves CONNECTED, because no further tick is
     * scheduled. A new start replaces the tick of an earlier loop, so only one loop runs.
     */
    public void checkConnectionAlive() {
        if (connectionState == MainActivity.ConnectionState.CONNECTED) {
            HeadsetCommands.enqueue(link, 516, HeadsetCommands.Queue.NORMAL);
            if (connectionCheckHandler != null) {
                connectionCheckHandler.removeCallbacksAndMessages(null);
            }
            connectionCheckHandler = new Handler();
            // The liveness tick reuses pollIntervalMs, so the check repeats every 30 s while the
            // state stays CONNECTED.
            connectionCheckHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.checkConnectionAlive();
                }
            }, this.pollIntervalMs);
        }
    }

    public void requestStatusSync() {
        // Called from resetConnectionState each time the state becomes CONNECTED.
        HeadsetCommands.enqueue(link, 513, HeadsetCommands.Queue.PRIORITY);
    }

    public void requestSignalInfo() {
        HeadsetCommands.enqueue(link, 517, HeadsetCommands.Queue.PRIORITY);
    }

    public void refreshConnectedFrame() {
        // Only pushes data when the DJ4two tab is shown in the CONNECTED state, since only then is
        // the step 3 fragment expected in the container.
        if (currentTab == TAB_DJ4TWO && connectionState == MainActivity.ConnectionState.CONNECTED) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // The last entry of the fragment manager list is taken as the shown fragment, and the
            // first entry is used when the last is null. isInstance returns false for null or any
            // other fragment type, so nothing is updated then.
            Object currentFragment = fragments.get(fragments.size() - 1);
            if (currentFragment == null) {
                currentFragment = fragments.get(0);
            }
            if (Dj4Step3Fragment.class.isInstance(currentFragment)) {
                ((Dj4Step3Fragment) currentFragment).updatePeerInfo(device.getNormalName(), device.peerBatteryLevel, device.serial);
            }
        }
    }

    public void refreshSettingsFrame() {
        // Follows the same lookup as refreshConnectedFrame, and only while the settings tab is
        // current.
        if (currentTab == TAB_SETTINGS) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            Object currentFragment = fragments.get(fragments.size() - 1);
            if (currentFragment == null) {
                currentFragment = fragments.get(0);
            }
            if (HeadsetSettingsFragment.class.isInstance(currentFragment)) {
                ((HeadsetSettingsFragment) currentFragment).refreshAdapter();
            }
        }
    }

    /**
     * IDLE is the start value; the 33288 reply moves IDLE to CONNECTING or CONNECTED, CONNECTING
     * to CONNECTED and CONNECTED to IDLE, while DISCONNECTING is set only by onDisconnecting.
     */
    enum ConnectionState {
        IDLE,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    private class MainHandler extends GaiaHandler {

        public MainHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message kinds with no case here are ignored, since the switch has no default.
            switch (GaiaLink.Message.valueOf(msg.what)) {
                case CONNECTED:
                    if (LOG_ENABLED) {
                        Log.d(MainActivity.this.logTag, "CONNECTED");
                    }
                    break;
                case DISCONNECTED:
                    if (LOG_ENABLED) {
                        Log.d(MainActivity.this.logTag, "DISCONNECTED");
                    }
                    // The device is marked hidden before the activity closes on a disconnect.
                    MainActivity.this.device.hidden = true;
                    MainActivity.this.finish();
                    break;
                case ERROR:
                    // On ERROR only the reason is logged; no retry happens here.
                    GaiaError error = (GaiaError) msg.obj;
                    if (LOG_ENABLED) {
                        Log.d(MainActivity.this.logTag, "Fail to send: " + error.getReason());
                    }
                    break;
                case PACKET:
                    GaiaPacket packet = (GaiaPacket) msg.obj;
                    byte[] data = packet.getPayload();
                    int cmdId = packet.getCommand();
                    // Success replies are tried against the parsers in order. The first one that
                    // accepts cmdId wins, so ids claimed by parseBatteryLevel never reach the
                    // explicit checks below.
                    if (packet.getStatus() == Gaia.Status.SUCCESS) {
                        // Each parse call returns true when it handled this cmdId and updated the
                        // device, and then the matching view is refreshed.
                        if (HeadsetCommands.parseBatteryLevel(cmdId, MainActivity.this.device, data)) {
                            MainActivity.this.updateBatteryDisplay();
                        } else if (HeadsetCommands.parsePeerBatteryLevel(cmdId, MainActivity.this.device, data)) {
                            MainActivity.this.refreshConnectedFrame();
                        } else if (HeadsetCommands.parseModelName(cmdId, MainActivity.this.device, data)) {
                            MainActivity.this.refreshConnectedFrame();
                        } else if (cmdId == 33288) {
                            // Peer state reported by the headset: 0 idle, 1 connected, 2 connecting
                            int state = ByteConverter.toInt(data, 1, 1, false);
                            // Pairs not listed, such as CONNECTED with state 2 or any state while
                            // DISCONNECTING, are ignored. Example: in IDLE a 2 moves to CONNECTING
                            // and shows step 2 on the DJ4two tab; a later 1 moves to CONNECTED and
                            // runs resetConnectionState.
                            if (MainActivity.this.connectionState == MainActivity.ConnectionState.IDLE && state == 1) {
                                MainActivity.this.connectionState = MainActivity.ConnectionState.CONNECTED;
                                MainActivity.this.resetConnectionState();
                            } else if (MainActivity.this.connectionState == MainActivity.ConnectionState.IDLE && state == 2) {
                                MainActivity.this.connectionState = MainActivity.ConnectionState.CONNECTING;
                                MainActivity.this.showDj4twoStepForState();
                            } else if (MainActivity.this.connectionState == MainActivity.ConnectionState.CONNECTING && state == 1) {
                                MainActivity.this.connectionState = MainActivity.ConnectionState.CONNECTED;
                                MainActivity.this.resetConnectionState();
                            } else if (MainActivity.this.connectionState == MainActivity.ConnectionState.CONNECTED && state == 0) {
                                MainActivity.this.connectionState = MainActivity.ConnectionState.IDLE;
                                MainActivity.this.showDj4twoStepForState();
                            }
                        } else if (cmdId == 33543) {
                            Log.d(MainActivity.this.logTag, "Receive REPLY_SHARE_ME_START_SCAN.");
                        } else if (cmdId == 33546) {
                            Log.d(MainActivity.this.logTag, "Receive REPLY_SHARE_ME_STOP_SCAN.");
                        } else if (cmdId == 33548) {
                            Log.d(MainActivity.this.logTag, "Receive REPLY_SHARE_ME_DISCONNECT.");
                            // Only the state is set to IDLE here; the frame is not changed.
                            MainActivity.this.connectionState = MainActivity.ConnectionState.IDLE;
                        } else if (HeadsetCommands.isCustomNameCommand(cmdId)) {
                            // When handleCustomNameResponse returns false, the connected frame is
                            // refreshed with the current device name.
                            if (!HeadsetCommands.handleCustomNameResponse(MainActivity.this.link, cmdId, MainActivity.this.device, data)) {
                                MainActivity.this.refreshConnectedFrame();
                            }
                        } else if (cmdId == 33440) {
                            // The payload value picks the follow-up: any value above 0, such as 3,
                            // queues 660, and 0 queues 544.
                            if (ByteConverter.toInt(data, 1, 1, false) > 0) {
                                HeadsetCommands.enqueue(MainActivity.this.link, 660, HeadsetCommands.Queue.PRIORITY);
                            } else {
                                HeadsetCommands.enqueue(MainActivity.this.link, 544, HeadsetCommands.Queue.PRIORITY);
                            }
                        } else if (cmdId == 33428) {
                            // Only exactly 1 queues 666, so a value of 2 queues 532.
                            if (ByteConverter.toInt(data, 1, 1, false) == 1) {
                                HeadsetCommands.enqueue(MainActivity.this.link, 666, HeadsetCommands.Queue.PRIORITY);
                            } else {
                                HeadsetCommands.enqueue(MainActivity.this.link, 532, HeadsetCommands.Queue.PRIORITY);
                            }
                        } else if (cmdId == 33434) {
                            Log.d(MainActivity.this.logTag, "Receive Reply of GET_EQ_PARAMETER.");
                            // Values are sent only while some are pending; null means none were
                            // set or a 33306 reply has already confirmed them.
                            if (MainActivity.this.pendingEqValues != null) {
                                HeadsetCommands.sendLevels(MainActivity.this.link, MainActivity.this.pendingEqValues);
                            }
                        } else if (cmdId == 33312) {
                            // Both replies lead to a follow-up command on the PRIORITY queue.
                            HeadsetCommands.enqueue(MainActivity.this.link, 672, HeadsetCommands.Queue.PRIORITY);
                        } else if (cmdId == 33300) {
                            HeadsetCommands.enqueue(MainActivity.this.link, 660, HeadsetCommands.Queue.PRIORITY);
                        } else if (cmdId == 33306) {
                            Log.d(MainActivity.this.logTag, "Receive Reply of SET_EQ_PARAMETER.");
                            MainActivity.this.pendingEqValues = null;
                        } else if (cmdId == 33026) {
                            // The payload passes through shiftBytes and is decoded with the
                            // platform default charset.
                            byte[] decoded = HeadsetUtils.shiftBytes(data);
                            String firmwareVersion = new String(decoded);
                            // The decoded text is trimmed before it is stored as the firmware version.
                            HeadsetCommands.device.firmwareVersion = firmwareVersion.trim();
                            MainActivity.this.refreshSettingsFrame();
                        } else if (cmdId == 33033) {
                            byte[] decoded = HeadsetUtils.stripHeader(data);
                            // Both settings replies pass through stripHeader before decoding, then
                            // the settings list is refreshed to show the new value.
                            HeadsetCommands.device.lowBatteryPrompt = HeadsetUtils.decodeValue(decoded);
                            MainActivity.this.refreshSettingsFrame();
                        } else if (cmdId == 33034) {
                            byte[] decoded = HeadsetUtils.stripHeader(data);
                            HeadsetCommands.device.autoPowerOff = HeadsetUtils.decodeByte(decoded);
                            MainActivity.this.refreshSettingsFrame();
                        } else if (cmdId == 33545) {
                            // These replies trigger a fresh request for device or connection info
                            // on the NORMAL queue.
                            MainActivity.this.requestDeviceInfo();
                        } else if (cmdId == 33542) {
                            MainActivity.this.requestConnectionInfo();
                        } else if (cmdId == 33537) {
                            // The name from HeadsetCommands.lastName is stored and lastName is
                            // emptied, so a later reply of this id stores an empty name.
                            HeadsetCommands.device.setRawName(HeadsetCommands.lastName);
                            HeadsetCommands.lastName = "";
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                            // OK is passed as the positive button text with no listener, so the
                            // button only closes the dialog.
                            dialogBuilder.setMessage(R.string.main_settings_edit_device_name_done_remind).setPositiveButton(android.R.string.ok, null);
                            dialogBuilder.create().show();
                            // The header is refreshed from localDevice, the object read in
                            // onCreate.
                            MainActivity.this.headsetNameView.setText(MainActivity.this.localDevice.getDisplayName());
                            MainActivity.this.refreshSettingsFrame();
                        } else {
                            // Successful replies that match no branch are only logged.
                            Log.e(MainActivity.this.logTag, "Receive Unhandled success reply:" + cmdId);
                        }
                    } else if (cmdId == 33434) {
                        // A failed 33434 reply schedules command 666 after retryDelayMs; any
                        // earlier pending retry is removed first. Example: two failures 1 s apart
                        // give one send, 2 s after the second failure.
                        if (MainActivity.this.retryHandler != null) {
                            MainActivity.this.retryHandler.removeCallbacksAndMessages(null);
                        }
                        MainActivity.this.retryHandler = new Handler();
                        MainActivity.this.retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HeadsetCommands.enqueue(MainActivity.this.link, 666, HeadsetCommands.Queue.PRIORITY);
                            }
                        }, MainActivity.this.retryDelayMs);
                    } else {
                        // Failed replies for any other id are only logged.
                        Log.e(MainActivity.this.logTag, "Receive Unhandled fail reply:" + cmdId);
                    }
                    // Runs after every packet, whether it succeeded, failed or matched no branch.
                    HeadsetCommands.processQueue(MainActivity.this.link);
                    break;
            }
        }
    }
}
