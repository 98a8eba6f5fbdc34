/*
 * Wraps one decoded JWT and reads string claims for the user's email and names, plus the exp
 * claim, which is counted in seconds since the epoch. JWT.decode throws when the string is not a
 * well-formed token.
 */
package t3.auth;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.time.Instant;

class JwtClaims {
    private final DecodedJWT decodedToken;

    JwtClaims(String tokenString) {
        decodedToken = JWT.decode(tokenString);
    }

    final String getEmail() {
        return decodedToken.getClaim("email").asString();
    }

    final String getGivenName() {
        return decodedToken.getClaim("given_name").asString();
    }

    final String getFamilyName() {
        return decodedToken.getClaim("family_name").asString();
    }

    final Instant getExpiry() {
        return Instant.ofEpochSecond(decodedToken.getClaim("exp").asLong());
    }
}
