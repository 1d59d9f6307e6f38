/*
 * Fixed-size circular character buffer. append overwrites the oldest character once the buffer is
 * full, and endsWith and toString read the newest characters oldest-first.
 */
package com.mivorio.dev491009.app450293;

/**
 * Keeps the last capacity characters appended.
 */
final class CharRingBuffer {

    private final char[] chars;
    private int next;
    private int count;

    CharRingBuffer(int capacity) {
        chars = new char[capacity];
    }

    void append(char c) {
        chars[next] = c;
        next = (next + 1) % chars.length;
        if (count < chars.length) {
            count++;
        }
    }

    boolean endsWith(String s) {
        int length = s.length();
        // A suffix longer than what has been stored cannot match; an empty string always matches.
        if (length > count) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            // Walks back length slots from next; adding chars.length keeps the index non-negative.
            // Example: with capacity 4 and "abcde" appended, chars is e,b,c,d and next is 1, so
            // endsWith("de") checks index 3 ('d') and index 0 ('e').
            int index = (next - length + i + chars.length) % chars.length;
            if (chars[index] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(chars[(next - count + i + chars.length) % chars.length]);
        }
        return sb.toString();
    }
}
