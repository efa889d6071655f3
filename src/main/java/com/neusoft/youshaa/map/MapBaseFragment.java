package com.neusoft.youshaa.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gaode.indoormap.manager.IndoorDataManager;
import com.gaode.indoormap.mapview.IndoorMapView;

/**
 * Base of the indoor map fragments: holds the AliMapContext (mall, map view, route ends), the
 * data manager of the loaded mall, and opens further map fragments. The back key reaches the
 * fragment through onBackPressed (IndoorMapBaseActivity).
 */
public abstract class MapBaseFragment extends Fragment implements IBackListener {
    private AliMapContext aliMapContext;
    /** Told when this fragment is left with the back key; may be null. */
    private IBackListener backListener;
    private IndoorDataManager mapData;

    public MapBaseFragment(AliMapContext aliMapContext, IBackListener backListener) {
        this.aliMapContext = aliMapContext;
        this.backListener = backListener;
    }

    public AliMapContext getAliMapContext() {
        return aliMapContext;
    }

    public IndoorMapView getMapInterface() {
        return aliMapContext.getMapInterface();
    }

    /** The data manager of the mall the map shows. */
    public void setMapData(IndoorDataManager mapData) {
        this.mapData = mapData;
    }

    public IndoorDataManager getMapData() {
        return mapData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    /**
     * Called for the back key. Tells the back listener (with the request code this fragment was
     * shown with) and returns false, so the activity goes on with its own back handling.
     */
    public boolean onBackPressed() {
        if (backListener != null) {
            backListener.onFragmentBackResult(null, getTargetRequestCode(), this);
        }
        return false;
    }

    @Override
    public void onFragmentBackResult(Bundle bundle, int backCode, Fragment fragment) {
    }

    /**
     * Replaces the content of containerId with the fragment, which gets this fragment as its
     * target with requestCode; with backStack the back key returns here.
     */
    public void showFragment(Fragment fragment, int containerId, int requestCode, boolean backStack, String tag) {
        fragment.setTargetFragment(this, requestCode);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(containerId, fragment, tag);
        if (backStack) {
            ft.addToBackStack(tag);
        }
        ft.commit();
    }
}
