package com.belbetra.bixi.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetra.bixi.R;

/**
 * First tutorial step: tells what the tutorial does. Its button hands control back to the host
 * activity through OnNextSelected.
 */
public class StartTutorialFragment extends Fragment {

    public interface OnNextSelected {
        void next();
    }

    private OnNextSelected mCallback;

    public static StartTutorialFragment newInstance() {
        return new StartTutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.button_next)
    public void next() {
        mCallback.next();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement OnNextSelected. A mismatch fails at attach time, not at
        // the first click.
        try {
            mCallback = (OnNextSelected) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnNextSelected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }
}
