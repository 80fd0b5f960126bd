/*
 * Lists the names from one string-array resource, whose id arrives as an int extra. Tapping a name
 * starts EditUserInfoActivity with that name as the "city" extra. ButterKnife binds the view
 * fields in onCreate, so they can be used only after bind has run. A missing id or an empty array
 * leaves the list empty and without a click handler.
 */
package com.belvono.mono.ui.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;

public class SelectCityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key under which launchSelectCityActivity stores the string-array resource id as an
     * int.
     */
    public static final String CITY_CODE = "city_array";
    @BindView(R.id.root_view)
    LinearLayout mRootView;
    @BindView(R.id.btn_back)
    ImageView mBackButton;
    @BindView(R.id.user_profile_title)
    TextView mTitle;
    @BindView(R.id.btn_submit)
    TextView mSubmitButton;
    @BindView(R.id.area_listview)
    ListView mAreaListView;

    /**
     * arrayId must be a string-array resource id; onCreate reads it back and treats 0 as absent.
     */
    public static void launchSelectCityActivity(Activity context, int arrayId) {
        Intent intent = new Intent(context, SelectCityActivity.class);
        intent.putExtra(CITY_CODE, arrayId);
        context.startActivity(intent);

        pushInActivity(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        ButterKnife.bind(this);
        // The shared title bar's submit button is hidden, since a choice is made by tapping a row.
        mSubmitButton.setVisibility(View.GONE);
        mBackButton.setOnClickListener(this);
        mTitle.setText("地区");

        // 0 is the default when the extra is missing and is never a valid Android resource id, so
        // the screen stops here with an empty list.
        int arrayId = getIntent().getIntExtra(CITY_CODE, 0);
        if (arrayId == 0) {
            return;
        }

        final String[] cityArrays = getResources().getStringArray(arrayId);
        if (cityArrays == null || cityArrays.length <= 0) {
            return;
        }

        // Each tap starts a new EditUserInfoActivity carrying the chosen name. This screen is not
        // finished here and stays on the back stack.
        mAreaListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(SelectCityActivity.this, EditUserInfoActivity.class);
            intent.putExtra("city", cityArrays[position]);
            startActivity(intent);
        });
        // Rows come straight from cityArrays by position; the adapter exposes no item objects or
        // ids.
        mAreaListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return cityArrays.length;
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
                    convertView = View.inflate(parent.getContext(), R.layout.view_item_city_layout, null);
                }

                TextView textView = (TextView) convertView.findViewById(R.id.province);
                // The row layout's more_city image is hidden on every row of this list.
                ImageView cityView = (ImageView) convertView.findViewById(R.id.more_city);
                textView.setText(cityArrays[position]);
                cityView.setVisibility(View.GONE);

                return convertView;
            }
        });
    }

    /**
     * Only the back button is registered with this listener, so any click goes back.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    /**
     * Runs the pop transition after the normal back handling, for both the system back key and the
     * on-screen back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        popOutActivity(this);
    }
}
