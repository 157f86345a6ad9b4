/*
 * Robolectric tests of the account screens (registering, logging in, resetting a password and
 * binding WeChat) driven through their views with the helpers of Screens. A verification code is
 * requested on a screen and awaited until the static CountDownTimerUtils.NumberCode equals
 * code(mobile); then it is typed back in. Each test uses its own mobile numbers, and several first
 * register through the register screen before trying their feature.
 */
package com.garmelix.app;

import android.content.Intent;
import android.view.View;

import com.garmelix.app.Activity.BDWechatActivity;
import com.garmelix.app.Activity.Forgetpassword;
import com.garmelix.app.Activity.Loggin;
import com.garmelix.app.Activity.MainActivity;
import com.garmelix.app.Activity.RegisterActivity;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.until.CountDownTimerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Screens {

    @Before
    public void noCode() {
        // NumberCode is static, so it is cleared before each test; no code left by an earlier test
        // can pass a check.
        CountDownTimerUtils.NumberCode = null;
    }

    private RegisterActivity registerScreen() {
        Loggin loggin = open(Loggin.class, new Intent());
        click(loggin, R.id.Btn_Register);
        return next(loggin, RegisterActivity.class);
    }

    private void askCode(RegisterActivity screen, String mobile) {
        type(screen, R.id.ZC_user, mobile);
        click(screen, R.id.ZC_setbutton);
        String code = code(mobile);
        waitFor("the code on the screen", () -> code.equals(CountDownTimerUtils.NumberCode));
        type(screen, R.id.ZC_yzs, code);
    }

    private RegisterActivity register(String mobile, String password, String creditId) {
        RegisterActivity screen = registerScreen();
        askCode(screen, mobile);
        type(screen, R.id.ZC_password, password);
        type(screen, R.id.ZC_name, "张三");
        // A credit id selects radioButton3 and fills the credit-code field, as for the company
        // account below.
        if (creditId != null) {
            click(screen, R.id.radioButton3);
            type(screen, R.id.ZC_creditid, creditId);
        }
        click(screen, R.id.Register);
        return screen;
    }

    private void registered(String mobile, String password) {
        // Registration counts as done once it returns to the login screen.
        waitForStarted(register(mobile, password, null), Loggin.class);
    }

    @Test
    public void registersPersonalAndCompanyAccountsOnce() {
        RegisterActivity personal = register("13800000001", "secret1", null);
        waitForToast("注册成功");
        waitForStarted(personal, Loggin.class);

        // An 18-character credit code is accepted here, while 9111 below is refused.
        RegisterActivity company = register("13800000002", "secret2", "91110000600037341L");
        waitForToast("注册成功");
        waitForStarted(company, Loggin.class);

        // The same number a second time is refused.
        register("13800000001", "secret1", null);
        waitForToast("该账户已经注册");
    }

    @Test
    public void registerNamesTheFieldThatIsWrong() {
        RegisterActivity screen = registerScreen();
        // Each check is met in turn, which shows their order: code, matching number, password
        // length, name, credit code.
        click(screen, R.id.Register);
        waitForToast("验证码超时或未获取验证码!");
        askCode(screen, "13800000003");
        // The code belongs to the number it was requested for, so changing the number afterwards
        // fails.
        type(screen, R.id.ZC_user, "13800000009");
        click(screen, R.id.Register);
        waitForToast("两次输入的号码不一致!");
        type(screen, R.id.ZC_user, "13800000003");
        // Five characters are refused and six are accepted.
        type(screen, R.id.ZC_password, "12345");
        type(screen, R.id.ZC_name, "李四");
        click(screen, R.id.Register);
        waitForToast("密码长度不能低于六位数!");
        type(screen, R.id.ZC_password, "123456");
        type(screen, R.id.ZC_name, "");
        click(screen, R.id.Register);
        waitForToast("请填写名称!");
        type(screen, R.id.ZC_name, "李四");
        click(screen, R.id.radioButton3);
        type(screen, R.id.ZC_creditid, "9111");
        click(screen, R.id.Register);
        waitForToast("请填写正确的社会信用代码");
    }

    @Test
    public void codeRunsOutWithItsOwnCountdownOnly() {
        // The first screen's countdown starts here and is still running when a second screen asks
        // for another code.
        askCode(registerScreen(), "13800000005");
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        RegisterActivity screen = registerScreen();
        askCode(screen, "13800000004");
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        // The second code survives 31 s but is gone after 91 s, so only its own countdown clears
        // it.
        assertNotNull("the earlier countdown's end keeps the new code", CountDownTimerUtils.NumberCode);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(CountDownTimerUtils.NumberCode);
        // Once the countdown ends, the code button is usable again and a new code is needed.
        assertTrue(screen.findViewById(R.id.ZC_setbutton).isEnabled());
        type(screen, R.id.ZC_password, "secret4");
        type(screen, R.id.ZC_name, "王五");
        click(screen, R.id.Register);
        waitForToast("验证码超时或未获取验证码!");
    }

    @Test
    public void logsInRefusesWrongPasswordAndRemembersTheLogin() {
        registered("13800000010", "secret10");

        Loggin wrong = login("13800000010", "nottheone");
        waitForToast("账号或密码错误!");
        // A refused login starts no screen.
        assertNull(startedActivity(wrong));

        Loggin right = login("13800000010", "secret10");
        waitForStarted(right, MainActivity.class);
        assertEquals("13800000010", SharedPreUtil.getParam(right, "loginData", "no"));
        // This account was registered without a credit id; its Accountype is stored as "1".
        assertEquals("1", SharedPreUtil.getParam(right, "Accountype", "no"));
        open(MainActivity.class, new Intent());
        assertFalse(MainActivity.executorService.isShutdown());

        Loggin again = open(Loggin.class, new Intent());
        // With the login remembered, the login screen finishes at once and starts MainActivity.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), startedActivity(again).getComponent().getClassName());
    }

    @Test
    public void resetsThePasswordWithTheCode() {
        registered("13800000020", "secret20");

        Loggin loggin = open(Loggin.class, new Intent());
        click(loggin, R.id.Btn_Forget);
        Forgetpassword forget = next(loggin, Forgetpassword.class);
        type(forget, R.id.UserIPhone, "13800000020");
        // A wrong code is refused before any code has been asked for.
        type(forget, R.id.GetCode, "0");
        click(forget, R.id.Next);
        waitForToast("请填写正确的验证码");
        type(forget, R.id.UserIPhone, "13800000029");
        // Asking for a code for an unregistered number is refused.
        click(forget, R.id.SetCode);
        waitForToast("手机号未注册!");

        type(forget, R.id.UserIPhone, "13800000020");
        click(forget, R.id.SetCode);
        type(forget, R.id.GetCode, code("13800000020"));
        // The code button stays disabled while its countdown runs.
        waitFor("the code on the screen", () -> !forget.findViewById(R.id.SetCode).isEnabled());
        // Another number, even a registered one, does not match the code, and the new-password
        // panel stays hidden.
        type(forget, R.id.UserIPhone, "13800000010");
        click(forget, R.id.Next);
        waitForToast("请填写正确的验证码");
        assertEquals(View.GONE, forget.findViewById(R.id.TJPassword).getVisibility());
        type(forget, R.id.UserIPhone, "13800000020");
        click(forget, R.id.Next);
        assertEquals(View.VISIBLE, forget.findViewById(R.id.TJPassword).getVisibility());
        type(forget, R.id.One_password, "newsecret");
        type(forget, R.id.Two_password, "newsecret");
        click(forget, R.id.Btn_TJ);
        waitForToast("修改成功");
        waitForStarted(forget, Loggin.class);

        // The new password then logs in.
        waitForStarted(login("13800000020", "newsecret"), MainActivity.class);
    }

    private BDWechatActivity bind(String openId, String mobile) {
        // WeChat's sign-in starts the screen with the openId it got
        BDWechatActivity screen = open(BDWechatActivity.class, new Intent().putExtra("openId", openId));
        type(screen, R.id.Mobile, mobile);
        click(screen, R.id.ButYzm);
        String code = code(mobile);
        waitFor("the code on the screen", () -> code.equals(CountDownTimerUtils.NumberCode));
        type(screen, R.id.EtxYzm, code);
        click(screen, R.id.ButWX);
        return screen;
    }

    @Test
    public void bindsWechatToARegisteredNumberOnly() {
        registered("13800000030", "secret30");

        BDWechatActivity bound = bind("wx-open-1", "13800000030");
        waitForStarted(bound, MainActivity.class);
        assertEquals("13800000030", SharedPreUtil.getParam(bound, "loginData", "no"));

        // A number already bound to one openId is refused for another.
        BDWechatActivity other = bind("wx-open-2", "13800000030");
        waitForToast("该号码已绑定其他微信");
        assertNull(startedActivity(other));

        BDWechatActivity unregistered = bind("wx-open-3", "13800000039");
        // An unregistered number goes to registration, which receives the openId under the key
        // "openid".
        Intent register = waitForStarted(unregistered, RegisterActivity.class);
        assertEquals("wx-open-3", register.getStringExtra("openid"));
    }
}
