/*
 * Hosts the login screen. On creation it loads the shared user and misc preference contexts, then
 * checks the stored user to decide whether to show a LoginFragment in the common layout. The
 * fragment reports back through a listener, and both success and cancel close the activity. A
 * first-time login also opens the user info editor before closing. Opening and closing both use
 * custom fade animations.
 */
package com.belvono.mono.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.belvono.mono.R;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;

public class LoginActivity extends BaseActivity {

    private AppUserContext appUserContext;
    private AppMiscPreference mAppMiscPreference;

    /**
     * ctx is cast to Activity to set the opening animation, so callers must pass an Activity
     * context; any other Context makes the cast throw ClassCastException.
     */
    public static void launchLoginActivity(Context ctx) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        ctx.startActivity(intent);
        ((Activity) ctx).overridePendingTransition(R.anim.fade_in, R.anim.mono_alpha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_linear_layout);
        initView();
    }

    /**
     * Both contexts must be assigned before login runs, because the listener and the user check
     * read them.
     */
    public void initView(){
        appUserContext = AppUserContext.sharedContext();
        mAppMiscPreference = AppMiscPreference.sharedContext();
        login();
    }

    public void login(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        LoginFragment fragment = new LoginFragment();
        // The listener is attached before the fragment is committed, so its callbacks are in place
        // whenever the fragment reports a result.
        fragment.setOnFragmentInteractionListener(new LoginFragment.OnFragmentInteractionListener() {

            @Override
            public void onLoginSucceed() {
                System.out.println("onLoginSucceed");
                // The editor is launched from this activity before it finishes, so the new screen
                // still opens even though onBackPressed closes this one right after.
                if (mAppMiscPreference.isFirstTimeLoginMONO3()) {
                    EditUserInfoActivity.launchEditUserInfoActivity(LoginActivity.this, true, false);
                }
                onBackPressed();
            }

            @Override
            public void onLoginCancelled() {
                System.out.println("onLoginCancelled");
                onBackPressed();
            }
        });
        // Only an existing user with an empty name gets the login fragment. A null user or a user
        // with a name is only logged, and no fragment is added to the layout.
        if (appUserContext.user()==null){
            System.out.println("the user is null,please check !!!");
        }else if(appUserContext.user().name.isEmpty()){
            //登陆界面
            Log.i("action bar view", "username is not exit,please login!");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.common_linear_layout, fragment);
            fragmentTransaction.commit();
        }else {
            System.out.println("the user is ----> "+appUserContext.user());
        }
    }

    /**
     * Overridden to finish with a fade-out instead of the default back handling, so both login
     * callbacks and the back key leave the same way.
     */
    @Override
    public void onBackPressed() {
        super.finish();
        this.overridePendingTransition(0,R.anim.abc_fade_out);
    }
}
