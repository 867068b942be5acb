package app.modules.core;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding of the core module: it holds the observable models (SelreRo) and their property
 * ids (app.core.common.BR) but no bound layouts, so it binds no view and only names the ids.
 */
public class CoreDataBinderMapper extends DataBinderMapper {

    private static final String[] BR_NAMES = {"_all", "charger", "scheduleInfo", "scheduleTitle", "sessionActive",
            "sessionDistance", "sessionDuration", "sessionEnergy", "status", "subStatus"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }
}
