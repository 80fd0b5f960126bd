/*
 * Self-inflating overlay with a price, a purchase button and a hint line, filled by bindData and
 * faded in or out by show and hide. Every constructor calls initView, so the child views exist
 * before bindData runs. show resets alpha to zero and fades in; hide fades out and sets the view
 * GONE only once the fade ends.
 */
package com.belvono.mono.ui.magazine.helper;

import android.animation.Animator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;

public class TryReadPayView extends ConstraintLayout {

    private TextView textView;

    private TextView hintView;

    private View buyView;

    public TryReadPayView(Context context) {
        super(context);

        initView();
    }

    public TryReadPayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public TryReadPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children here, so the lookups below
        // can find them.
        inflate(getContext(), R.layout.view_mgz_try_read_pay, this);

        textView = findViewById(R.id.video_text_price);
        buyView = findViewById(R.id.btn_buy);
        hintView = findViewById(R.id.text_try_play);
    }

    public void bindData(float price, int meowType, OnClickListener clickListener) {
        // The price is divided by 100 and shown with two decimals: 1999 becomes 19.99.
        // String.format uses the default locale, so the separator may be a comma.
        textView.setText(String.format("%.2f", (double) price / 100));

        buyView.setOnClickListener(clickListener);

        // 8 为音乐类型
        if (meowType == Meow.MUSIC_MEOW) {
            hintView.setText("试听结束，请购买后听完整音乐");
        } else {
            hintView.setText("试看结束，请购买后看完整短片");
        }
    }

    public void show() {
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        // setListener(null) is needed because a view's animator keeps its listener: without it the
        // hide listener would set the view GONE when this fade-in ends.
        animate()
                .alpha(1f)
                .setListener(null)
                .start();
    }

    /**
     * The view stays VISIBLE during the fade and still takes touches until the animation ends.
     */
    public void hide() {
        setAlpha(1f);
        animate()
                .alpha(0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs once the fade ends; show clears this listener so a later fade-in
                        // doesn't finish with the view gone.
                        setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }

}
