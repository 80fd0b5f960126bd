/*
 * Shows a list of content providers for one category key, fetched from "/category/" plus the key.
 * The adapter and list are rebuilt in every onCreateView. onResume then fetches whenever that
 * adapter is empty, so a recreated view loads again. Tapping a provider opens ItemsListActivity
 * for it.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.ContentProvider;
import com.belvono.mono.model.ProvidersResponse;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.tabMono.activity.ItemsListActivity;
import com.belvono.mono.ui.tabMono.adapater.ProviderListAdapter;

import cz.msebera.android.httpclient.Header;

public class ProviderListFragment extends BaseFragment {
  private ProviderListAdapter mAdapter = null;
  private ListView mListView = null;
  private String key;

  public static ProviderListFragment newInstance(String key) {
    ProviderListFragment fragment = new ProviderListFragment();
    Bundle args = new Bundle();
    args.putString("key", key);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments the key stays null, and the request path then ends in "null".
    if (getArguments() != null) {
      key = getArguments().getString("key");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_mono_layout, container, false);
    mRootFrameLayout = (FrameLayout) view.findViewById(R.id.fragment_frame);
    // A new adapter per view means earlier data is not carried over; onResume sees it empty and
    // refetches.
    mAdapter = new ProviderListAdapter(getActivity());
    mListView = (ListView) view.findViewById(R.id.monoList);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter's items are ContentProvider objects; a null item is ignored rather than
        // launching an empty list.
        ContentProvider contentProvider = (ContentProvider) adapterView.getItemAtPosition(i);
        if (contentProvider != null) {
          ItemsListActivity.launchProviderItemsList(getActivity(), contentProvider);
        }
      }
    });

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // onResume runs after onCreateView, so mAdapter is already set here.
    if (mAdapter.getCount() <= 0) {
      fetchPackageData(key);
    }
  }

  /**
   * Sends a request every time it is called. On success the providers are appended to whatever the
   * adapter already holds.
   */
  private void fetchPackageData(String key) {
    showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.default_text_gray_color3));
    final String url = "/category/" + key;
    getClient().get(url, null, new TextHttpResponseHandler() {
      @Override
      public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        Log.e("fetchPackageData", "failed");
        stopMONOLoadingView(mRootFrameLayout);
        if (getActivity() != null)
          Toast.makeText(getActivity(), "加载失败，请检查网络是否正常", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onSuccess(int i, Header[] headers, String s) {
        Gson gson = new Gson();
        ProvidersResponse currentProgram = gson.fromJson(s, ProvidersResponse.class);
        // Gson yields null for an empty body, so the adapter is only updated when something was
        // parsed; the loading view is stopped either way.
        if (currentProgram != null) {
          mAdapter.appendData(currentProgram.providers);
          mAdapter.notifyDataSetChanged();
        }
        stopMONOLoadingView(mRootFrameLayout);
      }
    });
  }
}
