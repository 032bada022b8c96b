package app.image;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.SegmentSkin;
import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.vm.LuaTable;

/**
 * lastWidgetStyle records which skin or template backgroundCache was built from. Null means the
 * default gradient.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {

    public final TemplateWidget widget;
    public LuaTable labelTable;
    public LuaTable imageTable;
    public LuaTable table;
    public int rowIndex;
    public LuaTable hiddenTable;

    protected Drawable backgroundCache;
    protected SegmentSkin lastWidgetStyle;

    protected StateListDrawable activeBackground;
    protected StateListDrawable selectedBackground;

    protected StateListDrawable primaryBg;
    protected StateListDrawable selectedState;


    public ItemViewHolder(ListAdapter adapter, View itemView, TemplateWidget workingWidget) {
        super(itemView);
        // Null for header, footer and untemplated section rows.
        this.widget = workingWidget;
    }
}
