/*
 * Creates one API client per activity on demand and keeps the application's current activity
 * pointing here while this activity is in front. onPause and onDestroy clear that pointer only if
 * it still names this activity, and onDestroy also destroys the client. Every context is wrapped
 * by Calligraphy, and activity results are passed to a settable listener.
 */
package com.belvono.mono.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.util.EventLogging;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActionBarActivity extends AppCompatActivity {
  private ApiClient mClient = null;
  public OnActivityResultListener onActivityResultListener;

  protected MONOApplication mMyApp;
  protected int screenWidth;
  protected int screenHeight;

  /**
   * Double-checked creation: the unlocked check returns an existing client quickly, and the locked
   * recheck keeps two threads from each making one.
   */
  public ApiClient getClient() {
    if (mClient != null) {
      return mClient;
    }

    synchronized (this) {
      if (mClient == null) {
        mClient = new ApiClient();
      }
      return mClient;
    }
  }
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    screenHeight = getResources().getDisplayMetrics().heightPixels;
    screenWidth = getResources().getDisplayMetrics().widthPixels;


    // The application context is cast to MONOApplication, so this activity requires that
    // application class. Every later lifecycle method uses mMyApp.
    mMyApp = (MONOApplication)this.getApplicationContext();
    mMyApp.setCurrentActivity(this);
  }


  @Override
    protected void onResume() {
      super.onResume();
      mMyApp.setCurrentActivity(this);
      EventLogging.onResume(this);
    }


  @Override
    protected void onPause() {
      clearReferences();
      super.onPause();
      EventLogging.onPause(this);
    }


  @Override
    protected void onDestroy() {
      clearReferences();
      super.onDestroy();

      // mClient is set only once getClient has been called, so it can still be null here.
      if (mClient != null) {
        mClient.destroy();
      }
    }

  @Override
    protected void attachBaseContext(Context newBase) {
      super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

  private void clearReferences(){
    // Clears the pointer only when it still names this activity, so a newer activity that
    // registered in its onResume keeps its registration.
    Activity currActivity = mMyApp.getCurrentActivity();
    if (currActivity != null && currActivity.equals(this))
      mMyApp.setCurrentActivity(null);
  }

  @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Results go only to the listener. When the listener is null they are dropped, and
      // super.onActivityResult is not called.
      if(onActivityResultListener != null)
        onActivityResultListener.onActivityResult(requestCode, resultCode, data);
    }

  public interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
  }
}
