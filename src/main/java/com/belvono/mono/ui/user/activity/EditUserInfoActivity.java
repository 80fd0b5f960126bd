/*
 * Shows and edits the signed-in user's profile: avatar, name, gender, constellation, location,
 * description and phone binding. onCreate fills each row from the user held by AppUserContext
 * through the config* helpers, which also record the matching mEdited* values. Later edits arrive
 * from gender taps, from detail screens through onActivityResult, and from a city name or avatar
 * image URL delivered to onNewIntent. onSubmitEdit compares the mEdited* values with the loaded
 * user, sends only the fields that differ in one update request, and leaves the screen on success.
 * A launch flag switches to a fill-profile mode with a hidden back button and zoom transitions.
 */
package com.belvono.mono.ui.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.isseiaoki.simplecropview.CropImageView;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Coordinate;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.UserInfo;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.ugc.PhotoPickerActivity;
import com.belvono.mono.util.ImageLoaderHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key read in onCreate; true selects fill-profile mode, which changes the title,
     * hides the back button and makes back press use a zoom-out transition.
     */
    public static final String IF_NEED_FILL_PROFILE = "first_login";
    public static final String IS_LOGIN_IN_WELCOME = "is_login_in_welcome";
    /**
     * Gender codes stored in mEditedGender and compared directly with User.gender on submit, so
     * they must match the values the user model uses.
     */
    private static final int GENDER_SECRET = 0;
    private static final int GENDER_MEN = 1;
    private static final int GENDER_WOMEN = 2;

    ImageView mUserAvatar;
    EditText mUserName;
    TextView mUserPhoneNumber;
    RelativeLayout mEditPhoneLayout;
    TextView mUserConstellation;
    TextView mUserLocation;
    TextView mUserDescription;

    FrameLayout mEditAvatarLayout;
    RelativeLayout mEditNameLayout;
    RelativeLayout mEditConstellationLayout;
    RelativeLayout mEditLocationLayout;
    RelativeLayout mEditDescriptionLayout;

    TextView mGenderMen;
    TextView mGenderWomen;
    TextView mGenderSecret;

    TextView mUserProfileTitle;
    ImageView mBackButton;

    /**
     * Loaded once in onCreate and never refreshed here; when null, submit treats gender and
     * constellation as changed and always sends them.
     */
    private User mUser;
    /**
     * Last value shown for each row. Name, location, description and constellation are only
     * assigned from non-empty input, so an empty value leaves the previous one in place.
     */
    private String mEditedName;
    /**
     * Stays null until a circle-cropped image URL arrives in onNewIntent; any non-empty value is
     * sent on submit without comparing to the stored avatar.
     */
    private String mEditedAvatarUrl;
    private String mEditedLocation;
    private String mEditedDescription;
    private int mEditedGender;
    private int mEditedConstellation;
    private AppUserContext appUserContext;
    private boolean mIfNeedFillProfile = false;

    /**
     * Starts the screen and then applies a transition to the calling activity: zoom-in for
     * fill-profile mode, push-in otherwise; a non-Activity context gets no transition.
     */
    public static void launchEditUserInfoActivity(Context context, boolean ifNeedFillProfile) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        intent.putExtra(IF_NEED_FILL_PROFILE, ifNeedFillProfile);
        context.startActivity(intent);

        if (context instanceof Activity) {
            if (ifNeedFillProfile) {
                BaseActivity.zoomInActivity((Activity) context);
            } else {
                BaseActivity.pushInActivity((Activity) context);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        ButterKnife.bind(this);

        // Defaults to false, so a plain launch without the extra opens the normal editing mode.
        mIfNeedFillProfile = getIntent().getBooleanExtra(IF_NEED_FILL_PROFILE, false);
        mUserProfileTitle.setText(mIfNeedFillProfile ? "请先稍微完善个人资料" : "完善个人资料");
        mBackButton.setVisibility(mIfNeedFillProfile ? View.GONE : View.VISIBLE);

        mGenderMen.setOnClickListener(this);
        mGenderWomen.setOnClickListener(this);
        mGenderSecret.setOnClickListener(this);
        mEditNameLayout.setOnClickListener(this);
        mEditPhoneLayout.setOnClickListener(this);
        mEditAvatarLayout.setOnClickListener(this);
        mEditLocationLayout.setOnClickListener(this);
        mEditDescriptionLayout.setOnClickListener(this);
        mEditConstellationLayout.setOnClickListener(this);

        appUserContext = AppUserContext.sharedContext();
        // Reading the user before the config* calls matters: those calls seed the mEdited* values
        // that onSubmitEdit later compares against mUser.
        mUser = appUserContext.user();

        // 加载用户信息
        if (mUser != null) {
            String avatarUrl = mUser.avatar_url;
            if (avatarUrl != null && avatarUrl.length() > 0) {
                ImageLoaderHelper.loadAvatarImage(avatarUrl, mUserAvatar);
            }

            configUserName(mUser.name);
            configUserGender(mUser.gender);
            configUserConstellation(mUser.getUserHoroscope());
            configUserLocation(mUser.coordinate);
            configUserStatus(mUser.self_description);

            if (mUser.phone_bound) {
                String phoneNumber = mUser.getPhoneNumber(true);
                mUserPhoneNumber.setText(phoneNumber);
                mUserPhoneNumber.setTextColor(getResources().getColor(R.color.font_text_select_color));
                // setOnClickListener above marks the row clickable, so this call must come after
                // it to stop a bound number from opening the bind screen.
                mEditPhoneLayout.setClickable(false);
            } else {
                // 未绑定手机号
                mUserPhoneNumber.setText("绑定手机号");
                mUserPhoneNumber.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                mEditPhoneLayout.setClickable(true);
            }
        }

        // On the keyboard's Done action, dropping focus and hiding the soft keyboard finishes name
        // entry; returning true consumes that action, while other actions return false and keep
        // default handling.
        mUserName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // hide cursor, enforce updating view
                mUserName.clearFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return true;
            }
            return false;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only a new intent carrying a "city" extra updates the location; otherwise the row and
        // mEditedLocation, which submit compares against, stay as they are.
        String cityName = intent.getStringExtra("city");
        if (cityName != null) {
            Coordinate coordinate = new Coordinate();
            coordinate.area_name = cityName;
            configUserLocation(coordinate);
        }

        String imageUrl = intent.getStringExtra("image_url");
        // The -1 default marks an intent without a crop type; both a non-empty URL and a crop type
        // are needed, and only the circle crop mode used by the avatar picker updates the avatar.
        int cropType = intent.getIntExtra("crop_type", -1);
        if (!TextUtils.isEmpty(imageUrl) && cropType != -1) {
            if (cropType == CropImageView.CropMode.CIRCLE.getId()) {
                this.mEditedAvatarUrl = imageUrl;
                ImageLoaderHelper.loadAvatarImage(this.mEditedAvatarUrl, mUserAvatar);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Gender taps only change local state and highlighting; nothing is sent until
        // onSubmitEdit.
        switch (v.getId()) {
            case R.id.gender_secret:
                configUserGender(GENDER_SECRET);
                break;
            case R.id.gender_men:
                configUserGender(GENDER_MEN);
                break;
            case R.id.gender_women:
                configUserGender(GENDER_WOMEN);
                break;
            case R.id.edit_avatar_layout:
                int cropMode = CropImageView.CropMode.CIRCLE.getId();
                PhotoPickerActivity.launchPhotoPickerActivity(this, cropMode);
                break;
            case R.id.edit_description_layout:
                Intent editDescriptionIntent = new Intent(this, EditUserInfoDetailActivity.class);
                editDescriptionIntent.putExtra("self_description", mEditedDescription);
                editDescriptionIntent.putExtra("edit_type", EditUserInfoDetailActivity.EDIT_TYPE_DESCRIPTION);
                // All three detail screens use request code 0; onActivityResult tells them apart
                // by the result code, which carries the edit type.
                startActivityForResult(editDescriptionIntent, 0);
                pushInActivity(this);
                break;
            case R.id.edit_constellation_layout:
                Intent editConstellationIntent = new Intent(this, EditUserInfoDetailActivity.class);
                editConstellationIntent.putExtra("edit_type", EditUserInfoDetailActivity.EDIT_TYPE_CONSTELLATION);
                startActivityForResult(editConstellationIntent, 0);
                pushInActivity(this);
                break;
            case R.id.edit_location_layout:
                Intent editLocationIntent = new Intent(this, EditUserInfoDetailActivity.class);
                editLocationIntent.putExtra("edit_type", EditUserInfoDetailActivity.EDIT_TYPE_LOCATION);
                startActivityForResult(editLocationIntent, 0);
                pushInActivity(this);
                break;
            case R.id.edit_phone_layout:
                BindPhoneActivity.launchBindPhoneActivity(this);
                break;
        }
    }

    /**
     * Stores the code first, then highlights the chosen button with a white background and dims
     * the other two. A code outside 0 to 2 is still stored but leaves the buttons' colours as they
     * were.
     */
    private void configUserGender(int gender) {
        this.mEditedGender = gender;

        Resources res = getResources();
        int gender_text_selected_color = res.getColor(R.color.default_black_color_30);
        int gender_layout_un_selected_color = res.getColor(R.color.bg_profile_gender);
        int gender_layout_selected_color = res.getColor(R.color.black);
        int white = res.getColor(R.color.white);

        if (gender == GENDER_SECRET) {
            mGenderMen.setBackgroundColor(gender_layout_un_selected_color);
            mGenderMen.setTextColor(gender_text_selected_color);

            mGenderWomen.setBackgroundColor(gender_layout_un_selected_color);
            mGenderWomen.setTextColor(gender_text_selected_color);

            mGenderSecret.setBackgroundColor(white);
            mGenderSecret.setTextColor(gender_layout_selected_color);

        } else if (gender == GENDER_MEN) {
            mGenderWomen.setBackgroundColor(gender_layout_un_selected_color);
            mGenderWomen.setTextColor(gender_text_selected_color);

            mGenderSecret.setBackgroundColor(gender_layout_un_selected_color);
            mGenderSecret.setTextColor(gender_text_selected_color);

            mGenderMen.setBackgroundColor(white);
            mGenderMen.setTextColor(gender_layout_selected_color);

        } else if (gender == GENDER_WOMEN) {

            mGenderMen.setBackgroundColor(gender_layout_un_selected_color);
            mGenderMen.setTextColor(gender_text_selected_color);

            mGenderSecret.setBackgroundColor(gender_layout_un_selected_color);
            mGenderSecret.setTextColor(gender_text_selected_color);

            mGenderWomen.setBackgroundColor(white);
            mGenderWomen.setTextColor(gender_layout_selected_color);
        }
    }

    /**
     * Calls the superclass directly, skipping this class's onBackPressed; the button is hidden in
     * fill-profile mode, so this runs only in normal mode.
     */
    public void onBackClick(View view) {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In fill-profile mode the screen finishes with a zoom-out, pairing with the zoom-in
        // applied at launch.
        if (mIfNeedFillProfile) {
            finish();
            zoomOutActivity(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a UserInfo holding only changed fields and sends one update request. For example,
     * with a stored gender of 1, tapping women sets mEditedGender to 2, so gender "2" is sent;
     * with nothing changed, the screen simply closes without any request.
     */
    public void onSubmitEdit(View view) {
        // Trimmed before checking, so input of only spaces counts as empty and blocks submission.
        final String name = mUserName.getText().toString().trim();

        if (name.isEmpty()) {
            showTips("昵称不能为空");
            return;
        }

        boolean ifNeedEdit = false;
        UserInfo userInfo = new UserInfo();

        if (!TextUtils.isEmpty(mEditedAvatarUrl)) {
            userInfo.avatar_url = mEditedAvatarUrl;
            ifNeedEdit = true;
        }

        // mEditedName is null when the user had no stored name, so any entered name then differs
        // and is sent.
        if (!name.equals(mEditedName)) {
            userInfo.name = name;
            ifNeedEdit = true;
        }

        if (mUser == null || mEditedGender != mUser.gender) {
            userInfo.gender = String.valueOf(mEditedGender);
            ifNeedEdit = true;
        }

        if (mUser == null || mEditedConstellation != mUser.horoscope) {
            userInfo.horoscope = String.valueOf(mEditedConstellation);
            ifNeedEdit = true;
        }

        // Only a non-empty location that differs from the stored area name is sent; the new
        // Coordinate carries just that name, with longitude and latitude set to -1 instead of any
        // stored position.
        if (!TextUtils.isEmpty(mEditedLocation)) {
            if (mUser == null || mUser.coordinate == null
                    || mUser.coordinate.area_name == null
                    || !mUser.coordinate.area_name.equals(mEditedLocation)) {
                Coordinate coordinate = new Coordinate();
                coordinate.area_name = mEditedLocation;
                coordinate.longitude = -1;
                coordinate.latitude = -1;
                userInfo.coordinate = coordinate;
                ifNeedEdit = true;
            }
        }

        if (!TextUtils.isEmpty(mEditedDescription)) {
            // An unchanged description is skipped; with no loaded user any non-empty description
            // is sent.
            if (mUser != null && mEditedDescription.equals(mUser.self_description)) {
                // do nothing
            } else {
                userInfo.self_description = mEditedDescription;
                ifNeedEdit = true;
            }
        }

        if (ifNeedEdit) {
            ApiClient.init().updateUserInfo(userInfo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(user -> {
                        // Runs on the main thread because of observeOn; the returned user is
                        // stored in the shared context before leaving, then onBackPressed picks
                        // the exit transition for the current mode.
                        appUserContext.updateEditUserInfo(user);
                        showTips("用户信息修改成功");
                        onBackPressed();
                    }, new ErrorHandlerProxy(throwable -> {
                        showTips("网络忙，请稍后再试");
                    }));
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Detail screens report an edit through a result code equal to their edit type, so those
        // types must differ from RESULT_CANCELED (0) and RESULT_OK (-1) to reach the switch below.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == 0 && resultCode != RESULT_OK) {
            if (data == null) {
                return;
            }

            switch (resultCode) {
                // Only constellation and description result codes are handled here; any other code
                // with data does nothing.
                case EditUserInfoDetailActivity.EDIT_TYPE_CONSTELLATION:
                    configUserConstellation(data.getStringExtra("constellation"));
                    break;
                case EditUserInfoDetailActivity.EDIT_TYPE_DESCRIPTION:
                    String uDescription = data.getStringExtra("self_description");
                    configUserStatus(uDescription);
                    break;
            }
        }
    }

    /**
     * 用户名
     *
     * @param name
     */
    private void configUserName(String name) {
        // An empty name leaves both the field and mEditedName untouched.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        mEditedName = name;
        mUserName.setText(name);
    }


    /**
     * 个人状态
     */
    private void configUserStatus(String status) {
        // An empty status clears the row text but keeps mEditedDescription at its previous value.
        if (!TextUtils.isEmpty(status)) {
            mUserDescription.setText(status);
            mEditedDescription = status;
        } else {
            mUserDescription.setText("");
        }
    }

    /**
     * 用户位置
     * @param coordinate
     */
    private void configUserLocation(Coordinate coordinate) {
        // A null coordinate or empty area name shows a placeholder and keeps mEditedLocation
        // unchanged.
        if (coordinate != null && !TextUtils.isEmpty(coordinate.area_name)) {
            mUserLocation.setText(coordinate.area_name);
            mEditedLocation = coordinate.area_name;
        } else {
            mUserLocation.setText("保密");
        }
    }


    private void configUserConstellation(String horoscope) {
        if (!TextUtils.isEmpty(horoscope)) {
            // The constellation name is turned into the integer code that submit compares with
            // User.horoscope; an empty name shows a placeholder and leaves the code as it was,
            // which starts at 0.
            mEditedConstellation = DateUtil.getIntConstellation(horoscope);
            mUserConstellation.setText(horoscope);
        } else {
            mUserConstellation.setText("保密");
        }
    }
}
