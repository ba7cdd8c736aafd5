/*
 * Shows a set of DeviceInfo headsets in a RecyclerView and reports taps to a
 * DeviceSelectionListener. setDevices flattens the set into the items array and gives each entry a
 * connectionState. That state's code is the view type, which picks the layout and holder class in
 * onCreateViewHolder and decides which fields onBindViewHolder fills. Taps arrive through the
 * holders' ItemClickListener callbacks and are passed on only for device rows while notifyOnChange
 * is true.
 */
package com.zaltevio.audio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltevio.audio.R;
import com.zaltevio.audio.adapter2.DeviceViewHolder;
import com.zaltevio.audio.adapter2.LoadingItem;
import com.zaltevio.audio.adapter2.PairViewHolder;
import com.zaltevio.audio.adapter2.SimpleViewHolder;
import com.zaltevio.audio.device.DeviceInfo;
import com.zaltevio.audio.equalizer.HeadsetUtils;

import java.util.ArrayList;
import java.util.Set;

public class DeviceListAdapter	extends	RecyclerView.Adapter<RecyclerView.ViewHolder>
								implements	DeviceViewHolder.ItemClickListener,
											PairViewHolder.ItemClickListener {
	public interface DeviceSelectionListener {
		public void onDeviceSelected(DeviceInfo item);
	}

	/**
	 * Flattened rows, including a section header placeholder; setDevices replaces the array as a
	 * whole.
	 */
	private DeviceInfo[] items;
	private final DeviceSelectionListener listener;

	private final int unselectedIndex = -1;
	/**
	 * Gates click forwarding; the constructor turns it on.
	 */
	private Boolean notifyOnChange = false;

	public DeviceListAdapter(DeviceSelectionListener listener) {
		this.listener = listener;
		items = new DeviceInfo[]{};
		notifyOnChange = true;
	}

	@Override
	public int getItemCount() {
		return items.length;
	}

	@Override
	public int getItemViewType(int pos) {
		// The row type is the state code, so every item must have had connectionState set by
		// setDevices.
		return items[pos].connectionState.getCode();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		RecyclerView.ViewHolder holder;

		if (type == DeviceInfo.ConnectionStatus.NEVER_CONNECT.getCode()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_never_connect_device_item, parent, false);
			holder = new PairViewHolder(view, this, parent.getContext());
		} else if (type == DeviceInfo.ConnectionStatus.EVER_CONNECTED.getCode()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ever_connected_device_item, parent, false);
			holder = new DeviceViewHolder(view, this, parent.getContext());
		} else if (type == DeviceInfo.ConnectionStatus.SECTION_ITEM.getCode()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_section_header_item, parent, false);
			holder = new SimpleViewHolder(view);
		} else {
			// Any other code falls back to the never-connected layout and holder.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_never_connect_device_item, parent, false);
			holder = new PairViewHolder(view, this, parent.getContext());
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		DeviceInfo device = items[position];

		// Section header rows match neither branch and keep their inflated layout unchanged.
		if(device.connectionState == DeviceInfo.ConnectionStatus.NEVER_CONNECT) {
			PairViewHolder pairHolder = (PairViewHolder) holder;

			pairHolder.localHeadsetImage.setImageResource(HeadsetUtils.getHeadsetImage(device.alias));
			pairHolder.deviceName.setText(device.getDisplayName());
			// The label shows batteryLevel, so a null batteryLevel throws here.
			pairHolder.batteryPercentage.setText(device.batteryLevel.toString());
			pairHolder.showPairState();
		} else if (device.connectionState == DeviceInfo.ConnectionStatus.EVER_CONNECTED) {
			DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;

			deviceHolder.localHeadsetImage.setImageResource(HeadsetUtils.getHeadsetImage(device.alias));
			deviceHolder.deviceName.setText(device.getDisplayName());
			deviceHolder.batteryPercentage.setText(device.batteryLevel.toString());
			deviceHolder.showConnectIcon();
		}
	}

	@Override
	public void onItemClick(LoadingItem item, int pos) {
		if(notifyOnChange) {
			DeviceInfo selected = items[pos];

			// Header taps are ignored; a device tap notifies the listener and then starts the
			// holder's loading animation.
			if (selected.connectionState == DeviceInfo.ConnectionStatus.EVER_CONNECTED || selected.connectionState == DeviceInfo.ConnectionStatus.NEVER_CONNECT) {
				listener.onDeviceSelected(selected);
				item.loadGif();
			}
		}
	}

	/**
	 * Turning it off blocks tap forwarding; turning it on also refreshes every row.
	 */
	public void setNotifyOnChange(Boolean isOn) {
		notifyOnChange = isOn;

		if(notifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Rows are ordered with previously connected devices first. Then, only when some device is not
	 * connected, a header entry follows, then those devices. For A connected and B, C not, items
	 * become A, header, B, C; when every device is connected there is no header. The order inside
	 * each group follows the set's iteration order, and each passed DeviceInfo has its
	 * connectionState overwritten.
	 */
	public void setDevices(Set<DeviceInfo> devices) {
		ArrayList<DeviceInfo> sortedDevices = new ArrayList<DeviceInfo>(devices);
		ArrayList<DeviceInfo> activeDevices = new ArrayList<DeviceInfo>();

		Boolean bHasUnpairedDevice = false;
		Boolean bHasConnectedDevice = false;

		for(DeviceInfo device : sortedDevices) {
			if(device.connected == false) {
				bHasUnpairedDevice = true;
			} else {
				bHasConnectedDevice = true;
			}
		}

		// Previously connected devices come first
		for(DeviceInfo device : sortedDevices) {
			if(device.connected == true) {
				device.connectionState = DeviceInfo.ConnectionStatus.EVER_CONNECTED;
				activeDevices.add(device);
			}
		}

		if(bHasUnpairedDevice) {
			// A bare DeviceInfo serves as the header row; only its state is set.
			DeviceInfo pairedDevicesSec = new DeviceInfo();
			pairedDevicesSec.connectionState = DeviceInfo.ConnectionStatus.SECTION_ITEM;

			activeDevices.add(pairedDevicesSec);

			for(DeviceInfo device : sortedDevices) {
				if(device.connected == false) {
					device.connectionState = DeviceInfo.ConnectionStatus.NEVER_CONNECT;
					activeDevices.add(device);
				}
			}
		}

		items = activeDevices.toArray(new DeviceInfo[activeDevices.size()]);

		notifyDataSetChanged();
	}
}
