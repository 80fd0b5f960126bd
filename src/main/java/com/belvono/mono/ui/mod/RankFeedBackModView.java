/*
 * Shows a module card with two tappable tiles, one for a rank card and one for a feedback card,
 * filled from an ExploreEntity. inflateModView sets the layout, then binds the views with
 * ButterKnife, which fills the package-private fields through the matching binding class. It then
 * registers this view as the click listener for both tiles. bindModData sends each of exactly two
 * entities to the rank tile or the feedback tile, depending on which card the entity carries.
 * onClick dispatches on the tapped tile's id.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ExploreEntity;
import com.belvono.mono.model.RankFeedBack;
import com.belvono.mono.ui.feedback.FeedbackActivity;
import com.belvono.mono.ui.tabMono.activity.ClassifyTabActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;

import java.util.List;

public class RankFeedBackModView extends SimpleModView implements View.OnClickListener{

    /**
     * These fields are package-private so the binding class in the same package can assign them.
     * They stay null until ButterKnife.bind runs in inflateModView.
     */
    TextView mModTitle;
    ImageView mRankImage;
    TextView mRankTitle;
    ViewGroup mRankLayout;

    ImageView mFeedbackImage;
    TextView mFeedbackTitle;
    ViewGroup mFeedBackLayout;

    public RankFeedBackModView(Context context) {
        super(context);
    }

    public RankFeedBackModView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankFeedBackModView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateModView() {
        setContentView(R.layout.view_mod_rank_feedback);
        // Binding must follow setContentView because it looks the views up by id in the inflated
        // layout. Without it, the two setOnClickListener calls below would hit null fields.
        ButterKnife.bind(this);

        mRankLayout.setOnClickListener(this);
        mFeedBackLayout.setOnClickListener(this);
    }

    @Override
    public void bindModData(ExploreEntity exploreEntity) {
        if (exploreEntity != null){
            if (!TextUtils.isEmpty(exploreEntity.name)){
                mModTitle.setText(exploreEntity.name);
            }

            List<Entity> entities = exploreEntity.entities;
            // A list of any size other than two changes neither tile. An entity that has a
            // rank_card fills the rank tile, and only an entity without one is checked for a
            // feedback_card. If both entities carry rank cards, the second one overwrites the
            // first and the feedback tile keeps its previous content.
            if (entities != null && entities.size()== 2){
                for (int i = 0; i < entities.size(); i++){
                    Entity entity = entities.get(i);
                    RankFeedBack rankCard = entity.rank_card;
                    if (rankCard != null){
                        if (!TextUtils.isEmpty(rankCard.name)){
                            mRankTitle.setText(rankCard.name);
                        }

                        if (!TextUtils.isEmpty(rankCard.img)){
                            // The target size is the image view's current measured width and
                            // height, with a corner radius of 5. An empty img leaves whatever
                            // image the view already shows.
                            ImageLoaderHelper.loadRoundRectangleImage(rankCard.img, mRankImage, mRankImage.getMeasuredWidth(), mRankImage.getMeasuredHeight(), 5);
                        }
                    }else{
                        RankFeedBack feedbackCard = entity.feedback_card;
                        if (feedbackCard != null){
                            if (!TextUtils.isEmpty(feedbackCard.name)){
                                mFeedbackTitle.setText(feedbackCard.name);
                            }

                            if (!TextUtils.isEmpty(feedbackCard.img)){
                                ImageLoaderHelper.loadRoundRectangleImage(feedbackCard.img, mFeedbackImage, mFeedbackImage.getMeasuredWidth(), mFeedbackImage.getMeasuredHeight(), 5);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.feedback_layout:{
                // The feedback tile opens the bug-feedback flow with the fixed argument 2.
                FeedbackActivity.sendBugFeedback(getContext(), 2);
                break;
            }
            case R.id.rank_layout:{
                // A rank tap is logged as an event before the rank classification tab is launched.
                EventLogging.onEvent(getContext(), "explore_rank_click", "");
                ClassifyTabActivity.launchClassifyTabActivity(getContext(), ClassifyTabActivity.CLASSIFY_TYPE_RANK);
                break;
            }
        }
    }
}
