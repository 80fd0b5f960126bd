/*
 * Shows the shared PIPVideoView full screen. onCreate builds a match-parent FrameLayout as the
 * whole content and hands it to the singleton player to switch into. It then registers this
 * activity as the player's full-screen context and toggles its full-screen controls. onDestroy
 * clears that context, and back presses are passed to the player instead of finishing directly.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;

public class FullScreenVideoActivity extends BaseActivity {

  public static void launchFullScreenVideoActivity(Context context) {
    Intent intent = new Intent(context, FullScreenVideoActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FrameLayout frameLayout = new FrameLayout(this);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    frameLayout.setLayoutParams(params);
    setContentView(frameLayout);
    PIPVideoView pipVideoView = PIPVideoView.getInstance(this);
    // Must follow setContentView so the container is already attached when the player switches
    // into it.
    pipVideoView.switchFullScreenVideoView(frameLayout);
    pipVideoView.setFullScreenActivityContext(this);
    pipVideoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    pipVideoView.toggleFullScreenControllerLayout();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cleared so the singleton keeps no reference to this destroyed activity.
    PIPVideoView.getInstance(this).setFullScreenActivityContext(null);
  }

  @Override
  public void onBackPressed() {
    // super is not called, so whether this screen closes is left to performToggleFullScreen.
    PIPVideoView.getInstance(this).performToggleFullScreen();
  }
}
