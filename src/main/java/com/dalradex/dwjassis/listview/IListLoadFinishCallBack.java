/*
 * Signals that a list load has ended; AutoLoadRecyclerView uses it to allow the next load.
 */
package com.dalradex.dwjassis.listview;

public interface IListLoadFinishCallBack
{
    void loadFinish(Object obj);
}
