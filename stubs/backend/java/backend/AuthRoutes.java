// Replacement for the app's backend, which can't be had here: the user-server lookup, sign-in,
// the Firebase token and the verified-token check.
package backend;

import com.google.gson.JsonObject;

class AuthRoutes {

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.route(Backend.USER + "checkServer", true, req -> {
            if (!store.users.containsKey(req.get("username")))
                throw new Req.Fail("User not found");
            JsonObject data = new JsonObject();
            data.addProperty("user_server_url", "127.0.0.1:" + backend.port());
            return data;
        });

        // Each login issues a new session token and rotates the user's verified token, so a
        // session signed in earlier elsewhere gets matched=false from checkVerifiedToken.
        backend.route(Backend.API + "authen/login", true, req -> {
            JsonObject user = store.users.get(req.get("username"));
            if (user == null || !user.get("password").getAsString().equals(req.get("password")))
                throw new Req.Fail("th".equals(req.get("locale"))
                        ? "ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง" : "Incorrect username or password");
            String token = Store.newToken();
            store.sessions.put(token, user.get("user_username").getAsString());
            user.addProperty("verified_token", Store.newToken());
            JsonObject userData = user.deepCopy();
            userData.remove("password");
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            data.add("user_data", userData);
            return data;
        });

        backend.route(Backend.API + "mobile/firebase/saveToken", false, req -> {
            JsonObject device = new JsonObject();
            device.add("user_username", req.user.get("user_username"));
            device.addProperty("firebase_token", req.get("firebase_token"));
            store.firebaseTokens.put(req.get("device_id"), device);
            return null;
        });

        backend.route(Backend.API + "mobile/firebase/deleteToken", false, req -> {
            store.firebaseTokens.remove(req.get("device_id"));
            return null;
        });

        backend.route(Backend.API + "mobile/profile/checkVerifiedToken", false, req -> {
            JsonObject data = new JsonObject();
            data.addProperty("matched", req.user.has("verified_token")
                    && req.user.get("verified_token").getAsString().equals(req.get("verified_token")));
            return data;
        });
    }
}
