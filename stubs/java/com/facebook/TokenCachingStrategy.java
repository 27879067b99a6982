// Stand-in for the Facebook Android SDK 3 TokenCachingStrategy: not the real SDK (see Session).
package com.facebook;

public abstract class TokenCachingStrategy {
}
