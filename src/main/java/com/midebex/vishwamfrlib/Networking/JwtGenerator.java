package com.midebex.vishwamfrlib.Networking;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import java.util.Date;

/** Bearer token for the face API: an HS256 JWT over the app and user ids, signed with the secure key. */
public class JwtGenerator {
    private static final long VALIDITY_MS = 5 * 60 * 1000L;

    public static String getToken(String appId, String userId, String secureKey) {
        long now = System.currentTimeMillis();
        return JWT.create()
                .withClaim("app_id", appId)
                .withClaim("user_id", userId)
                .withIssuedAt(new Date(now))
                .withExpiresAt(new Date(now + VALIDITY_MS))
                .sign(Algorithm.HMAC256(secureKey));
    }
}
