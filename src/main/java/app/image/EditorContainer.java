/*
 * Declares the calls a container receives about sticky mode, its own height, list membership, the
 * list's height and release.
 */
package app.image;

/**
 * A view that holds an editor inside a list row, a sticky header or a tab page.
 */
public interface EditorContainer {

    void setStickyMode(boolean sticky);

    void setContainerHeight(int height);

    void setInList(boolean inList);

    void setListHeight(int height);

    void release();
}
