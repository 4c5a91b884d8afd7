/*
 * Holds the signed-in user's details and runs the account flows: phone login, token auto-login,
 * registration, password reset, activation, verify-code requests and the follow-on
 * RemoteDataManager login. The reset, recharge, login and verify-code flows check their input
 * before calling SAPI, showing a toast for the first problem found, and stop when the SAPI call
 * fails. On success, login and autoLogin replace userInfo and store the username and tkss through
 * ConfigManager, which restoreUser later reads back for autoLogin. View changes and post-login
 * work run through ThreadHelper.execute and ViewNavigator.
 */
package com.dalradex.dwjassis.manager;

import android.text.TextUtils;

import com.dalradex.dwjassis.ALIAPI.AliIMMgr;
import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.serverapi.SAPI;
import com.dalradex.dwjassis.utils.CustomToastUtil;
import com.dalradex.dwjassis.utils.DateUtil;
import com.dalradex.dwjassis.utils.LogUtil;

public class AccountManager
{
    static AccountManager instance;

    public static AccountManager getInstance()
    {
        if (instance == null)
        {
            instance = new AccountManager();
        }

        return instance;
    }


    /**
     * Replaced by a fresh object on each successful password or token login; register and
     * restoreUser write into the current object instead.
     */
    public SAPI.LoginInfo userInfo = new SAPI.LoginInfo();

    /**
     * Checks run in order: phone, sid, password presence, then password rules, so only the first
     * failure is reported, and a failed isValidPassword shows no toast here. Returns true only
     * after SAPI.resetPassword succeeds, and then switches to the login view.
     */
    public boolean resetPassword(String username, String password, String vcode, String sid, String codeTime)
    {
        if (!DateUtil.isValidPhone(username))
        {
            CustomToastUtil.getInstance().show("请输入正确的手机号");
            return false;
        }

        if (TextUtils.isEmpty(sid))
        {
            CustomToastUtil.getInstance().show("请输入激活码");
            return false;
        }

        if (TextUtils.isEmpty(password))
        {
            CustomToastUtil.getInstance().show("请输入密码");
            return false;
        }

        if (!DateUtil.isValidPassword(password))
        {
            return false;
        }

        if (!SAPI.resetPassword(username, password, vcode, sid, codeTime))
        {
            return false;
        }

        ThreadHelper.execute(new Runnable()
        {
            @Override
            public void run()
            {
                ViewNavigator.getInstance().changeView(R.id.login_view);
                CustomToastUtil.getInstance().show("密码重置成功");
            }
        });

        return true;
    }

    public boolean recharge(String user, String activationCode)
    {

        if (TextUtils.isEmpty(user))
        {
            CustomToastUtil.getInstance().show("账号错误");
            return false;
        }

        if (TextUtils.isEmpty(activationCode))
        {
            CustomToastUtil.getInstance().show("请填写激活码");
            return false;
        }

        // After a successful activation, logs in again with the stored username and password, so
        // userInfo is rebuilt from a new loginByPassword result, including the isExpire that
        // dispatchLogin checks.
        if (SAPI.activate(user, activationCode))
        {
            CustomToastUtil.getInstance().show("充值成功");
            login(userInfo.username, userInfo.password);
        }

        return false;
    }

    public boolean login(String username, String password)
    {
        if (TextUtils.isEmpty(username) || !DateUtil.isValidPhone(username))
        {
            CustomToastUtil.getInstance().show("请输入正确的手机号");
            return false;
        }

        if (TextUtils.isEmpty(password))
        {
            CustomToastUtil.getInstance().show("请输入密码");
            return false;
        }

        if (!DateUtil.isValidPassword(password))
        {
            return false;
        }

        SAPI.LoginInfo info = new SAPI.LoginInfo();
        info.username = username;
        info.password = password;

        // The tkss saved below is whatever loginByPassword left in info; userInfo is only replaced
        // after success, so a failed attempt keeps the previous user.
        if (!SAPI.loginByPassword(info))
        {
            return false;
        }

        this.userInfo = info;
        saveUser(info.username, info.tkss);

        dispatchLogin();
        return true;
    }

    /**
     * Reloads the stored username and tkss only when either is missing in memory, then tries a
     * token login; unlike login it does not call dispatchLogin, so the RemoteDataManager login is
     * left to the caller, for example through remoteLogin.
     */
    public boolean autoLogin()
    {
        if (TextUtils.isEmpty(userInfo.tkss) || TextUtils.isEmpty(userInfo.username))
        {
            restoreUser();
        }

        if (TextUtils.isEmpty(userInfo.tkss) || TextUtils.isEmpty(userInfo.username))
        {
            return false;
        }

        SAPI.LoginInfo info = new SAPI.LoginInfo();
        info.tkss = userInfo.tkss;
        info.username = userInfo.username;

        if (!SAPI.loginByToken(info))
        {
            return false;
        }

        this.userInfo = info;
        saveUser(info.username, info.tkss);

        return true;
    }


    public boolean remoteLogin(AliIMMgr.IIMEventCallback callback)
    {
        return RemoteDataManager.getInstance().login(userInfo.appKey, userInfo.mobileUserId, userInfo.mobilePassword, userInfo.pcUserId, callback);
    }

    /**
     * The runnable reads userInfo when it runs: isExpire 0 starts the RemoteDataManager login with
     * the credentials userInfo carries, and any other value opens the activation view for the
     * username.
     */
    private void dispatchLogin()
    {
        ThreadHelper.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (userInfo.isExpire == 0)
                {
                    if (RemoteDataManager.getInstance().login(userInfo.appKey, userInfo.mobileUserId, userInfo.mobilePassword, userInfo.pcUserId, null))
                    {
                        LogUtil.verbose("UserInfoManger", "RemoteDataManagerLogin");
                    }
                    else
                    {
                        CustomToastUtil.getInstance().show("登录失败");
                    }
                }
                else
                {
                    ViewNavigator.getInstance().showActivation(userInfo.username);
                }
            }
        });
    }

    public boolean fetchVerifyCode(String username, SAPI.PhoneCodeInfo info)
    {
        if (!DateUtil.isValidPhone(username))
        {
            CustomToastUtil.getInstance().show("手机号输入错误");
            return false;
        }

        if (!SAPI.requestPhoneCode(username, info))
        {
            CustomToastUtil.getInstance().show("获取失败");
            return false;
        }

        CustomToastUtil.getInstance().show("获取验证码成功");
        return true;
    }

    public boolean register(String username, String password, String vcode, String sid, String codeTime)
    {
        SAPI.RegisterInfo info = new SAPI.RegisterInfo();
        info.username = username;
        info.password = password;
        info.userCode = vcode;
        info.checkCode = sid;
        info.codeTime = codeTime;

        if (!SAPI.register(info))
        {
            return false;
        }

        CustomToastUtil.getInstance().show("注册成功");

        userInfo.username = info.username;
        userInfo.password = info.password;
        userInfo.extraInfo = info.activeDesc;
        userInfo.vipLevel = info.activeType;

        // activeType 1 opens the activation-finished view without logging in; 0, 2 and every other
        // value log in with the new credentials.
        switch (info.activeType)
        {
            case 0:
                login(userInfo.username, userInfo.password);
                break;
            case 1:
            {
                ThreadHelper.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ViewNavigator.getInstance().changeView(R.id.activationFinishView);
                    }
                });

                break;
            }
            case 2:
                login(userInfo.username, userInfo.password);
                break;

            default:
                login(userInfo.username, userInfo.password);
                break;
        }

        return false;

    }

    /**
     * Counterpart of saveUser: reads back the two values it stored through ConfigManager.
     */
    public void restoreUser()
    {
        userInfo.tkss = ConfigManager.getInstance().getAutoLoginTkss();
        userInfo.username = ConfigManager.getInstance().getAutoLoginUserName();
    }

    public void saveUser(String username, String tkss)
    {
        ConfigManager.getInstance().setAutoLoginTkss(tkss);
        ConfigManager.getInstance().setAutoLoginUserName(username);
    }
}
