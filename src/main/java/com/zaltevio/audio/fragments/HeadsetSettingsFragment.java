/*
 * Builds an expandable headset settings list inside MainActivity. Group titles come from a string
 * array, and only the low-battery-prompt and auto-power-off groups get child option lists. Tapping
 * the device-name group opens a dialog that checks the name on every edit and again on OK; tapping
 * a child option sends its index to the activity and collapses the group. onCreateView must run
 * first, because it loads the items, takes mainActivity and builds the adapter that every other
 * method relies on.
 */
package com.zaltevio.audio.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zaltevio.audio.R;
import com.zaltevio.audio.activities.MainActivity;
import com.zaltevio.audio.adapter.SettingsListAdapter;
import com.zaltevio.audio.device.DeviceInfo;
import com.zaltevio.audio.equalizer.HeadsetCommands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HeadsetSettingsFragment extends Fragment {
    /**
     * Group titles in resource-array order. A group's position in this list is what the click
     * handlers compare against the adapter's ROW_ constants, so the array order and those
     * constants must agree.
     */
    List<String> mainSettingItems;
    /**
     * Child options keyed by group title; a title with no entry has no children. LinkedHashMap
     * keeps insertion order, which follows mainSettingItems.
     */
    Map<String, List<String>> childItems;
    MainActivity mainActivity;
    ExpandableListView listView;
    SettingsListAdapter adapter;

    private void loadMainItems() {
        String[] mainItems = getResources().getStringArray(R.array.settings_main_items);
        // Copied into an ArrayList so the list is independent of the fixed-size Arrays.asList
        // view.
        mainSettingItems = new ArrayList<>(Arrays.asList(mainItems));
    }

    /**
     * Must run after loadMainItems; iterating a null mainSettingItems would throw
     * NullPointerException.
     */
    private void loadChildItems() {
        String[] lowBatteryOptions = getResources().getStringArray(R.array.settings_low_battery_options);
        String[] autoPoweroffOptions = getResources().getStringArray(R.array.settings_auto_poweroff_options);

        childItems = new LinkedHashMap<String, List<String>>();

        for (String settingItem : mainSettingItems) {
            List<String> items = null;
            // Titles are matched by exact string against the localized resources. A title in the
            // array that differs from these strings silently gets no options.
            if (settingItem.equals(getResources().getString(R.string.main_settings_battery_low_power_prompt))) {
                items = new ArrayList<>(Arrays.asList(lowBatteryOptions));
            } else if (settingItem.equals(getResources().getString(R.string.main_settings_auto_poweroff))) {
                items = new ArrayList<>(Arrays.asList(autoPoweroffOptions));
            }

            if (items != null) {
                childItems.put(settingItem, items);
            }
        }
    }

    /**
     * Puts the group expand indicator near the right edge, between width-38dp and width-21dp.
     * Example: 1080px wide at density 3 gives 1080-114=966 and 1080-63=1017.
     */
    private void updateIndicatorBounds() {
        DisplayMetrics metrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        listView.setIndicatorBounds(width - dpToPx(38), width - dpToPx(21));
    }

    /**
     * Last name that passed the length check. The text watcher restores it when an edit goes over
     * the limit, so it must be seeded before the watcher runs.
     */
    private String deviceName = "";
    private void showEditDeviceNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(R.string.main_settings_edit_device_name);

        // Set up the input
        final EditText editText = new EditText(mainActivity);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText("");
        editText.append(HeadsetCommands.device.getDisplayName());
        // Seeds the revert target with the current name, so the very first over-limit edit has
        // something valid to fall back to.
        deviceName = HeadsetCommands.device.getDisplayName();
        builder.setView(editText);

        // Revert to the last accepted name when the input becomes invalid
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // On rejection, setText below fires this watcher again. Because deviceName already
                // passed the check, that nested call takes the accepting branch, and the recursion
                // stops after one level.
                if (DeviceInfo.isNameWithinLimit(String.valueOf(s))) {
                    deviceName = String.valueOf(s);
                } else {
                    Toast.makeText(mainActivity, R.string.main_settings_edit_device_name_length_remind,
                            Toast.LENGTH_LONG).show();
                    // Moves the cursor back one place, since the rejected edit usually added a
                    // character, then clamps it to [0, deviceName.length()]. Example: with name
                    // "ABC" and a fourth character typed at the end, the selection is 4, so the
                    // index becomes 3 and the cursor lands after "C".
                    int cursorIndex = editText.getSelectionStart() - 1;
                    if (cursorIndex < 0)
                        cursorIndex = 0;
                    else if (cursorIndex > deviceName.length())
                        cursorIndex = deviceName.length();
                    editText.setText(deviceName);
                    editText.setSelection(cursorIndex);
                }
            }
        });

        // Set up the buttons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // getButton returns the button only once the dialog exists, which is why the listener is
        // swapped after show() and not on the builder.
        final AlertDialog dialog = builder.show();
        // Replace the positive button's listener so the dialog stays open on invalid input
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();

                // Checks for an empty name first, then the length limit. The name is sent, and the
                // dialog dismissed, only when both checks pass; otherwise a toast appears and the
                // dialog stays open.
                if (content.isEmpty()) {
                    Toast.makeText(mainActivity, R.string.main_settings_edit_device_name_empty_remind,
                            Toast.LENGTH_LONG).show();
                } else if (!DeviceInfo.isNameWithinLimit(content)) {
                    Toast.makeText(mainActivity, R.string.main_settings_edit_device_name_length_remind,
                            Toast.LENGTH_LONG).show();
                } else {
                    mainActivity.sendDeviceName(content);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Converts dp to pixels and rounds half up by adding 0.5 before truncating. Example: 21dp at
     * density 2.625 gives 55.125+0.5, which becomes 55.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Makes the list rebind its rows. Calling this before onCreateView has assigned adapter throws
     * NullPointerException.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("FragmentSettings", "onCreateView");

        // The lists are rebuilt every time the view is created. loadChildItems reads
        // mainSettingItems, so this order is required.
        loadMainItems();
        loadChildItems();
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Get the main activity
        mainActivity = (MainActivity) getActivity();

        // Get the view
        listView = rootView.findViewById(R.id.listSettingItems);

        // Initialize the ListView
        adapter = new SettingsListAdapter(mainActivity, mainSettingItems, childItems);
        listView.setAdapter(adapter);

        // Properly place the indicator
        updateIndicatorBounds();

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                if (groupPosition == SettingsListAdapter.ROW_DEVICE_NAME) {
                    showEditDeviceNameDialog();
                }
                // Returning false leaves the normal expand/collapse handling in place. The
                // device-name row opens its dialog in addition to that handling.
                return false;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View
                    view, int groupPosition, int childPosition, long
                                                    id) {
                // childPosition is the option's index in its resource array, passed to the
                // activity unchanged. Example: the third auto-power-off option sends 2.
                if (groupPosition == SettingsListAdapter.ROW_LOW_BATTERY) {
                    mainActivity.sendLowBatteryPrompt(childPosition);
                } else if (groupPosition == SettingsListAdapter.ROW_AUTO_POWEROFF) {
                    mainActivity.sendAutoPowerOff(childPosition);
                }
                // Collapses the group after a choice. Returning true marks the click as consumed.
                if(listView.isGroupExpanded(groupPosition)){
                    listView.collapseGroup(groupPosition);
                }
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("FragmentSettings", "onAttach");
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Log.d("FragmentSettings", "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        Log.d("FragmentSettings", "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("FragmentSettings", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentSettings", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FragmentSettings", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("FragmentSettings", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("FragmentSettings", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragmentSettings", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("FragmentSettings", "onDetach");
    }
}
