/*
 * Set of navigation actions a screen host implements; ViewNavigator forwards each of its requests
 * to the matching method here, passing view ids, sub-types, items or accounts.
 */
package com.dalradex.dwjassis.listener;

import com.dalradex.dwjassis.product.AliModel;

public interface IChangeViewDelegate
{
    void onChangeView(int id);
    void onShowLastView();
    void onShowDetailsView(AliModel.ProductItem item);
    void onShowProductListImpView(int subType);
    void onShowResetPassword(String account);
    void onShowActivation(String account);
    void onChangeMainViewSubView(int id);
    void onShowSettingsSubView(int id);
    void onShowLoginSucceed();
}
