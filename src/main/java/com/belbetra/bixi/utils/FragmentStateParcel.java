/*
 * Carries a fragment's class name together with either its argument Bundle or its
 * Fragment.SavedState through a Parcel, then rebuilds a new fragment from them by reflection.
 * writeToParcel and readFromParcel use the same field order: class name, bundle, saved state. When
 * both are present, newFragmentInstance uses the saved state.
 */
package com.belbetra.bixi.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;

public class FragmentStateParcel implements Parcelable {


    private final static String TAG = "FragmentStateParcel";

    /**
     * Parcelable requires this CREATOR; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<FragmentStateParcel> CREATOR = new Creator<FragmentStateParcel>() {
        @Override
        public FragmentStateParcel createFromParcel(Parcel in) {
            return new FragmentStateParcel(in);
        }

        @Override
        public FragmentStateParcel[] newArray(int size) {
            return new FragmentStateParcel[size];
        }
    };
    private Fragment.SavedState mSavedState;
    private String mFragmentClassname;
    private Bundle mArguments;

    /**
     * Each of these two constructors sets only one of arguments or saved state, leaving the other
     * null.
     */
    public FragmentStateParcel(String fragmentClassName, Bundle arguments) {
        mFragmentClassname = fragmentClassName;
        mArguments = arguments;
    }

    public FragmentStateParcel(String fragmentClassName, Fragment.SavedState savedState) {
        mFragmentClassname = fragmentClassName;
        mSavedState = savedState;
    }

    public FragmentStateParcel(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Fragment newFragmentInstance() {
        Fragment fragment = null;
        Log.d(TAG, "new fragment instance: " + mFragmentClassname);

        try {
            // The class is loaded by name and made through its no-argument constructor. If it
            // cannot be found or created, the error is logged and null is returned.
            Class<?> fragmentClass = Class.forName(getFragmentClassname());
            fragment = (Fragment) fragmentClass.newInstance();

            // Arguments are ignored whenever saved state is present, for example after
            // setSavedState was called on an instance built with arguments.
            if (mSavedState != null) {
                fragment.setInitialSavedState(mSavedState);
            } else if (mArguments != null) {
                fragment.setArguments(mArguments);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage());
        }

        return fragment;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFragmentClassname);
        dest.writeBundle(mArguments);
        dest.writeParcelable(mSavedState, flags);
    }

    public void readFromParcel(Parcel in) {
        mFragmentClassname = in.readString();

        mArguments = in.readBundle();
        // Read in the same order as written, using this class's class loader to restore the
        // SavedState.
        mSavedState = in.readParcelable(getClass().getClassLoader());
        Log.d(TAG, "Read from parcel: " + mFragmentClassname);
    }

    public String getFragmentClassname() {
        return mFragmentClassname;
    }

    public void setFragmentClassname(String name) {
        mFragmentClassname = name;
    }

    public Fragment.SavedState getSavedState() {
        return mSavedState;
    }

    public void setSavedState(Fragment.SavedState savedState) {
        mSavedState = savedState;
    }

}
