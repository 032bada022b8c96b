/*
 * Declares one callback that receives a row's holder together with the animation settings table.
 */
package app.image;

import com.solvavo.vm.LuaTable;

/**
 * Animates a row's widget as it comes into view, from the animation settings in the table.
 */
interface AnimationHandler {

    void animate(LuaTable settings, ItemViewHolder holder);
}
