/*
 * Drives drag-and-drop reordering of the favorites list while it is sortable: the list asks
 * normalize for the start row, select on each hover and isValid on the drop. A list that is not
 * sortable gets -1 back from normalize and select, and isValid returns false, so dragging has no
 * effect. While hovering, the target row is highlighted; a drop on a different, valid row hands
 * both indexes to the fragment's moveItem, and its result is returned as the drop's outcome.
 */
package jp.dralarel.rocknapp;

import android.view.View;

import jp.dralarel.common.log.Logger;
import jp.dralarel.common.view.SortableListView;
import jp.dralarel.common.view.ValueSelector;
import jp.dralarel.dancenapp.R;

/**
 * ListViewのドラッグリスナです.
 */
class DragListener implements ValueSelector {

    /** 外部オブジェクト */
    final FavoritesFragment outer;

    /** リストオブジェクト */
    final SortableListView list;

    /**
     * 初期化します.
     * 
     * @param outer 外部オブジェクト
     * @param list 対象のリスト
     */
    DragListener(FavoritesFragment outer, SortableListView list) {
        super();
        this.outer = outer;
        this.list = list;
    }

    /**
     * 指定したインデックスの項目を異なる背景色に変更します.<br>
     * 選択アイテムなし(-1)を指定すると、全ての項目が通常背景色に変わります.
     * 
     * @param index 対象のインデックス
     */
    private void highlightItem(int index) {

        // Each child view gets a background on every call, so a row highlighted by an earlier
        // hover turns transparent again once another index is passed, and -1 matches no row and
        // clears them all.
        int length = list.getChildCount();
        for (int i = 0; i <= length; i++) {
            View item = list.getItemView(i);
            if (item != null) {
                if (i == index) {
                    // リストの選択アイテムは異なる背景色にする（非選択には毎回指定する）です.
                    item.setBackgroundColor(outer.getResources().getColor(R.color.light_gray));
                } else {
                    // 未選択アイテムは透過背景にします.
                    item.setBackgroundColor(outer.getResources().getColor(android.R.color.transparent));
                }
            }
        }
    }

    @Override
    public int normalize(int position) {
        if (list.getSortable()) {
            Logger.debug(FavoritesFragment.TAG, String.format("start drag position:%d", position));
        } else {
            position = -1;
        }
        return position;
    }

    @Override
    public int select(int from, int to) {
        if (list.getSortable()) {
            // Equal positions or a -1 on either side leave the current highlight as it is.
            if (from == to || from == -1 || to == -1) {

            } else {
                highlightItem(to);
            }
        } else {
            from = -1;
        }
        return from;
    }

    @Override
    public boolean isValid(int from, int to) {

        boolean moved = false;
        if (list.getSortable()) {
            if (from == to || from == -1 || to == -1) {
                // An aborted or same-row drop only clears the highlight; moveItem is not called
                // and false is returned.
                highlightItem(-1);
            } else {
                Logger.debug(FavoritesFragment.TAG, String.format("stop drag position from:%d to:%d", from, to));
                moved = outer.moveItem(from, to);
            }
        }
        return moved;
    }

}
