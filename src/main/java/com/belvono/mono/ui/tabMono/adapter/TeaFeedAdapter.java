/*
 * Feeds a RecyclerView with a mixed list: entities followed by one footer marker string.
 * getItemViewType gives the marker its own type and maps each entity through a
 * RecommendListFactory. onCreateViewHolder builds the footer itself and asks the factory for every
 * other view, and onBindViewHolder has the factory bind each entity. For meow rows, binding also
 * adds or removes a tea header and footer, found again by their tags, because recycled views may
 * still carry them from an earlier row.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.TeaInfo;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.tabMono.view.TeaFeedFooterView;
import com.belvono.mono.ui.tabMono.view.ViewType;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TeaFeedAdapter extends RecyclerListAdapter {

    /**
     * Stored in the list as a plain string to mark the footer row; getItemViewType tells it apart
     * from entities by type and equality.
     */
    private static final String FOOTER_VIEW = "footer_view";

    private Context mContext;

    protected List<Object> mTeaLists;

    private RecommendListFactory mViewFactory;

    public TeaFeedAdapter(Context context) {
        mContext = context;

        mTeaLists = new ArrayList<>();

        mViewFactory = new RecommendListFactory();
    }

    /**
     * Appends the entities, then moves the marker to the end so it stays last after every load. A
     * null or empty list changes nothing and sends no notification.
     */
    public void setData(List<Entity> entityList) {
        if (entityList != null && !entityList.isEmpty()) {
            mTeaLists.addAll(entityList);

            // keep the footer marker as the last item
            if (!mTeaLists.contains(FOOTER_VIEW)) {
                mTeaLists.add(FOOTER_VIEW);
            } else {
                mTeaLists.remove(FOOTER_VIEW);
                mTeaLists.add(FOOTER_VIEW);
            }

            this.notifyDataSetChanged();
        }
    }

    /**
     * Swaps in newListData only when the current list equals oldListData element by element under
     * List.equals; otherwise the call does nothing.
     */
    public void setNewUpdateData(List<Object> oldListData, List<Object> newListData) {
        if (mTeaLists != null && mTeaLists.equals(oldListData)) {
            mTeaLists = newListData;
            notifyDataSetChanged();
        }
    }

    public List<Object> getData() {
        return mTeaLists;
    }

    @Override
    public int getItemCount() {
        return mTeaLists != null ? mTeaLists.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTeaLists != null ? mTeaLists.get(position) : null;
    }

    public void removeData(Entity entity) {
        mTeaLists.remove(entity);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither the marker nor an Entity falls back to EMPTY, which the factory
        // turns into an empty view.
        int result = ViewType.EMPTY;

        Object object = mTeaLists.get(position);
        if (object instanceof String && FOOTER_VIEW.equals(object)) {
            result = ViewType.FOOTER_VIEW;
        } else if (object instanceof Entity) {
            Entity entity = (Entity) object;
            result = mViewFactory.getViewType(entity);
        }

        return result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.FOOTER_VIEW) {
            TeaFeedFooterView footerView = new TeaFeedFooterView(parent.getContext());
            // Full width and 50dp tall, set here because the footer view is created directly
            // rather than inflated into parent.
            footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(50)));
            return new ViewHolder(footerView);
        }

        BaseView baseView = mViewFactory.getViewByType(mContext, viewType);

        return new ViewHolder(baseView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object object = mTeaLists.get(position);

        View itemView = holder.itemView;
        // The marker row and any non-entity row skip binding, but every row still gets the click
        // listener below.
        if (itemView instanceof BaseView && object instanceof Entity) {
            mViewFactory.bindDataByType((BaseView) itemView, (Entity) object);


            if (itemView instanceof BaseMeowView) {

                Entity entity = (Entity) object;

                // A header is shown only when the entity has teaInfo and local_is_top is set.
                // Otherwise any header left from an earlier binding of this recycled view is
                // removed, or it would stay on the wrong item.
                if (entity.teaInfo != null && entity.local_is_top) {
                    addTeaHeaderTo((BaseMeowView) itemView, entity.teaInfo);
                } else {
                    View teaHeader = itemView.findViewWithTag("TEA_HEADER");
                    if (teaHeader != null) {
                        ((BaseMeowView) itemView).removeView(teaHeader);
                    }
                }

                // The footer follows the same rule, driven by local_is_end.
                if (entity.teaInfo != null && entity.local_is_end) {
                    addTeaFooterTo((BaseMeowView) itemView, entity.teaInfo);
                } else {
                    View teaFooter = itemView.findViewWithTag("TEA_FOOTER");
                    if (teaFooter != null) {
                        ((BaseMeowView) itemView).removeView(teaFooter);
                    }
                }
            }
        }

        // Set on every bind; a view that is not a BaseView ignores the tap.
        itemView.setOnClickListener(view -> {
            if (view instanceof BaseView) {
                ((BaseView) view).onItemViewClick();
            }
        });
    }

    /**
     * Inflates the header once per item view, tags it so later binds can find it, and adds it as
     * the first child; later calls only refresh its icon and texts. Passing a null listener still
     * makes the header clickable, so taps on it are taken by the header and not by the item's own
     * listener.
     */
    private void addTeaHeaderTo(BaseMeowView baseMeowView, TeaInfo teaInfo) {
        View teaHeader = baseMeowView.findViewWithTag("TEA_HEADER");
        if (teaHeader == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            teaHeader = inflater.inflate(R.layout.view_mono_tea_header_layout, null);
            teaHeader.setOnClickListener(null);
            teaHeader.setTag("TEA_HEADER");

            baseMeowView.addView(teaHeader, 0);
        }

        ImageView typeIcon = (ImageView) baseMeowView.findViewById(R.id.mono_tea_type_icon);
        TextView teaDate = (TextView) baseMeowView.findViewById(R.id.mono_tea_date);
        TextView teaWeek = (TextView) baseMeowView.findViewById(R.id.mono_tea_week);
        TextView teaNum = (TextView) baseMeowView.findViewById(R.id.mono_tea_read_time);

        if (typeIcon != null) {
            if (teaInfo.isMorningTea()) {
                typeIcon.setImageResource(R.drawable.icon_morning_tea_black);
            } else {
                typeIcon.setImageResource(R.drawable.icon_afternoon_tea_black);
            }
        }

        if (teaWeek != null) {
            try {
                String[] dateArray = teaInfo.release_date.split("-");

                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                // The date is split on '-' into year, month and day; Calendar counts months from
                // 0, hence the minus one, and DateUtil supplies the week name shown.
                calendar.set(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]) - 1, Integer.parseInt(dateArray[2]));
                teaWeek.setText(String.format("%s / ", DateUtil.getWeek(calendar.getTimeInMillis())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                teaWeek.setText("");
            }
        }

        if (teaDate != null) {
            teaDate.setText(teaInfo.release_date.replace("-", "."));
        }

        // With a count of 0 or less, the count text is cleared.
        if (teaInfo.count > 0) {
            String tea_info_desc;
            if (!TextUtils.isEmpty(teaInfo.read_time)) {
                // Example: count 3 with an empty read_time gives "3篇内容"; when read_time is set, it
                // follows after a comma.
                tea_info_desc = String.format(Locale.CHINA, "%d篇内容，%s", teaInfo.count, teaInfo.read_time);
            } else {
                tea_info_desc = String.format(Locale.CHINA, "%d篇内容", teaInfo.count);
            }

            if (teaNum != null) {
                teaNum.setText(tea_info_desc);
            }
        } else if (teaNum != null) {
            teaNum.setText("");
        }
    }

    /**
     * Works like addTeaHeaderTo, but appends the footer as the last child, shows only the small
     * type icon and the date, and looks both up inside the footer itself.
     */
    private void addTeaFooterTo(BaseMeowView baseMeowView, TeaInfo teaInfo) {
        View teaFooter = baseMeowView.findViewWithTag("TEA_FOOTER");
        if (teaFooter == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            teaFooter = inflater.inflate(R.layout.view_mono_tea_footer_layout, null);
            teaFooter.setOnClickListener(null);
            teaFooter.setTag("TEA_FOOTER");

            baseMeowView.addView(teaFooter);
        }

        ImageView typeIcon = (ImageView) teaFooter.findViewById(R.id.mono_tea_type_icon);
        TextView teaDate = (TextView) teaFooter.findViewById(R.id.mono_tea_date);

        if (typeIcon != null) {
            if (teaInfo.isMorningTea()) {
                typeIcon.setImageResource(R.drawable.icon_morning_tea_small);
            } else {
                typeIcon.setImageResource(R.drawable.icon_afternoon_tea_small);
            }
        }

        if (teaDate != null) {
            teaDate.setText(teaInfo.release_date.replace("-", "."));
        }
    }

    /**
     * Empties the list, footer marker included, without notifying the RecyclerView; the next
     * non-empty setData adds the marker back.
     */
    public void clear() {
        mTeaLists.clear();
    }
}
