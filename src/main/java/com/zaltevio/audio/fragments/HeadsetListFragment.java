/*
 * Lists discovered headsets in a RecyclerView and lets the user rescan or pick one, passing both
 * actions to ConnectionActivity. The reload icon doubles as a busy indicator: showLoading plays a
 * loading GIF on it, and setHeadsets or showReloadIcon clears it and restores the static icon once
 * the GIF stops. A rescan is allowed only while that GIF is not animating. The headset set is kept
 * so onStart can refill the adapter, and an empty set is used when none has arrived yet.
 */
package com.zaltevio.audio.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.felipecsl.gifimageview.library.GifImageView;
import com.zaltevio.audio.R;
import com.zaltevio.audio.activities.ConnectionActivity;
import com.zaltevio.audio.device.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

public class HeadsetListFragment extends Fragment implements com.zaltevio.audio.adapter.DeviceListAdapter.DeviceSelectionListener {

  ConnectionActivity connectionActivity;
  View rootView;
  private com.zaltevio.audio.adapter.DeviceListAdapter adapter;
  private RecyclerView recyclerView;
  /**
   * Last set received from setHeadsets; null until the first result arrives.
   */
  Set<DeviceInfo> headsets;
  private GifImageView reloadButton;
  private OnClickListener reloadListener = new OnClickListener() {
    public void onClick(View v) {
      reload();
    }
  };

  public void reload() {
    // A running loading animation means a scan is already in progress, so further taps start
    // nothing.
    if(!reloadButton.isAnimating()) {
      showLoading();
      connectionActivity.startConnection();
    }
  }

  public void setHeadsets(Set<DeviceInfo> headsets) {
    this.headsets = headsets;
    showReloadIcon();
    // adapter is null before onCreateView; in that case only the set is stored, for onStart to
    // apply.
    if(adapter != null) {
      adapter.setDevices(headsets);
      adapter.setNotifyOnChange(true);
    }
  }


  public void showLoading() {
    // Synchronized on the fragment, like showReloadIcon, so the two never interleave when called
    // from different threads.
    synchronized (this) {
      if (!reloadButton.isAnimating()) {
        try {
          InputStream gifStream = connectionActivity.getAssets().open("ico_loading.gif");
          // Reads the whole asset into memory because GifImageView takes the GIF as a byte array.
          byte[] buffer = new byte[gifStream.available()];
          gifStream.read(buffer);
          gifStream.close();
          reloadButton.setBytes(buffer);
          reloadButton.startAnimation();
          // Turns off adapter change notifications while loading; showReloadIcon turns them back
          // on.
          adapter.setNotifyOnChange(false);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onDeviceSelected(DeviceInfo device) {
    // Freezes list notifications and the reload button while the activity handles the chosen
    // device.
    adapter.setNotifyOnChange(false);
    reloadButton.setEnabled(false);
    connectionActivity.onDeviceSelected(device);
  }

  public void showReloadIcon() {
    synchronized (this) {
      // reloadButton is null before onCreateView, so calls that arrive before the view exists do
      // nothing.
      if (reloadButton != null) {
        reloadButton.setEnabled(true);
        reloadButton.clear();
        reloadButton.setOnAnimationStop(new GifImageView.OnAnimationStop() {
          public void onAnimationStop() {
            // Posts the icon swap to the UI thread, where view changes belong.
            connectionActivity.runOnUiThread(new Runnable() {
              public void run() {
                reloadButton.setImageResource(R.mipmap.ico_reload);
              }
            });
          }
        });
        adapter.setNotifyOnChange(true);
      }
    }
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Log.d("FragmentHeadsetList", "onActivityCreated");
  }

  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Log.d("FragmentHeadsetList", "onAttach");
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("FragmentHeadsetList", "onCreate");
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d("FragmentHeadsetList", "onCreateView");
    rootView = inflater.inflate(R.layout.fragment_headset_list, container, false);
    connectionActivity = (ConnectionActivity) getActivity();
    reloadButton = rootView.findViewById(R.id.imageViewReload);
    reloadButton.setOnClickListener(reloadListener);
    recyclerView = rootView.findViewById(R.id.rv_devices_list);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(false);
    com.zaltevio.audio.adapter2.DividerItemDecoration itemDecoration = new com.zaltevio.audio.adapter2.DividerItemDecoration(recyclerView.getContext());
    recyclerView.addItemDecoration(itemDecoration);

    adapter = new com.zaltevio.audio.adapter.DeviceListAdapter(this);
    recyclerView.setAdapter(adapter);

    return rootView;
  }

  public void onDestroy() {
    super.onDestroy();
    Log.d("FragmentHeadsetList", "onDestroy");
  }

  public void onDestroyView() {
    super.onDestroyView();
    Log.d("FragmentHeadsetList", "onDestroyView");
  }

  public void onDetach() {
    super.onDetach();
    Log.d("FragmentHeadsetList", "onDetach");
  }

  public void onPause() {
    super.onPause();
    Log.d("FragmentHeadsetList", "onPause");
  }

  public void onResume() {
    super.onResume();
    Log.d("FragmentHeadsetList", "onResume");
  }

  public void onStart() {
    super.onStart();
    Log.d("FragmentHeadsetList", "onStart");
    // Falls back to an empty set before any result so the adapter is never given null.
    if(headsets == null) {
      adapter.setDevices(Collections.<DeviceInfo>emptySet());
    } else {
      adapter.setDevices(headsets);
    }
  }

  public void onStop() {
    super.onStop();
    Log.d("FragmentHeadsetList", "onStop");
  }

}
