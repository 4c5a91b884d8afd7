/*
 * Single shared relay that turns navigation requests from anywhere in the app into calls on one
 * IChangeViewDelegate. Each method forwards its argument unchanged to the matching delegate
 * method, and until setDelegate supplies a delegate every request is silently dropped. Setting a
 * new delegate replaces the old one, and passing null stops all forwarding.
 */
package com.dalradex.dwjassis.manager;

import com.dalradex.dwjassis.listener.IChangeViewDelegate;
import com.dalradex.dwjassis.product.AliModel;

public class ViewNavigator
{
    private static ViewNavigator instance = null;

    public static ViewNavigator getInstance()
    {
        if (instance == null)
        {
            instance = new ViewNavigator();
        }

        return instance;
    }

    /**
     * The only receiver of requests; the code that shows the views registers it through
     * setDelegate.
     */
    private IChangeViewDelegate delegate = null;

    public void setDelegate(IChangeViewDelegate delegate)
    {
        this.delegate = delegate;
    }

    public void changeView(int id)
    {
        if (delegate != null)
            delegate.onChangeView(id);
    }

    public void showLastView()
    {
        if (delegate != null)
            delegate.onShowLastView();
    }

    public void showDetailsView(AliModel.ProductItem item)
    {
        if (delegate != null)
            delegate.onShowDetailsView(item);
    }

    public void showProductList(int subType)
    {
        if (delegate != null)
            delegate.onShowProductListImpView(subType);
    }

    public void showResetPassword(String account)
    {
        if (delegate != null)
            delegate.onShowResetPassword(account);
    }

    public void showActivation(String account)
    {
        if (delegate != null)
            delegate.onShowActivation(account);
    }

    public void changeMainSubView(int id)
    {
        if (delegate != null)
            delegate.onChangeMainViewSubView(id);
    }

    public void showSettingsSubView(int id)
    {
        if (delegate != null)
            delegate.onShowSettingsSubView(id);
    }

    public void showLoginSucceed()
    {
        if (delegate != null)
            delegate.onShowLoginSucceed();
    }

}
