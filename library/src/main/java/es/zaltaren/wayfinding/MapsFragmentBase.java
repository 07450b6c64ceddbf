/*
 * Hosts the library layout in a Fragment and lets callers add or remove overlay views in its
 * nested container at any point of the lifecycle. Each addView or removeView call wraps its work
 * in a Runnable, appends it to a queue and tries to flush. Flushing happens only while a root view
 * exists, and each action is posted to the TaskRunner created in onCreate. The view-created
 * listener is notified only when both the root view and the listener are present, so onViewCreated
 * and updateLibraryListeners both attempt it.
 */
package es.zaltaren.wayfinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import es.zaltaren.maps.internal.TaskRunner;
import es.zaltaren.maps.internal.TaskRunners;
import es.zaltaren.maps.library.R;

import java.util.ArrayList;
import java.util.List;

public class MapsFragmentBase extends Fragment {


  /**
   * Non-null from onCreateView until onDestroyView; it gates both the action queue and the
   * listener notification.
   */
  public   View mRootView;
  public TaskRunner executioner;
  @Nullable
  private OnLibraryViewListener onLibraryViewListener;
  /**
   * Each action looks up the nested container when it runs, not when it is queued.
   */
  private List<Runnable> pendingChildViewsActions = new ArrayList<>(0);


  /**
   * Does nothing while there is no root view; the queue is kept until onViewCreated. The list is
   * copied and cleared before posting, so an action that queues another one (addView(View) does)
   * cannot change the list being iterated or be replayed twice. An action whose view is gone by the
   * time it runs goes back to the queue.
   */
  private void executePendingChildViewsActions() {
    if (mRootView == null) return;
    List<Runnable> pendingActions = new ArrayList<>(pendingChildViewsActions);
    pendingChildViewsActions.clear();
    for (Runnable action : pendingActions) {
      executioner.post(() -> {
        if (mRootView == null) pendingChildViewsActions.add(action);
        else action.run();
      });
    }
  }

  private void removeParentFromChild(View view) {
    // A View may have only one parent, and ViewGroup.addView throws if the child already has one.
    // Detaching first turns a repeated add into a move; the cast assumes the parent is a
    // ViewGroup.
    ViewGroup parent = (ViewGroup)view.getParent();
    if (parent != null) {
      parent.removeView(view);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    executioner = TaskRunners.create();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment machinery attaches the returned view to the
    // container itself.
    mRootView = inflater.inflate(R.layout.zaltaren_activity_maps, container, false);
    ButterKnife.bind(this, mRootView);
    return mRootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The root view now exists, so anything queued earlier is posted; the listener notification is
    // posted after those actions.
    executePendingChildViewsActions();
    executioner.post(() -> notifyOnLibraryViewListenerIfReady());
  }

  @Override
  public void onDestroyView() {
    // Actions that come while the view is gone (e.g. on the back stack) wait for the next one.
    mRootView = null;
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    mRootView = null;
    onLibraryViewListener = null;
    super.onDestroy();
  }

  public void updateLibraryListeners(@NonNull ZaltarenMapsLibrary library) {
    // Reads the library's current listener and notifies at once if the view already exists, so a
    // listener set after view creation still gets its callback.
    onLibraryViewListener = library.getOnLibraryViewListener();
    notifyOnLibraryViewListenerIfReady();
  }

  public void notifyOnLibraryViewListenerIfReady() {
    if (mRootView == null) return;
    if (onLibraryViewListener == null) return;
    // zaltaren_nested_target is the same container that every addView and removeView overload works
    // on.
    onLibraryViewListener.onLibraryViewCreated(mRootView.findViewById(R.id.zaltaren_nested_target));
  }

  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    pendingChildViewsActions.add(() -> {
      FrameLayout nestedContainer = mRootView.findViewById(R.id.zaltaren_nested_target);
      removeParentFromChild(child);
      nestedContainer.addView(child, index, params);
    });
    executePendingChildViewsActions();
  }

  public void addView(View child) {
    // Index 0 puts the child first in the container's drawing order, beneath the existing
    // children. The inner addView queues a second action, which is why the flush copies the queue
    // before posting.
    pendingChildViewsActions.add(() -> {
      removeParentFromChild(child);
      addView(child, 0);
    });
    executePendingChildViewsActions();
  }

  public void addView(View child, int index) {
    pendingChildViewsActions.add(() -> {
      FrameLayout nestedContainer = mRootView.findViewById(R.id.zaltaren_nested_target);
      removeParentFromChild(child);
      nestedContainer.addView(child, index);
    });
    executePendingChildViewsActions();
  }

  public void addView(View child, ViewGroup.LayoutParams params) {
    pendingChildViewsActions.add(() -> {
      FrameLayout nestedContainer = mRootView.findViewById(R.id.zaltaren_nested_target);
      removeParentFromChild(child);
      nestedContainer.addView(child, params);
    });
    executePendingChildViewsActions();
  }

  public void addView(View child, int width, int height) {
    pendingChildViewsActions.add(() -> {
      FrameLayout nestedContainer = mRootView.findViewById(R.id.zaltaren_nested_target);
      removeParentFromChild(child);
      nestedContainer.addView(child, width, height);
    });
    executePendingChildViewsActions();
  }

  public void removeView(View view) {
    pendingChildViewsActions.add(() -> {
      FrameLayout nestedContainer = mRootView.findViewById(R.id.zaltaren_nested_target);
      nestedContainer.removeView(view);
    });
    executePendingChildViewsActions();
  }

  public void removeViewAt(int index) {
    // The index is applied to the container's children as they are when the action runs, after
    // earlier queued actions.
    pendingChildViewsActions.add(() -> {
      FrameLayout nestedContainer = mRootView.findViewById(R.id.zaltaren_nested_target);
      nestedContainer.removeViewAt(index);
    });
    executePendingChildViewsActions();
  }
}
