/*
 * Shown in the library container during the credential check. onLogin swaps it in synchronously
 * under TAG, and onCreateView inflates the progress layout and binds progressView. It keeps no
 * other state and has no callbacks of its own.
 */
package es.zaltaren.maps.library.ui.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import es.zaltaren.maps.library.R;

/**
 * Placeholder screen that holds the library container while the credentials are checked. It only
 * shows a progress view; the maps fragment replaces it once the credentials succeed.
 */
public class LibraryLoginFragment extends Fragment {

    public static final String TAG = "LibraryLoginFragment";

    /**
     * Bound by LibraryLoginFragment_ViewBinding to R.id.login_fallback_progress.
     */
    public View progressView;

    /**
     * Puts a new login fragment in the container. The transaction runs at once, so the maps
     * fragment, which replaces the container's content later with commitNow, always comes after
     * it.
     */
    public static void onLogin(@NonNull FragmentManager fragmentManager, @IdRes int containerId) {
        // replace removes whatever fragment the container held, including an earlier login
        // fragment. commitNow must be called before the host saves its state, as it does not allow
        // state loss.
        fragmentManager.beginTransaction()
                .replace(containerId, new LibraryLoginFragment(), TAG)
                .commitNow();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.zaltaren_fragment_library_login, container, false);
        // Must follow inflation, since the binding looks up the progress view inside the inflated
        // layout.
        ButterKnife.bind(this, view);
        return view;
    }
}
