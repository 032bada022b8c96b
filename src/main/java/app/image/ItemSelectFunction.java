package app.image;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class ItemSelectFunction extends Function {

    private PullEvent pullEvent;

    ItemSelectFunction(PullEvent pullEvent) {
        this.pullEvent = pullEvent;
    }

    /**
     * Stores the selected section and row and forwards the call to the
     * registered handler with the indices converted to Lua numbers.
     *
     * @param args call arguments
     * @return always null
     * @throws Exception
     */
    @Override
    public final Object[] execute(Object[] args) throws Exception {
        // Expects Integer section and row at indexes 1 and 2 and a Boolean at 3; any other type
        // throws ClassCastException.
        int section = ((Integer) args[1]);
        int row = ((Integer) args[2]);
        boolean selected = ((Boolean) args[3]);
        // The selection is stored even when no handler is registered.
        this.pullEvent.segmentModel.selectedSection = section;
        this.pullEvent.segmentModel.selectedRow = row;
        // The rows may have been bound before the selection got here: bind them again with it.
        this.pullEvent.adapter.notifyDataSetChanged();
        Object handler = this.pullEvent.getHandler(PullEvent.itemSelectKey);
        if (handler != LuaNil.nil) {
            // The indices are replaced in the same array before it is passed on, so the handler
            // receives Lua numbers.
            args[1] = LuaValueUtil.toLuaNumber(section);
            args[2] = LuaValueUtil.toLuaNumber(row);
            ((Function) handler).execute(args);
        }
        return null;
    }
}
