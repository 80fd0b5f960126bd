/*
 * Shows a grid of programs for one category, fetched from "/category/" plus the key passed in
 * through newInstance. The request starts in onCreateView, but the adapter and grid are created
 * later in onActivityCreated. The success handler therefore relies on the response arriving after
 * that. The parsed response is kept in currentProgram so onResume can refill an empty adapter
 * without a new request. Tapping a program opens ItemsListActivity for it.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.Program;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.tabMono.activity.ItemsListActivity;
import com.belvono.mono.ui.tabMono.adapater.GridViewAdapter;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

public class ProgramFragment extends BaseFragment {

  private GridViewAdapter mAdapter = null;
  private GridView mGridView = null;
  /**
   * Last parsed response, kept across view recreation so onResume can repopulate a freshly
   * created, empty adapter.
   */
  private ProgramResponse currentProgram;
  private static final String CATEGORY_KEY = "category_key";

  private String key;

  public static ProgramFragment newInstance(String categoryKey) {
    ProgramFragment fragment = new ProgramFragment();
    Bundle args = new Bundle();
    args.putString(CATEGORY_KEY, categoryKey);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Sends a request on every call, with no throttling. On success the programs are appended to the
   * adapter, not swapped in.
   */
  private void fetchPackageData() {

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
        currentProgram = gson.fromJson(s, ProgramResponse.class);
        // Gson yields null for an empty body, so the adapter is only touched when something was
        // parsed.
        if (currentProgram != null) {
          mAdapter.appendData(currentProgram.programs);
          mAdapter.notifyDataSetChanged();
        }
        stopMONOLoadingView(mRootFrameLayout);
      }
    });

  }

  @Override
  public void onResume() {
    super.onResume();
    // When the view is rebuilt, onActivityCreated makes a new empty adapter; this refills it from
    // the cached response.
    if (currentProgram != null && mAdapter != null && mAdapter.getCount() <= 0) {
      mAdapter.appendData(currentProgram.programs);
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      key = getArguments().getString(CATEGORY_KEY);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_program_layout, container, false);
    mRootFrameLayout = (FrameLayout) view.findViewById(R.id.fragment_frame);
    fetchPackageData();
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    mAdapter = new GridViewAdapter(getActivity());
    // The grid is looked up in this fragment's own view hierarchy.
    mGridView = (GridView) getView().findViewById(R.id.grid);
    mGridView.setAdapter(mAdapter);
    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter's items are Program objects; a null item is ignored rather than launching an
        // empty list.
        Program program = (Program) adapterView.getItemAtPosition(i);
        if (program != null) {
          ItemsListActivity.launchProgramItemsList(getActivity(), program);
        }
      }
    });
  }

  /**
   * Gson target for the response body: the "programs" array fills this list.
   */
  public class ProgramResponse {
    public ArrayList<Program> programs;
  }
}
