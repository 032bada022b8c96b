/*
 * A final TemplateWidget subclass that adds nothing of its own, since its constructor passes the
 * context and description straight to TemplateWidget.
 */
package app.image;

import android.content.Context;

import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.vm.LuaTable;

/**
 * A row's clone of a template widget, kept by its holder and registered with the owning widget.
 */
public final class CachedWidget extends TemplateWidget {

    public CachedWidget(Context context, LuaTable description) {
        super(context, description);
    }
}
