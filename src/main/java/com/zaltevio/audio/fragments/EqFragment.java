/*
 * Edits a five-band equalizer: a spinner picks a preset from EqualizerPresets, five seek bars show
 * and change its levels, and changes are passed to MainActivity.setPendingEqValues. selectPreset
 * loads levels into the bars, clears the modified flag and refreshes the add and remove buttons,
 * while moving a bar by hand sets that flag instead. Users can save the current bar levels as a
 * named custom preset or delete the selected custom one, after which the spinner adapter is
 * rebuilt and the manager's index is reselected. The presets object is created for the current
 * device alias each time the view is built.
 */
package com.zaltevio.audio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.zaltevio.audio.R;
import com.zaltevio.audio.activities.MainActivity;
import com.zaltevio.audio.equalizer.EqualizerPresets;
import com.zaltevio.audio.equalizer.HeadsetCommands;
import com.zaltevio.audio.views.CustomSpinner;

import java.util.ArrayList;

public class EqFragment extends Fragment {
  // must be field because of inner listeners
  MainActivity activity;
  // EqManager
  EqualizerPresets eqManager;
  /**
   * Bands in order; currentLevels and selectPreset both rely on this fixed order of five.
   */
  SeekBar seekBar1, seekBar2, seekBar3, seekBar4, seekBar5;
  ImageButton addButton, removeButton;
  CustomSpinner presetSpinner;
  /**
   * True once the user moves a bar after the last preset load; together with canAddPreset it
   * enables the add button.
   */
  Boolean presetChanged = false;
  private OnItemSelectedListener presetSelectedListener = new OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      eqManager.setCurrentIndex(position);
      // Reads the index back from the manager rather than using position directly, and passes true
      // so the spinner is set to that index.
      selectPreset(eqManager.getCurrentIndex(), true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  };
  /**
   * Registered through CustomSpinner.setOnItemSelectedEvenIfUnchangedListener; selecting here
   * reloads the preset's levels, which also clears presetChanged.
   */
  private OnItemSelectedListener presetReselectedListener = new OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      eqManager.setCurrentIndex(position);
      // Passes false, so the spinner selection is not set again from here.
      selectPreset(eqManager.getCurrentIndex(), false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  };
  private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Ignores programmatic changes such as those made by selectPreset, so loading a preset does
      // not mark it as modified.
      if (fromUser) {
        presetChanged = true;
        updateButtons();
        // Sends all five levels on every progress step of a drag, not only when the touch ends.
        activity.setPendingEqValues(currentLevels());
      }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
  };
  private OnClickListener addClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {

      // Checked again on click because the button's enabled state only changes when updateButtons
      // runs.
      if (!eqManager.canAddPreset()) {
        return;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(R.string.main_eq_edit_name);

      final EditText inputText = new EditText(activity);
      inputText.setInputType(InputType.TYPE_CLASS_TEXT);
      builder.setView(inputText);

      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int witch) {
          String name = inputText.getText().toString();
          // An empty name only shows a reminder; the dialog still closes and nothing is saved.
          if (name.isEmpty()) {
            Toast.makeText(activity, R.string.main_eq_edit_name_empty_remind, Toast.LENGTH_LONG).show();
          } else {
            Integer index = eqManager.addCustomPreset(name, currentLevels());
            // A negative index means the manager did not add the preset, so the selection is left
            // unchanged.
            if (index >= 0) {
              eqManager.setCurrentIndex(index);
              // Rebuilds the adapter before selecting so the new index exists in the spinner.
              refreshPresets();
              selectPreset(index, true);
            }
          }
        }
      });

      builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int witch) {
          dialog.cancel();
        }
      });

      builder.show();
    }
  };
  private OnClickListener removeClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {

      AlertDialog dlg = new AlertDialog.Builder(activity).setMessage(R.string.main_eq_delete_confirm)
          .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // Only refreshes when the manager reports a removal; afterwards the manager's
              // current index is reselected.
              if (eqManager.removeCurrent()) {
                refreshPresets();
                selectPreset(eqManager.getCurrentIndex(), true);
              }
            }
          }).create();

      dlg.show();
    }
  };

  private void refreshPresets() {
    // Raw ArrayList from the manager, handed to an ArrayAdapter<String> that displays its items.
    ArrayList names = eqManager.getPresetNames();
    ArrayAdapter<String> spinnerArrayAdapter =
        new ArrayAdapter<String>(activity, R.layout.eq_spinner_item, names);
    spinnerArrayAdapter.setDropDownViewResource(R.layout.eq_spinner_dropdown_item);
    // Replacing the adapter discards the previous list, so callers reselect an index afterwards.
    presetSpinner.setAdapter(spinnerArrayAdapter);
  }

  private void updateButtons() {
    // The delete button is enabled only while a custom preset is selected.
    if (eqManager.isCustomSelected()) {
      setButtonEnabledIcon(activity, true, removeButton, R.mipmap.ico_delete);
    } else {
      setButtonEnabledIcon(activity, false, removeButton, R.mipmap.ico_delete);
    }

    if (eqManager.canAddPreset() && presetChanged) {
      setButtonEnabledIcon(activity, true, addButton, R.mipmap.ico_add);
    } else {
      setButtonEnabledIcon(activity, false, addButton, R.mipmap.ico_add);
    }
  }

  /**
   * Builds a new list on each call; bars at 3, 5, 7, 5, 3 give [3, 5, 7, 5, 3].
   */
  private ArrayList<Integer> currentLevels() {
    ArrayList<Integer> levels = new ArrayList<Integer>();

    levels.add(seekBar1.getProgress());
    levels.add(seekBar2.getProgress());
    levels.add(seekBar3.getProgress());
    levels.add(seekBar4.getProgress());
    levels.add(seekBar5.getProgress());

    return levels;
  }

  /**
   * mutate gives the drawable its own state, so the gray filter does not spread to other drawables
   * loaded from the same resource.
   */
  public static Drawable grayDrawable(Drawable drawable) {
    if (drawable == null) {
      return null;
    }
    Drawable mutated = drawable.mutate();
    mutated.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    return mutated;
  }

  /**
   * Disabled buttons show a grayed copy of the same icon instead of a separate asset.
   */
  public static void setButtonEnabledIcon(Context Context, Boolean enabled,
      ImageButton btn,
      int imgId) {

    btn.setEnabled(enabled);
    Drawable d = Context.getResources().getDrawable(imgId);
    btn.setImageDrawable(enabled ? d : EqFragment.grayDrawable(d));
  }

  /**
   * levels from the manager must hold at least five entries or the get calls throw; runs on view
   * creation, on spinner selection and after add or remove.
   */
  private void selectPreset(Integer index, Boolean updateSpinner) {
    if (updateSpinner) {
      presetSpinner.setSelection(index);
    }

    ArrayList<Integer> levels = eqManager.getLevels(index);

    seekBar1.setProgress(levels.get(0));
    seekBar2.setProgress(levels.get(1));
    seekBar3.setProgress(levels.get(2));
    seekBar4.setProgress(levels.get(3));
    seekBar5.setProgress(levels.get(4));

    // A freshly loaded preset counts as unmodified, which keeps the add button disabled until a
    // bar is moved.
    presetChanged = false;
    updateButtons();
    // Loading a preset also pushes its levels to the activity, not only manual bar moves.
    activity.setPendingEqValues(levels);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      Bundle savedInstanceState) {
    Log.d("FragmentEQ", "onCreateView");
    activity = (MainActivity) getActivity();
    final String deviceName = HeadsetCommands.device.alias;
    // A new presets object on each view creation, built for the current device alias.
    eqManager = new EqualizerPresets(activity, deviceName);
    View rootView = inflater.inflate(R.layout.fragment_eq, container, false);

    addButton = rootView.findViewById(R.id.imageButtonAdd);
    removeButton = rootView.findViewById(R.id.imageButtonRemove);
    addButton.setOnClickListener(addClickListener);
    removeButton.setOnClickListener(removeClickListener);

    seekBar1 = rootView.findViewById(R.id.seekBarEQ1);
    seekBar2 = rootView.findViewById(R.id.seekBarEQ2);
    seekBar3 = rootView.findViewById(R.id.seekBarEQ3);
    seekBar4 = rootView.findViewById(R.id.seekBarEQ4);
    seekBar5 = rootView.findViewById(R.id.seekBarEQ5);
    seekBar1.setOnSeekBarChangeListener(seekBarListener);
    seekBar2.setOnSeekBarChangeListener(seekBarListener);
    seekBar3.setOnSeekBarChangeListener(seekBarListener);
    seekBar4.setOnSeekBarChangeListener(seekBarListener);
    seekBar5.setOnSeekBarChangeListener(seekBarListener);

    seekBar1.setThumbOffset(0);
    seekBar2.setThumbOffset(0);
    seekBar3.setThumbOffset(0);
    seekBar4.setThumbOffset(0);
    seekBar5.setThumbOffset(0);

    presetSpinner = rootView.findViewById(R.id.spinnerEQPreset);
    // The adapter must be set before selectPreset so setSelection has items to select.
    refreshPresets();
    selectPreset(eqManager.getCurrentIndex(), true);
    // Attached only after the first selectPreset call has already loaded the bars and pushed the
    // levels.
    presetSpinner.setOnItemSelectedListener(presetSelectedListener);
    presetSpinner.setOnItemSelectedEvenIfUnchangedListener(presetReselectedListener);

    return rootView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Log.d("FragmentEQ", "onAttach");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("FragmentEQ", "onCreate");
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Log.d("FragmentEQ", "onActivityCreated");
  }

  @Override
  public void onStart() {
    super.onStart();
    Log.d("FragmentEQ", "onStart");
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d("FragmentEQ", "onResume");
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.d("FragmentEQ", "onPause");
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.d("FragmentEQ", "onStop");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Log.d("FragmentEQ", "onDestroyView");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d("FragmentEQ", "onDestroy");
  }

  @Override
  public void onDetach() {
    super.onDetach();
    Log.d("FragmentEQ", "onDetach");
  }

}
