/*
 * Compound view showing a sensor icon next to a value text, used to report values such as
 * starting, disabled or a scan result. Construction reads the styled XML attributes, inflates the
 * layout into itself, sets the icon and text colour, then passes itself to
 * ThemeManager.prepareCurrentTheme so prepareTheme can tint the icon. When flashOnUpdate is set,
 * each setText call fades the text from the highlight colour back to the normal colour.
 */
package es.zaltaren.maps.library.ui.customview;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import es.zaltaren.maps.internal.AppTheme;
import es.zaltaren.maps.internal.ThemeManager;
import es.zaltaren.maps.library.R;

public class SensorInfo extends LinearLayout implements ThemeManager.ThemeListener {

    public int imageResId;
    public int textColor;
    public int highlightDuration;
    public int highlightColor;
    public boolean flashOnUpdate;
    public ImageView imageView;
    public TextView valueView;
    public View contentView;

    public SensorInfo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    @Override
    public void prepareTheme(AppTheme appTheme) {
        AppTheme.ThemeColors colors = appTheme.getColors();
        if(colors != null){

            int secondary = colors.getSecondary();
            imageView.setColorFilter(secondary);
        }
    }

    /**
     * Only this method flashes; setStarting and setDisabled change the text without any animation.
     */
    public void setText(String text) {
        valueView.setText(text);
        if (flashOnUpdate) {
            flashHighlight();
        }
    }

    public void setStarting() {
        valueView.setText(R.string.zaltaren_starting);
    }

    public void setDisabled() {
        valueView.setText(R.string.zaltaren_disabled);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // Zero for both default style values means only the XML attributes and the current theme
        // supply values.
        int defStyle = 0;

        // Load attributes
        final TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.zaltaren_SensorInfo, defStyle, 0);

        // Falls back to -1 when no image attribute is given, and that id is what setImageResource
        // receives below.
        imageResId = array.getResourceId(R.styleable.zaltaren_SensorInfo_zaltaren_image, -1);
        textColor = array.getColor(R.styleable.zaltaren_SensorInfo_zaltaren_textColor, getResources().getColor(R.color.zaltaren_primary_dark));
        highlightColor = array.getColor(R.styleable.zaltaren_SensorInfo_zaltaren_textColorHighlight, getResources().getColor(R.color.zaltaren_sensor_scanned));

        // The highlight lasts 600 ms unless the XML sets another duration; flashing stays off
        // unless the XML turns it on.
        highlightDuration = array.getInt(R.styleable.zaltaren_SensorInfo_zaltaren_highLightDuration, 600);
        flashOnUpdate = array.getBoolean(R.styleable.zaltaren_SensorInfo_zaltaren_flashOnUpdate, false);

        // Recycled only after the last read, because a TypedArray must not be used once it is
        // returned to the pool.
        array.recycle();

        // Inflating with this as root attaches the layout to this LinearLayout and returns it, so
        // the lookups below search the inflated children.
        contentView = inflate(context, R.layout.zaltaren_layout_sensor_info, this);
        imageView = contentView.findViewById(R.id.imageView_image);
        valueView = contentView.findViewById(R.id.tv_value);
        imageView.setImageResource(imageResId);

        valueView.setTextColor(textColor);

        // The theme step comes last because prepareTheme tints imageView, which only exists after
        // inflation.
        ThemeManager.prepareCurrentTheme(this);
    }

    public final void flashHighlight() {
        // Animates the TextView's textColor property from highlightColor to textColor, by default
        // over 600 ms; ArgbEvaluator blends each channel separately, whereas plain integer
        // interpolation would pass through unrelated colours.
        ObjectAnimator colorFade = ObjectAnimator.ofObject(valueView, "textColor", new ArgbEvaluator(), highlightColor, textColor);
        colorFade.setDuration(highlightDuration);
        colorFade.start();
    }
}//end-class
