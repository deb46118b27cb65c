// Stand-in for the AlertView library's OnItemClickListener (com.bigkoo.alertview), as
// BaseActivity.showPhoto implements it.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /** o 是被点的 AlertView，position 是按钮在列表中的位置 */
    void onItemClick(Object o, int position);
}
