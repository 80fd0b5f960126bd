/*
 * Lets the current user edit their profile: avatar, name, gender, constellation, location and
 * description. onCreate reads two intent flags and fills the views and the mEdited* fields from
 * the stored user through the config* helpers. Later input updates the same fields through
 * onClick, through onNewIntent (city and cropped avatar) and through onActivityResult (description
 * and constellation). onSubmitEdit compares those fields with the stored user and builds a
 * UserInfo holding only what changed. It sends that through ApiClient on an IO thread, then saves
 * the returned user on the main thread and leaves. In fill-profile mode the back button is hidden,
 * and the system back key closes the screen only after seven presses.
 */
package com.belvono.mono.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.isseiaoki.simplecropview.CropImageView;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Coordinate;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.UserInfo;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.ugc.PhotoPickerActivity;
import com.belvono.mono.util.ImageLoaderHelper;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The class is its own click listener, so the edit rows and the three gender labels share onClick,
 * which dispatches by view id.
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {


    @Bind(R.id.root_view)
    LinearLayout mRootView;

    @Bind(R.id.user_avatar)
    ImageView mUserAvatar;

    @Bind(R.id.user_name)
    EditText mUserName;

    @Bind(R.id.user_constellation)
    TextView mUserConstellation;

    @Bind(R.id.user_location)
    TextView mUserLocation;

    @Bind(R.id.user_description)
    TextView mUserDescription;

    @Bind(R.id.edit_avatar_layout)
    FrameLayout mEditAvatarLayout;

    @Bind(R.id.edit_name_layout)
    RelativeLayout mEditNameLayout;

    @Bind(R.id.edit_constellation_layout)
    RelativeLayout mEditConstellationLayout;

    @Bind(R.id.edit_location_layout)
    RelativeLayout mEditLocationLayout;

    @Bind(R.id.edit_description_layout)
    RelativeLayout mEditDescriptionLayout;

    @Bind(R.id.gender_men)
    TextView mGenderMen;
    @Bind(R.id.gender_women)
    TextView mGenderWomen;
    @Bind(R.id.gender_secret)
    TextView mGenderSecret;

    @Bind(R.id.user_profile_title)
    TextView mUserProfileTitle;

    @Bind(R.id.btn_back)
    ImageView mBackButton;

    /**
     * The mEdited* fields start from the stored user and are what onSubmitEdit compares and sends.
     * mEditedName is set only from the stored user, so it serves as the baseline that the typed
     * name is compared against.
     */
    private String mEditedAvatarUrl;
    private String mEditedName;
    private String mEditedLocation;
    private String mEditedDescription;
    /**
     * Gender and constellation stay 0 when there is no stored user; 0 is also GENDER_SECRET.
     */
    private int mEditedGender;
    private int mEditedConstellation;

    private User mUser;

    /**
     * When true, the title asks the user to complete the profile, the back button is hidden, and
     * system back presses are counted instead of closing the screen.
     */
    private boolean mIfNeedFillProfile = false;
    private boolean mIsLoginInWelcome;

    public static final String IF_NEED_FILL_PROFILE = "first_login";
    public static final String IS_LOGIN_IN_WELCOME = "is_login_in_welcome";

    /**
     * Created in onCreate and used only by isPureAscii, so that method must not be called before
     * onCreate.
     */
    private CharsetEncoder asciiEncoder;

    private AppUserContext appUserContext;

    /**
     * These ids are stored in mEditedGender, compared with User.gender, and sent as their string
     * form.
     */
    private static final int GENDER_SECRET = 0;
    private static final int GENDER_MEN = 1;
    private static final int GENDER_WOMEN = 2;

    /**
     * ctx must be an Activity because it is cast to play the transition. The zoom-in transition is
     * used in fill-profile mode, the push transition otherwise.
     */
    public static void launchEditUserInfoActivity(Context ctx, boolean ifNeedFillProfile, boolean isLoginInWelcome) {

        Intent i = new Intent(ctx, EditUserInfoActivity.class);
        i.putExtra(IF_NEED_FILL_PROFILE, ifNeedFillProfile);
        i.putExtra(IS_LOGIN_IN_WELCOME, isLoginInWelcome);
        ctx.startActivity(i);
        if (ifNeedFillProfile) {
            BaseActivity.zoomInActivity((Activity) ctx);
        } else {
            BaseActivity.pushInActivity((Activity) ctx);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        // Binding must follow setContentView, because every bound view is looked up in the
        // inflated layout and all of them are required.
        ButterKnife.bind(this);

        mIsLoginInWelcome = getIntent().getBooleanExtra(IS_LOGIN_IN_WELCOME, false);
        mIfNeedFillProfile = getIntent().getBooleanExtra(IF_NEED_FILL_PROFILE, false);
        mUserProfileTitle.setText(mIfNeedFillProfile ? "请先稍微完善个人资料" : "完善个人资料");
        mBackButton.setVisibility(mIfNeedFillProfile ? View.GONE : View.VISIBLE);
        appUserContext = AppUserContext.sharedContext();

        asciiEncoder = Charset.forName("US-ASCII").newEncoder();

        // With no stored user none of the config calls run. Gender and constellation then stay 0,
        // and onSubmitEdit sends both because there is no user to compare with.
        mUser = appUserContext.user();
        if (mUser != null) {
            String headIconUrl = mUser.avatar_url;
            if (headIconUrl != null && headIconUrl.length() > 0) {
                ImageLoaderHelper.loadAvatarImage(headIconUrl, mUserAvatar);
            }

            configUserName(mUser.name);
            configUserGender(mUser.gender);
            configUserConstellation(mUser.getUserHoroscope());
            configUserLocation(mUser.coordinate);
            configUserStatus(mUser.self_description);
        }


        // The name field starts unfocused. The listener below moves the caret to the end of the
        // name each time the field gains focus.
        mUserName.clearFocus();
        mUserName.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                setEditTextSelection();
            }
        });

        mEditAvatarLayout.setOnClickListener(this);
        mEditNameLayout.setOnClickListener(this);
        mEditConstellationLayout.setOnClickListener(this);
        mEditLocationLayout.setOnClickListener(this);
        mEditDescriptionLayout.setOnClickListener(this);

        mGenderMen.setOnClickListener(this);
        mGenderWomen.setOnClickListener(this);
        mGenderSecret.setOnClickListener(this);

        // The Done key drops focus from the name and hides the keyboard. Other actions return
        // false, so the default editor handling still runs.
        mUserName.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mUserName.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                handled = true;
            }
            return handled;
        });
    }

    /**
     * The caret move is posted with a 100 ms delay so it runs after the focus change has been
     * handled. For a name "mono" the caret lands at index 4.
     */
    private void setEditTextSelection() {
        new Handler().postDelayed(() -> {
            mUserName.setSelection(mUserName.getText().toString().length());
        }, 100);
    }

    /**
     * Returns true when the character can be encoded in US-ASCII, that is, code points 0 to 127.
     */
    public boolean isPureAscii(char ch) {
        return asciiEncoder.canEncode(ch);
    }

    /**
     * Handles city and cropped-image extras delivered as a new intent to this running activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a new intent carrying a city runs the location update; otherwise the label and the
        // earlier mEditedLocation, which is what submit compares against, stay as they are.
        String city = intent.getStringExtra("city");
        if (city != null) {
            Coordinate location = new Coordinate();
            location.area_name = city;
            configUserLocation(location);
        }

        // crop_type defaults to -1 when absent, so an intent without it is ignored. Only the
        // circle crop mode, the one requested from the avatar row, is accepted as a new avatar.
        String imageUrl = intent.getStringExtra("image_url");
        int cropType = intent.getIntExtra("crop_type", -1);
        if (!TextUtils.isEmpty(imageUrl) && cropType != -1 &&
                cropType == CropImageView.CropMode.CIRCLE.getId()) {
            mEditedAvatarUrl = imageUrl;
            ImageLoaderHelper.loadAvatarImage(imageUrl, mUserAvatar);
        }
    }

    @Override
    public void onClick(View view) {

        // A tap anywhere except the name row drops focus from the name field.
        int viewId = view.getId();
        if (viewId != R.id.edit_name_layout) {
            mUserName.clearFocus();
        }

        if (viewId == R.id.edit_avatar_layout) {
            // pick avatar and crop
            // launch crop image activity
            PhotoPickerActivity.launchPhotoPickerActivity(this, CropImageView.CropMode.CIRCLE.getId());
        } else if (viewId == R.id.edit_description_layout) {
            // All detail screens use request code 0, and edit_type selects the field to edit. Only
            // the description row passes its current text along.
            Intent intent = new Intent(this, EditUserInfoDetailActivity.class);
            intent.putExtra("self_description", mEditedDescription);
            intent.putExtra("edit_type", 2);
            startActivityForResult(intent, 0);
            pushInActivity(this);
        } else if (viewId == R.id.edit_constellation_layout) {
            Intent intent = new Intent(this, EditUserInfoDetailActivity.class);
            intent.putExtra("edit_type", 3);
            startActivityForResult(intent, 0);
            pushInActivity(this);
        } else if (viewId == R.id.edit_location_layout) {
            Intent intent = new Intent(this, EditUserInfoDetailActivity.class);
            intent.putExtra("edit_type", 4);
            startActivityForResult(intent, 0);
            pushInActivity(this);
        } else  if (viewId == R.id.gender_men) {

            configUserGender(GENDER_MEN);
        } else if (viewId == R.id.gender_women) {

            configUserGender(GENDER_WOMEN);
        } else if (viewId == R.id.gender_secret) {

            configUserGender(GENDER_SECRET);
        } else if (viewId == R.id.edit_name_layout) {

            mUserName.requestFocus();
        }

    }

    /**
     * Stores the choice and restyles the three labels so that only the chosen one gets the white
     * background and black text. An id other than 0, 1 or 2 is stored but changes no styles. For
     * example, genderId 2 greys out the men and secret labels and highlights women.
     */
    private void configUserGender(int genderId) {

        mEditedGender = genderId;

        Resources resources = getResources();
        int defaultTextColor = resources.getColor(R.color.default_black_color_30);
        int defaultTextBackground = resources.getColor(R.color.bg_profile_gender);
        int selectTextColor = resources.getColor(R.color.black);
        int selectTextBackground = resources.getColor(R.color.white);

        if (genderId == GENDER_SECRET) {
            mGenderMen.setBackgroundColor(defaultTextBackground);
            mGenderMen.setTextColor(defaultTextColor);

            mGenderWomen.setBackgroundColor(defaultTextBackground);
            mGenderWomen.setTextColor(defaultTextColor);

            mGenderSecret.setBackgroundColor(selectTextBackground);
            mGenderSecret.setTextColor(selectTextColor);
        } else if (genderId == GENDER_MEN) {
            mGenderWomen.setBackgroundColor(defaultTextBackground);
            mGenderWomen.setTextColor(defaultTextColor);

            mGenderSecret.setBackgroundColor(defaultTextBackground);
            mGenderSecret.setTextColor(defaultTextColor);

            mGenderMen.setBackgroundColor(selectTextBackground);
            mGenderMen.setTextColor(selectTextColor);
        } else if (genderId == GENDER_WOMEN) {
            mGenderMen.setBackgroundColor(defaultTextBackground);
            mGenderMen.setTextColor(defaultTextColor);

            mGenderSecret.setBackgroundColor(defaultTextBackground);
            mGenderSecret.setTextColor(defaultTextColor);

            mGenderWomen.setBackgroundColor(selectTextBackground);
            mGenderWomen.setTextColor(selectTextColor);
        }
    }

    /**
     * In fill-profile mode, onBackPressed only counts the press, so the explicit
     * startRecommendGroupActivity call is what closes the screen. In normal mode onBackPressed
     * already finishes it. onSubmitEdit also calls this with null.
     */
    @OnClick(R.id.btn_back)
    public void onBackClick(View v) {
        onBackPressed();

        if (mIfNeedFillProfile) {
            startRecommendGroupActivity();
        }
    }

    //击中7次的时候跳转
    private int clickTimes = 0;
    /**
     * In fill-profile mode each system back press increments clickTimes, and from the seventh
     * press on each press finishes the screen. The counter is not reset anywhere in this class.
     */
    @Override
    public void onBackPressed() {
        if (!mIfNeedFillProfile) {
            super.onBackPressed();
        } else {
            clickTimes++;
            if(clickTimes >= 7) {
                startRecommendGroupActivity();
            }
        }
    }

    /**
     * Finishes this activity with the zoom-out transition; nothing is started here.
     */
    private void startRecommendGroupActivity() {
        finish();
        zoomOutActivity(EditUserInfoActivity.this);
    }

    /**
     * A trimmed empty name blocks submission with a tip. Otherwise each field is added to the
     * UserInfo only when it differs from its baseline, and isEdit records whether anything was
     * added. With no changes the screen simply leaves through onBackClick.
     */
    @OnClick(R.id.btn_submit)
    public void onSubmitEdit(View v) {

        String name = mUserName.getText().toString().trim();
        if(name.isEmpty()) {
            showTips("昵称不能为空");
        } else {
            boolean isEdit = false;
            UserInfo updateUserInfo = new UserInfo();

            //上传修改后的项目
            if(!TextUtils.isEmpty(mEditedAvatarUrl)) {
                isEdit = true;
                updateUserInfo.avatar_url = mEditedAvatarUrl;
            }

            // The name is sent when the trimmed text differs from the stored name, or when no
            // stored name existed.
            if(!name.equals(mEditedName)) {
                isEdit = true;
                updateUserInfo.name = name;
            }

            // Both gender and constellation are compared against the stored user, and are sent
            // when there is no stored user.
            if (mUser == null || mEditedGender != mUser.gender) {
                isEdit = true;
                updateUserInfo.gender = String.valueOf(mEditedGender);
            }

            if (mUser == null || mEditedConstellation != mUser.horoscope) {
                isEdit = true;
                updateUserInfo.horoscope = String.valueOf(mEditedConstellation);
            }

            // The location is sent only when it is non-empty and differs from the stored area
            // name. Only the area name comes from this screen; longitude and latitude are sent as
            // -1.
            if (!TextUtils.isEmpty(mEditedLocation)) {
                Coordinate coordinate = mUser != null ? mUser.coordinate : null;
                if (coordinate == null
                        || coordinate.area_name == null
                        || !coordinate.area_name.equals(mEditedLocation)) {

                    isEdit = true;
                    Coordinate updateCoordinate = new Coordinate();
                    updateCoordinate.area_name = mEditedLocation;
                    updateCoordinate.longitude = -1;
                    updateCoordinate.latitude = -1;
                    updateUserInfo.coordinate = updateCoordinate;
                }
            }

            // Only a non-empty description that differs from the stored one is sent.
            if(!TextUtils.isEmpty(mEditedDescription) && (mUser == null || !mEditedDescription.equals(mUser.self_description))) {
                isEdit = true;
                updateUserInfo.self_description = mEditedDescription;
            }

            if(isEdit) {
                // The request runs on the IO scheduler, and its result is handled on the main
                // thread. On success the returned user is saved before the tip and exit. On
                // failure the screen stays open and shows an error tip.
                ApiClient.init().updateUserInfo(updateUserInfo)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(user -> {
                            appUserContext.saveUserInfo(user);
                            showTips("修改成功");
                            // Leaves the screen the same way the back button does, which in
                            // fill-profile mode also finishes it.
                            onBackClick(null);
                        }, throwable -> {
                            showTips("修改失败");
                        });
            } else {
                onBackClick(null);
            }
        }
    }

    /**
     * Only request code 0 with a non-zero result is handled. RESULT_OK (-1) and missing data are
     * ignored. The result code itself names the edited field: 2 for description and 3 for
     * constellation, the same values sent as edit_type. Any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != 0 && requestCode == 0) {

            if (resultCode == RESULT_OK) {
                return;
            }

            if (data == null) {
                return;
            }

            // the result code carries the edit type
            switch (resultCode) {
                case 2: {
                    String description = data.getStringExtra("self_description");
                    configUserStatus(description);
                }
                break;

                case 3: {
                    String constellation = data.getStringExtra("constellation");
                    configUserConstellation(constellation);
                }
                break;
            }
        }
    }

    /**
     * An empty name leaves both the field and mEditedName untouched. A user without a stored name
     * therefore has a null baseline, and any typed name counts as changed.
     */
    private void configUserName(String name) {
        if (!TextUtils.isEmpty(name)) {
            mEditedName = name;
            mUserName.setText(name);
        }
    }

    /**
     * An empty status clears the label but leaves mEditedDescription at its earlier value.
     */
    private void configUserStatus(String status) {

        if (!TextUtils.isEmpty(status)) {
            mUserDescription.setText(status);
            mEditedDescription = status;
        } else {
            mUserDescription.setText("");
        }
    }

    /**
     * With no area name the label shows fixed placeholder text, and mEditedLocation keeps its
     * earlier value.
     */
    private void configUserLocation(Coordinate location) {

        if (location != null && !TextUtils.isEmpty(location.area_name)) {
            mUserLocation.setText(location.area_name);
            mEditedLocation = location.area_name;
        } else {
            mUserLocation.setText("保密");
        }
    }

    /**
     * The constellation name is converted to an int code with DateUtil.getIntConstellation, which
     * onSubmitEdit compares with User.horoscope. An empty name shows the placeholder text and
     * keeps the earlier code.
     */
    private void configUserConstellation(String constellation) {

        if (!TextUtils.isEmpty(constellation)) {
            mEditedConstellation = DateUtil.getIntConstellation(constellation);
            mUserConstellation.setText(constellation);
        } else {
            mUserConstellation.setText("保密");
        }
    }


}
