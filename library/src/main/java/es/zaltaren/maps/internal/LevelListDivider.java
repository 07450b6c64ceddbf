package es.zaltaren.maps.internal;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import es.zaltaren.maps.library.R;

// Decoración de RecyclerView que dibuja una línea divisoria entre los elementos de la lista de niveles.

public class LevelListDivider extends RecyclerView.ItemDecoration {

    public Drawable divider;

    public LevelListDivider(Resources res) {

        // Esta línea obtiene el drawable que se utilizará como línea divisoria.
        divider = res.getDrawable(R.drawable.zaltaren_level_list_divider);
    }

    /**
     * Drawn in onDrawOver so the line sits above the children. The loop stops before the last
     * visible child, so no line follows it.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        //Los métodos getPaddingLeft() y getPaddingRight() obtienen las cantidades de padding izquierda y derecha del RecyclerView.
        final int left = parent.getPaddingLeft();
        // The line spans the content width between left and right padding.
        final int right = parent.getWidth() - parent.getPaddingRight();

        //obtiene la cantidad total de hijos en el RecyclerView.
        final int childCount = parent.getChildCount();

        // dibuja una línea divisoria entre cada elemento hijo.
        for (int i = 0; i < childCount - 1; i++) {

            // obtiene el child i la view del recyclerview
            final View child = parent.getChildAt(i);

            // Esta línea obtiene los parámetros de diseño (LayoutParams) del hijo actual.
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Se define la posición superior de la línea divisoria. calcula la posición superior para dibujar la línea divisoria.
            final int top = child.getBottom() + params.bottomMargin;


            // The height comes from the drawable. For example, top 120 with intrinsic height 2
            // gives bottom 122.
            final int bottom = top + divider.getIntrinsicHeight();


            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
