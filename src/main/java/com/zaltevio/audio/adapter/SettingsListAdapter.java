/*
 * Backs an expandable settings list whose group titles come from a list and whose optional
 * children come from a map keyed by group title. Each group row shows its title and, only when
 * that title has a child list, an open or closed indicator. It also shows a value read from
 * HeadsetCommands.device, chosen by matching the group position against the ROW_ constants. Child
 * rows show only their title text.
 */
package com.zaltevio.audio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevio.audio.R;
import com.zaltevio.audio.device.DeviceInfo;
import com.zaltevio.audio.equalizer.HeadsetCommands;

import java.util.List;
import java.util.Map;

public class SettingsListAdapter extends BaseExpandableListAdapter {
	private List<String> groups;
	private Map<String, List<String>> children;
	private Activity activity;

	/**
	 * These are group positions: the value column is chosen by comparing groupPosition with them,
	 * so groups must be supplied in this order.
	 */
	public static final Integer ROW_DEVICE_NAME = 0;
	public static final Integer ROW_LOW_BATTERY = 1;
	public static final Integer ROW_AUTO_POWEROFF = 2;
	public static final Integer ROW_FIRMWARE_VERSION = 3;
	public static final Integer ROW_APP_VERSION = 4;

	public SettingsListAdapter(Activity activity, List<String> groups, Map<String, List<String>> children) {
		this.activity = activity;
		this.children = children;
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final String title = (String) getChild(groupPosition, childPosition);

		View row = convertView;
		LayoutInflater inflater = activity.getLayoutInflater();

		// Reuses a recycled row when one is given; only its title text is reset.
		if (null == row) {
			row = inflater.inflate(R.layout.list_settings_sub_item, null);
		}

		final TextView tv = row.findViewById(R.id.textViewTitle);

		tv.setText(title);

		return row;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<String> chList = children.get(groups.get(groupPosition));
		// A group with no map entry has no children.
		return chList == null ? 0 : chList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_settings_main_item, null);
		}

		final TextView title = convertView.findViewById(R.id.textViewTitle);
		final ImageView indicator = convertView.findViewById(R.id.imageViewIndicator);

		title.setText((String) getGroup(groupPosition));

		List<String> groupChildren = children.get(groups.get(groupPosition));

		// No child list means nothing to expand, so the indicator is hidden but still keeps its
		// space in the row.
		if (groupChildren == null) {
			indicator.setVisibility(View.INVISIBLE);
		} else {
			indicator.setVisibility(View.VISIBLE);
			if (isExpanded) {
				indicator.setImageResource(R.mipmap.ico_next_open);
			} else {
				indicator.setImageResource(R.mipmap.ico_next);
			}
		}

		TextView valueTxt = convertView.findViewById(R.id.textViewValue);
		// Cleared first because recycled rows keep the previous value, and several branches below
		// set nothing.
		valueTxt.setText("");

		// Read on every bind, so values follow the shared device object that ConnectionActivity
		// assigns when a device is opened.
		DeviceInfo curDev = HeadsetCommands.device;

		if (groupPosition == SettingsListAdapter.ROW_DEVICE_NAME) {
			valueTxt.setText(curDev.getDisplayName());
		} else if (groupPosition == SettingsListAdapter.ROW_LOW_BATTERY && curDev.lowBatteryPrompt != -2) {
			String[] items = parent.getResources().getStringArray(R.array.settings_low_battery_options);

			if (curDev.lowBatteryPrompt >= 0 && curDev.lowBatteryPrompt < items.length) {
				valueTxt.setText(items[curDev.lowBatteryPrompt]);
			}
		} else if (groupPosition == SettingsListAdapter.ROW_AUTO_POWEROFF && curDev.autoPowerOff != -2) {
			String[] items = parent.getResources().getStringArray(R.array.settings_auto_poweroff_options);

			if (curDev.autoPowerOff >= 0 && curDev.autoPowerOff < items.length) {
				valueTxt.setText(items[curDev.autoPowerOff]);
			}
		} else if (groupPosition == SettingsListAdapter.ROW_FIRMWARE_VERSION && !curDev.firmwareVersion.isEmpty()) {
			valueTxt.setText("v. " + curDev.firmwareVersion);
		} else if (groupPosition == SettingsListAdapter.ROW_APP_VERSION) {
			valueTxt.setText("v. 1.0.6");
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int positionInGroup) {
		return true;
	}
}
