/*
 * Shows the tutorial step that explains the two phases of a gesture, and hands control back to the
 * host activity when its button is pressed. onCreateView inflates the layout, and onViewCreated
 * binds the views and then fills both text views with styled HTML. onAttach and onDetach hold the
 * host as an OnGoSelected callback only while the fragment is attached.
 */
package com.belbetra.bixi.tutorial;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetra.bixi.R;

public class ShowGoFragment extends Fragment{

    /**
     * Implemented by the host activity; go is invoked when the user presses the try button.
     */
    public interface OnGoSelected{
        void go();
    }

    private OnGoSelected mCallback;

    public static ShowGoFragment newInstance() {
        return new ShowGoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_go, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        setHtml();
    }

    @TargetApi(24)
    private void setHtml(){
        String first, mid,last;
        first = "To start a gesture, first ";
        mid = "<font color='#FE7E24'>“Show”</font>";
        last = ": hold your hand in Bixi’s activation zone until center LED is blue.";

        // The two-argument fromHtml exists only from API 24; older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            showTv.setText(Html.fromHtml(first+mid+last,-1));
        } else {
            showTv.setText(Html.fromHtml(first+mid+last));
        }

        first = "Once center LED is blue, ";
        mid = "<font color='#FE7E24'>“GO”</font>";
        last = " : Slide your hand outside the zone in desired direction.";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            goTv.setText(Html.fromHtml(first+mid+last,-1));
        } else {
            goTv.setText(Html.fromHtml(first+mid+last));

        }

    }

    /**
     * These fields are package-private because the binding class in this package assigns them
     * directly.
     */
    @BindView(R.id.textView1)
    TextView showTv;

    @BindView(R.id.textView2)
    TextView goTv;


    @OnClick(R.id.button_try)
    public void next(){
        mCallback.go();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnGoSelected) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnNextSelected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing the reference keeps the fragment from holding the detached activity.
        mCallback = null;
    }
}
