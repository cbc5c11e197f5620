/*
 * Reports whether a view may currently be pulled down or pulled up.
 */
package org.ixsario;

public interface Pullable {

    /**
     * 判断是否可以下拉
     */
    boolean canPullDown();

    /**
     * 判断是否可以上拉
     */
    boolean canPullUp();

}
