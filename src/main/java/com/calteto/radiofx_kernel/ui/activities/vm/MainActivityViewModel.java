package com.calteto.radiofx_kernel.ui.activities.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by MainActivity and its TabsFragment: the fragment sets true once its tabs exist, so the
 * activity can run a deeplink that selects a tab.
 */
public class MainActivityViewModel extends ViewModel {

    private final MutableLiveData<Boolean> mIsTabsAddedLiveData = new MutableLiveData<>(false);

    public MutableLiveData<Boolean> getIsTabsAddedLiveData() {
        return mIsTabsAddedLiveData;
    }
}
