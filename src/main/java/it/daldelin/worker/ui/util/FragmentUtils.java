/*
 * Finds the nearest host of a requested type for a fragment: its parent fragment if that matches,
 * otherwise its activity, otherwise null. The cast is checked by isInstance first.
 */
package it.daldelin.worker.ui.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class FragmentUtils {

    @Nullable
    public static <T> T getParent(@NonNull Fragment fragment, @NonNull Class<T> parentClass) {
        Object parent = fragment.getParentFragment();
        if (!parentClass.isInstance(parent)) {
            if (parentClass.isInstance(fragment.getActivity()))
                parent = fragment.getActivity();
            else
                parent = null;
        }
        return parentClass.cast(parent);
    }
}
