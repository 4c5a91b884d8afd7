/*
 * Covers the phone and password patterns and the order in which AccountManager's login, reset,
 * recharge and code-request calls refuse bad input. Each refusal is read back as the text of the
 * latest toast that Robolectric recorded. One test clears the toast helper's singleton and checks
 * that it can be created on a plain thread, with the toast appearing once the main looper runs.
 */
package com.dalradex.dwjassis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalradex.dwjassis.manager.AccountManager;
import com.dalradex.dwjassis.serverapi.SAPI;
import com.dalradex.dwjassis.utils.CustomToastUtil;
import com.dalradex.dwjassis.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;

/** The input rules that the account screens check before any request. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	/**
	 * Must match the text DateUtil.isValidPassword toasts, character for character.
	 */
	private static final String PASSWORD_RULE = "密码为6-16位字母或数字";

	private static void refused(boolean result, String toast) {
		assertFalse(result);
		// ShadowToast keeps the latest toast across calls, so a stale toast with the same text
		// would pass this check. That is why the loop below resets it first.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneRuleTakesElevenDigitMobileNumbers() {
		assertTrue(DateUtil.isValidPhone("13912345678"));
		assertTrue(DateUtil.isValidPhone("19912345678"));
		// The cases are: null, empty, second digit 2, first digit 2, ten digits, twelve digits, a
		// trailing letter, and a leading space. matches() needs the whole string to fit.
		for (String bad : new String[]{null, "", "12912345678", "23912345678", "1391234567", "139123456789", "1391234567a", " 13912345678"}) {
			assertFalse(bad, DateUtil.isValidPhone(bad));
		}
	}

	@Test
	public void passwordRuleTakesSixToSixteenLettersOrDigits() {
		assertTrue(DateUtil.isValidPassword("abc123"));
		assertTrue(DateUtil.isValidPassword("ABCdef1234567890"));
		// The last case has six characters, so the length is allowed, but the characters are
		// outside A-Z, a-z and 0-9.
		for (String bad : new String[]{null, "abc12", "ABCdef12345678901", "abc 123", "abc12!", "密码密码密码"}) {
			ShadowToast.reset();
			refused(DateUtil.isValidPassword(bad), PASSWORD_RULE);
		}
	}

	@Test
	public void loginChecksPhoneThenPasswordThenItsRule() {
		AccountManager accounts = AccountManager.getInstance();
		// With a bad phone, the phone message is the one shown, even though the password is empty
		// too.
		refused(accounts.login("1391234567", ""), "请输入正确的手机号");
		refused(accounts.login("13912345678", ""), "请输入密码");
		refused(accounts.login("13912345678", "abc"), PASSWORD_RULE);
	}

	@Test
	public void resetChecksPhoneThenCheckCodeThenPasswordThenItsRule() {
		AccountManager accounts = AccountManager.getInstance();
		// Each step fixes the input that the previous step refused, so the next rule in order is
		// the one that triggers.
		refused(accounts.resetPassword("1391234567", "", "", "", "0"), "请输入正确的手机号");
		refused(accounts.resetPassword("13912345678", "", "123456", "", "0"), "请输入激活码");
		refused(accounts.resetPassword("13912345678", "", "123456", "a1b2", "600"), "请输入密码");
		refused(accounts.resetPassword("13912345678", "abc", "123456", "a1b2", "600"), PASSWORD_RULE);
	}

	@Test
	public void toastCanFirstBeAskedForOnAThreadWithoutALooper() throws Exception {
		// The singleton is cleared by reflection so that getInstance builds a new one on the
		// worker thread. An instance left over from an earlier test would hide this case.
		Field instance = CustomToastUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		FutureTask<Void> show = new FutureTask<>(() -> CustomToastUtil.getInstance().show("已添加"), null);
		new Thread(show).start();
		// get() rethrows any exception from the worker as ExecutionException, which fails the
		// test.
		show.get();
		// The toast is shown only after the main looper runs the work that the worker posted.
		TestApp.idleUntilToast("已添加");
	}

	@Test
	public void rechargeAndCodeRequestCheckTheirInputFirst() {
		AccountManager accounts = AccountManager.getInstance();
		// Recharge checks the account before the code, and the code request refuses a ten-digit
		// phone before it sends anything.
		refused(accounts.recharge("", ""), "账号错误");
		refused(accounts.recharge("13912345678", ""), "请填写激活码");
		refused(accounts.fetchVerifyCode("1391234567", new SAPI.PhoneCodeInfo()), "手机号输入错误");
	}
}
