package jalmelor.mybusservicesp.util;

public class StringSimilarity {
    /**
     * Relatively simple string similarity calculation to a number, the higher it is, the more similar two strings are.
     * CAllculation based on Levenstein distance percentage
     * @param a String to check
     * @param b String to check
     * @return a value between 0 and 1 indicating how similar is a to b.
     */
    public static double similarity(String a, String b) {
        String longer = a, shorter = b;
        if (a.length() < b.length()) { // longer should always have greater length
            longer = b; shorter = a;
        }
        int longerLength = longer.length();
        if (longerLength == 0) { return 1.0; /* both strings are zero length */ }
            // Case-insensitive through editDistance. For example, "kitten" vs "sitting" has
            // distance 3 over length 7, about 0.571. Null input throws.
            return (longerLength - editDistance(longer, shorter)) / (double) longerLength;
    }

    /**
     * Calculation of Levenshtein distance, which aims to determine the minimum amount of single character changes to make a into b.
     * @param a String to check
     * @param b String to check
     * @return how many single character changes it would take to make a into b.
     */
    public static int editDistance(String a, String b) {
        a = a.toLowerCase();
        b = b.toLowerCase();
        // Keeps a single row. costs[j] is the distance from the first i chars of a to the first j
        // of b. lastValue is the current row's left cell, and costs[j-1] still holds the diagonal
        // until it is overwritten.
        int[] costs = new int[b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            int lastValue = i;
            for (int j = 0; j <= b.length(); j++) {
                if (i == 0)
                    costs[j] = j;
                else {
                    if (j > 0) {
                        int newValue = costs[j - 1];
                        if (a.charAt(i - 1) != b.charAt(j - 1))
                            newValue = Math.min(Math.min(newValue, lastValue),costs[j]) + 1;
                        costs[j - 1] = lastValue;
                        lastValue = newValue;
                    }
                }
            }
            if (i > 0)
                costs[b.length()] = lastValue;
        }
        return costs[b.length()];
    }
}
