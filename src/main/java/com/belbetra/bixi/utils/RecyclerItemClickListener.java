/*
 * Turns a single tap on a RecyclerView row into onItemClick with the row view and its adapter
 * position. Each touch event that RecyclerView offers for interception goes to the
 * GestureDetector. The detector answers true only on the tap-up of a single tap. On that event the
 * row under the touch point is looked up and reported, and the event is consumed so the row gets
 * nothing more of it.
 */
package com.belbetra.bixi.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a RecyclerView row as onItemClick(row view, adapter position).
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // Returning true from onSingleTapUp is what makes mGestureDetector.onTouchEvent return
        // true for that event; scrolls, flings and long presses give false.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Through short-circuit evaluation, the detector is only fed events that land on a row
        // while a listener is set.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(childView);
            // A row with no current adapter position is not reported, and the event is left to
            // RecyclerView.
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(childView, position);
                return true;
            }
        }
        return false;
    }

    /**
     * Stays empty because a handled tap is consumed in onInterceptTouchEvent, and nothing else
     * here needs the rest of the gesture.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
