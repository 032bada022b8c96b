/*
 * Adapts a sectioned SegmentModel to a RecyclerView. Each flat position maps through the model to
 * a ListItem, and that item's id doubles as the view type, from which buildViewHolder creates a
 * header, footer, section or template-cloned row view. bindItem fills the view from the item's
 * data table and picks a pressed, selected or enabled background. It also wires the shared click
 * listener and accessibility delegate, both of which call back into this adapter. Subclasses
 * supply custom views, description text, table binding and the activation callback, while cloned
 * template widgets are tracked so their animations can be stopped and the clones cleaned up and
 * released together.
 */
package app.image;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RadioImage;
import com.solvavo.api.ui.CheckBoxImage;
import com.solvavo.api.ui.SegmentSkin;
import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Flattens a SegmentModel into RecyclerView positions. Row backgrounds are state lists built from
 * the model's skins, and holders cache them so rebinding with unchanged skins reuses the same
 * drawables.
 */
public abstract class ListAdapter extends RecyclerView.Adapter {

    /**
     * Adapter-level state lists for alternate and plain rows, built by the two init methods from
     * the skins the model holds at that moment; bindItem builds its own per-holder lists instead
     * of using these.
     */
    private StateListDrawable secondaryBackground;

    private StateListDrawable primaryBackground;

    private Drawable transparentDrawable;

    SegmentModel model;

    /**
     * Every template clone made in buildViewHolder, kept so stopAnimations and cleanupWidgets can
     * reach them all; only cleanupWidgets empties it.
     */
    private ArrayList<TemplateWidget> widgets = new ArrayList<TemplateWidget>();

    /**
     * Holder of the highlighted row. bindItem sets it when it binds the model's selected row, and
     * ItemClickListener replaces it on each tap while hasSelection is true.
     */
    ItemViewHolder selectedHolder = null;
    private LuaWidget widget;
    /**
     * One listener and one delegate are shared by every row; each finds its row through the view's
     * tag.
     */
    private View.OnClickListener clickListener = new ItemClickListener(this);
    private AccessibilityDelegateCompat accessibilityDelegate = new AdapterAccessibilityDelegate(this);

    public ListAdapter(SegmentModel model, LuaWidget widget) {
        this.model = model;
        // Used for the selected state.
        transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        this.widget = widget;

        // Both init methods read model and transparentDrawable, so they must run after those
        // fields are assigned.
        initPrimaryBackground();
        initSecondaryBackground();
    }

    /**
     * StateListDrawable uses the first entry whose state set matches the view, so entries are
     * added in priority order: SELECTED_STATE, then PRESSED_STATE, then ENABLED_STATE. The enabled
     * layer is null when alternateRowSkin is unset.
     */
    public final void initSecondaryBackground() {
        Drawable enabledBackground = null;
        if(model.alternateRowSkin != null) {
            enabledBackground = model.alternateRowSkin.getDrawable();
        }

        Drawable pressedBackground = resolveBackground();

        secondaryBackground = new StateListDrawable();
        secondaryBackground.addState(SegRecyclerView.SELECTED_STATE, transparentDrawable);
        secondaryBackground.addState(SegRecyclerView.PRESSED_STATE, pressedBackground);
        secondaryBackground.addState(SegRecyclerView.ENABLED_STATE, enabledBackground);
    }

    /**
     * emptyTemplate takes precedence over selectedRowSkin. The result is null when neither is set.
     */
    private Drawable resolveBackground() {
        Drawable pressedBackground = null;
        if(model.emptyTemplate != null) {
            pressedBackground = model.emptyTemplate.getDrawable();
        } else if(model.selectedRowSkin != null) {
            pressedBackground = model.selectedRowSkin.getDrawable();
        }
        return pressedBackground;
    }

    /**
     * Same layout as initSecondaryBackground, with rowSkin as the enabled layer.
     */
    public final void initPrimaryBackground() {
        Drawable enabledBackground = null;
        if(model.rowSkin != null) {
            enabledBackground = model.rowSkin.getDrawable();
        }

        Drawable pressedBackground = resolveBackground();

        primaryBackground = new StateListDrawable();
        primaryBackground.addState(SegRecyclerView.SELECTED_STATE, transparentDrawable);
        primaryBackground.addState(SegRecyclerView.PRESSED_STATE, pressedBackground);
        primaryBackground.addState(SegRecyclerView.ENABLED_STATE, enabledBackground);
    }

    /**
     * Moves the item through each neighbouring position in turn, so the model and the view stay
     * in step. If a flat position does not resolve to a section and row, nothing more is swapped
     * or notified. Then each row whose index in its section changed is notified as changed, so it
     * is bound again with the alternating skin of its new index.
     */
    public final void moveItem(int fromPosition, int toPosition) {
        // step is -1 when moving up. When both positions are equal the loop never runs and only
        // that single position is notified as changed.
        int step = fromPosition < toPosition ? 1 : -1;
        // The item's original section, compared after the loop to tell whether the item crossed
        // into another section.
        int[] start = model.locateItem(fromPosition);
        for(int position = fromPosition; position != toPosition; position += step) {
            int[] fromIndices = model.locateItem(position);
            int[] toIndices = model.locateItem(position + step);

            if(fromIndices == null || toIndices == null) {
                return;
            }

            // Each swap exchanges the moving item with its neighbour, so moving from 2 to 5 swaps
            // 2 with 3, then 3 with 4, then 4 with 5; the items that were at 3, 4 and 5 end up at
            // 2, 3 and 4.
            model.swapItems(fromIndices, toIndices);
            notifyItemMoved(position, position + step);
        }

        // The rows between the two places; when the item went to another section, the later
        // section also gained or lost a row, so its rows after them changed index too.
        int first = Math.min(fromPosition, toPosition), last = Math.max(fromPosition, toPosition);
        // Example: moving from position 2 in section 0 to position 6 in section 1 starts with the
        // range 2 to 6, then extends last while the next position still lies in section 1.
        if(model.locateItem(toPosition)[0] != start[0]) {
            int section = model.locateItem(last)[0];
            int[] next;
            while((next = model.locateItem(last + 1)) != null && next[0] == section) {
                last++;
            }
        }
        notifyItemRangeChanged(first, last - first + 1);
    }

    /**
     * Converts a section and row to a flat position; when getFlatIndex returns -1 the whole list
     * is refreshed instead of a range.
     */
    protected final void notifyRangeChangedAt(int sectionIndex, int rowIndex, int count) {
        int flatIndex = model.getFlatIndex(sectionIndex, rowIndex);
        if(flatIndex != -1) {
            notifyItemRangeChanged(flatIndex, count);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Same fallback as notifyRangeChangedAt, applied to inserted rows.
     */
    protected final void notifyInsertedAt(int sectionIndex, int rowIndex, int count) {
        int flatIndex = model.getFlatIndex(sectionIndex, rowIndex);
        if(flatIndex != -1) {
            notifyItemRangeInserted(flatIndex, count);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Takes a flat position directly; -1 falls back to a full refresh, as in the two methods
     * above.
     */
    protected final void notifyRangeRemoved(int position, int count) {
        if(position != -1) {
            notifyItemRangeRemoved(position, count);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * viewType is the item id returned by getItemViewType, so it is looked up back into a ListItem
     * that decides the view kind. Headers and footers without a template, and sections without
     * one, get their views from the subclass, while templated headers and footers use the
     * template's own widget. All other items get a fresh clone of their template per holder,
     * tracked in widgets. Only this last path gives the holder a non-null widget, which the
     * section and row branches of bindItem rely on.
     */
    public ItemViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        TemplateWidget targetWidget = null;
        ListItem item = model.getItemById(viewType);

        View itemView;

        if(item.isHeader) {
            itemView = item.template == null ? createHeaderView() : item.template.getWidget();
        } else if(item.isFooter) {
            itemView = item.template == null ? createFooterView() : item.template.getWidget();
        } else if(item.isSection && item.template == null) {
            itemView = createCustomView(item);
        } else {
            if((item.isHeader || item.isFooter)) {
                targetWidget = item.template;
            } else {
                targetWidget = item.template.createClone(widget);
                if(targetWidget instanceof CachedWidget) {
                    LuaValueUtil.registerClone(targetWidget, widget);
                }
            }
            itemView = targetWidget.getWidget();
            widgets.add(targetWidget);
        }

        return new ItemViewHolder(this, itemView, targetWidget);
    }

    /**
     * Subclass hooks: views for untemplated sections, headers and footers; a content description
     * built from an accessibility config and text; binding a data table into a holder; and the
     * callback ItemClickListener fires with the tapped section, row and selected flag.
     */
    protected abstract View createCustomView(ListItem item);
    protected abstract View createHeaderView();
    protected abstract View createFooterView();
    protected abstract String formatDescription(Object config, String text);
    protected abstract void applyTable(ItemViewHolder viewHolder, Hashtable table, TemplateWidget template);
    protected abstract void onItemActivated(int section, int row, boolean selected);

    /**
     * Reaches every clone made since the last cleanupWidgets, including clones whose holders are
     * no longer on screen.
     */
    public final void stopAnimations() {
        for(TemplateWidget w : widgets) {
            w.cleanAnimations(true);
        }
    }

    /**
     * Binds one flat position. Items that are neither header nor footer are filled from their
     * data: sections get a section background, while rows get a state-list background, click
     * handling and the selection highlight. Headers and footers get no content here, only
     * item.view, the tag and the accessibility flags at the end.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        View itemView = holder.itemView;
        ListItem item = model.itemAt(position);
        // A position the model cannot resolve is left unbound, so a recycled view keeps its
        // previous content and tag.
        if(item == null) return;
        if(! item.isHeader && ! item.isFooter) {
            if(item.isSection) {
                if(item.template == null) {
                    // Simple case - this is just a text item
                    Object value = item.data;
                    // The casts require createCustomView to return a TextView and item.data to be
                    // a String for untemplated sections.
                    TextView text = (TextView) itemView;
                    text.setText((String) value);
                    text.setContentDescription(formatDescription(item.accessibilityConfig, (String) value));
                } else {
                    // Otherwise the template widget is bound from the item's data table
                    holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.accessibilityConfig);
                    // Templated sections and rows both require item.data to be a LuaTable; the
                    // subclass receives its map together with the item's template.
                    LuaTable luaTable = (LuaTable) item.data;
                    applyTable(holder, luaTable.map, item.template);
                }

                // Sections become focusable only when they carry an accessibility config.
                if(item.accessibilityConfig != null) itemView.setFocusable(true);

                // Section background order: the item's own skin, reused while it matches the
                // holder's last skin. Otherwise the cache is reused if it was built for the
                // current sectionHeaderSkin, or for the default when there is none (lastSkin
                // null). Otherwise it is rebuilt.
                SegmentSkin skin = item.style != null ? item.style.skin : null;
                Drawable headerDrawable = null;

                if(skin != null) {
                    // Comparison is by identity, so a different SegmentSkin object with equal
                    // content still rebuilds the cache.
                    if(skin == holder.lastSkin) {
                        headerDrawable = holder.backgroundCache;
                    }
                    else {
                        Drawable drawable = skin.getSectionDrawable();
                        holder.backgroundCache =  drawable;
                        holder.lastSkin = skin;
                        headerDrawable = drawable;
                    }
                } else if ((holder.backgroundCache != null && holder.lastSkin == model.sectionHeaderSkin) ||
                        (holder.backgroundCache != null && holder.lastSkin == null && model.sectionHeaderSkin == null)){
                    headerDrawable = holder.backgroundCache;
                }
                else {
                    if(model.sectionHeaderSkin != null) {
                        Drawable headerCell = model.sectionHeaderSkin.getHeaderDrawable(true);
                        // A header drawable that is not a GradientBackground is dropped, so the
                        // section gets a null background. Because the reuse check above needs a
                        // non-null cache, that case is rebuilt on every bind.
                        if(headerCell instanceof GradientBackground) {
                            headerDrawable = headerCell;
                        }
                        holder.backgroundCache = headerDrawable;
                        holder.lastSkin = model.sectionHeaderSkin;
                    } else {
                        // Built once per holder and cached. A null lastSkin marks this
                        // default for the reuse check above.
                        headerDrawable = new GradientBackground(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0, 1});
                        holder.lastSkin = null;
                        holder.backgroundCache =  headerDrawable;
                    }
                }
                itemView.setBackgroundDrawable(headerDrawable);


            } else {
                ItemStyle itemStyle = item.style;
                holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.accessibilityConfig);
                // Rows build their description with null text, whereas untemplated sections pass
                // their string.
                itemView.setContentDescription(formatDescription(item.accessibilityConfig, null));

                LuaTable luaTable = (LuaTable) item.data;
                applyTable(holder, luaTable.map, item.template);

                // Extract the local style first, indicating if we need to create a
                // new composite. If not, we reuse what we had before
                SegmentSkin skin = itemStyle != null ? itemStyle.skin : null;
                Drawable skinDrawable = null;

                // skinDrawable is made only when the item's skin differs by identity from
                // lastSkin. It stays null when the skin is unchanged, which the composite step
                // below reads as reuse of skinBackground.
                if(skin != null && skin != holder.lastSkin) {
                    skinDrawable = skin.getDrawable();
                }

                Drawable rowDrawable = null;
                // With rowSkin set, its drawable is fetched and the even-row cache cleared on
                // every bind, so that list is rebuilt each time. Without rowSkin, a holder enters
                // here only while it has no cached list, so the even-row list is built once with a
                // null enabled layer and then reused.
                if(model.rowSkin != null || holder.rowBackground == null) {
                    SegmentSkin backgroundSkin = model.rowSkin;
                    rowDrawable = backgroundSkin != null ? backgroundSkin.getDrawable() : null;
                    // Clearing the cache forces the even-row list below to be rebuilt from
                    // rowSkin.
                    holder.rowBackground = null;
                }

                Drawable alternateRowDrawable = null;

                // The condition holds exactly when alternateRowSkin is set; then its drawable is
                // fetched and the odd-row cache cleared on each bind, so the odd-row list is
                // rebuilt each time.
                if(model.alternateRowSkin != null &&
                        (model.alternateRowSkin != null || holder.alternateRowBackground == null)) {
                    SegmentSkin backgroundSkin = model.alternateRowSkin;
                    alternateRowDrawable = backgroundSkin != null ? backgroundSkin.getDrawable() : null;
                    // Clearing the cache forces the odd-row list below to be rebuilt from
                    // alternateRowSkin.
                    holder.alternateRowBackground = null;
                }

                Drawable pressedDrawable = null;

                // Same precedence as resolveBackground: emptyTemplate first, then selectedRowSkin.
                if(model.emptyTemplate != null || model.selectedRowSkin != null) {
                    if( model.emptyTemplate != null) {
                        pressedDrawable = model.emptyTemplate.getDrawable();
                    } else if(model.selectedRowSkin != null) {
                        pressedDrawable = model.selectedRowSkin.getDrawable();
                    }
                }

                StateListDrawable compositeDrawable;
                // A fresh transparent layer per bind, separate from the adapter's shared
                // transparentDrawable.
                Drawable transparent = new ColorDrawable(Color.TRANSPARENT);

                // With an item skin, a new list is built when skinDrawable was made or lastSkin is
                // null; otherwise the holder's skinBackground is reused. lastSkin itself is
                // written only by the section branch.
                if(skin != null) {
                    if (skinDrawable != null || holder.lastSkin == null) {
                        compositeDrawable = new StateListDrawable();
                        compositeDrawable.addState(SegRecyclerView.SELECTED_STATE, transparent);
                        compositeDrawable.addState(SegRecyclerView.PRESSED_STATE, pressedDrawable);
                        compositeDrawable.addState(SegRecyclerView.ENABLED_STATE, skinDrawable);
                        holder.skinBackground = compositeDrawable;
                    } else {
                        compositeDrawable = holder.skinBackground;
                    }
                } else {
                    // Rows alternate only when alternateRowSkin is set. The row index restarts in
                    // each section, so rows 1, 3, 5 of every section take the alternateRowSkin list
                    // and rows 0, 2, 4 take the rowSkin list.
                    boolean isAlt = false;
                    if(model.alternateRowSkin != null) {
                        // locateItem gives section and row; for {1, 3}, 3 % 2 is 1, so the row
                        // takes the alternate list. A position that cannot be located is treated
                        // as even.
                        int[] locations = model.locateItem(position);
                        if(locations != null) {
                            isAlt = (locations[1] % 2 != 0);
                        }
                    }

                    if(!isAlt) {
                        if (rowDrawable != null || holder.rowBackground == null) {
                            compositeDrawable = new StateListDrawable();
                            compositeDrawable.addState(SegRecyclerView.SELECTED_STATE, transparent);
                            compositeDrawable.addState(SegRecyclerView.PRESSED_STATE, pressedDrawable);
                            compositeDrawable.addState(SegRecyclerView.ENABLED_STATE, rowDrawable);
                            holder.rowBackground = compositeDrawable;
                        } else {
                            compositeDrawable = holder.rowBackground;
                        }
                    } else {
                        if (holder.alternateRowBackground != null) {
                            compositeDrawable = holder.alternateRowBackground;
                        } else {
                            compositeDrawable = new StateListDrawable();
                            compositeDrawable.addState(SegRecyclerView.SELECTED_STATE, transparent);
                            compositeDrawable.addState(SegRecyclerView.PRESSED_STATE, pressedDrawable);
                            compositeDrawable.addState(SegRecyclerView.ENABLED_STATE, alternateRowDrawable);
                            holder.alternateRowBackground = compositeDrawable;
                        }
                    }
                }

                // Recorded so ItemClickListener can restore this list when the highlight moves to
                // another row; the selected-row override below changes only the view, not this
                // field.
                holder.activeBackground = compositeDrawable;
                itemView.setBackgroundDrawable(compositeDrawable);

                // States 1 and 2 are the ones in which a tap changes selection through
                // updateSelection, and only in them is the checkable accessibility delegate
                // attached to enabled rows.
                int action = model.actionState;
                if(itemStyle != null) {
                    if (itemStyle.enabled) {
                        itemView.setEnabled(true);
                        itemView.setOnClickListener(clickListener);
                        if (action == 2 || action == 1) {
                            ViewCompat.setAccessibilityDelegate(itemView, accessibilityDelegate);
                        }
                    } else {
                        itemView.setEnabled(false);
                    }
                } else {
                    itemView.setEnabled(true);
                    itemView.setOnClickListener(clickListener);
                    if(action == 2 || action == 1) {
                        ViewCompat.setAccessibilityDelegate(itemView, accessibilityDelegate);
                    }
                }

                // When the model's selected section and row map to this position, the highlight
                // replaces the state list, and selectedHolder follows whichever recycled holder
                // now shows that row.
                if(model.hasSelection) {
                    if(model.selectedSection != -1 && model.selectedRow != -1) {
                        int flatIndex = model.getFlatIndex(model.selectedSection, model.selectedRow);
                        if(flatIndex == position) {
                            // Highlight the selected row
                            Drawable background = resolveBackground();
                            if(background != null) {
                                itemView.setBackgroundDrawable(background);
                            }
                            // In any case track it as selected
                            selectedHolder = holder;
                        }
                    }
                }
            }
        }
        // The tag is what ItemClickListener and AdapterAccessibilityDelegate use to get back from
        // the view to its holder.
        item.view = itemView;

        itemView.setTag(holder);

        if(item.accessibilityConfig != null) {
            // The hidden entry must be LuaNil.nil or a Boolean; any other value fails the cast.
            Object hidden = item.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
            if(hidden != LuaNil.nil && ((Boolean) hidden)) {
                // On JELLY_BEAN and later the second call's value replaces the first; on older
                // versions the row only loses its content description.
                if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                } else {
                    itemView.setContentDescription("");
                }
            } else if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    /**
     * Cleans up every tracked clone and collects those that report a JS object clone, so they are
     * released in one call. It then empties the list and tells the RecyclerView that every current
     * position was removed.
     */
    public final void cleanupWidgets() {
        ArrayList<TemplateWidget> jsObjectClones = null;
        for(TemplateWidget w : widgets) {
            w.cleanup();
            if(w.isJsObjectCloneCreated()) {
                if(jsObjectClones == null) {
                    jsObjectClones = new ArrayList<TemplateWidget>();
                }
                jsObjectClones.add(w);
            }
        }

        if(jsObjectClones != null) {
            LuaValueUtil.releaseClones(widget, jsObjectClones);
        }

        widgets.clear();
        notifyItemRangeRemoved(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        return model.getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position's type is its item id, which buildViewHolder looks up again with
        // getItemById; an empty model gives -1.
        return model.getTotalCount() == 0 ? -1 : model.getItemTypeAt(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder)holder, position);
    }

    /**
     * Returns the item's new selected flag. In action state 1 only one item stays selected.
     * Tapping an unselected item clears the previous pendingItem, shows its unchecked image,
     * refreshes that row and selects the new one, while tapping the selected item leaves it
     * selected. Any other state toggles the flag; ItemClickListener only calls this in states 1
     * and 2.
     */
    boolean updateSelection(ItemViewHolder holder) {
        int position = holder.getAdapterPosition();
        ListItem item = model.itemAt(position);
        if(model.actionState == 1) {
            if(!item.selected) {
                if(model.pendingItem != null) {
                    model.pendingItem.selected = false;
                    // The previous item's style must be non-null. Only CheckBoxImage and
                    // RadioImage selection images are reset, so any other image type keeps its
                    // picture.
                    ImageView imageView = model.pendingItem.style.selectionImage;
                    if (imageView instanceof CheckBoxImage) {
                        ((CheckBoxImage) imageView).setStateImage(model.pendingItem.style.uncheckedImage);
                    } else if (imageView instanceof RadioImage) {
                        ((RadioImage) imageView).setStateImage(model.pendingItem.style.uncheckedImage);
                    }
                    // position is reused for the previous item's flat index; when indexOf returns
                    // -1 no refresh is sent for it.
                    position = model.indexOf(model.pendingItem);
                    if (position != -1) {
                        notifyItemChanged(position);
                    }
                }

                item.selected = true;
            }
            // In state 1 pendingItem always ends as the tapped item, even when it was already
            // selected.
            model.pendingItem = item;
        } else {
            item.selected = !item.selected;
        }
        return item.selected;
    }
}
