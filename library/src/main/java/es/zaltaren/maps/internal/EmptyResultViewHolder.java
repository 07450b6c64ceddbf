/*
 * Looks up the empty-result TextView once, when the holder is built, so binding a row can set its
 * text without searching the view again.
 */
package es.zaltaren.maps.internal;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zaltaren.maps.library.R;

public class EmptyResultViewHolder extends RecyclerView.ViewHolder {

    public TextView emptyResultText;

    public EmptyResultViewHolder(View itemView) {
        super(itemView);
        emptyResultText = itemView.findViewById(R.id.txt_empty_result);
    }

}
