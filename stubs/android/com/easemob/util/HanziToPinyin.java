// Stand-in for the chat SDK's pinyin helper, written from the app's callers.
// Each character becomes one token whose target starts with its pinyin initial: common
// (GB2312 level 1) Chinese characters are looked up in the GB2312 code ranges of each initial,
// which are ordered by pinyin; Latin letters and anything else stay as they are.
package com.easemob.util;

import java.util.ArrayList;

public class HanziToPinyin {
    // First GB2312 code of each initial's range, and the end of level 1.
    private static final int[] RANGE_STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] INITIALS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
            't', 'w', 'x', 'y', 'z'};

    private static final HanziToPinyin instance = new HanziToPinyin();

    public static class Token {
        public String target;
    }

    public static HanziToPinyin getInstance() {
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        for (int i = 0; i < input.length(); i++) {
            Token token = new Token();
            token.target = initialOf(input.charAt(i));
            tokens.add(token);
        }
        return tokens;
    }

    private static String initialOf(char c) {
        if (c >= 0x4E00 && c <= 0x9FFF) {
            try {
                byte[] bytes = String.valueOf(c).getBytes("GB2312");
                if (bytes.length == 2) {
                    int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
                    for (int i = INITIALS.length - 1; i >= 0; i--) {
                        if (code >= RANGE_STARTS[i] && code < RANGE_STARTS[i + 1]) {
                            return String.valueOf(INITIALS[i]);
                        }
                    }
                }
            } catch (java.io.UnsupportedEncodingException e) {
                // no GB2312 on this runtime: the character stays as it is
            }
        }
        return String.valueOf(c);
    }
}
