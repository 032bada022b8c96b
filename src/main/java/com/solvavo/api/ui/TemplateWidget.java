/*
 * Builds a segment row's widget tree from a Lua description. A label becomes a TextView and an
 * image an ImageView; anything else becomes a horizontal box whose children are built recursively
 * and kept by id. The template is built once, and createClone makes an independent copy for each
 * row, carrying over the owner, the info provider and the child listener. A write through setTable
 * both displays the value and reports it: a child of a clone sends an item update with the row's
 * event args, while a template's child reports only which property of its kind changed. show and
 * showAll display a value without reporting it.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

import app.image.CachedWidget;
import app.image.WidgetEventArgs;
import app.image.WidgetEventListener;

/**
 * A segment's template widget: a box of labels and images, each a TemplateWidget too, built from a
 * description (its "type", its "id", and the children's descriptions in the array part). The
 * template's createClone(owner) makes a row's clone with its own views; a property set on a child
 * of a clone is reported to the row's WidgetEventListener, one set on the template's child is
 * reported as a changed property of its widget kind.
 */
public class TemplateWidget extends LuaWidget {

    /**
     * Each instance is unique, so a widget's kind can be checked with == against these markers.
     */
    private static final SegUIWidgetType BOX = new SegUIWidgetType(), LABEL = new SegUIWidgetType(),
            IMAGE = new SegUIWidgetType();

    private final LuaTable description;
    private final View view;
    private final SegUIWidgetType type;
    /**
     * A box's children, keyed by the id in their descriptions; empty for labels and images.
     * Hashtable rejects null keys, so a child description whose id lookup gives null makes put
     * throw.
     */
    private final Hashtable<Object, TemplateWidget> children = new Hashtable<>();
    /** The owning widget of a clone; null on a template. */
    private LuaWidget owner;
    /** Set on a child: where its changes are reported. */
    private WidgetEventListener listener;
    /**
     * Non-null only on a child of a clone; its presence makes setTable send item updates instead
     * of property-changed reports.
     */
    private WidgetEventArgs args;
    /** Set on a box: the listener its children and its clones' children report to. */
    private WidgetEventListener childListener;
    private RowInfoProvider infoProvider;
    private boolean jsObjectCloneCreated;

    public TemplateWidget(Context context, LuaTable description) {
        this.description = description;
        // Any type other than "label" or "image", including a missing one, builds a box.
        Object kind = description.getTable("type");
        if ("label".equals(kind)) {
            type = LABEL;
            view = new TextView(context);
        } else if ("image".equals(kind)) {
            type = IMAGE;
            view = new ImageView(context);
        } else {
            type = BOX;
            LinearLayout box = new LinearLayout(context);
            box.setGravity(Gravity.CENTER_VERTICAL);
            // The padding is in pixels, not density-independent units: 16 on the left and right, 8
            // on the top and bottom.
            box.setPadding(16, 8, 16, 8);
            // Only the array part is walked, and every entry must be a LuaTable, or the cast
            // throws ClassCastException.
            for (Object childDescription : description.list) {
                TemplateWidget child = new TemplateWidget(context, (LuaTable) childDescription);
                children.put(((LuaTable) childDescription).getTable("id"), child);
                // Labels get weight 1 and images weight 0, so images keep their natural width and
                // any leftover width is split equally among the labels.
                box.addView(child.view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, child.type == LABEL ? 1 : 0));
            }
            // Plain ViewGroup params make the box fill its parent's width; a parent that adds the
            // box with its own params replaces them.
            box.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            view = box;
        }
    }

    @Override
    public View getWidget() {
        return view;
    }

    /** A new clone of this template, with its own views, for one row of the owner. */
    public TemplateWidget createClone(LuaWidget owner) {
        // The clone is built from the template's description instead of reusing its views, because
        // a view can have only one parent and each row needs its own.
        TemplateWidget clone = new CachedWidget(view.getContext(), description);
        // owner must be set before the listener: setWidgetEventListener creates event args only
        // when owner is non-null, and those args make the clone's children send item updates.
        clone.owner = owner;
        clone.infoProvider = infoProvider;
        // A template that has no child listener yet gives its clones none, and setting one on the
        // template later does not reach clones that already exist.
        if (childListener != null) {
            clone.setWidgetEventListener(childListener);
        }
        return clone;
    }

    /** The child widget of that id, or null. */
    public TemplateWidget getChild(Object id) {
        return children.get(id);
    }

    /** Reports later property changes of the children to the listener. */
    public void setWidgetEventListener(WidgetEventListener listener) {
        this.childListener = listener;
        // Rewires every direct child, and children are fixed at construction. A child box's own
        // children are not reached, because only child.listener is set.
        for (Object id : children.keySet()) {
            TemplateWidget child = children.get(id);
            child.listener = listener;
            // On a template, args is null, so its children fall through to the property-changed
            // branch. On a clone, the args carry the box's view, the child's id and this box.
            child.args = owner != null ? new WidgetEventArgs(view, id, this) : null;
        }
    }

    public void setInfoProvider(RowInfoProvider infoProvider) {
        this.infoProvider = infoProvider;
    }

    /** The info table of this clone's row (section, row and segment), as its row widgets get it. */
    public LuaTable getInfo() {
        // Needs a provider, either copied from the template at cloning or set directly; cleanup
        // clears it.
        return infoProvider.getRowInfo(this, isClone());
    }

    /** Keeps the property and shows it, without reporting it. */
    public void show(Object key, Object value) {
        // The value is stored in the table first, so it is kept even for keys that the view does
        // not display.
        super.setTable(key, value);
        // Only "text" on a label and "src" on an image reach the view; String.valueOf turns a null
        // value into the text "null".
        if (type == LABEL && "text".equals(key)) {
            ((TextView) view).setText(String.valueOf(value));
        } else if (type == IMAGE && "src".equals(key)) {
            // src is a drawable resource name looked up in the app's own package; getIdentifier
            // returns 0 for an unknown name.
            Context context = view.getContext();
            ((ImageView) view).setImageResource(context.getResources().getIdentifier(
                    String.valueOf(value), "drawable", context.getPackageName()));
        }
    }

    /** Shows each property of the table, as show does. */
    public void showAll(LuaTable properties) {
        // Reads only the hash part of the table, not its array part.
        for (Object key : properties.map.keySet()) {
            show(key, properties.map.get(key));
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        // The value is displayed and stored before the listener is told, so the listener sees it
        // already in place.
        show(key, value);
        // The update goes out as a one-entry table; setting "text" to "Hi" sends {text = "Hi"}.
        if (listener != null && args != null) {
            LuaTable data = new LuaTable();
            data.setTable(key, value);
            listener.onItemUpdate(this, args, data);
        } else if (listener != null && key instanceof String) {
            listener.onWidgetPropertyChanged(type, (String) key);
        }
    }

    @Override
    public String getWidgetDefaultProperty() {
        // A box has no default property, matching LuaWidget's null.
        return type == LABEL ? "text" : type == IMAGE ? "src" : null;
    }

    @Override
    public SegUIWidgetType getSegUIWidgetType() {
        return type;
    }

    public void cleanAnimations(boolean withChildren) {
        // This view's animation is always cleared; withChildren decides whether the whole subtree
        // is cleared too.
        view.clearAnimation();
        if (withChildren) {
            for (TemplateWidget child : children.values()) {
                child.cleanAnimations(true);
            }
        }
    }

    /** Lets go of the listener and the provider. */
    public void cleanup() {
        // Clears the references down the whole tree. owner and args stay set, so isClone still
        // holds afterwards.
        listener = null;
        childListener = null;
        infoProvider = null;
        for (TemplateWidget child : children.values()) {
            child.cleanup();
        }
    }

    public boolean isJsObjectCloneCreated() {
        return jsObjectCloneCreated;
    }

    public void setJsObjectCloneCreated(boolean created) {
        jsObjectCloneCreated = created;
    }

    /** True while an animation runs on the view, which must be cleaned when the row is reset. */
    public boolean hasAnimation() {
        return view.getAnimation() != null;
    }

    /** True for a row's clone: building its info may update the selection. */
    public boolean isClone() {
        return owner != null;
    }

    /** True for a template: building its info never updates the selection. */
    public boolean isTemplate() {
        return owner == null;
    }
}
