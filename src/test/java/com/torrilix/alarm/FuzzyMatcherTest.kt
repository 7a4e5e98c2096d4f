/*
 * Checks that FuzzyMatcher ignores case, punctuation and extra spaces, and that 0.75 similarity is
 * the lowest that still matches.
 */
package com.torrilix.alarm

import com.torrilix.alarm.domain.FuzzyMatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FuzzyMatcherTest {
    @Test
    fun caseAndPunctuationAndSpacesAreIgnored() {
        val result = FuzzyMatcher.evaluate("  i AM   calm, and READY!! ", "I am calm and ready.")
        assertEquals(FuzzyMatcher.MatchResult(true, 1.0, "i am calm and ready", "i am calm and ready"), result)
    }

    @Test
    fun seventyFivePercentIsTheBar() {
        // One substitution in four characters gives 1 - 1/4 = 0.75, which matches. "abxy" needs
        // two edits and gives 0.5, and an empty answer never matches.
        val oneEditInFour = FuzzyMatcher.evaluate("abcx", "abcd")
        assertEquals(0.75, oneEditInFour.similarity, 1e-9)
        assertTrue(oneEditInFour.isMatch)
        assertFalse(FuzzyMatcher.evaluate("abxy", "abcd").isMatch)
        assertFalse(FuzzyMatcher.evaluate("", "abcd").isMatch)
    }
}
