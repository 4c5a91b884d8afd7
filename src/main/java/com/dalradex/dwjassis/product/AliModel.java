package com.dalradex.dwjassis.product;

/**
 * Data classes of the goods lists, the send pool and the Alimama reports.
 */
public class AliModel {
	/**
	 * A product as the goods list gives it; fields keep the server's names.
	 */
	public static class ProductItem implements Cloneable {
		public String id;
		public String pdtId;
		public String pdtTitle;
		public String pdtAddr;
		public String pdtDesc;
		public String pdtPic;
		public String pdtPrice;
		public String pdtBuy;
		public String pdtTmall;
		public String pdtSell;
		public String pdtMian;
		public String pdtCate;
		public String pdtScore;
		public String cmsRate;
		public String cmsIncome;
		public String cpnPrice;
		public String cpnAmount;
		public String cpnLeft;
		public String cpnStart;
		public String cpnEnd;
		public String cpnAddr;
		/** True while a send of this item is pending. */
		public boolean loading;

		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** One order of the payment details. */
	public static class OrderItem {
		public String createTime;
		public String earningTime;
		public String tkPubShareFee;
		public String auctionTitle;
		public String auctionId;
		public String taobaoTradeParentId;
		public String payStatus;
		public String totalAlipayFee;
		public String discountAndSubsidy;
		public String fee;
		public String terminalType;
		public String auctionUrl;
	}

	/** One day of the media report. */
	public static class MediaReportRecord {
		public String date;
		public String mixClick;
		public String alipayNum;
		public String alipayRec;
		public String rec;
	}

	/** Month totals of the union account. */
	public static class IncomeReport {
		public String curMonthTotal;
		public String lastMonthTotal;
		public String yesterdayTotal;
	}

	/** An ad zone of the Alimama account. */
	public static class Account {
		public String name;
		public String siteName;
		public String adzonePid;
		public int memberId;
		public int siteId;
		public int adzoneId;
	}

	/** Login context of the Alimama account. */
	public static class QueryParams {
		public String pvid;
		public String avatar;
		public int memberId;
		public String nick;
		public String ip;
	}
}
