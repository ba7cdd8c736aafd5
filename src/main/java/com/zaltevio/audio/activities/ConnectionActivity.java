/*
 * Finds which bonded Bluetooth headsets answer over a GAIA link and lets the user open one.
 * onResume schedules startConnection, which either shows a Bluetooth-off, launch or pairing
 * fragment or calls scanBondedDevices; that fills bondedDevices, and connectNextDevice then walks
 * the list one index at a time through connectDevice. ConnectionHandler receives the link
 * messages. In QUERY_INFORMATION a connection starts a battery, model and name request chain, and
 * the final reply adds the device to devicesToConnect before the next device is tried. In
 * USE_FEATURES a connection records the address and hands off to MainActivity, while
 * selectedDevice, currentStep and the static flags carry state between these callbacks.
 */
package com.zaltevio.audio.activities;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.a.a.a.Gaia;
import com.a.a.a.GaiaError;
import com.a.a.a.GaiaLink;
import com.a.a.a.GaiaPacket;
import com.a.b.a.BaseActivity;
import com.zaltevio.audio.R;
import com.zaltevio.audio.adapter.DeviceListAdapter;
import com.zaltevio.audio.device.DeviceInfo;
import com.zaltevio.audio.equalizer.GaiaHandler;
import com.zaltevio.audio.equalizer.HeadsetCommands;
import com.zaltevio.audio.fragments.BluetoothOffFragment;
import com.zaltevio.audio.fragments.HeadsetListFragment;
import com.zaltevio.audio.fragments.PairingFragment;
import com.zaltevio.audio.fragments.LaunchAnimationFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConnectionActivity extends BaseActivity implements DeviceListAdapter.DeviceSelectionListener {
	/**
	 * Static, so it outlives this instance; while false the show*Fragment methods replace the
	 * whole content, and while true they only toast and keep the device list.
	 */
	static	Boolean deviceReady = false;
	/**
	 * Static; finishWithDevice sets it, and it makes onResume show the kept device instead of
	 * rescanning and stops connectNextDevice from auto-opening a device.
	 */
	static	Boolean returnedFromMain = false;

	public	final String tag = this.getClass().getName();
	/**
	 * Used both as the SharedPreferences file name and as the key of the stored address string.
	 */
	private	final String preferenceKey = "EVER_CONNECTED_ARRAY_KEY";

	private	GaiaLink.Transport connectionType = GaiaLink.Transport.BT_SPP;

	/**
	 * QUERY_INFORMATION probes each bonded device in turn, and USE_FEATURES is a connection the
	 * user asked for; the handler reacts to CONNECTED and ERROR differently in each.
	 */
	private	enum ConnectionStep { UNKNOWN, QUERY_INFORMATION, USE_FEATURES }
	private ConnectionStep	currentStep = ConnectionStep.UNKNOWN;
	private	HeadsetListFragment	deviceListFragment;
	private Handler	timeoutHandler;
	// Holds the delayed rescans and the automatic open, which are dropped when the screen pauses.
	private final Handler	resumeHandler = new Handler();

	// Bonded devices to query, and the devices that answered the query
	private ArrayList<DeviceInfo> bondedDevices	= new ArrayList<DeviceInfo>();
	private ArrayList<DeviceInfo> devicesToConnect	= new ArrayList<DeviceInfo>();

	/**
	 * Addresses ordered from least to most recently connected; loaded in onCreate and rewritten by
	 * rememberAddress.
	 */
	private	ArrayList<String> everConnectedAddresses;
	private DeviceInfo selectedDevice;

	/**
	 * Cap on stored addresses; entries beyond it are dropped from the front, the oldest end.
	 */
	private final Integer MAX_EVER_CONNECTED = 8;
	private final Integer resumeDelayMs = 2000;
	private final Integer	timeoutMs = 3000;
	/**
	 * Delay before the single remembered responder is opened automatically.
	 */
	private final Integer	retryDelayMs = 500;

	private Boolean isEverConnected(String deviceAddr) {
		return everConnectedAddresses.contains(deviceAddr);
	}

	/**
	 * Moves the address to the end so the list stays ordered by recency, trims from the front,
	 * then stores the whole list as one string. With eight stored addresses, a new one makes nine
	 * and the loop drops index 0; re-adding a stored address only moves it, so the size stays the
	 * same.
	 */
	private void rememberAddress(String deviceAddr) {
		SharedPreferences.Editor editor = getSharedPreferences(preferenceKey, 0).edit();

		if (isEverConnected(deviceAddr)) {
			everConnectedAddresses.remove(deviceAddr);
		}

		everConnectedAddresses.add(deviceAddr);

		while(everConnectedAddresses.size() > MAX_EVER_CONNECTED) {
			everConnectedAddresses.remove(0);
		}

		StringBuilder builder = new StringBuilder();

		for(int i = 0; i < everConnectedAddresses.size(); i++) {
			// Every address is followed by a comma, the last one included; the split in
			// loadEverConnected drops the trailing empty piece.
			builder.append(everConnectedAddresses.get(i)).append(",");
		}

		editor.putString(preferenceKey, builder.toString());
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	/**
	 * Reads selectedDevice as the device the link was opened for, so connectDevice must set it
	 * before each connect.
	 */
	private class ConnectionHandler extends GaiaHandler {
		public ConnectionHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (GaiaLink.Message.valueOf(msg.what)) {
				case CONNECTED:
					if (timeoutHandler != null) {
						timeoutHandler.removeCallbacksAndMessages(null);
						timeoutHandler = null;
					}

					if(LOG_ENABLED) Log.d(tag, "CONNECTED");

					// During the probe a connection starts the request chain with the battery
					// level; when the user chose the device, it is remembered, marked connected
					// and handed to MainActivity.
					if (currentStep == ConnectionStep.QUERY_INFORMATION) {
						sendHandshake();
					} else if (currentStep == ConnectionStep.USE_FEATURES) {
						rememberAddress(selectedDevice.device.getAddress());

						selectedDevice.connected = true;
						finishWithDevice();
					}
					break;
				case DISCONNECTED:
					if(LOG_ENABLED) Log.d(tag, "DISCONNECTED");
					break;
				case ERROR:
					if (timeoutHandler != null) {
						timeoutHandler.removeCallbacksAndMessages(null);
						timeoutHandler = null;
					}

					GaiaError error = (GaiaError) msg.obj;

					if(LOG_ENABLED) Log.d(tag, "Fail to send: " + error.getReason());

					// A failed probe moves on to the next bonded device, so one unreachable
					// headset does not stop the scan; a failed user connection only offers a
					// reload.
					if (currentStep == ConnectionStep.QUERY_INFORMATION) {
						connectNextDevice();
					} else if (currentStep == ConnectionStep.USE_FEATURES) {
						deviceListFragment.showReloadIcon();
					}
					break;
				case PACKET:
						GaiaPacket packet = (GaiaPacket) msg.obj;
						byte[] data = packet.getPayload();
						int command = packet.getCommand();
						Boolean isSuccessful = packet.getStatus() == Gaia.Status.SUCCESS;

						// A battery reply triggers the model request, and a model reply triggers
						// the name source request. Each break leaves the switch, so the link stays
						// open for the next reply. A name reply that handleNameResponse does not
						// consume ends the chain and records the device, marked connected when its
						// address is remembered.
						if (isSuccessful) {
							if (HeadsetCommands.parseBatteryLevel(command, selectedDevice, data)) {
								onBatteryLevelReceived();
								break;
							} else if (HeadsetCommands.parseDeviceName(command, selectedDevice, data)) {
								onModelReceived();
								break;
							} else if (HeadsetCommands.isNameCommand(command)) {
								if (HeadsetCommands.handleNameResponse(link, command, selectedDevice, data)) {
									break;
								}

								selectedDevice.connected = isEverConnected(selectedDevice.device.getAddress());
								devicesToConnect.add(selectedDevice);
							}
						}

						// Any other outcome, such as a failed status or an unrecognized command,
						// also ends the probe of this device: the link is dropped and the next
						// index is tried.
						if (currentStep == ConnectionStep.QUERY_INFORMATION) {
							stopConnectionAttempt();
							connectNextDevice();
						}
						break;
			}
		}
	}

	@Override
	protected Handler createHandler() {
		return new ConnectionHandler(this);
	}

	@Override
	public void onBluetoothOn() {
		startConnection();
	}

	private void showLaunchAnimationFragment() {
		if (!deviceReady) {
			List currentFragments = getSupportFragmentManager().getFragments();
			Object currentFragment = null;

			// Looks at the last fragment in the support manager's list and falls back to the first
			// entry when the last one is null.
			if (currentFragments != null) {
				int lastIndex = currentFragments.size() - 1;

				currentFragment = currentFragments.get(lastIndex);

				if (currentFragment == null) {
					currentFragment = currentFragments.get(0);
				}

				// Skips replacing a launch animation fragment that is already on top.
				if (LaunchAnimationFragment.class.isInstance(currentFragment)) {
					return;
				}
			}

			LaunchAnimationFragment launchAnimationFragment = new LaunchAnimationFragment();
			android.app.FragmentManager fragmentManager = getFragmentManager();
			// commitAllowingStateLoss lets this run from delayed callbacks after state has been
			// saved, at the cost of losing the change if the activity is recreated.
			fragmentManager.beginTransaction().replace(R.id.activity_connection, launchAnimationFragment).commitAllowingStateLoss();
		}
	}

	private void showBluetoothFragment() {
		if (!deviceReady) {
			BluetoothOffFragment bluetoothFragment = new BluetoothOffFragment();
			android.app.FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.activity_connection, bluetoothFragment).commitAllowingStateLoss();
		} else {
			Toast.makeText(this, R.string.connection_check_bluetooth_remind, Toast.LENGTH_LONG).show();

			deviceListFragment.showReloadIcon();
		}
	}

	private void showPairingFragment() {
		if (!deviceReady) {
			PairingFragment pairingFragment = new PairingFragment();
			android.app.FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.activity_connection, pairingFragment).commitAllowingStateLoss();
		} else {
			Toast.makeText(this, R.string.connection_turn_on_headset_remind, Toast.LENGTH_LONG).show();
		}
	}

	private void showDeviceListFragment() {
		android.app.FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.activity_connection, deviceListFragment).commitAllowingStateLoss();
	}

	/**
	 * Clearing selectedDevice is what makes connectNextDevice start again from the first bonded
	 * device. Without an enabled adapter, or with no bonds, the pairing screen is shown instead.
	 */
	private void scanBondedDevices() {
		stopConnectionAttempt();

		selectedDevice	= null;

		if ((bluetoothAdapter == null) || !bluetoothAdapter.isEnabled()) {
			showPairingFragment();

			return;
		}

		Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

		bondedDevices.clear();

		if (devices.isEmpty()) {
			showPairingFragment();
		} else {
			for (BluetoothDevice device : devices) {
				DeviceInfo dinfo = new DeviceInfo();

				dinfo.device = device;

				bondedDevices.add(dinfo);
			}

			connectNextDevice();
		}
	}

	/**
	 * Uses selectedDevice as a cursor into bondedDevices: null starts a new probe at index 0,
	 * otherwise the following index is connected. After the last index, the cursor is cleared and
	 * the results are shown. With three bonded devices, the probe visits 0, 1 and 2, then shows
	 * devicesToConnect. The null branch is reached from scanBondedDevices only after it has filled
	 * the list.
	 */
	private void connectNextDevice() {
		if (selectedDevice == null) {
			devicesToConnect.clear();
			currentStep = ConnectionStep.QUERY_INFORMATION;
			connectDevice(bondedDevices.get(0));
		} else {
			Integer currentIdx = bondedDevices.indexOf(selectedDevice);

			if (currentIdx == (bondedDevices.size() - 1)) {
				selectedDevice = null;

				if (devicesToConnect.isEmpty()) {
					showPairingFragment();

					if (deviceReady) {
						showConnectedDevices();
					}
				} else {
					// The device is opened without user input only when it is the sole responder,
					// was connected before, and the user has not already returned from
					// MainActivity. The post goes through resumeHandler so that onPause can cancel
					// it.
					if(devicesToConnect.size() == 1 && devicesToConnect.get(0).connected && !returnedFromMain) {
						resumeHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								onDeviceSelected(devicesToConnect.get(0));
							}
						}, retryDelayMs);
					}

					showConnectedDevices();
				}
			} else {
				currentIdx++;
				connectDevice(bondedDevices.get(currentIdx));
			}
		}
	}

	private void showConnectedDevices() {
		showDeviceListFragment();

		if ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled()) {
			// Passes a new set, so clearing devicesToConnect later does not change what the
			// fragment holds; with Bluetooth off the list is emptied.
			deviceListFragment.setHeadsets(new HashSet<DeviceInfo>(devicesToConnect));
		} else {
			Set<DeviceInfo> emptyDevices = Collections.emptySet();
			deviceListFragment.setHeadsets(emptyDevices);
		}
	}

	/**
	 * Sets the cursor first because handler messages read selectedDevice. When a link is already
	 * open, it is only disconnected here; a connect is issued only when the link is idle.
	 */
	public void connectDevice(DeviceInfo device) {
		selectedDevice	= device;

		if(link.isConnected()) {
			link.disconnect();
		} else {
			link.connect(selectedDevice.device, connectionType);
		}
	}

	@Override
	public void onDeviceSelected(DeviceInfo item) {
		selectedDevice = item;
		// Switching to USE_FEATURES before connecting makes the next CONNECTED hand the device to
		// MainActivity instead of querying it.
		currentStep = ConnectionStep.USE_FEATURES;

		connectDevice(selectedDevice);
	}

	@Override
	public void onBluetoothOff() {
		super.onBluetoothOff();
	}

	public void startConnection() {
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() ) {
			showBluetoothFragment();

			if (deviceReady) {
				showConnectedDevices();
			}
		} else {
			if (!deviceReady) {
				showLaunchAnimationFragment();
			}

			if (bluetoothAdapter.getBondedDevices().isEmpty()) {
				showPairingFragment();
			} else {
				scanBondedDevices();
			}
		}
	}

	public void stopConnectionAttempt() {
		if(link.isConnected()) { // Already connected, drop the link first
			link.disconnect();
		}
	}

	public void sendHandshake() {
		// First request of the probe chain; the handler issues the model and name source requests
		// from the replies.
		HeadsetCommands.requestBatteryLevel(link);
	}

	private void onBatteryLevelReceived() {
		HeadsetCommands.requestModel(link);
	}

	private void onModelReceived() {
		HeadsetCommands.requestNameSource(link);
	}

	/**
	 * Hands the selected device over and opens the MainActivity
	 */
	private void finishWithDevice() {
		// Published through a static field so later screens can read the chosen device;
		// SettingsListAdapter reads it there.
		HeadsetCommands.device = this.selectedDevice;

		showConnectedDevices();

		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);

		startActivity(intent);

		// Set after MainActivity is started, so the next onResume here shows this device instead
		// of rescanning.
		returnedFromMain = true;
	}


	private void loadEverConnected() {
		SharedPreferences prefs = getSharedPreferences(preferenceKey, 0);
		String everConnectedPreference = prefs.getString(preferenceKey, null);

		if(everConnectedPreference == null) {
			everConnectedAddresses = new ArrayList<String>();
		} else {
			// split drops trailing empty strings, so the final comma adds no empty entry. The
			// ArrayList copy is needed because Arrays.asList has a fixed size and rememberAddress
			// adds and removes entries.
			everConnectedAddresses = new ArrayList<String>(Arrays.asList(everConnectedPreference.split(",")));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_connection);

		deviceListFragment = new HeadsetListFragment();

		// Must run before any scan, because the handler and rememberAddress read
		// everConnectedAddresses.
		loadEverConnected();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumeHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Drops any link left open so that each scan starts from an idle link.
		stopConnectionAttempt();

		// On a first visit, the animation is shown and a scan starts after resumeDelayMs. When
		// back from MainActivity, a hidden device forces a fresh scan; otherwise the list shows
		// only the device that was open.
		if(returnedFromMain == false) {
			showLaunchAnimationFragment();

			resumeHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startConnection();
				}
			}, resumeDelayMs);
		} else {
			if (deviceListFragment != null && selectedDevice != null) {
				if(selectedDevice.hidden) {
					showLaunchAnimationFragment();

					resumeHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startConnection();
						}
					}, resumeDelayMs);
				} else {
					devicesToConnect.clear();
					devicesToConnect.add(selectedDevice);
					showConnectedDevices();
				}
			}
		}
	}
}
