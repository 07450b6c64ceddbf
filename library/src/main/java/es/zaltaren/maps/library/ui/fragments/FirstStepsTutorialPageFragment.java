/*
 * One page of the first-steps tutorial: it shows the image for its position and, on the last page
 * only, a done button that calls the completion delegate. setPosition and setCount must be called
 * before the view is created, because onCreateView reads them once.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import es.zaltaren.maps.internal.Completion;
import es.zaltaren.maps.library.R;

public class FirstStepsTutorialPageFragment extends Fragment {

    public Completion delegate;

    public ImageView imageView;

    public Button doneButton;

    public int position;

    /**
     * Left at 0, no non-negative position equals count - 1, so the done button never appears.
     */
    public int count;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.zaltaren_first_steps_tutorial_layout, container, false);

        imageView = rootView.findViewById(R.id.first_step_tut_page_image);
        imageView.setBackgroundResource(getImageResource(position));

        doneButton = rootView.findViewById(R.id.btn_done);
        // Only the last page shows the done button
        doneButton.setVisibility(position == count - 1 ? View.VISIBLE : View.INVISIBLE);
        // delegate is read at click time, so it only has to be set before the user presses done.
        doneButton.setOnClickListener(view -> delegate.onComplete());

        return rootView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Indexes 0 and 2 to 6 get their own image. Index 1 shares the default branch, so any index
     * outside 0 to 6, for example 7, also shows the page-1 image.
     */
    public final int getImageResource(int position) {
        int drawable;

        switch (position) {
            case 0:
                drawable = R.drawable.zaltaren_first_steps_0;
                break;
            case 2:
                drawable = R.drawable.zaltaren_first_steps_2;
                break;
            case 3:
                drawable = R.drawable.zaltaren_first_steps_3;
                break;
            case 4:
                drawable = R.drawable.zaltaren_first_steps_4;
                break;
            case 5:
                drawable = R.drawable.zaltaren_first_steps_5;
                break;
            case 6:
                drawable = R.drawable.zaltaren_first_steps_6;
                break;
            case 1:
            default:
                drawable = R.drawable.zaltaren_first_steps_1;
        }

        return drawable;
    }

}
