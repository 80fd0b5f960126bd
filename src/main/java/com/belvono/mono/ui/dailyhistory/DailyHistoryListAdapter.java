package com.belvono.mono.ui.dailyhistory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.TeaItem;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the old daily history list: one past tea a row, with its day, its date and whether
 * it is the morning or the afternoon tea. getItem gives the TeaItem of the row.
 */
public class DailyHistoryListAdapter extends BaseAdapter {

    private Context mContext;
    private List<TeaItem> mTeaItems;

    public DailyHistoryListAdapter(Context context, List<TeaItem> teaItems) {
        mContext = context;
        mTeaItems = teaItems;
    }

    /**
     * Replaces the list; the caller notifies the change.
     */
    public void setData(List<TeaItem> teaItems) {
        mTeaItems = teaItems;
    }

    @Override
    public int getCount() {
        return mTeaItems != null ? mTeaItems.size() : 0;
    }

    @Override
    public TeaItem getItem(int position) {
        return mTeaItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.view_item_history_tea, null);
            holder = new ViewHolder();
            holder.teaDay = (TextView) convertView.findViewById(R.id.tea_day);
            holder.teaDate = (TextView) convertView.findViewById(R.id.tea_date);
            holder.teaTypeImage = (ImageView) convertView.findViewById(R.id.tea_type_img);
            holder.teaTypeText = (TextView) convertView.findViewById(R.id.tea_type_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TeaItem teaItem = getItem(position);

        if (teaItem.isMorningTea()) {
            holder.teaTypeImage.setImageResource(R.drawable.ic_tea_morning);
        } else {
            holder.teaTypeImage.setImageResource(R.drawable.ic_tea_afternoon);
        }
        holder.teaTypeText.setText(teaItem.getTeaTypeName());

        // release_date is "yyyy-MM-dd": the day shows as written, the line below it as
        // "2016 March 星期二". A date that does not split so shows as it is.
        holder.teaDay.setText("");
        holder.teaDate.setText(teaItem.release_date);
        if (!TextUtils.isEmpty(teaItem.release_date)) {
            String[] parts = teaItem.release_date.split("-");
            try {
                int year = Integer.valueOf(parts[0]);
                int month = Integer.valueOf(parts[1]);
                int day = Integer.valueOf(parts[2]);
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.set(year, month - 1, day);
                holder.teaDay.setText(parts[2]);
                holder.teaDate.setText(String.format(Locale.CHINA, "%d %s %s", year,
                        DateUtil.getEnglishYear(month), DateUtil.getWeek(calendar.getTimeInMillis())));
            } catch (Exception e) {
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView teaDay;
        TextView teaDate;
        ImageView teaTypeImage;
        TextView teaTypeText;
    }
}
