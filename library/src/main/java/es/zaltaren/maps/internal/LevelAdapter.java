package es.zaltaren.maps.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import es.zaltaren.maps.library.R;

import java.util.Collections;

/**
 * Adapter to display the list of floors in a building.
 */
public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder>
        implements ThemeManager.ThemeListener {

    public Context context;

    public Drawable selectedBackground;
    public Drawable positioningBackground;
    public Drawable defaultBackground;
    public Level model;

    public LevelAdapter(Context context) {
        this.context = context;
        // The model starts with an empty list, so getItemCount() returns 0 until setModel supplies
        // levels.
        model = new Level();
        model.floors = Collections.emptyList();
        // Drawables must be loaded before applyTintLists, which wraps them and would fail on null
        // fields.
        loadDrawables();
        applyTintLists();
    }

    /**
     * Clears any tint on the positioning and selected backgrounds, then passes this adapter to
     * ThemeManager as the ThemeListener for the current theme.
     */
    public final void applyTintLists() {
        DrawableCompat.wrap(positioningBackground).setTintList(null);
        DrawableCompat.wrap(selectedBackground).setTintList(null);
        ThemeManager.prepareCurrentTheme(this);
    }

    public final void loadDrawables() {
        positioningBackground = AppCompatResources.getDrawable(context, R.drawable.zaltaren_item_level_background_positioning);
        selectedBackground = AppCompatResources.getDrawable(context, R.drawable.zaltaren_item_level_background_selected);
        defaultBackground = AppCompatResources.getDrawable(context, R.drawable.zaltaren_item_level_background);
    }

    @Override public void prepareTheme(AppTheme theme) {
        AppTheme.ThemeColors colors = theme.getColors();
        // Without theme colours the backgrounds keep their untinted state.
        if (colors != null) {
            positioningBackground = DrawableCompat.wrap(positioningBackground);
            positioningBackground.setTint(colors.getPrimary());
            selectedBackground = DrawableCompat.wrap(selectedBackground);
            // This uses the same primary colour with alpha factor 0.25f, so the selected row is a
            // lighter shade of the positioning row.
            selectedBackground.setTint(ColorUtils.withAlpha(colors.getPrimary(), 0.25f));
        }
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.zaltaren_item_level, parent, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        LevelDisplay level = model.floors.get(position);
        holder.levelNumber.setText(level.getFloorName());
        bindLevel(holder, level);
    }

    /**
     * Background and text style are set on every bind because holders are recycled; otherwise a
     * reused row could keep a previous level's state. Display 1 is selected, 2 is positioning with
     * bold text, and any other value uses the defaults.
     */
    public final void bindLevel(LevelViewHolder holder, LevelDisplay level) {
        // Set the appropriate background and text appearance for the level item based on its display state
        Drawable background = defaultBackground; // Default background
        int styleRes = R.style.zaltaren_normalText; // Default text appearance style

        // Check the display state of the level
        switch (level.display) {
            case 1:
                background = selectedBackground; // Selected background
                break;
            case 2:
                background = positioningBackground; // Background for positioning state
                styleRes = R.style.zaltaren_boldText; // Use a bold text appearance for positioning state
                break;
        }

        // Apply the text appearance style to the level number TextView
        holder.levelNumber.setTextAppearance(context, styleRes);

        // Set the background of the level item view
        holder.itemView.setBackground(background);
    }

    @Override public int getItemCount() {
        return model.floors.size();
    }

    public void setModel(Level level) {
        model = level;
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged();
    }

    public void clearLevels() {
        this.model.floors.clear();
    }

    public LevelDisplay getLevel(int position) {
        // Throws for a position outside the current list.
        return model.floors.get(position);
    }

    public Level getModel() {
        return this.model;
    }

    public final class LevelViewHolder extends RecyclerView.ViewHolder {

        public TextView levelNumber;

        public LevelViewHolder(View itemView) {
            super(itemView);
            levelNumber = itemView.findViewById(R.id.txt_level_number);
        }
    }
}
