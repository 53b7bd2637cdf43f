package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for MaterialShowcaseView's MaterialShowcaseView: a full-screen overlay added to the
 * activity window's decor view that dims the screen except a circle around its target view and
 * shows a content text and an optional dismiss text. A tap on the dismiss text, or anywhere when
 * dismiss on touch is set, removes it. A single-use view that was dismissed once is not shown
 * again until resetAll clears the memory (SharedPreferences file "material_showcaseview_prefs").
 */
public class MaterialShowcaseView extends FrameLayout {

    interface OnDismissedListener {
        void onDismissed(MaterialShowcaseView view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final LinearLayout contentBox;
    private final TextView contentTextView;
    private final TextView dismissTextView;
    private final int[] location = new int[2];
    private View target;
    private int shapePadding = 10;
    private String singleUseId;
    private long delay = 0;
    private OnDismissedListener dismissedListener;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        maskPaint.setColor(0xDD000000);
        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        int margin = (int) (24 * context.getResources().getDisplayMetrics().density);
        contentBox.setPadding(margin, margin / 2, margin, margin / 2);
        contentTextView = new TextView(context);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setTextSize(18);
        dismissTextView = new TextView(context);
        dismissTextView.setTextColor(Color.WHITE);
        dismissTextView.setTextSize(18);
        dismissTextView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissTextView.setPadding(0, margin / 2, 0, 0);
        dismissTextView.setVisibility(GONE);
        dismissTextView.setOnClickListener(v -> hide());
        contentBox.addView(contentTextView);
        contentBox.addView(dismissTextView);
        addView(contentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Forgets every single-use view and sequence, so they show again.
     */
    public static void resetAll(Context context) {
        PrefsManager.resetAll(context);
    }

    void setConfig(ShowcaseConfig config) {
        delay = config.getDelay();
    }

    void setSingleUseId(String singleUseId) {
        this.singleUseId = singleUseId;
    }

    void setOnDismissedListener(OnDismissedListener listener) {
        dismissedListener = listener;
    }

    /**
     * Adds the view over the activity after the delay; false (and nothing shown) for a single-use
     * view that was already dismissed.
     */
    boolean show(final Activity activity, final Runnable onShown) {
        if (singleUseId != null && new PrefsManager(activity, singleUseId).getStatus() == PrefsManager.FINISHED) {
            return false;
        }
        // After the delay the overlay is added at once with no animation, where the public library
        // fades it in by default.
        handler.postDelayed(() -> {
            if (activity.isFinishing()) {
                return;
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (onShown != null) {
                onShown.run();
            }
        }, delay);
        return true;
    }

    void hide() {
        // A dismiss removes the overlay at once, where the public library by default fades it out
        // first and only then removes it and tells its listeners.
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (singleUseId != null) {
            new PrefsManager(getContext(), singleUseId).setStatus(PrefsManager.FINISHED);
        }
        if (dismissedListener != null) {
            dismissedListener.onDismissed(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float[] circle = targetCircle();
        if (circle[1] < getHeight() / 2f) {
            contentBox.setY(Math.min(circle[1] + circle[2], getHeight() - contentBox.getHeight()));
        } else {
            contentBox.setY(Math.max(circle[1] - circle[2] - contentBox.getHeight(), 0));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] circle = targetCircle();
        maskPath.reset();
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        maskPath.addCircle(circle[0], circle[1], circle[2], Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
    }

    /**
     * Centre x, centre y and radius of the target's circle, in this view's coordinates; a circle of
     * radius 0 in the middle when there is no target.
     */
    private float[] targetCircle() {
        if (target == null) {
            return new float[]{getWidth() / 2f, getHeight() / 2f, 0};
        }
        getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        target.getLocationInWindow(location);
        float centerX = location[0] - left + target.getWidth() / 2f;
        float centerY = location[1] - top + target.getHeight() / 2f;
        return new float[]{centerX, centerY, Math.max(target.getWidth(), target.getHeight()) / 2f + shapePadding};
    }

    public static class Builder {

        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentText(String contentText) {
            showcaseView.contentTextView.setText(contentText);
            return this;
        }

        public Builder setDismissText(String dismissText) {
            showcaseView.dismissTextView.setText(dismissText);
            showcaseView.dismissTextView.setVisibility(dismissText == null ? GONE : VISIBLE);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.setOnClickListener(dismissOnTouch ? v -> showcaseView.hide() : null);
            return this;
        }

        public Builder setShapePadding(int padding) {
            showcaseView.shapePadding = padding;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity, null);
            return showcaseView;
        }
    }
}
