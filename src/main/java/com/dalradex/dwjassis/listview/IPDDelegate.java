/*
 * Returns one page of list data as a string, either for a refresh or for a further page.
 */
package com.dalradex.dwjassis.listview;

public interface IPDDelegate
{
    String refreshData(int currentPage);
    String getMoreData(int currentPage);
}
