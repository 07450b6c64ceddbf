/*
 * One page of the buildings tutorial: it shows the image for its position and, on the last page
 * only, a done button that runs the delegate action. setPosition and setCount must be called
 * before the view is created, because onCreateView reads them once and never again.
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

import es.zaltaren.maps.internal.VoidAction;
import es.zaltaren.maps.library.R;

public class BuildingsTutorialFragment extends Fragment {

    public VoidAction delegate;

    public ImageView imageView;

    public Button doneButton;

    public int position;

    /**
     * Left at 0, no non-negative position equals count - 1, so the done button stays hidden on
     * every page.
     */
    public int count;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.zaltaren_buildings_tutorial_fragment, container, false);

        imageView = rootView.findViewById(R.id.buildings_tutorial_image);
        imageView.setBackgroundResource(getImageResource(position));

        doneButton = rootView.findViewById(R.id.btn_buildings_tutorial_done);
        // Only the last page shows the done button
        doneButton.setVisibility(position == count - 1 ? View.VISIBLE : View.INVISIBLE);
        // delegate is read when the click happens, so it only has to be assigned before the button
        // is pressed, not before the view is built.
        doneButton.setOnClickListener(view -> delegate.execute());

        return rootView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Pages 0 to 4 each get their own buildings image. Any other index, such as 5 or -1, falls to
     * the default branch and gets the calibration image.
     */
    public final int getImageResource(int position) {
        int drawable;

        switch (position) {
            case 0:
                drawable = R.drawable.zaltaren_buildings_0;
                break;
            case 1:
                drawable = R.drawable.zaltaren_buildings_1;
                break;
            case 2:
                drawable = R.drawable.zaltaren_buildings_2;
                break;
            case 3:
                drawable = R.drawable.zaltaren_buildings_3;
                break;
            case 4:
                drawable = R.drawable.zaltaren_buildings_4;
                break;
            default:
                drawable = R.drawable.zaltaren_how_to_calibrate_1;
        }

        return drawable;
    }
}
