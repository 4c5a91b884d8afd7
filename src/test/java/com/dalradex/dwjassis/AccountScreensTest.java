package com.dalradex.dwjassis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalradex.dwjassis.activity.MainActivity;
import com.dalradex.dwjassis.manager.AccountManager;
import com.dalradex.dwjassis.manager.ConfigManager;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.serverapi.SAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The account screens against the stand-in backend, whose accounts are in stubs/accounts.txt. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * findViewById returns null for an id outside root, and setText then throws
	 * NullPointerException. The cast accepts EditText and buttons alike.
	 */
	private static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private static void click(View root, int id) {
		// performClick runs the listener at once on the test thread. Anything the listener posts
		// waits for the looper, which is why each click is followed by an idleUntil wait.
		root.findViewById(id).performClick();
	}

	private static boolean visible(View root, int id) {
		// Checks only the view's own flag, not whether its parents are visible.
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The code of the last SMS the stand-in logged for the phone, read as a person reads it. */
	private static String smsCode(String phone) throws Exception {
		// The path is relative to the working directory. Reading from the last line backwards
		// means the newest code wins when several SMS went to the same phone.
		List<String> lines = Files.readAllLines(Paths.get("target", "standin-sms.log"));
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (lines.get(i).startsWith("SMS to " + phone + ":")) {
				// The pattern spans the whole line and keeps only the six digits after the marker.
				// A line without that marker comes back unchanged rather than failing.
				return lines.get(i).replaceAll(".*验证码是 (\\d{6}).*", "$1");
			}
		}
		throw new AssertionError("no SMS to " + phone);
	}

	private static void loginToActivation(MainActivity activity, String phone, String password) {
		View login = activity.findViewById(R.id.login_view);
		type(login, R.id.edit_user_phone_num, phone);
		// The password field appears only once the typed phone has been checked, so the test waits
		// for it before typing.
		TestApp.idleUntil(() -> visible(login, R.id.edit_password));
		type(login, R.id.edit_password, password);
		click(login, R.id.btn_login_page_login);
		TestApp.idleUntil(() -> TestApp.shown(activity, R.id.activationView));
	}

	@Test
	public void loginScreenAsksTheBackendAndOpensActivationForTheExpiredAccount() {
		MainActivity activity = TestApp.start();
		View login = activity.findViewById(R.id.login_view);
		type(login, R.id.edit_user_phone_num, "13900000001");
		// This number gets the message to register elsewhere, and the password field stays hidden.
		TestApp.idleUntilToast("请到电脑端注册");
		assertFalse(visible(login, R.id.edit_password));

		type(login, R.id.edit_user_phone_num, "13800000001");
		TestApp.idleUntil(() -> visible(login, R.id.edit_password));
		type(login, R.id.edit_password, "wrong123");
		click(login, R.id.btn_login_page_login);
		// A wrong password shows its own toast and leaves the login screen in place.
		TestApp.idleUntilToast("账号或密码错误");
		assertFalse(TestApp.shown(activity, R.id.activationView));

		type(login, R.id.edit_password, "known123");
		click(login, R.id.btn_login_page_login);
		TestApp.idleUntil(() -> TestApp.shown(activity, R.id.activationView));
		// A successful login stores the phone and the same 32-character token that userInfo holds.
		assertEquals("13800000001", ConfigManager.getInstance().getAutoLoginUserName());
		assertEquals(AccountManager.getInstance().userInfo.tkss, ConfigManager.getInstance().getAutoLoginTkss());
		assertEquals(32, ConfigManager.getInstance().getAutoLoginTkss().length());
	}

	@Test
	public void autoLoginWithSavedTokenFindsTheAccountExpiredAndShowsLogin() {
		// The first login only produces a saved token.
		loginToActivation(TestApp.start(), "13800000001", "known123");
		String token = ConfigManager.getInstance().getAutoLoginTkss();
		// Replacing userInfo means the fields checked after the second start can only come from
		// the auto-login it runs.
		AccountManager.getInstance().userInfo = new SAPI.LoginInfo();

		MainActivity activity = TestApp.start();
		assertTrue(TestApp.shown(activity, R.id.login_view));
		SAPI.LoginInfo info = AccountManager.getInstance().userInfo;
		assertEquals(token, info.tkss);
		// The token survives but the status is not 0, and the screen stays on login instead of
		// activation.
		assertNotEquals(0, info.status);
		assertEquals("m13800000001", info.mobileUserId);
	}

	@Test
	public void registerWithTheSmsCodeLogsInWithoutTrial() throws Exception {
		MainActivity activity = TestApp.start();
		View login = activity.findViewById(R.id.login_view);
		type(login, R.id.edit_user_phone_num, "13700000001");
		TestApp.idleUntilToast("请到电脑端注册");
		// The code button sits on the login screen itself, next to the phone that was just
		// refused.
		click(login, R.id.btn_get_check_code);
		TestApp.idleUntilToast("获取验证码成功");

		// With a code and a password filled in, the same login button registers, and no separate
		// trial step follows.
		type(login, R.id.edt_register_check_code, smsCode("13700000001"));
		type(login, R.id.edit_password, "newbie123");
		click(login, R.id.btn_login_page_login);
		TestApp.idleUntil(() -> TestApp.shown(activity, R.id.activationView));
		assertEquals("13700000001", ConfigManager.getInstance().getAutoLoginUserName());
	}

	@Test
	public void resetPasswordTakesOnlyTheLoggedCodeAndTheNewPasswordLogsIn() throws Exception {
		MainActivity activity = TestApp.start();
		View login = activity.findViewById(R.id.login_view);
		type(login, R.id.edit_user_phone_num, "13800000002");
		TestApp.idleUntil(() -> visible(login, R.id.edit_password));
		// Forgetting the password switches to the reset screen, carrying the phone along.
		click(login, R.id.btn_login_page_forget);
		assertTrue(TestApp.shown(activity, R.id.resetPassWordView));

		View reset = activity.findViewById(R.id.resetPassWordView);
		TextView codeButton = reset.findViewById(R.id.btn_get_check_code);
		// Tapped twice before the first code comes: one countdown, a step a second.
		click(reset, R.id.btn_get_check_code);
		click(reset, R.id.btn_get_check_code);
		// The label counts down from 60, and the button stays disabled while it runs.
		TestApp.idleUntil(() -> "重新发送(59)".equals(codeButton.getText().toString()));
		assertFalse(codeButton.isEnabled());
		// idle() in paused mode runs only tasks already due and does not move the looper clock, so
		// the tick to 58 comes from wall-clock time passing during the real sleep.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("重新发送(58)", codeButton.getText().toString());

		String code = smsCode("13800000002");
		type(reset, R.id.edit_password, "changed123");
		// A wrong code that is always different from the real one, zero-padded to six digits. For
		// example, 999999 becomes 000000, and 012345 becomes 012346.
		type(reset, R.id.edt_resetpassword_check_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		click(reset, R.id.btn_reset_password_page_reset);
		TestApp.idleUntilToast("验证码错误");
		// The refused code leaves the user on the reset screen so they can try again.
		assertTrue(TestApp.shown(activity, R.id.resetPassWordView));

		type(reset, R.id.edt_resetpassword_check_code, code);
		click(reset, R.id.btn_reset_password_page_reset);
		// Success returns to login, and the toast is read only after that switch.
		TestApp.idleUntil(() -> TestApp.shown(activity, R.id.login_view));
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

		// The login screen's phone field still holds the number, so only the new password is
		// typed.
		type(login, R.id.edit_password, "changed123");
		click(login, R.id.btn_login_page_login);
		TestApp.idleUntil(() -> TestApp.shown(activity, R.id.activationView));
	}

	@Test
	public void rechargeIsRefusedAndActivationFinishLogsInAgain() {
		MainActivity activity = TestApp.start();
		loginToActivation(activity, "13800000001", "known123");
		View activation = activity.findViewById(R.id.activationView);
		// The title ends with the logged-in phone.
		assertEquals("输入充值码，激活账号:13800000001", ((TextView) activation.findViewById(R.id.txt_activation_page_title)).getText().toString());
		type(activation, R.id.edt_register_check_code, "CARD0001");
		click(activation, R.id.btn_activation_page_done);
		TestApp.idleUntilToast("充值码无效");

		String token = ConfigManager.getInstance().getAutoLoginTkss();
		// The test jumps straight to the finish screen through the navigator, without a successful
		// recharge.
		ViewNavigator.getInstance().changeView(R.id.activationFinishView);
		click(activity.findViewById(R.id.activationFinishView), R.id.btn_activation_finish_activation);
		// The finish button logs in again. This is seen as a new saved token and a return to
		// activation, since the account is still expired.
		TestApp.idleUntil(() -> !token.equals(ConfigManager.getInstance().getAutoLoginTkss()) && TestApp.shown(activity, R.id.activationView));
		assertFalse(TestApp.shown(activity, R.id.activationFinishView));
	}
}
