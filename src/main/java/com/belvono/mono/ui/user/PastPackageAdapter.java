/*
 * Binds per-day stats items to grid cells, each showing a date label and one icon each for the day
 * and night entries. appendData swaps in a new list and records today's date; getView labels
 * today's cell specially and picks each icon from the entry's status code. Tapping an icon whose
 * status is not N opens ReadHistoryLineActivity with that entry's id.
 */
package com.belvono.mono.ui.user;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.StatsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PastPackageAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<StatsItem> stats;

    /**
     * Month and day only, with no year. Used for the row label; the "today" check uses dayFormat,
     * which includes the year.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MM月dd日");

    /**
     * Includes the year, so the today check compares whole calendar days and the same month and
     * day in another year does not match.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    private String currentDate;

    public PastPackageAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Replaces the list rather than appending, and refreshes currentDate, so the today label
     * follows the time the latest list arrived, not the time a cell is drawn.
     */
    public void appendData(ArrayList<StatsItem> stats){
        this.stats = stats;
        notifyDataSetChanged();

        currentDate = dayFormat.format(new Date(System.currentTimeMillis()));

    }

    @Override
    public int getCount() {
        return stats != null ? stats.size() : 0;
    }

    @Override
    public StatsItem getItem(int i) {
        return stats != null ? stats.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        // A holder is created on every call, but for a recycled view it is replaced by the one in
        // the view's tag, so findViewById runs only when a cell is first inflated.
        ViewHolder holder = new ViewHolder();

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.read_history_item_layout,null);

            holder.date_tv = (TextView)view.findViewById(R.id.date_tv);
            holder.morning  = (ImageView)view.findViewById(R.id.morning);
            holder.afternoon = (ImageView)view.findViewById(R.id.afternoon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final StatsItem item = getItem(i);

        if(item!=null) {
            // date_timestamp is in seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic, for example 1700000000 becomes 1700000000000.
            long time = item.date_timestamp * 1000L;

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            Date date = c.getTime();
            String str = format.format(date);
            // Only an exact yyyyMMdd match with currentDate shows the today label; any other day
            // shows month and day.
            if(dayFormat.format(date).equals(currentDate) ){
                holder.date_tv.setText("今天");
            }else{
                holder.date_tv.setText(str);
            }

            // O, U and N select the opened, unopened and no-data icons for the day entry.
            if(item.day.status.equals("O")){
                //已开鼎
                holder.morning.setImageResource(R.drawable.icon_readit);

            }else if(item.day.status.equals("U")){
                //未开鼎
                holder.morning.setImageResource(R.drawable.icon_morning);
            }else if(item.day.status.equals("N")){
                //无数据

                holder.morning.setImageResource(R.drawable.icon_morning_disable);
            }
            holder.morning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An N entry has no record to open, so the tap does nothing; the listener is
                    // rebound with each call, so it always refers to the item currently in this
                    // cell.
                    if(!item.day.status.equals("N")){
                        //当有值
                        Intent intent = new Intent(mContext,ReadHistoryLineActivity.class);
                        intent.putExtra("id",item.day.id);
                        mContext.startActivity(intent);
                    }
                }
            });

            // Same status mapping as the day entry, using the afternoon icon set.
            if(item.night.status.equals("O")){
                //已开鼎
                holder.afternoon.setImageResource(R.drawable.icon_readit);
            }else if(item.night.status.equals("U")){
                //未开鼎
                holder.afternoon.setImageResource(R.drawable.icon_afternoon);
            }else if(item.night.status.equals("N")){
                //无数据
                holder.afternoon.setImageResource(R.drawable.icon_afternoon_disable);
            }
            holder.afternoon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!item.night.status.equals("N")) {
                        //当有值
                        Intent intent = new Intent(mContext,ReadHistoryLineActivity.class );
                        intent.putExtra("id",item.night.id);
                        mContext.startActivity(intent);
                    }
                }
            });

        }



        return view;
    }


    public class ViewHolder{
        public TextView date_tv;

        public ImageView morning;

        public ImageView afternoon;
    }
}
