// Stand-in for the Facebook Android SDK 3 NonCachingTokenCachingStrategy: not the real SDK (see
// Session). No token is ever cached.
package com.facebook;

public class NonCachingTokenCachingStrategy extends TokenCachingStrategy {
}
