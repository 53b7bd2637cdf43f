/*
 * Binds a BoseSetupFragment to views in its layout with Butter Knife. The constructor looks up
 * five video views, ten icon text views, a sync text and a gestures layout, and stores them in the
 * fragment's fields. It also routes clicks on the ten icons and on the skip and next buttons to
 * the fragment's clickIcon. Each clickable view is kept here so unbind can later detach its
 * listener. unbind nulls every fragment field it set and then the stored views, and it can succeed
 * only once.
 */
package com.belbetra.bixi.bose.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetra.bixi.R;
import com.belbetra.bixi.utils.view.MutedVideoView;

public class BoseSetupFragment_ViewBinding<T extends BoseSetupFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled. It is null after unbind, which marks the bindings as
   * cleared.
   */
  protected T target;

  /**
   * Each iconNView field holds the view whose listener unbind must remove. The fragment keeps its
   * own typed reference too.
   */
  private View icon1View;

  private View icon2View;

  private View icon3View;

  private View icon4View;

  private View icon5View;

  private View icon6View;

  private View icon7View;

  private View icon8View;

  private View icon9View;

  private View icon10View;

  /**
   * The skip and next buttons are held only here, because the fragment has no field for them, just
   * the shared click handler.
   */
  private View skipBtnView;

  private View nextBtnView;

  /**
   * Must run on the UI thread. source is the root view of the fragment's layout, and every id
   * looked up must exist in it.
   */
  @UiThread
  public BoseSetupFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, naming the quoted field, when the id is
    // missing or the view is not a MutedVideoView.
    target.mComLeftVideoView = Utils.findRequiredViewAsType(source, R.id.com_left_videoview, "field 'mComLeftVideoView'", MutedVideoView.class);
    target.mCtLVideoView = Utils.findRequiredViewAsType(source, R.id.center_to_left_videoview, "field 'mCtLVideoView'", MutedVideoView.class);
    target.mCtRVideoView = Utils.findRequiredViewAsType(source, R.id.center_to_right_videoview, "field 'mCtRVideoView'", MutedVideoView.class);
    target.mComRightVideoView = Utils.findRequiredViewAsType(source, R.id.comb_right_videoview, "field 'mComRightVideoView'", MutedVideoView.class);
    target.mCtBVideoView = Utils.findRequiredViewAsType(source, R.id.center_to_bottom_videoview, "field 'mCtBVideoView'", MutedVideoView.class);
    // Each icon is fetched untyped first so the same view serves both the field and the listener.
    // The quoted text names both in any error.
    view = Utils.findRequiredView(source, R.id.icon_1, "field 'icon1' and method 'clickIcon'");
    // castView checks that the view is a TextView before it is stored.
    target.icon1 = Utils.castView(view, R.id.icon_1, "field 'icon1'", TextView.class);
    icon1View = view;
    // DebouncingOnClickListener ignores clicks in quick succession, with the check shared across
    // its instances, so rapid taps on several icons yield one clickIcon call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // clickIcon gets the tapped view, so it can tell the icons and buttons apart by id.
        target.clickIcon(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_2, "field 'icon2' and method 'clickIcon'");
    target.icon2 = Utils.castView(view, R.id.icon_2, "field 'icon2'", TextView.class);
    icon2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIcon(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_3, "field 'icon3' and method 'clickIcon'");
    target.icon3 = Utils.castView(view, R.id.icon_3, "field 'icon3'", TextView.class);
    icon3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIcon(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_4, "field 'icon4' and method 'clickIcon'");
    target.icon4 = Utils.castView(view, R.id.icon_4, "field 'icon4'", TextView.class);
    icon4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIcon(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_5, "field 'icon5' and method 'clickIcon'");
    target.icon5 = Utils.castView(view, R.id.icon_5, "field 'icon5'", TextView.class);
    icon5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIcon(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_6, "field 'icon6' and method 'clickIcon'");
    target.icon6 = Utils.castView(view, R.id.icon_6, "field 'icon6'", TextView.class);
    icon6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIcon(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_7, "field 'icon7' and method 'clickIcon'");
    target.icon7 = Utils.castView(view, R.id.icon_7, "field 'icon7'", TextView.class);
    icon7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIcon(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_8, "field 'icon8' and method 'clickIcon'");
    target.icon8 = Utils.castView(view, R.id.icon_8, "field 'icon8'", TextView.class);
    icon8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIcon(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_9, "field 'icon9' and method 'clickIcon'");
    target.icon9 = Utils.castView(view, R.id.icon_9, "field 'icon9'", TextView.class);
    icon9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIcon(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_10, "field 'icon10' and method 'clickIcon'");
    target.icon10 = Utils.castView(view, R.id.icon_10, "field 'icon10'", TextView.class);
    icon10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIcon(p0);
      }
    });
    // These two are plain field bindings with no listener, so unbind has nothing to detach for
    // them.
    target.syncGesturesText = Utils.findRequiredViewAsType(source, R.id.sync_text, "field 'syncGesturesText'", TextView.class);
    target.gesturesLayout = Utils.findRequiredViewAsType(source, R.id.gestures_layout, "field 'gesturesLayout'", RelativeLayout.class);
    // Only a listener is bound here; the quoted text names the method for the missing-view error.
    view = Utils.findRequiredView(source, R.id.skip_btn, "method 'clickIcon'");
    skipBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIcon(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_btn, "method 'clickIcon'");
    nextBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIcon(p0);
      }
    });
  }

  /**
   * Subclasses that override unbind must call this, as CallSuper marks.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws instead of touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's fields drops its references into the view hierarchy after the view is
    // torn down.
    target.mComLeftVideoView = null;
    target.mCtLVideoView = null;
    target.mCtRVideoView = null;
    target.mComRightVideoView = null;
    target.mCtBVideoView = null;
    target.icon1 = null;
    target.icon2 = null;
    target.icon3 = null;
    target.icon4 = null;
    target.icon5 = null;
    target.icon6 = null;
    target.icon7 = null;
    target.icon8 = null;
    target.icon9 = null;
    target.icon10 = null;
    target.syncGesturesText = null;
    target.gesturesLayout = null;

    // Listeners are removed before the references are dropped, so a lingering view no longer calls
    // back into the fragment.
    icon1View.setOnClickListener(null);
    icon1View = null;
    icon2View.setOnClickListener(null);
    icon2View = null;
    icon3View.setOnClickListener(null);
    icon3View = null;
    icon4View.setOnClickListener(null);
    icon4View = null;
    icon5View.setOnClickListener(null);
    icon5View = null;
    icon6View.setOnClickListener(null);
    icon6View = null;
    icon7View.setOnClickListener(null);
    icon7View = null;
    icon8View.setOnClickListener(null);
    icon8View = null;
    icon9View.setOnClickListener(null);
    icon9View = null;
    icon10View.setOnClickListener(null);
    icon10View = null;
    skipBtnView.setOnClickListener(null);
    skipBtnView = null;
    nextBtnView.setOnClickListener(null);
    nextBtnView = null;

    // Cleared last, so a later unbind hits the exception above.
    this.target = null;
  }
}
