// Stand-in for the ad SDK: the parameters parsed from a link or from the ad server's answer.
package com.amoad.amoadsdk;

class UrlParseResult extends SyntaxSugar.M<Key, Object> {
    boolean valid = false;
}
