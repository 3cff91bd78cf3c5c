/*
 * Stand-in for the maker's jp.dralarel.common.view.ValueSelector (library not available): the
 * callbacks SortableListView calls while a row is dragged.
 */
package jp.dralarel.common.view;

public interface ValueSelector {

    /** Drag start at position; returns the position to drag, or -1 for no drag. */
    int normalize(int position);

    /** The drag from "from" moves over "to"; returns the position the drag continues from. */
    int select(int from, int to);

    /** The drag from "from" is dropped on "to"; returns whether the row was moved. */
    boolean isValid(int from, int to);
}
