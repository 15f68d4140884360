/*
 * The test replacement of the app's backend (stubs/server): login by phone and SMS code
 * (MemberService getPhoneVerificationCode, login).
 */
package com.zalrovex.server;

import com.zalrovex.constants.MemberService;
import com.zalrovex.constants.Services;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 登录：发验证码（打印出来，代替短信网关），凭验证码登录；新手机号首次登录时建一个空会员。
 */
public class LoginHandlers
{
    /** LoginUserInfo 从登录答复中读取的键 */
    private static final String[] USER_KEYS = { "NAME", "NICKNAME", "USERID", "IDCARDNUMBER", "PHONE", "HEADPICTURE" };

    private static final Random random = new Random();

    public static void register(BackendServer server)
    {
        server.on(Services.MEMBER_SERVICE, MemberService.GET_PHONE_VERIFICATION_CODE, LoginHandlers::getPhoneVerificationCode);
        server.on(Services.MEMBER_SERVICE, MemberService.LOGIN, LoginHandlers::login);
    }

    /** 参数 phoneNumber */
    static String getPhoneVerificationCode(State state, Map<String, String> params)
    {
        String phone = params.get("phoneNumber");
        String code = String.format("%06d", random.nextInt(1000000));
        state.smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return Handler.ok("验证码已发送");
    }

    /** 参数 phone、phoneVerificationCode；答复 1_{NAME,NICKNAME,USERID,IDCARDNUMBER,PHONE,HEADPICTURE} */
    static String login(State state, Map<String, String> params)
    {
        String phone = params.get("phone");
        String code = params.get("phoneVerificationCode");
        if (code == null || !code.equals(state.smsCodes.get(phone)))
        {
            return Handler.fail("验证码错误");
        }
        state.smsCodes.remove(phone);

        List<Map<String, Object>> members = state.list("members");
        Map<String, Object> member = State.find(members, "PHONE", phone);
        if (member == null)
        {
            member = new LinkedHashMap<String, Object>();
            member.put("USERID", state.nextId());
            member.put("PHONE", phone);
            member.put("NAME", "");
            member.put("NICKNAME", "");
            member.put("SEX", "");
            member.put("IDCARDNUMBER", "");
            member.put("HEADPICTURE", "");
            members.add(member);
        }

        Map<String, Object> user = new LinkedHashMap<String, Object>();
        for (String key : USER_KEYS)
        {
            user.put(key, member.get(key) == null ? "" : String.valueOf(member.get(key)));
        }
        return Handler.ok(user);
    }
}
