/*
 * Fuzzy-matches a query against a phrase by finding the query's characters in order within the
 * phrase, rewarding hits that continue the previous one, start a word or match case. score gives
 * the raw ratio, and scorePhrase doubles a strong whole-phrase score or else falls back to the
 * best score of any single word.
 */
package com.norredex.fitness.utils;

public class StringScore {

    /** Returns a 0.0 to 1.0 score based on how well the query string matches, with 1.0 being a perfect match */
    public static double score(String phrase, String query, Double unmatchifChar) {
        if (phrase == null && query == null) {
            return 1;
        }

        //shortcut if the strings are equal
        if (phrase != null && phrase.equalsIgnoreCase(query)) {
            return 1;
        }
        if (UserInterfaceUtils.isBlank(query) || UserInterfaceUtils.isBlank(phrase)) {
            return 0;
        }

        String expressionL = phrase.toLowerCase();
        final int expressionLength = phrase.length();
        String termL = query.toLowerCase();
        final int termLength = query.length();
        boolean unmatchifCharRequired = true;
        double unmatchIfCharFrac = 0;
        int lastIndexMatched = 0;
        double score = 0;
        double totalScore = 0;
        // With unmatchifChar null, any query character not found makes the score 0; otherwise each
        // miss adds 1 - unmatchifChar to the divisor, so 0.8 adds 0.2 per miss.
        if (unmatchifChar != null) {
            unmatchifCharRequired = false;
            unmatchIfCharFrac = 1 - unmatchifChar;
        }
        double remainingCharFrac = 1;
        for (int i = 0; i < termLength; i++) {
            // Searching from just after the previous match forces the query's characters to appear
            // in order.
            int matchIndex = expressionL.indexOf(termL.charAt(i), lastIndexMatched);
            if (matchIndex >= 0) {
                // Scores 0.7 when the hit directly follows the previous one (or sits at index 0
                // for the first character), 0.9 at a word start after a space and 0.1 otherwise,
                // plus 0.1 when the case matches too.
                if (lastIndexMatched == matchIndex) {
                    score = 0.7;
                }
                else if (matchIndex - 1 >= 0 && phrase.charAt(matchIndex - 1) == ' ') {
                    score = 0.9;
                }
                else {
                    score = 0.1;
                }
                if (phrase.charAt(matchIndex) == query.charAt(i)) {
                    score += 0.1;
                }
                totalScore += score;
                lastIndexMatched = matchIndex + 1;
            }
            else if (unmatchifCharRequired) {
                return 0;
            }
            else {
                remainingCharFrac += unmatchIfCharFrac;
            }
        }
        // Averages the total over phrase length and over query length, then divides by the miss
        // penalty. For "Bench Press" and "bp": b at 0 gives 0.7, p at 6 after a space gives 0.9,
        // total 1.6, so (1.6/11 + 1.6/2) * 0.5 is about 0.473, and the matching first letter below
        // adds 0.15 for about 0.623.
        double finalScore = (totalScore / expressionLength + totalScore / termLength) * .5 / remainingCharFrac;
        if (finalScore < 0.85 && termL.charAt(0) == expressionL.charAt(0)) {
            finalScore += .15;
        }
        return finalScore;
    }


    /** Returns a 0.0 to 2.0 score based on how well test string matches the query string, with 2.0 being an exact match */
    public static double scorePhrase(String test, String query, Double unmatchifChar, boolean test_individual_words) {
        // A score above 0.5 is doubled, so 0.623 becomes about 1.245; otherwise, when requested,
        // each space-separated word is scored alone and the highest score is returned without
        // doubling.
        double result = score(test, query, unmatchifChar);
        if (result > 0.5) {
            return result *= 2;
        } else if (test_individual_words) {
            String[] sections = test.split(" ");
            if (sections.length > 0) {
                for (String t : sections) {
                    double wordScore = score(t, query, unmatchifChar);
                    if (wordScore > result) {
                        result = wordScore;
                    }
                }
                return result;
            }
        }
        return result;
    }
}
