/*
 * Edits one profile field, chosen by the int extra under EDIT_TYPE: a signature with a live
 * 30-character counter, a constellation picker, or a region list with a location header above the
 * province rows. The signature and constellation modes send the value back through setResult,
 * using the edit type as the result code, and then finish. The region mode instead starts
 * EditUserInfoActivity with a "city" extra, or starts SelectCityActivity for provinces that have a
 * city sublist. In region mode, LocationUtil delivers the city through updateUserLocationData, and
 * a 5-second timer decides whether that result is still taken.
 */
package com.belvono.mono.ui.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.util.LocationUtil;
import com.belvono.mono.util.ViewUtil;

public class EditUserInfoDetailActivity extends BaseActivity implements LocationUtil.OnNeedUpdateUserLocationDataListener {
    /**
     * Set to true by the 5-second timer in region mode when no city has arrived yet. From then on
     * updateUserLocationData drops every late result.
     */
    private boolean isLocationFailed = false;
    /**
     * Last city delivered by the location callback, and the value the header row passes on when
     * clicked. It stays null until a fix arrives, so a tap before the first fix passes null.
     */
    private String mCity;
    private TextView mLocationTextView;

    public static final String EDIT_TYPE = "edit_type";
    public static final String TAG_SELF_DESCRIPTION = "self_description";//个性签名
    public static final String TAG_CONSTELLATION = "constellation";//星座

    /**
     * Each mode code is read from the EDIT_TYPE extra and reused as the setResult code. A missing
     * extra yields -1, which matches no case in initViewWithType.
     */
    public static final int EDIT_TYPE_ERROR = -1;
    public static final int EDIT_TYPE_DESCRIPTION = 2;
    public static final int EDIT_TYPE_CONSTELLATION = 3;
    public static final int EDIT_TYPE_LOCATION = 4;
    private int mEditType;

    /**
     * These view fields are assigned by EditUserInfoDetailActivity_ViewBinding during
     * ButterKnife.bind, so they are null before onCreate binds them.
     */
    LinearLayout mRootView;
    TextView mUserProfileTitle;
    TextView mSubmitButton;

    //自我描述
    ViewStub mEditStatusView;

    //城市  星座
    ViewStub mEditListView;

    /**
     * Gets a click listener only inside the init method for the chosen mode. With an unknown type
     * it has none.
     */
    ImageView mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile_detail);
        // Must run before initViewWithType, because every init method dereferences the bound
        // fields.
        ButterKnife.bind(this);

        initViewWithType();
    }

    private void initViewWithType() {
        Intent intent = getIntent();
        // With no extra, the type is -1, no stub is inflated, and only the bare layout shows.
        int type = intent.getIntExtra(EDIT_TYPE, EDIT_TYPE_ERROR);
        mEditType = type;
        switch (type) {
            case EDIT_TYPE_DESCRIPTION:
                initEditStatusView();
                break;
            case EDIT_TYPE_LOCATION:
                initEditLocationView();
                break;
            case EDIT_TYPE_CONSTELLATION:
                initEditConstellationView();
                break;
        }
    }

    private void initEditLocationView() {
        mUserProfileTitle.setText("地区");
        // The list stub is shared with the constellation mode. Only one mode runs per screen, so
        // it is inflated once.
        mEditListView.inflate();
        mSubmitButton.setVisibility(View.GONE);
        mBackButton.setOnClickListener(view -> onBackPressed());

        // The list exists only after the stub is inflated, so it is looked up here instead of
        // being bound.
        ListView listView = (ListView) ButterKnife.findById(this, R.id.listview);
        View headerView = View.inflate(this, R.layout.view_profile_area_header, null);
        mLocationTextView = ButterKnife.findById(headerView, R.id.location_text);
        mLocationTextView.setOnClickListener(view -> onSelectUserLocation(mCity));

        // Starts the lookup. The city comes back later through updateUserLocationData on this
        // activity.
        LocationUtil.newInstance().activeRequestUserLocationData(this, this);

        Handler handler = new Handler();
        // After 5000 ms with no city, the header shows failure and stops taking clicks, and
        // isLocationFailed makes later fixes ignored.
        handler.postDelayed(() -> {
            if (TextUtils.isEmpty(mCity)) {
                isLocationFailed = true;
                mLocationTextView.setText("定位失败");
                mLocationTextView.setClickable(false);
            }
        }, 5000);

        // Parallel to the province_item rows: entry i holds the city array for province row i, or
        // 0 when the row has no sublist and is chosen directly. For example, index 4 holds
        // R.array.hebei and opens SelectCityActivity, while index 0 sends provinceArray[0]
        // straight to onSelectUserLocation.
        final int[] ARRAY_CITY = new int[]{0, 0, 0, 0,
                R.array.hebei, R.array.shanxi1, R.array.liaoning, R.array.jilin,
                R.array.heilongjiang, R.array.jiangsu, R.array.zhejiang, R.array.anhui,
                R.array.fujian, R.array.jiangxi, R.array.shandong, R.array.henan,
                R.array.hubei, R.array.hunan, R.array.guangdong, R.array.hainan,
                R.array.sichuan, R.array.guizhou, R.array.yunnan, R.array.shanxi2,
                R.array.gansu, R.array.qinghai, R.array.neimenggu, R.array.guangxi,
                R.array.xizang, R.array.ningxia, R.array.xinjiang, R.array.taiwan,
                0, 0, R.array.foreign
        };
        // The header takes list position 0, which shifts every province row down by one in click
        // positions.
        listView.addHeaderView(headerView);
        String[] provinceArray = getResources().getStringArray(R.array.province_item);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 is the header, which has its own listener. Position 5 maps to index 4,
            // then to ARRAY_CITY[4].
            if (position > 0) {
                int index = position - 1;
                int arrayRes = ARRAY_CITY[index];
                if (arrayRes != 0) {
                    SelectCityActivity.launchSelectCityActivity(this, arrayRes);
                } else {
                    onSelectUserLocation(provinceArray[index]);
                }
            }
        });
        // The adapter counts only province rows, and getView's position excludes the header. So
        // here ARRAY_CITY[position] lines up with provinceArray[position] with no shift.
        listView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return provinceArray.length;
            }

            // The item and the id are never read; both listeners work from the position alone.
            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and both of its children are rewritten below, so no
                // stale text or arrow remains.
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.view_item_city_layout, null);
                }

                TextView provinceText = (TextView) convertView.findViewById(R.id.province);
                ImageView moreCity = (ImageView) convertView.findViewById(R.id.more_city);

                provinceText.setText(provinceArray[position]);
                // The arrow shows only for provinces that open a city sublist.
                moreCity.setVisibility(ARRAY_CITY[position] == 0 ? View.GONE : View.VISIBLE);

                return convertView;
            }
        });
    }

    /**
     * Starts EditUserInfoActivity with the chosen city rather than returning a result. This screen
     * is not finished here.
     */
    private void onSelectUserLocation(String city) {
        Intent intent = new Intent(this, EditUserInfoActivity.class);
        intent.putExtra("city", city);
        startActivity(intent);
    }

    private void initEditConstellationView() {
        mUserProfileTitle.setText("星座");
        mEditListView.inflate();
        mSubmitButton.setVisibility(View.GONE);
        mBackButton.setOnClickListener(view -> onBackPressed());

        // Index 0 is the opt-out entry. Its slot in the date array below is empty, so its date
        // line is blank.
        final String[] constellationString = new String[]{
                "保密", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
                "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"
        };
        final String[] constellationDateString = new String[]{
                "", "3月21日 - 4月20日", "4月21日 - 5月21日", "5月22日 - 6月21日", "6月22日 - 7月22日",
                "7月23日 - 8月22日", "8月23日 - 9月22日", "9月23日 - 10月23日", "10月24日 - 11月22日",
                "11月23日 - 12月21日", "12月22日 - 1月20日", "1月21日 - 2月19日", "2月20日 - 3月20日"
        };
        ListView listView = (ListView) ButterKnife.findById(this, R.id.listview);
        // This list has no header, so the click position indexes the arrays directly. Tapping row
        // 2 returns constellationString[2] with result code 3.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra(TAG_CONSTELLATION, constellationString[position]);
            setResult(mEditType, intent);
            finish();
        });
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Hard-coded count that matches the 13 entries in both arrays.
                return 13;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.view_item_constellation, null);
                }
                TextView constellation = (TextView) convertView.findViewById(R.id.constellation);
                TextView date = (TextView) convertView.findViewById(R.id.date);
                constellation.setText(constellationString[position]);
                date.setText(constellationDateString[position]);
                return convertView;
            }
        });
    }

    private void initEditStatusView() {
        mUserProfileTitle.setText("个性签名");
        mEditStatusView.inflate();
        Intent intent = getIntent();
        String selfDescription = intent.getStringExtra(TAG_SELF_DESCRIPTION);
        final EditText edit = (EditText) ButterKnife.findById(this, R.id.edit_status_text);
        final TextView leftNum = (TextView) ButterKnife.findById(this, R.id.edit_text_left);

        // Focus is taken at once, while the soft keyboard is asked for only after 500 ms.
        edit.requestFocus();
        Handler handler = new Handler();
        handler.postDelayed(() -> ViewUtil.showSoftKeyboard(edit), 500);

        if (!TextUtils.isEmpty(selfDescription)) {
            edit.setText(selfDescription);
            // The counter starts as 30 minus the prefilled length, so 12 characters show 18.
            leftNum.setText(String.format("%d", 30 - edit.getText().toString().length()));
            try {
                // Puts the cursor after the prefilled text. setSelection throws if the index
                // exceeds the text the field actually holds, and the catch absorbs that.
                edit.setSelection(selfDescription.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit from the full text, so pasted or deleted spans update
                // the counter correctly.
                int lengthLeft = 30 - s.toString().length();
                String leftText = String.format("%d", lengthLeft);
                leftNum.setText(leftText);
            }
        });

        // A null event, which is an IME action with no key press, is left to default handling.
        // Enter submits through the same path as the button. Any other key falls to the else
        // branch, which can only return false.
        edit.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null) {
                return false;
            }
            int keyCode = event.getKeyCode();

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                mSubmitButton.performClick();
                return true;
            } else return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;

        });

        // The keyboard is hidden before finishing. The trimmed text is returned under
        // TAG_SELF_DESCRIPTION, so "  hi " comes back as "hi".
        mSubmitButton.setOnClickListener(view -> {
            edit.clearFocus();
            ViewUtil.hideSoftKeyboard(edit);
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EditUserInfoDetailActivity.TAG_SELF_DESCRIPTION, edit.getText().toString().trim());
            setResult(mEditType, resultIntent);
            finish();
            popOutActivity(this);
        });

        mBackButton.setOnClickListener(v -> {
            edit.clearFocus();
            ViewUtil.hideSoftKeyboard(edit);
            onBackPressed();
        });
    }

    @Override
    public void updateUserLocationData(float longitude, float latitude, String city) {
        if (!isLocationFailed) {
            mCity = city;
            mLocationTextView.setText(city);
        }
    }

    /**
     * The back buttons call this too, so popOutActivity runs after every back path as well as
     * after submit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        popOutActivity(this);
    }

    /**
     * Holds a constellation name and its date range as public fields. Being a non-static inner
     * class, it needs an activity instance to construct.
     */
    public class Constellation {

        public Constellation(String constellation, String date) {
            this.constellation = constellation;
            this.date = date;
        }

        public String constellation;
        public String date;

    }

}
