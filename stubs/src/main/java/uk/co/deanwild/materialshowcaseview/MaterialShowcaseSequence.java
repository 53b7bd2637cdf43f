package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence: shows its items one after the
 * other, each once the one before is dismissed, and tells the listeners with the item's position
 * (from 0) when an item shows and when it is dismissed. A single-use sequence remembers how far it
 * got (the items' own single-use ids give way to it), resumes there on the next start and shows
 * nothing more once all items were dismissed, until MaterialShowcaseView.resetAll.
 */
public class MaterialShowcaseSequence {

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private String singleUseId;
    private ShowcaseConfig config;
    private int position = 0;
    private OnSequenceItemShownListener shownListener;
    private OnSequenceItemDismissedListener dismissedListener;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        singleUse(sequenceId);
    }

    public MaterialShowcaseSequence singleUse(String sequenceId) {
        singleUseId = sequenceId;
        return this;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        if (config != null) {
            item.setConfig(config);
        }
        item.setSingleUseId(null);
        item.setOnDismissedListener(this::onItemDismissed);
        items.add(item);
        return this;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        shownListener = listener;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        dismissedListener = listener;
    }

    public void start() {
        position = singleUseId == null ? 0 : new PrefsManager(activity, singleUseId).getStatus();
        if (position != PrefsManager.FINISHED) {
            showItem();
        }
    }

    private void showItem() {
        if (position >= items.size()) {
            if (singleUseId != null) {
                new PrefsManager(activity, singleUseId).setStatus(PrefsManager.FINISHED);
            }
            return;
        }
        final MaterialShowcaseView item = items.get(position);
        final int shownPosition = position;
        item.show(activity, () -> {
            if (shownListener != null) {
                shownListener.onShow(item, shownPosition);
            }
        });
    }

    private void onItemDismissed(MaterialShowcaseView item) {
        if (dismissedListener != null) {
            dismissedListener.onDismiss(item, position);
        }
        position++;
        if (singleUseId != null && position < items.size()) {
            new PrefsManager(activity, singleUseId).setStatus(position);
        }
        showItem();
    }
}
