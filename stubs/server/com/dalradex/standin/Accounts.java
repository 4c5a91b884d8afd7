/*
 * Stand-in for the account part of the app's own backend (the user/ requests of serverapi.SAPI):
 * accounts by phone number and password, SMS codes, tokens and the accounts' IM credentials. It
 * starts with the accounts of stubs/accounts.txt and keeps all else in memory. Having no SMS
 * gateway, it writes each SMS it would send to target/standin-sms.log and to System.out.
 * This backend is also the app's licence server, and as such it always refuses: every account is
 * reported expired, registration grants no trial and every recharge code is refused.
 */
package com.dalradex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class Accounts implements HttpHandler {
	static final Path SMS_LOG = Paths.get("target", "standin-sms.log");
	private static final long CODE_LIFE_SECONDS = 600;

	private static final class Account {
		String password;
		final String imPassword;

		Account(String password, String imPassword) {
			this.password = password;
			this.imPassword = imPassword;
		}
	}

	private static final class Code {
		final String phone;
		final String code;
		final long madeAt = System.currentTimeMillis();

		Code(String phone, String code) {
			this.phone = phone;
			this.code = code;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<>();
	/** tkss -> phone */
	private final Map<String, String> tokens = new HashMap<>();
	/** checkCode -> the code sent with it */
	private final Map<String, Code> codes = new HashMap<>();

	Accounts() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs", "accounts.txt"), StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2 && !line.startsWith("#")) {
				accounts.put(fields[0], new Account(fields[1], hex(8)));
			}
		}
		Files.createDirectories(SMS_LOG.getParent());
		Files.write(SMS_LOG, new byte[0]);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = Backend.params(exchange);
		String phone = p.getOrDefault("username", "");
		Account account = accounts.get(phone);
		switch (exchange.getRequestURI().getPath().substring("/user/".length())) {
			case "check":
				ok(exchange, obj("exist", account == null ? 0 : 1));
				break;
			case "phonecode":
				if (!phone.matches("1[3-9]\\d{9}")) {
					refuse(exchange, "手机号错误");
					break;
				}
				String code = String.format("%06d", random.nextInt(1000000));
				String checkCode = hex(8);
				codes.put(checkCode, new Code(phone, code));
				sms(phone, "您的验证码是 " + code + "，" + CODE_LIFE_SECONDS / 60 + "分钟内有效");
				ok(exchange, obj("checkCode", checkCode, "codeTime", CODE_LIFE_SECONDS));
				break;
			case "register":
				if (account != null) {
					refuse(exchange, "该手机号已注册");
				} else if (!passwordOrCodeRefused(exchange, p, phone)) {
					accounts.put(phone, new Account(p.get("password"), hex(8)));
					ok(exchange, obj("activeType", 0, "activeDesc", "注册成功，本账号无试用期，请充值激活"));
				}
				break;
			case "login":
				if (account == null || !account.password.equals(p.get("password"))) {
					refuse(exchange, "账号或密码错误");
					break;
				}
				String tkss = hex(16);
				tokens.put(tkss, phone);
				ok(exchange, login(phone, account, tkss));
				break;
			case "tokenlogin":
				if (account == null || !phone.equals(tokens.get(p.get("tkss")))) {
					refuse(exchange, "登录已失效，请重新登录");
					break;
				}
				ok(exchange, login(phone, account, p.get("tkss")));
				break;
			case "resetpassword":
				if (account == null) {
					refuse(exchange, "账号不存在");
				} else if (!passwordOrCodeRefused(exchange, p, phone)) {
					account.password = p.get("password");
					ok(exchange, "{}");
				}
				break;
			case "activate":
				refuse(exchange, "充值码无效");
				break;
			default:
				refuse(exchange, "未知请求");
		}
	}

	/**
	 * Refuses a password that breaks the rule, or a code that isn't the one last sent to this phone
	 * with this checkCode; a code that passes is used up.
	 */
	private boolean passwordOrCodeRefused(HttpExchange exchange, Map<String, String> p, String phone) throws IOException {
		Code sent = codes.get(p.getOrDefault("checkCode", ""));
		if (!p.getOrDefault("password", "").matches("[A-Za-z0-9]{6,16}")) {
			refuse(exchange, "密码为6-16位字母或数字");
		} else if (sent == null || !sent.phone.equals(phone) || !sent.code.equals(p.get("userCode"))
				|| System.currentTimeMillis() - sent.madeAt > CODE_LIFE_SECONDS * 1000) {
			refuse(exchange, "验证码错误");
		} else {
			codes.remove(p.get("checkCode"));
			return false;
		}
		return true;
	}

	/** Every account is expired: status and isExpire are never 0. */
	private static String login(String phone, Account account, String tkss) {
		return obj("username", phone, "tkss", tkss, "status", 1, "isExpire", 1, "vipLevel", 0,
				"appKey", "dwjassis", "mobileUserId", "m" + phone, "mobilePassword", account.imPassword,
				"pcUserId", "pc" + phone);
	}

	private void sms(String phone, String text) throws IOException {
		String line = "SMS to " + phone + ": " + text;
		System.out.println("[stand-in backend] " + line);
		Files.write(SMS_LOG, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	private static void ok(HttpExchange exchange, String data) throws IOException {
		Backend.answer(exchange, "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}");
	}

	private static void refuse(HttpExchange exchange, String msg) throws IOException {
		Backend.answer(exchange, obj("code", 1, "msg", msg));
	}

	/** A JSON object of names and values in turn. */
	private static String obj(Object... kv) {
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) {
				json.put((String) kv[i], kv[i + 1]);
			}
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
