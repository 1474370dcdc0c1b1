/* Stand-in for the Facebook SDK's LoginResult: the token a finished login gave. */
package com.facebook.login;

import com.facebook.AccessToken;

public record LoginResult(AccessToken accessToken) {
}
