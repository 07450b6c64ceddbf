/*
 * Generic base fragment that holds a presenter and, on attach, takes its parent fragment as the
 * listener, dropping it again on detach. setPresenter hands getActivity() to the presenter, so it
 * should be called once the fragment is attached.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import es.zaltaren.maps.internal.ContextualView;

/**
 * Base fragment that keeps a presenter and takes its listener from the parent fragment.
 */
public class BaseFragment<PresenterT extends ContextualView, ListenerT> extends Fragment {

    public ListenerT listener;
    public PresenterT presenter;

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        try {
            this.listener = (ListenerT) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().getClass().toString() + " must implement OnPositioningChange");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops this fragment from holding its old parent after it
        // detaches.
        listener = null;
    }

    public void setPresenter(PresenterT presenter) {
        this.presenter = presenter;
        this.presenter.setContext(getActivity());
    }

}
