/*
 * Shows the stored lights of one type, Hue or LIFX, in a grid whose last tile is a null entry that
 * opens a search dialog. Tapping a real light hands it to the hosting activity, and a long press
 * offers a delete that also renumbers the remaining lights' stored positions. A subclass must call
 * init with its type after onCreateView has found the views and before onResume, because onResume
 * reloads the list into the adapter that init creates. The hosting activity must implement both
 * listener interfaces, which onAttach casts to.
 */
package com.belbetra.bixi.light.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.adapter.BulbAdapter;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.light.LightType;
import com.belbetra.bixi.light.lifx.LifxSearchBulbDialog;
import com.belbetra.bixi.light.philipsHue.view.HueSearchBulbDialog;
import com.belbetra.bixi.model.Light;
import com.belbetra.bixi.model.Light_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

public abstract class LightFragment extends Fragment {
    protected ListView mBulbListView;
    protected GridView gridview;
    protected BulbAdapter mBulbAdapter;
    protected OnLightFragmentListener mListener;
    protected OnLightConnected mLightListener;
    protected List<Light> mBulbList;
    /**
     * Set only by init; until then initList loads nothing from the database and only adds the
     * placeholder.
     */
    private LightType _type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout holds both the light grid and a second list; the master selection block is
        // always hidden here.
        View v = inflater.inflate(R.layout.fragment_philips_hue, container, false);
        gridview = (GridView) v.findViewById(R.id.hue_gridview);
        mBulbListView = (ListView) v.findViewById(R.id.bridge_list);
        v.findViewById(R.id.select_master_layout).setVisibility(View.GONE);
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * mBulbList must exist before initList fills it, and the adapter is built over that same list,
     * so removals from it show after notifyDataSetChanged.
     */
    protected void init(LightType lightType) {
        _type = lightType;
        mBulbList = new ArrayList<>();
        mBulbListView.setVisibility(View.GONE);

        // Long presses on grid tiles open the menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(gridview);

        initList();
        mBulbAdapter = new BulbAdapter(getActivity(), mBulbList);
        // Only LIFX makes the grid visible here; for Hue the grid keeps the visibility the layout
        // gives it.
        if (lightType.equals(LightType.LIFX)) {
            gridview.setVisibility(View.VISIBLE);
        }
        gridview.setAdapter(mBulbAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The trailing null entry opens the search dialog
                if (mBulbList.get(position) == null) {
                    showEditDialog(_type);
                } else {
                    mListener.onLightItemSelected(mBulbList.get(position), _type);
                }

            }
        });
    }

    /**
     * Reports connected only while the second list is visible; init hides that list, so right
     * after init this reports false.
     */
    protected void initState() {
        if (mBulbListView.getVisibility() == View.VISIBLE) {
            mLightListener.onLightConnected(true);
        } else {
            mLightListener.onLightConnected(false);
        }
    }

    /**
     * Lights come from rows flagged for the current type; a null or empty result leaves the
     * current list as it is. For example, two stored Hue lights give [A, B, null], and no stored
     * lights on the first call give [null].
     */
    private void initList() {
        if (_type != null) {
            final List<Light> bulbLocalList;
            if (_type.equals(LightType.HUE)) {
                bulbLocalList = DBManager.getListCondition(Light.class,
                        Light_Table.isHue.eq(true));
            } else {
                bulbLocalList = DBManager.getListCondition(Light.class,
                        Light_Table.isLifx.eq(true));
            }
            if (bulbLocalList != null && bulbLocalList.size() != 0) {
                mBulbList.clear();
                mBulbList.addAll(bulbLocalList);
            }
        }
        // The contains check keeps a single placeholder when the old list, which already ends in
        // null, was kept.
        if (!mBulbList.contains(null)) {
            mBulbList.add(null);
        }
    }

    /**
     * Any type other than HUE opens the LIFX dialog.
     */
    private void showEditDialog(LightType _type) {
        android.support.v4.app.DialogFragment searchBulbDialog;
        if (_type.equals(LightType.HUE)) {
            searchBulbDialog = new HueSearchBulbDialog();
        } else {
            searchBulbDialog = new LifxSearchBulbDialog();
        }
        // From API 22 the alert-style dialog theme is used; older versions get the plain dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            searchBulbDialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            searchBulbDialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog);
        }
        // Request code 200 and this fragment as target let the dialog address its result back
        // here.
        searchBulbDialog.setTargetFragment(this, 200);
        searchBulbDialog.show(getActivity().getSupportFragmentManager(), "fragment_edit_name");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_contextual, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is used as an index into both the adapter and mBulbList.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.menu_delete:
                // The placeholder tile has no row to delete, so the menu choice is consumed and
                // nothing changes.
                if (mBulbAdapter.getItem(info.position) == null) {
                    return true;
                }
                DBManager.deleteWithSqlCondition(Light.class,
                        Light_Table.id.eq(((Light) mBulbAdapter.getItem(info.position)).id));
                mBulbList.remove(info.position);
                mBulbAdapter.notifyDataSetChanged();
                // Renumber the positions of the remaining lights of this type, in their stored order
                List<Light> listLights = SQLite.select().from(Light.class).where(_type.equals(LightType.HUE)
                        ? Light_Table.isHue.eq(true) : Light_Table.isLifx.eq(true))
                        .orderBy(Light_Table.position, true).queryList();
                // Positions are rewritten as 0, 1, 2… in stored order, so lights at 0, 1, 3 after
                // deleting the one at 2 become 0, 1, 2.
                if (listLights != null) {
                    int position = 0;
                    for (Light light : listLights) {
                        light.position = position++;
                        light.update();
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }

    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mListener = (OnLightFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onLightItemSelected");
        }
        try {
            mLightListener = (OnLightConnected) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onLightConnected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no activity reference once detached.
        mListener = null;
        mLightListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", "onResume");
        // Reloads from the database on every resume, then passes the refreshed list to the
        // adapter.
        initList();
        mBulbAdapter.update(mBulbList);
    }

    public interface OnLightFragmentListener {
        void onLightItemSelected(Light item, LightType type);
    }

    public interface OnLightConnected {
        void onLightConnected(boolean connected);
    }

}
