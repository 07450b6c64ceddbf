/*
 * Shows a list of key and value CustomField entries as RecyclerView rows inflated from one layout.
 * The adapter keeps the caller's list by reference: getItemCount and onBindViewHolder read it
 * live, so changes to it need a matching notify call before the next layout. Each row's two
 * TextViews are looked up once in FieldViewHolder and rewritten on every bind.
 */
package es.zaltaren.maps.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.zaltaren.maps.library.R;

import java.util.Arrays;
import java.util.List;

public class CustomFieldAdapter extends RecyclerView.Adapter<CustomFieldAdapter.FieldViewHolder> {

    public List<CustomField> fields;

    public CustomFieldAdapter(List<CustomField> fields) {
        this.fields = fields;
    }

    @NonNull
    @Override
    public FieldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's params are resolved against it.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.zaltaren_custom_field_result, parent, false);
        return new FieldViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FieldViewHolder holder, int position) {
        CustomField field = fields.get(position);
        // getKey must be non-null. The beacon UUID value is split on commas and each piece
        // appended with no separator, so "a,b" shows as "ab". The view is emptied first, since a
        // recycled row still holds its earlier text.
        if (field.getKey().equals("beacons_uuids")) {
            final List<String> values = Arrays.asList(field.getValue().split(","));
            holder.valueView.setText("");
            for(String value : values) {
                holder.valueView.append(value);
            }
            holder.keyView.setText(field.getKey());
            return;
        }

        // Other keys show the value as it is, replacing any text left over from a recycled row.
        holder.keyView.setText(field.getKey());
        holder.valueView.setText(field.getValue());
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }

    public static final class FieldViewHolder extends RecyclerView.ViewHolder {

        public TextView keyView;
        public TextView valueView;

        public FieldViewHolder(View itemView) {
            super(itemView);
            keyView = itemView.findViewById(R.id.txt_custom_field_key);
            valueView = itemView.findViewById(R.id.txt_custom_field_value);
        }
    }
}
