package com.dalradex.dwjassis.manager;

import com.dalradex.dwjassis.ALIAPI.AliIMMgr;
import com.dalradex.dwjassis.ALIAPI.AliIMSendPoolMgr;
import com.dalradex.dwjassis.product.AliModel;

/**
 * Reaches the send pool of the PC client through the IM. Every callback runs on the UI thread.
 */
public class RemoteDataManager {
	private static RemoteDataManager instance;

	public static synchronized RemoteDataManager getInstance() {
		if (instance == null) {
			instance = new RemoteDataManager();
		}
		return instance;
	}

	private final AliIMMgr mIMMgr = new AliIMMgr();
	private final AliIMSendPoolMgr mSendPoolMgr = new AliIMSendPoolMgr(mIMMgr);

	/**
	 * Starts the IM login. Without a callback, a successful login shows the main view. AliIMMgr
	 * reports the login's events on the UI thread.
	 */
	public boolean login(String appKey, String mobileUserId, String mobilePassword, String pcUserId,
			AliIMMgr.IIMEventCallback callback) {
		return mIMMgr.login(appKey, mobileUserId, mobilePassword, pcUserId,
				callback != null ? callback : new ShowMainView());
	}

	public void logout() {
		mIMMgr.logout();
	}

	/** Adds the item to the PC's send pool; obj is the PC's int result. */
	public void addRecord(AliModel.ProductItem item, AliIMSendPoolMgr.IResponseCallback callback) {
		AliIMSendPoolMgr.PoolRecord record = new AliIMSendPoolMgr.PoolRecord();
		record.pdtId = item.pdtId;
		record.pdtAddr = item.pdtAddr;
		record.pdtTitle = item.pdtTitle;
		record.pdtDesc = item.pdtDesc;
		record.pdtPic = item.pdtPic;
		record.pdtPrice = item.pdtPrice;
		record.pdtBuy = item.pdtBuy;
		record.pdtTmall = item.pdtTmall;
		record.pdtSell = item.pdtSell;
		record.pdtScore = item.pdtScore;
		record.pdtMian = item.pdtMian;
		record.cpnAddr = item.cpnAddr;
		record.cpnPrice = item.cpnPrice;
		record.cpnLeft = item.cpnLeft;
		record.cpnEnd = item.cpnEnd;
		record.cmsRate = item.cmsRate;
		record.cmsIncome = item.cmsIncome;
		mSendPoolMgr.addRecord(record, onUiThread(callback));
	}

	/** Deletes the record from the PC's send pool. */
	public void deleteRecord(int id, AliIMSendPoolMgr.IResponseCallback callback) {
		mSendPoolMgr.deleteRecord(id, onUiThread(callback));
	}

	/** Moves the record to the front of the PC's send pool. */
	public void topRecord(int id, AliIMSendPoolMgr.IResponseCallback callback) {
		mSendPoolMgr.topRecord(id, onUiThread(callback));
	}

	/** The send pool's status. */
	public void getStatus(AliIMSendPoolMgr.IResponseCallback callback) {
		mSendPoolMgr.getStatus(onUiThread(callback));
	}

	/** Stops the sending. */
	public void stopSending(AliIMSendPoolMgr.IResponseCallback callback) {
		setSendEnable(0, callback);
	}

	/** Starts the sending. */
	public void startSending(AliIMSendPoolMgr.IResponseCallback callback) {
		setSendEnable(1, callback);
	}

	private void setSendEnable(int enable, AliIMSendPoolMgr.IResponseCallback callback) {
		AliIMSendPoolMgr.StatusUpdate update = new AliIMSendPoolMgr.StatusUpdate();
		update.sendEnable = enable;
		mSendPoolMgr.setStatus(update, onUiThread(callback));
	}

	/** The num records after lastId. */
	public void getData(int lastId, int num, AliIMSendPoolMgr.IResponseCallback callback) {
		AliIMSendPoolMgr.DataRequest request = new AliIMSendPoolMgr.DataRequest();
		request.lastId = lastId;
		request.num = num;
		mSendPoolMgr.getData(request, onUiThread(callback));
	}

	private static AliIMSendPoolMgr.IResponseCallback onUiThread(final AliIMSendPoolMgr.IResponseCallback callback) {
		if (callback == null) {
			return null;
		}
		return new AliIMSendPoolMgr.IResponseCallback() {
			@Override
			public void onResponse(final int code, final String msg, final Object obj) {
				ThreadHelper.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(code, msg, obj);
					}
				});
			}
		};
	}

	/** The event callback of a login started without one: success shows the main view. */
	private static class ShowMainView implements AliIMMgr.IIMEventCallback {
		public void onIMLoginSuccess() {
			ViewNavigator.getInstance().showLoginSucceed();
		}

		public void onIMLoginFail() {
		}

		public void onIMKicked() {
		}

		public void onIMReLoginSuccess() {
		}

		public void onIMNetDisconnect() {
		}

		public void onIMLogout() {
		}

		public void onIMChkVIPExpire() {
		}
	}
}
