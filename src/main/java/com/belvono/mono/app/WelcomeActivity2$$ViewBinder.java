package com.belvono.mono.app;

import android.view.View;

import butterknife.ButterKnife;

import com.belvono.mono.R;

/**
 * Binds the three annotated views by ID; findRequiredView fails when an ID is absent from the
 * layout.
 */
public class WelcomeActivity2$$ViewBinder<T extends WelcomeActivity2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.welcome_line, "field 'mWelcomeLine'");
    target.mWelcomeLine = finder.castView(view, R.id.welcome_line, "field 'mWelcomeLine'");
    view = finder.findRequiredView(source, R.id.start_text, "field 'mStartText'");
    target.mStartText = finder.castView(view, R.id.start_text, "field 'mStartText'");
    view = finder.findRequiredView(source, R.id.welcome_text, "field 'mWelcomeText'");
    target.mWelcomeText = finder.castView(view, R.id.welcome_text, "field 'mWelcomeText'");
  }

  /**
   * Clears the fields so the target holds no view references; after this they are null.
   */
  @Override public void unbind(T target) {
    target.mWelcomeLine = null;
    target.mStartText = null;
    target.mWelcomeText = null;
  }
}
