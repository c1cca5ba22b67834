/*
 * Calls Helpful's static helpers directly, with no container. The tests cover page and form text,
 * integer parsing and emptiness checks, Base64, the session helpers' handling of a null request,
 * validation messages, date comparison, parameter and list strings, string cleaning, and
 * serialization to a file. The assertions pin exact outputs, including the null, empty and
 * boundary cases.
 */
package com.fenritec.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpfulTest {

  /**
   * Gives each test fresh files, deleted after the test ends.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void textForPagesAndForms() {
    assertEquals("", Helpful.toPageSafe(null));
    // The literal text "null" is shown as empty, just like a null value.
    assertEquals("", Helpful.toPageSafe("null"));
    assertEquals("5", Helpful.toPageSafe(5));
    assertEquals("", Helpful.toStringSafe(null));
    assertEquals("a b", Helpful.toStringSafe(" a b "));
    // An empty replacement keeps the old value, a null one yields null, and any other value
    // replaces it.
    assertEquals("old", Helpful.setDefaultString("old", ""));
    assertNull(Helpful.setDefaultString("old", null));
    assertEquals("new", Helpful.setDefaultString("old", "new"));
    assertEquals("(123) 456-7890", Helpful.telephonify("1234567890"));
    // Only ten digits are formatted; eleven are returned unchanged.
    assertEquals("12345678901", Helpful.telephonify("12345678901"));
    assertNull(Helpful.telephonify(null));
    assertEquals("Abc", Helpful.upperCaseFirstLetter("abc"));
    assertEquals("", Helpful.upperCaseFirstLetter(null));
    // Each name is capitalized and the rest lowercased; an empty last name makes the whole result
    // empty.
    assertEquals("John Mcdonald", Helpful.getProperName("jOHN", "mCDONALD"));
    assertEquals("", Helpful.getProperName("John", ""));
    assertEquals("abc...", Helpful.paraphrase("abcdef", 3));
    // The pre wrapper is stripped before counting, so "ab" fits within 2 and gets no "...".
    assertEquals("ab", Helpful.paraphrase("<pre class=\"prettyprint\">ab</pre>", 2));
    assertEquals("", Helpful.paraphrase(null, 3));
    assertEquals("<pre class=\"prettyprint\">x</pre>", Helpful.prettify("<pre>x</pre>"));
    // An unclosed pre tag is given its class and a closing tag.
    assertEquals("<pre class=\"prettyprint\">x</pre>", Helpful.prettify("<pre>x"));
    assertEquals("x", Helpful.prettify("x"));
    assertNull(Helpful.prettify(null));
  }

  @Test
  public void numbersAndEmptiness() {
    assertEquals(0, Helpful.toIntSafe(null));
    assertEquals(0, Helpful.toIntSafe("  "));
    assertEquals(42, Helpful.toIntSafe("42"));
    assertEquals(4, Helpful.toIntSafe(" 4"));
    assertTrue(Helpful.isEmpty(null));
    assertTrue(Helpful.isEmpty(""));
    // isEmpty does not trim, so a single space counts as content.
    assertFalse(Helpful.isEmpty(" "));
    assertTrue(Helpful.isEmptyString(""));
    // Unlike isEmpty, isEmptyString is false for null.
    assertFalse(Helpful.isEmptyString(null));
    assertFalse(Helpful.isListValid(null));
    assertFalse(Helpful.isListValid(new ArrayList()));
    assertTrue(Helpful.isListValid(Arrays.asList(1)));
  }

  @Test
  public void base64() {
    assertEquals("aGk=", new String(Helpful.encodeBytes("hi".getBytes())));
    assertEquals("hi", new String(Helpful.decodeBytes("aGk=".getBytes())));
    assertEquals("aGk=", Helpful.encodeStringToBase64("hi"));
    assertNull(Helpful.encodeStringToBase64(null));
    assertEquals("??>", Helpful.base64UrlDecode("Pz8-"));
    // '-' and '_' in the URL-safe alphabet decode differently, giving "??>" and "???".
    assertEquals("???", Helpful.base64UrlDecode("Pz8_"));
  }

  @Test
  public void sessionHelpersRefuseNullRequestOrKey() {
    // A null request gives false or null and does not throw.
    assertFalse(Helpful.isInSession(null, "user"));
    assertNull(Helpful.getObjFromSession(null, "user"));
    assertFalse(Helpful.setObjInSession(null, "user", "ann"));
    assertFalse(Helpful.removeObjFromSession(null, "user"));
  }

  @Test
  public void validation() {
    assertTrue(Helpful.isValidEmailAddress("ann@example.com"));
    assertFalse(Helpful.isValidEmailAddress("<ann@example.com"));
    assertFalse(Helpful.isValidEmailAddress("ann"));

    // The password is checked before the email, so the bad email "x" is not reported.
    assertEquals("Please enter a password", Helpful.validateEmailPasswordLogin("x", ""));
    assertEquals("Password cannot be more than 20 characters",
        Helpful.validateEmailPasswordLogin("x", "123456789012345678901"));
    assertEquals("Password cannot be less than 6 characters",
        Helpful.validateEmailPasswordLogin("x", "12345"));
    assertEquals("Please enter a valid email address",
        Helpful.validateEmailPasswordLogin("ann", "secret"));
    assertNull(Helpful.validateEmailPasswordLogin("ann@example.com", "secret"));

    // Each row holds the expected message, email, user name, password and confirmation; each row
    // fixes one more field, showing the order of checks from user name to email. A 21-character
    // name is invalid, and "secreT" fails because matching is case-sensitive.
    String[][] signUps = {
      {"Please enter a user name", "x", "", "", ""},
      {"Please enter a valid user name", "x", "123456789012345678901", "", ""},
      {"Please enter a password", "x", "ann", "", ""},
      {"Password cannot be more than 20 characters", "x", "ann", "123456789012345678901", ""},
      {"Password cannot be less than 6 characters", "x", "ann", "12345", ""},
      {"Password does not match the Password Confirmation", "x", "ann", "secret", "secreT"},
      {"Please enter a valid email address", "ann", "ann", "secret", "secret"},
      {null, "ann@example.com", "ann", "secret", "secret"}};
    for (String[] s : signUps) {
      assertEquals(s[0], Helpful.validateBasicSignUp(s[1], s[2], s[3], s[4]));
    }

    assertTrue(Helpful.isValidCreditCardNumber("4111111111111111"));
    assertFalse(Helpful.isValidCreditCardNumber("4111-1111"));
  }

  @Test
  public void dates() {
    Date earlier = new Date(1000);
    Date later = new Date(2000);
    assertTrue(Helpful.isDateBefore(earlier, later));
    assertFalse(Helpful.isDateBefore(later, earlier));
    assertTrue(Helpful.isDateAfter(later, earlier));
    assertFalse(Helpful.isDateAfter(earlier, later));
    // Both comparisons are strict, so equal dates give false.
    assertFalse(Helpful.isDateBefore(earlier, new Date(1000)));
    assertFalse(Helpful.isDateAfter(earlier, new Date(1000)));
    // A null on either side gives false.
    assertFalse(Helpful.isDateBefore(null, later));
    assertFalse(Helpful.isDateAfter(later, null));
  }

  @Test
  public void listsAndParameterStrings() {
    Map expected = new HashMap();
    expected.put("a", "b");
    expected.put("c", "d");
    assertEquals(expected, Helpful.createParamMap("a=b&c=d", "&"));
    // A string without the delimiter yields an empty map.
    assertTrue(Helpful.createParamMap("a=b", "&").isEmpty());
    expected.put("a", "");
    expected.put("e", "");
    // "a=" and a bare "e" both map to "".
    assertEquals(expected, Helpful.createParamMap("a=&c=d&e", "&"));
    assertTrue(Helpful.createParamMap(null, "&").isEmpty());
    // Empty items are dropped.
    assertEquals(Arrays.asList("a", "b"), Helpful.delimitStringIntoList("a,b,,"));
    assertEquals("2,4,5", Helpful.convertListToDelimitedString(Arrays.asList(2, 4, 5), ","));
    assertEquals("", Helpful.convertListToDelimitedString(Collections.emptyList(), ","));
    assertEquals("\"2\",\"4\"",
        Helpful.convertListToDelimitedStringWithQoutes(Arrays.asList(2, 4), ","));
    assertEquals("'2','4'",
        Helpful.convertListToDelimitedStringWithBinders(Arrays.asList(2, 4), ",", "'"));
    // Splits on ";" and quotes each piece.
    assertEquals("'a','b'", Helpful.convertStringListToDelimitedStringWithSingleQoutes("a;b", ";"));
    assertEquals("", Helpful.convertStringListToDelimitedStringWithSingleQoutes("", ";"));
  }

  @Test
  public void cleaningStrings() {
    // Tabs and newlines are removed as well as spaces.
    assertEquals("abc", Helpful.removeWhiteSpacesSafe(" a b\t\nc "));
    assertEquals("", Helpful.removeWhiteSpacesSafe(null));
    assertEquals("itsok", Helpful.removeSpecialCharacters("it's ok"));
    assertEquals("", Helpful.removeSpecialCharacters(null));
    // Everything from the first dot is removed.
    assertEquals("report", Helpful.removeExtension("report.tar.gz"));
    assertEquals("report", Helpful.removeExtension("report"));
    assertNull(Helpful.removeExtension(null));
  }

  @Test
  public void serializeThenDeserializeGivesTheObjectBack() throws Exception {
    File file = tmp.newFile();
    Helpful.serializeObject(file, new ArrayList(Arrays.asList("apple", "pear")));
    assertEquals(Arrays.asList("apple", "pear"), Helpful.deserializeObject(file));
  }

  @Test
  public void aSecondSaveReplacesTheFirst() throws Exception {
    File file = tmp.newFile();
    Helpful.serializeObject(file, new ArrayList(Arrays.asList("apple", "pear")));
    Helpful.serializeObject(file, new HashMap(Collections.singletonMap("plum", 3)));
    assertEquals(Collections.singletonMap("plum", 3), Helpful.deserializeObject(file));
  }
}
