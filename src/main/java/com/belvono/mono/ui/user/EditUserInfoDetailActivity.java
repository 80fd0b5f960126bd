/*
 * Screen that edits one profile field, chosen by the integer EDIT_TYPE intent extra. onCreate
 * binds the views, then initViewWithType inflates one ViewStub and wires it for that mode. In
 * description mode the screen edits text with a 30-character counter, and in constellation mode it
 * offers a fixed list; both send the value back with setResult, using the edit type as the result
 * code. Location mode shows a province list whose header displays the city delivered to
 * updateUserLocationData. A 5-second timer marks location as failed if no city has arrived by
 * then. Picks in location mode start other activities instead of returning a result.
 */
package com.belvono.mono.ui.user;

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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.user.activity.SelectCityActivity;
import com.belvono.mono.util.LocationUtil;
import com.belvono.mono.util.ViewUtil;

public class EditUserInfoDetailActivity extends BaseActivity implements LocationUtil.OnNeedUpdateUserLocationDataListener {
    /**
     * Key of the int extra that selects the mode; callers pass one of the EDIT_TYPE_* values.
     */
    public static final String EDIT_TYPE = "edit_type";
    public static final String TAG_SELF_DESCRIPTION = "self_description";
    public static final String TAG_CONSTELLATION = "constellation";

    /**
     * Fallback when the extra is absent; in that case no init method runs and both ViewStubs stay
     * uninflated.
     */
    public static final int EDIT_TYPE_ERROR = -1;
    public static final int EDIT_TYPE_DESCRIPTION = 2;
    public static final int EDIT_TYPE_CONSTELLATION = 3;
    public static final int EDIT_TYPE_LOCATION = 4;

    @Bind(R.id.root_view)
    LinearLayout mRootView;
    @Bind(R.id.user_profile_title)
    TextView mUserProfileTitle;
    @Bind(R.id.btn_submit)
    TextView mSubmitButton;
    @Bind(R.id.edit_status)
    ViewStub mEditStatusView;
    @Bind(R.id.edit_list)
    ViewStub mEditListView;
    @Bind(R.id.btn_back)
    ImageView mBackButton;

    /**
     * Set only by the 5-second timer in location mode; once true, later updateUserLocationData
     * calls are ignored so the failure text stays.
     */
    private boolean isLocationFailed = false;
    private int mEditType;
    private TextView mLocationTextView;
    /**
     * Stays null until the location callback delivers a city; the header click passes whatever
     * value it holds at that moment.
     */
    private String mCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile_detail);
        // Must follow setContentView so the @Bind ids resolve in the inflated layout before the
        // init methods use the fields.
        ButterKnife.bind(this);

        initViewWithType();
    }

    private void initViewWithType() {
        // An unknown value falls to the default branch and, like a missing extra, leaves the
        // screen unconfigured.
        mEditType = getIntent().getIntExtra(EDIT_TYPE, EDIT_TYPE_ERROR);
        if(mEditType != EDIT_TYPE_ERROR) {
            switch (mEditType) {
                case EDIT_TYPE_DESCRIPTION:
                    initEditStatusView();
                    break;
                case EDIT_TYPE_CONSTELLATION:
                    initEditConstellationView();
                    break;
                case EDIT_TYPE_LOCATION:
                    initEditLocationView();
                    break;
                default:
                    break;
            }
        }
    }

    private void initEditLocationView() {
        mUserProfileTitle.setText("地区");
        // Inflating the stub creates the layout that holds R.id.listview, which is looked up
        // below; constellation mode uses the same stub.
        mEditListView.inflate();
        mSubmitButton.setVisibility(View.GONE);
        mBackButton.setOnClickListener((d)-> onBackPressed());

        final String[] provinceArray = getResources().getStringArray(R.array.province_item);
        // Parallel to provinceArray by index: a nonzero entry is the city array resource for that
        // province, and zero means the row has no city sub-list. For example, index 4 holds
        // R.array.hebei.
        final int[] ARRAY_CITY = {
                0, 0, 0, 0,
                R.array.hebei,
                R.array.shanxi1,
                R.array.liaoning,
                R.array.jilin,
                R.array.heilongjiang,
                R.array.jiangsu,
                R.array.zhejiang,
                R.array.anhui,
                R.array.fujian,
                R.array.jiangxi,
                R.array.shandong,
                R.array.henan,
                R.array.hubei,
                R.array.hunan,
                R.array.guangdong,
                R.array.hainan,
                R.array.sichuan,
                R.array.guizhou,
                R.array.yunnan,
                R.array.shanxi2,
                R.array.gansu,
                R.array.qinghai,
                R.array.neimenggu,
                R.array.guangxi,
                R.array.xizang,
                R.array.ningxia,
                R.array.xinjiang,
                R.array.taiwan,
                0, 0, R.array.foreign
        };

        ListView areaListView = ButterKnife.findById(this, R.id.listview);

        View headerView = View.inflate(this, R.layout.view_profile_area_header, null);
        mLocationTextView = ButterKnife.findById(headerView, R.id.location_text);
        mLocationTextView.setOnClickListener((v) -> onSelectUserLocation(mCity));
        // This activity is both context and listener, so the result arrives in
        // updateUserLocationData.
        LocationUtil.newInstance().activeRequestUserLocationData(this, this);

        // If no city has arrived within 5000 ms, the header shows a failure message and stops
        // responding to clicks.
        new Handler().postDelayed(() -> {
            if(TextUtils.isEmpty(mCity)) {
                isLocationFailed = true;
                mLocationTextView.setText("定位失败");
                mLocationTextView.setClickable(false);
            }
        }, 5000);

        areaListView.addHeaderView(headerView);
        areaListView.setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 is the header view, so list rows are offset by one. For example, position
            // 5 reads ARRAY_CITY[4] and provinceArray[4]; a zero entry selects the province name
            // itself.
            if(position > 0) {
                int value = ARRAY_CITY[position - 1];
                if(value != 0) {
                    SelectCityActivity.launchSelectCityActivity(EditUserInfoDetailActivity.this, value);
                } else {
                    onSelectUserLocation(provinceArray[position - 1]);
                }
            }
        });
        // The adapter sees header-free positions, so its indexes match both arrays directly.
        areaListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return provinceArray.length;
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
                // Rows are recycled, and each call resets both the text and the arrow visibility,
                // so a reused row never keeps the previous province's state.
                if(convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.view_item_city_layout, null);
                }
                TextView provinceText = ((TextView)convertView.findViewById(R.id.province));
                ImageView moreCity = ((ImageView)convertView.findViewById(R.id.more_city));
                provinceText.setText(provinceArray[position]);
                int cityCode = ARRAY_CITY[position];
                // The arrow appears only for provinces that have a city list.
                moreCity.setVisibility(cityCode == 0 ? View.GONE : View.VISIBLE);
                return convertView;
            }
        });
    }

    /**
     * Starts EditUserInfoActivity with the choice in the "city" extra; it does not call setResult
     * or finish here.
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

        mBackButton.setOnClickListener((d)-> onBackPressed());

        // Both arrays have 13 entries and are parallel by index; entry 0 pairs with an empty date
        // string.
        String[] constellationString = {"保密", "白羊座", "金牛座", "双子座",
                "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
                "射手座", "摩羯座", "水瓶座", "双鱼座"};
        String[] constellationDateString = {"", "3月21日 - 4月20日",
                "4月21日 - 5月21日", "5月22日 - 6月21日",
                "6月22日 - 7月22日", "7月23日 - 8月22日",
                "8月23日 - 9月22日", "9月23日 - 10月23日",
                "10月24日 - 11月22日", "11月23日 - 12月21日",
                "12月22日 - 1月20日", "1月21日 - 2月19日",
                "2月20日 - 3月20日"};

        ListView constellationListView = ButterKnife.findById(this, R.id.listview);
        // The list here has no header, so position indexes constellationString directly.
        constellationListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent returnData = new Intent();
            returnData.putExtra(TAG_CONSTELLATION, constellationString[position]);
            // The result code is mEditType (3), not RESULT_OK, so the caller must match on
            // EDIT_TYPE_CONSTELLATION.
            setResult(mEditType, returnData);
            finish();
        });
        constellationListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Counting uses the date array, which has the same length as the name array.
                return constellationDateString.length;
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
                if(convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.view_item_constellation, null);
                }
                TextView constellation = ((TextView)convertView.findViewById(R.id.constellation));
                TextView date = ((TextView)convertView.findViewById(R.id.date));
                constellation.setText(constellationString[position]);
                date.setText(constellationDateString[position]);
                return convertView;
            }
        });
    }


    private void initEditStatusView() {
        mUserProfileTitle.setText("个性签名");
        mEditStatusView.inflate();
        // May be null when the caller sends no prefill; TextUtils.isEmpty below covers both null
        // and empty.
        String description = getIntent().getStringExtra(TAG_SELF_DESCRIPTION);

        final EditText editDescriptionText = ButterKnife.findById(this, R.id.edit_status_text);
        final TextView leftTextNum = ButterKnife.findById(this, R.id.edit_text_left);

        // Focus is requested first so that the delayed keyboard call targets a field that already
        // holds focus.
        editDescriptionText.requestFocus();
        new Handler().postDelayed(() -> ViewUtil.showSoftKeyboard(editDescriptionText), 500);

        if(!TextUtils.isEmpty(description)) {
            editDescriptionText.setText(description);
            // For example, a 12-character description shows 18.
            leftTextNum.setText(String.format("%d", 30 - editDescriptionText.getText().toString().length()));
            // Any exception from placing the cursor at the end is printed and ignored, so setup
            // continues with the text already set.
            try {
                editDescriptionText.setSelection(description.length());
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // The watcher is added after the prefilled setText, so the counter for the initial
        // description is set directly above. It can show a negative number beyond 30 characters.
        editDescriptionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // remaining characters out of 30
                leftTextNum.setText(String.format("%d", 30 - s.toString().length()));
            }
        });

        editDescriptionText.setOnEditorActionListener((v, actionId, event) -> {
            boolean result = true;
            // Enter, or an editor action without a key event, submits through the submit button's
            // handler and consumes the event. Any other key returns false so default handling applies.
            if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                mSubmitButton.performClick();
            } else if(event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                result = false;
            }
            return result;
        });

        // Submitting hides the keyboard, then returns the trimmed text under TAG_SELF_DESCRIPTION
        // with result code mEditType (2). The Enter key path above also reaches this handler.
        mSubmitButton.setOnClickListener((v) -> {
            editDescriptionText.clearFocus();
            ViewUtil.hideSoftKeyboard(editDescriptionText);

            Intent returnData = new Intent();
            returnData.putExtra(TAG_SELF_DESCRIPTION, editDescriptionText.getText().toString().trim());
            setResult(mEditType, returnData);
            finish();
            popOutActivity(this);
        });

        // The keyboard is hidden before leaving so it does not stay open over the previous screen.
        mBackButton.setOnClickListener((v) -> {
            editDescriptionText.clearFocus();
            ViewUtil.hideSoftKeyboard(editDescriptionText);
            onBackPressed();
        });
    }

    /**
     * 更新用户的地理位置
     *
     * @param geoLat    纬度
     * @param geoLng    经度
     * @param city      所在城市
     */
    @Override
    public void updateUserLocationData(float geoLat, float geoLng, String city) {
        // A city that arrives after the timer has already reported failure is dropped, so the
        // header and mCity do not change.
        if(!isLocationFailed) {
            mCity = city;
            mLocationTextView.setText(city);
        }
    }

    @Override
    public void onBackPressed() {
        // Every back button in this screen routes through here, so popOutActivity runs on each
        // exit that goes back.
        super.onBackPressed();
        popOutActivity(this);
    }

    /**
     * Pairs a constellation name with its date range text. As a non-static inner class, each
     * instance needs an enclosing activity instance.
     */
    public class Constellation {

        public String constellation;
        public String date;

        public Constellation(String constellation, String date) {
            this.constellation = constellation;
            this.date = date;
        }
    }
}
