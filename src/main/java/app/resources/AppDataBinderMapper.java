/*
 * Maps the fragment_selrero layout to its generated data binding class and hands every other
 * layout to the mappers it lists as dependencies. A layout resource id is first turned into an
 * internal code through a sparse array. The root view's tag then decides whether the binding is
 * built or an error is thrown. getLayoutId maps the other way, from tag to layout id.
 */
package app.resources;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.modules.core.CoreDataBinderMapper;

/**
 * Binds only fragment_selrero itself. Other layouts are left to the mappers listed by
 * collectDependencies.
 */
public class AppDataBinderMapper extends DataBinderMapper {
    /**
     * Must stay above zero: SparseIntArray.get returns 0 for an id it lacks, and getDataBinder
     * reads 0 as a layout it does not handle.
     */
    final static int LAYOUT_FRAGMENTEVCHARGER = 1;

    private static final SparseIntArray layoutIds = new SparseIntArray(1);


    static {
        layoutIds.put(app.resources.LayoutRes.fragment_selrero, LAYOUT_FRAGMENTEVCHARGER);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An unknown layout id yields 0, so it skips the whole block and returns null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A known layout with an untagged root view is an error, not a null result.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_FRAGMENTEVCHARGER: {
                    // Only this exact tag is accepted; any other tag on this layout throws instead
                    // of returning null.
                    if ("layout/fragment_selrero_0".equals(tag)) {
                        return new app.selrero.databinding.SelreRoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_selrero is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup. For fragment_selrero an untagged
        // first view throws, and every other path returns null.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
    @Override
    public int getLayoutId(String tag) {
        // Any other tag, including null, gives 0.
        return "layout/fragment_selrero_0".equals(tag) ? app.resources.LayoutRes.fragment_selrero : 0;
    }

    /**
     * The property ids are the core module's (see app.selrero.BR), so it names them.
     */
    @Override
    public String convertBrIdToString(int localId) {
        // A new core mapper is created on each call to resolve the name.
        return new CoreDataBinderMapper().convertBrIdToString(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 2 fits the two mappers added: the base adapters' mapper and the core module's
        // mapper.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new CoreDataBinderMapper());
        return result;
    }
}
