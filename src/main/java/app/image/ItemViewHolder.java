/*
 * Holds one row's view and the template widget bound into it, plus per-holder caches of background
 * drawables that ListAdapter.bindItem reuses across rebinds while the model's skins are unchanged.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.SegmentSkin;
import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.vm.LuaTable;

/**
 * lastSkin records which skin backgroundCache was built from. Null means the default gradient.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {

    public final TemplateWidget widget;
    public LuaTable labelTable;
    public LuaTable imageTable;
    public LuaTable table;
    public int tableKind;
    public LuaTable hiddenTable;

    protected Drawable backgroundCache;
    protected SegmentSkin lastSkin;

    /**
     * The state list last applied by bindItem; ItemClickListener puts it back when the highlight
     * leaves this row.
     */
    protected StateListDrawable activeBackground;
    protected StateListDrawable skinBackground;

    protected StateListDrawable rowBackground;
    protected StateListDrawable alternateRowBackground;


    public ItemViewHolder(ListAdapter adapter, View itemView, TemplateWidget widget) {
        super(itemView);
        this.widget = widget;
    }
}
