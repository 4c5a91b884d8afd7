/*
 * Hosts every screen of the app as a child view of one layout and switches between them by
 * visibility, keeping a back stack of view ids in mListViews whose first element is the view on
 * screen. onCreate shows a welcome layout and, after a delay, swaps in the main layout, binds the
 * views and registers itself as the navigation delegate. It then runs auto-login on a background
 * thread and decides on the UI thread whether the main or the login view comes first. Delegate
 * calls from other views push ids and animate the switch, back presses pop the stack, and at the
 * root a second back press within two seconds exits.
 */
package com.dalradex.dwjassis.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalradex.dwjassis.ALIAPI.AliIMMgr;
import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.base.BaseActivity;
import com.dalradex.dwjassis.listener.IChangeViewDelegate;
import com.dalradex.dwjassis.manager.AccountManager;
import com.dalradex.dwjassis.manager.ThreadHelper;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.product.AliModel;
import com.dalradex.dwjassis.utils.DeviceUtil;
import com.dalradex.dwjassis.utils.LogUtil;
import com.dalradex.dwjassis.utils.CustomToastUtil;
import com.dalradex.dwjassis.views.AddErrorView;
import com.dalradex.dwjassis.views.DingDanDetailsView;
import com.dalradex.dwjassis.views.MainView;
import com.dalradex.dwjassis.views.ProductDetailsView;
import com.dalradex.dwjassis.views.ProductListTemplateView;
import com.dalradex.dwjassis.views.SearchView;
import com.dalradex.dwjassis.views.login.ActivationFinishView;
import com.dalradex.dwjassis.views.login.ActivationView;
import com.dalradex.dwjassis.views.login.LoginView;
import com.dalradex.dwjassis.views.login.ResetPasswordView;
import com.dalradex.dwjassis.views.settings.SettingsTemplateView;

import java.util.Date;
import java.util.LinkedList;

public class MainActivity extends BaseActivity implements IChangeViewDelegate {


	private static final String TAG = "MainActivity";
	private MainView mMainView;
	private ProductDetailsView mProductDetailsView;
	private ProductListTemplateView mProductImpView;
	private DingDanDetailsView mDingDanDetailsView;
	private SearchView mSearchView;
	private ActivationView mActivView;
	private ActivationFinishView mActivViewFinish;
	private ResetPasswordView mResetPasswordView;
	private LoginView mLoginView;
	private SettingsTemplateView mSettingsTemplate;
	/**
	 * Back stack of view ids: index 0 is the visible view and later entries are the views to
	 * return to. Showing the login view and a successful login each reset it to a single entry.
	 */
	LinkedList<Integer> mListViews = new LinkedList<Integer>();
	public static final long TWO_SECOND = 2000;
	/**
	 * Starting at 0 means the first back press at the root always only arms the exit, since the
	 * elapsed time is far above two seconds.
	 */
	long mPreTime = 0L;//按下返回键上次一次的系统时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.verbose(TAG, "onCreate is call!!!");
		setContentView(R.layout.layout_welcome);
		String versionName = "v." + DeviceUtil.getAppVersionName();
		TextView tv_version = (TextView) findViewById(R.id.txt_welcome_version);
		tv_version.setText(versionName);
		// The welcome layout with the version stays on screen until AutoLogin replaces it.
		AutoLogin();
	}

	private void AutoLogin() {
		// After 500 ms the welcome layout is replaced by the main layout. init must run before
		// anything reads the view fields, because autoLoginFinished and the delegate methods
		// dereference them.
		ThreadHelper.postDelayed(new Runnable() {
			@Override
			public void run() {
				setContentView(R.layout.activity_main);
				init();
				ThreadHelper.runInBackground(new Runnable() {
					@Override
					public void run() {
						// autoLogin runs off the UI thread, and its result is carried back with
						// runOnUiThread because the outcome changes view visibility.
						final boolean autoLogin = AccountManager.getInstance().autoLogin();
						ThreadHelper.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!autoLogin){
									autoLoginFinished(false);
								}else{
									// Only a stored user status of 0 goes on to remoteLogin; any
									// other status shows the login view.
									if(AccountManager.getInstance().userInfo.status == 0){
										// Only onIMLoginSuccess and onIMReLoginSuccess lead to the
										// main view; every other event shows the login view, as
										// does a false return from remoteLogin.
										if(!AccountManager.getInstance().remoteLogin(new AliIMMgr.IIMEventCallback() {
											@Override
											public void onIMLoginSuccess() {

												autoLoginFinished(true);

											}

											@Override
											public void onIMLoginFail() {
												autoLoginFinished(false);
											}

											@Override
											public void onIMKicked() {
												autoLoginFinished(false);
											}

											@Override
											public void onIMReLoginSuccess() {
												autoLoginFinished(true);
											}

											@Override
											public void onIMNetDisconnect() {
												autoLoginFinished(false);
											}

											@Override
											public void onIMLogout() {
												autoLoginFinished(false);
											}

											@Override
											public void onIMChkVIPExpire() {
												autoLoginFinished(false);
											}
										})){
											autoLoginFinished(false);
										}
									}else{
										autoLoginFinished(false);
									}

								}

							}
						});
					}
				});
			}
		},500);
	}

	/** 自动登录检测完毕 */
	private void autoLoginFinished(boolean succeed) {
		// The stack is empty until this call, so it seeds the stack with the first screen. Until
		// then onChangeView shows views without pushing them.
		if(succeed){
			mListViews.addFirst(R.id.main_view);
			mMainView.setVisibility(View.VISIBLE);
		}else{
			mListViews.addFirst(R.id.login_view);
			mLoginView.setVisibility(View.VISIBLE);
		}

	}

	/** 改变显示的View */
	@Override
	public void onChangeView(int viewId) {
		// The id is not pushed here, so the stack stays empty and the next call takes this branch
		// again.
		if(mListViews.size() == 0 ){//第一次进到固定View时，不需要动画切换
			View showView = findViewById(viewId);
			if(showView != null){
				showView.setVisibility(View.VISIBLE);
			}
				return;
		}
		int currentViewId = mListViews.getFirst();
		// Re-selecting the current view is ignored, so the stack never holds the same id twice in
		// a row.
		if (viewId == currentViewId){
			return;
		}
		mListViews.addFirst(viewId);
		changeViewVisibleAnimation(this, findViewById(viewId), findViewById(currentViewId),
				R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		// Per-screen setup runs after the switch has started. Choosing activationView resets both
		// activation screens, because that case falls through into activationFinishView.
		switch (viewId) {
			case R.id.search_view:{
				mSearchView.resetView();
				break;
			}
			case R.id.activationView: {
				mActivView.resetView();
				// 贯穿：同时重置激活完成界面
			}
			case R.id.activationFinishView: {
				mActivViewFinish.resetView();
				break;
		 	}
			case R.id.login_view: {
				mLoginView.resetView();
				// Clearing the stack leaves the login view as its only entry, so back presses from
				// it have nothing to return to.
				mListViews.clear();
				mListViews.add(R.id.login_view);
				break;
			}
			case R.id.dingdan_details_view:{
				mDingDanDetailsView.loadDingDanPage();
				break;
			}
			case R.id.add_error_view:{
				AddErrorView.getInstance().notifyChangeView();
				break;
			}
		}
	}

	/** 改变主View的子View */
	@Override
	public void onChangeMainViewSubView(int viewId){
		if(mMainView != null){
			mMainView.changeSubView(viewId);
		}
	}

	/** 显示上一个页面 */
	@Override
	public void onShowLastView() {
		// The last entry is never popped; at size 1, onBackPressed handles the press instead.
		if (mListViews.size() <= 1) {
			return;
		}
		//显示上一个页面，关闭当前页面
		int currentViewId = mListViews.getFirst();
		// Removing index 0 pops the current view; the new first entry is the one revealed, and it
		// slides in from the left.
		mListViews.remove(0);
		changeViewVisibleAnimation(this, findViewById(mListViews.getFirst()), findViewById(currentViewId),
				R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		if(currentViewId == R.id.add_error_view){
			AddErrorView.getInstance().notifyAddErrorHide();
		}
	}

	/**
	 * 商品Item
	 * @param productItem
	 */
	@Override
	public void onShowDetailsView(AliModel.ProductItem productItem){
		// The view is switched only when the details view accepts the item.
		if (mProductDetailsView.ResetViewData(productItem)) {
			onChangeView(R.id.product_details_view);
		}
	}

	/**修改密码
	 * @param userName
	 */
	@Override
	public void onShowResetPassword(String userName) {
		if (mResetPasswordView != null) {
			mResetPasswordView.setUserName(userName);
			onChangeView(R.id.resetPassWordView);
		}

	}

	/**
	 * 登录成功
	 */
	@Override
	public void onShowLoginSucceed() {
		// onChangeView pushes main_view on top of the login entry; the stack is then reset so back
		// from home cannot return to login.
		onChangeView(R.id.main_view);
		mMainView.changeSubView(R.id.tv_home_page);
		mListViews.clear();
		mListViews.add(R.id.main_view);
	}

	/** 显示激活码界面 */
	@Override
	public void onShowActivation(String psw) {
		if (mActivView != null) {
			mActivView.resetView();
			onChangeView(R.id.activationView);
		}

	}

	/**
	 * 各种各样的数据列表界面
	 *
	 * @param pageType
	 */
	@Override
	public void onShowProductListImpView(int pageType) {
		if (mProductImpView.resetType(pageType)) {
			onChangeView(R.id.product_list_Imp_view);
		}
	}

	/**
	 * 设置界面
	 *
	 * @param pageType
	 */
	@Override
	public void onShowSettingsSubView(int pageType){
		mSettingsTemplate.resetView(pageType);
		onChangeView(R.id.settings_template);
	}

	/**
	 * Must run after setContentView(R.layout.activity_main) so every lookup finds its view. The
	 * delegate is registered last, so navigation reaches this activity only once the fields are
	 * bound.
	 */
	private void init() {
		mMainView = (MainView) findViewById(R.id.main_view);
		mMainView.init();
		mProductDetailsView = (ProductDetailsView) findViewById(R.id.product_details_view);
		mProductDetailsView.init();
		mProductImpView = (ProductListTemplateView) findViewById(R.id.product_list_Imp_view);
		mProductImpView.init();
		mDingDanDetailsView = (DingDanDetailsView) findViewById(R.id.dingdan_details_view);

		mSearchView = (SearchView) findViewById(R.id.search_view);
		mActivView = (ActivationView) findViewById(R.id.activationView);
		mResetPasswordView = (ResetPasswordView) findViewById(R.id.resetPassWordView);
		mActivViewFinish = (ActivationFinishView) findViewById(R.id.activationFinishView);
		mLoginView = (LoginView) findViewById(R.id.login_view);
		mSettingsTemplate = (SettingsTemplateView) findViewById(R.id.settings_template);

		ViewNavigator.getInstance().setDelegate(this);
	}

	/**
	 * Returns true only when v is an EditText and the touch lies outside its window bounds; a
	 * touch on an edge counts as outside. Example: a field with left 100 and width 200 gives false
	 * for x = 150 and true for x = 300, since 300 is not below right = 300.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}



	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean ret = false;
		// On touch-down the keyboard is hidden when the focused field is touched outside, and the
		// event is then dispatched normally. Other actions go to the window first and reach
		// onTouchEvent only if it leaves them unhandled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, event)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(event);
		} else {
			ret = getWindow().superDispatchTouchEvent(event);
			if (ret) {
				return true;
			}
			ret = onTouchEvent(event);
		}
		return ret;
	}

	/**
	 * @description: View由Gone->Visiable的动画切换
	 * @param context
	 * @param viewShow
	 * @param viewHide
	 * @param animIn
	 * @param animOut
	 */
	private void changeViewVisibleAnimation(Context context, View viewShow,
											View viewHide, int animIn, int animOut) {
		// Only an outgoing view that is visible gets the exit animation and is set to GONE; the
		// incoming view is always animated in.
		if(viewHide.getVisibility() != View.VISIBLE){
			;
		}else {
			Animation animOutTmp = AnimationUtils.loadAnimation(context,
					animOut);
			viewHide.startAnimation(animOutTmp);
			viewHide.setVisibility(View.GONE);
		}
		viewShow.startAnimation(AnimationUtils.loadAnimation(context,
				animIn));
		viewShow.setVisibility(View.VISIBLE);
	}


	@Override
	public void onBackPressed() {

		//在各Activity界面由返回键触发
		if(mListViews == null || mListViews.size() >1){

			onShowLastView();
		}else if(mMainView== null || mMainView.goHomePage()){

		}else{
			CustomToastUtil.getInstance().show("再次点击退出程序");
			long curTime = new Date().getTime();
			// Example: a press at 10000 ms stores that time, and a press at 11500 ms is 1500 ms
			// later, not over 2000, so the activity exits. A press at 12500 ms would instead store
			// the new time.
			if(curTime-mPreTime > TWO_SECOND){
				mPreTime = curTime;
			}else{
				super.onBackPressed();
			}
		}
	}
}
