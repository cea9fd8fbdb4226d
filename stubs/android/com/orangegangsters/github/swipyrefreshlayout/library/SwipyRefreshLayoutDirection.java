// Stand-in for SwipyRefreshLayout (not served by any registry): the pull directions a layout accepts and reports.
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
