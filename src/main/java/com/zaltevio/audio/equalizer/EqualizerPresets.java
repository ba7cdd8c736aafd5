/*
 * Keeps the list of equalizer presets and the selected one, stored in SharedPreferences. All
 * presets share one index space: the four built-in names take indices 0 to 3, and custom presets
 * follow from 4 in the order they were added. Built-in band levels come from tables chosen by the
 * device model. Each custom preset's levels are saved as a comma-joined string under a key made of
 * customLevelsKey plus the preset name. The constructor loads the selection and the custom names,
 * and every change is written back at once with commit.
 */
package com.zaltevio.audio.equalizer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class EqualizerPresets {

    private final String prefsNameKey = "EQ_INFO_NAME_KEY";
    private final String currentIndexKey = "CURRENT_PRESET_INDEX_KEY";
    private final String customPresetsKey = "CUSTOM_PRESETS_ARRAY_KEY";
    /**
     * Joined with a preset name to form the key for that preset's levels.
     */
    private final String customLevelsKey = "CUSTOM_PRESETS_EQ_LEVEL_ARRAY_KEY";

    private Context context;
    private final String[] presetNames = {"Default", "Moshi Preset", "Bass Boost", "Treble Boost"};
    /**
     * With four built-in presets, this caps indices at 6.
     */
    private final Integer maxCustomPresets = 3;

    /**
     * Each table holds five band levels, and the default table is also what loadLevels returns for
     * a custom preset with no saved levels.
     */
    private final Integer[] defaultLevels =      {10, 10, 10, 10, 10};
    private final Integer[] presetLevels =       {12, 10, 15, 14, 12};
    private final Integer[] bassBoostLevels =    {18, 16, 13, 10, 10};
    private final Integer[] trebleBoostLevels =  {13, 10, 12, 15, 14};

    private final Integer[] levels023Default =      {10, 10, 10, 10, 10};
    private final Integer[] levels023Preset =       {14, 17, 14, 12, 10};
    private final Integer[] levels023BassBoost =    {18, 16, 13, 10, 10};
    private final Integer[] levels023TrebleBoost =  {13, 10, 12, 15, 14};

    private final Integer[] levels008Default =      {10, 10, 10, 10, 10};
    private final Integer[] levels008Preset =       {13, 10, 12, 13, 12};
    private final Integer[] levels008BassBoost =    {14, 12, 13, 11, 10};
    private final Integer[] levels008TrebleBoost =  {13, 10, 12, 15, 14};

    private String deviceModel = "";
    private Integer currentIndex;
    private ArrayList<String> customPresets;

    public EqualizerPresets(Context context, String deviceModel) {

        this.deviceModel = deviceModel;
        this.context = context;

        loadPrefs();
    }

    // Custom Presets

    private void removeLevels(String presetName) {

        SharedPreferences prefs = context.getSharedPreferences(prefsNameKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(customLevelsKey + presetName);
        // commit writes synchronously, so the removal is stored before this method returns.
        editor.commit();
    }

    private ArrayList<Integer> loadLevels(String presetName) {

        ArrayList<Integer> levels;

        SharedPreferences prefs = context.getSharedPreferences(prefsNameKey, Context.MODE_PRIVATE);
        String presetsString = prefs.getString(customLevelsKey + presetName, null);

        // A missing entry falls back to a new list copied from the default levels, so callers may
        // change the returned list.
        if (presetsString == null) {

            levels = new ArrayList<>(Arrays.asList(defaultLevels));

        } else {

            ArrayList<String> levelsStrings = new ArrayList<>(Arrays.asList(presetsString.split(",")));
            levels = new ArrayList<>();
            for (String levelString : levelsStrings) {
                // Each comma-separated part is trimmed and parsed, so a stored "12,10,15,14,12,"
                // gives five values because split drops the final empty part.
                levels.add(Integer.parseInt(levelString.trim()));
            }
        }

        return levels;
    }

    private void saveLevels(String presetName, ArrayList<Integer> levels) {
        SharedPreferences prefs = context.getSharedPreferences(prefsNameKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < levels.size(); i++) {
            // Every value is followed by a comma, the last one included, and loadLevels reads this
            // format back.
            builder.append(levels.get(i)).append(",");
        }
        String levelsString = builder.toString();
        editor.putString(customLevelsKey + presetName, levelsString);

        editor.commit();
    }

    private ArrayList<Integer> getPresetLevels(Integer index) {

        ArrayList<Integer> levels = null;

        // Indices past the built-in names get null, and getLevels sends custom indices to
        // loadLevels instead.
        if (index >= presetNames.length) {
            return null;
        }

        // An index below zero matches no branch below, so it yields an empty list rather than
        // null.
        levels = new ArrayList<>();
        // The built-in band levels are picked by the ending of the device model, "023" or "008";
        // any other device uses the general tables.
        if (deviceModel.endsWith("023")) {
            if (index == 0) {
                levels.addAll(Arrays.asList(levels023Default));
            }
            if (index == 1) {
                levels.addAll(Arrays.asList(levels023Preset));
            }
            if (index == 2) {
                levels.addAll(Arrays.asList(levels023BassBoost));
            }
            if (index == 3) {
                levels.addAll(Arrays.asList(levels023TrebleBoost));
            }
        } else if (deviceModel.endsWith("008")) {
            if (index == 0) {
                levels.addAll(Arrays.asList(levels008Default));
            }
            if (index == 1) {
                levels.addAll(Arrays.asList(levels008Preset));
            }
            if (index == 2) {
                levels.addAll(Arrays.asList(levels008BassBoost));
            }
            if (index == 3) {
                levels.addAll(Arrays.asList(levels008TrebleBoost));
            }
        } else {
            if (index == 0) {
                levels.addAll(Arrays.asList(defaultLevels));
            }
            if (index == 1) {
                levels.addAll(Arrays.asList(presetLevels));
            }
            if (index == 2) {
                levels.addAll(Arrays.asList(bassBoostLevels));
            }
            if (index == 3) {
                levels.addAll(Arrays.asList(trebleBoostLevels));
            }
        }

        return levels;
    }

    // Preferences

    private void loadPrefs() {

        SharedPreferences prefs = context.getSharedPreferences(prefsNameKey, Context.MODE_PRIVATE);
        // With nothing saved, the first built-in preset (index 0) is selected.
        currentIndex = prefs.getInt(currentIndexKey, 0);

        String presetsString = prefs.getString(customPresetsKey, null);
        // An empty stored string also means no custom presets, since splitting it would give one
        // empty name.
        if (presetsString == null || presetsString.isEmpty()) {
            customPresets = new ArrayList<>();
        } else {

            customPresets = new ArrayList<>(Arrays.asList(presetsString.split(",")));
        }
    }

    private void savePrefs() {
        SharedPreferences prefs = context.getSharedPreferences(prefsNameKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        StringBuilder builder = new StringBuilder();
        // Names are joined the same way as levels, with a trailing comma that split drops on
        // loading.
        for (int i = 0; i < customPresets.size(); i++) {
            builder.append(customPresets.get(i)).append(",");
        }
        String presetsString = builder.toString();

        editor.putString(customPresetsKey, presetsString);
        // The selected index is saved together with the names, so the two stay in step.
        editor.putInt(currentIndexKey, currentIndex);

        editor.commit();
    }

    // Preset Selection

    // Add a new custom preset with name and levels. Returns -1 if failed and the index of the new preset if succeeded.
    public Integer addCustomPreset(String name, ArrayList<Integer> levels) {

        Integer returnIndex = 0;

        // When three custom presets already exist, nothing is stored and -1 is returned.
        if (!canAddPreset()) {
            returnIndex = -1;
        } else {

            customPresets.add(name);
            saveLevels(name, levels);
            savePrefs();
            // The first custom preset gets 0 + 4 = 4, and the third gets 2 + 4 = 6.
            returnIndex = customPresets.size() - 1;
            returnIndex += presetNames.length;
        }

        return returnIndex;
    }

    // Get all the names of the presets, built-in ones first
    public ArrayList<String> getPresetNames() {

        ArrayList<String> presetNames = new ArrayList<>();
        presetNames.addAll(Arrays.asList(this.presetNames));
        if (customPresets.size() > 0) {
            presetNames.addAll(customPresets);
        }

        return presetNames;
    }

    public void setCurrentIndex(Integer newValue) {
        // Saved at once, and getLevels expects the value to stay below getPresetNames().size().
        currentIndex = newValue;
        savePrefs();
    }

    public Integer getCurrentIndex() {
        return currentIndex;
    }

    public ArrayList<Integer> getLevels(Integer index) {

        ArrayList<Integer> levels = null;

        if (index < presetNames.length) {

            levels = getPresetLevels(index);
        } else {

            int customIndex = index - presetNames.length;
            // A custom index must point at an existing preset, so index 5 reads the second custom
            // name, while a larger index throws from ArrayList.get.
            String name = customPresets.get(customIndex);
            levels = loadLevels(name);
        }

        return levels;
    }

    public Boolean canAddPreset() {
        if (customPresets.size() >= maxCustomPresets) {
            return false;
        } else {
            return true;
        }
    }

    public Boolean removeCustomPreset(Integer newValue) {

        // Built-in presets cannot be removed, so indices 0 to 3 return false and change nothing.
        if (newValue < presetNames.length) {
            return false;
        }

        int customIndex = newValue - presetNames.length;
        String name = customPresets.get(customIndex);
        customPresets.remove(customIndex);
        removeLevels(name);
        // Removing any custom preset resets the selection to the first built-in one, even if a
        // different preset was selected.
        currentIndex = 0;
        savePrefs();
        return true;
    }

    public Boolean isCustomSelected() {
        if (currentIndex >= presetNames.length) {
            return true;
        }
        return false;
    }

    public Boolean removeCurrent() {
        // Deletes the selected preset if it is a custom one, after which the selection returns to
        // index 0.
        return removeCustomPreset(currentIndex);
    }

}
