/*
 * Final tutorial page whose only control is a finish button. The fragment takes its host context
 * as the listener when attached and drops it when detached, and a click forwards to the host,
 * which decides what ending the tutorial means.
 */
package com.belbetra.bixi.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbetra.bixi.R;

/**
 * Last tutorial step. Its button tells the host activity through OnFinishInteractionListener that
 * the tutorial is over.
 */
public class FinishTutorialFragment extends Fragment {

    public interface OnFinishInteractionListener {
        void onFinishInteraction();
    }

    /**
     * Host context cast in onAttach and cleared in onDetach, so it is set only while attached.
     */
    private OnFinishInteractionListener mListener;

    public static FinishTutorialFragment newInstance() {
        return new FinishTutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_finish_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.button_finish_tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks come only while the view exists, which is between attach and detach, so
                // the listener is set here.
                mListener.onFinishInteraction();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement OnFinishInteractionListener. A mismatch fails at attach
        // time, not at the first click.
        try {
            mListener = (OnFinishInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFinishInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding the host context after detach.
        mListener = null;
    }
}
