/*
 * Part of the backend stand-in: accounts (codes, register, log-in, password, WeChat binding).
 */
package backend;

import java.security.SecureRandom;
import java.util.Map;

import static backend.Endpoints.fail;
import static backend.Endpoints.ok;

class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend backend, Store store) {
        // types 1: register (the phone must be new), 2: password (it must be known), 3: binding (either)
        backend.route("getauthcode.aspx", r -> {
            String phone = r.get("phone");
            Store.User user = store.byPhone(phone);
            if (!phone.matches("1[3-9]\\d{9}")) {
                return fail("手机号格式不正确");
            } else if ("1".equals(r.get("types")) && user != null) {
                return fail("该手机号已注册");
            } else if ("2".equals(r.get("types")) && user == null) {
                return fail("该手机号未注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            store.codes.put(phone, code);
            Map<String, Object> a = ok();
            a.put("msg", "2".equals(r.get("identify")) ? "语音验证码已拨出" : "验证码已发送");
            a.put("regstates", user == null ? 2 : 1);
            return a;
        });
        backend.route("user/register.aspx", r -> {
            String phone = r.get("phone");
            if (!checkCode(store, phone, r.get("vcode"))) {
                return fail("验证码错误");
            } else if (store.byPhone(phone) != null) {
                return fail("该手机号已注册");
            } else if (r.get("pwd").length() < 6) {
                return fail("请输入6-12位密码");
            }
            return member(store.addUser(phone, r.get("pwd")));
        });
        backend.route("user/getpwd.aspx", r -> {
            Store.User user = store.byPhone(r.get("phone"));
            if (user == null) {
                return fail("该手机号未注册");
            } else if (!checkCode(store, user.phone, r.get("vcode"))) {
                return fail("验证码错误");
            }
            user.pwd = r.get("pwd");
            return withMsg(ok(), "密码修改成功");
        });
        backend.route("login.aspx", r -> {
            if ("2".equals(r.get("types"))) {
                Store.User user = r.get("openid").isEmpty() ? null : store.byUnionid(r.get("openid"));
                if (user == null) {
                    Map<String, Object> a = ok();
                    a.put("isopenid", 0);
                    return a;
                }
                user.token = r.get("token");
                Map<String, Object> a = member(user);
                a.put("isopenid", 1);
                return a;
            }
            Store.User user = store.byPhone(r.get("phone"));
            if (user == null || !user.pwd.equals(r.get("pwd"))) {
                return fail("账号或密码错误");
            }
            user.token = r.get("token");
            return member(user);
        });
        backend.route("user/registerorbinding.aspx", r -> {
            String phone = r.get("phone");
            if (!checkCode(store, phone, r.get("vcode"))) {
                return fail("验证码错误");
            } else if (r.get("openid").isEmpty()) {
                return fail("微信授权失败");
            }
            Store.User user = store.byPhone(phone);
            if (user == null) {
                user = store.addUser(phone, r.get("pwd"));
            }
            user.unionid = r.get("openid");
            return withMsg(member(user), "绑定成功");
        });
    }

    /** A code is good once, for the phone it was sent to; only the SMS carries it, never an answer. */
    private static boolean checkCode(Store store, String phone, String code) {
        return !code.isEmpty() && store.codes.remove(phone, code);
    }

    static Map<String, Object> member(Store.User user) {
        Map<String, Object> a = ok();
        a.put("memberid", user.memberid);
        a.put("name", user.name);
        a.put("faceimg", user.faceimg);
        return a;
    }

    static Map<String, Object> withMsg(Map<String, Object> a, String msg) {
        a.put("msg", msg);
        return a;
    }
}
