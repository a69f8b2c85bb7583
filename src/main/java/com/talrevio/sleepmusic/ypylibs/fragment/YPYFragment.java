/*
 * Base fragment that inflates its layout through a view binding supplied by a subclass and keeps
 * that binding in a field. It calls initViews from onViewCreated, so subclasses set up their
 * widgets with binding already assigned. applyTheme is left to subclasses for dark or light
 * styling.
 */
package com.talrevio.sleepmusic.ypylibs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

public abstract class YPYFragment<T extends ViewBinding> extends Fragment {
    protected T binding;

    protected abstract T createBinding(LayoutInflater inflater, ViewGroup container);

    /** Runs once the view exists. */
    public abstract void initViews();

    public abstract void applyTheme(boolean isDark);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // binding is assigned here, before initViews runs, and is not cleared when the view is
        // destroyed.
        binding = createBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
}
