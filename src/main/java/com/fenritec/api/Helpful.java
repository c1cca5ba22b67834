package com.fenritec.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

public class Helpful {

  public static String toPageSafe(Object obj) {
    // Both null and the literal text "null" render as an empty string, so a stored "null" value
    // never reaches the page.
    return (obj == null || "null".equals(obj)) ? "" : obj.toString();
  }

  public static String toStringSafe(String str) {
    return str == null ? "" : str.trim();
  }

  public static int toIntSafe(String str) {
    // Null, blank or non-numeric input gives 0. Surrounding spaces are ignored.
    try {
      return (str == null || str.trim().length() == 0) ? 0 : Integer.parseInt(str.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public static String telephonify(String phoneNumber) {
    // Only input of exactly ten characters is reformatted. Anything else, including null, comes
    // back unchanged.
    if (Helpful.isEmpty(phoneNumber)
        || phoneNumber.length() < 10
        || phoneNumber.length() > 10) {
      return phoneNumber;
    }
    // For example, "1234567890" becomes "(123) 456-7890". The characters are not checked to be
    // digits.
    return "(" + phoneNumber.substring(0, 3) + ") "
        + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6);
  }

  public static boolean isEmptyString(String str) {
    return "".equals(str);
  }

  public static boolean isEmpty(String str) {
    // Only null and "" count as empty. A string of spaces does not.
    return "".equals(str) || str == null;
  }

  public static String setDefaultString(String oldStr, String newStr) {
    // Only an empty newStr falls back to oldStr. A null newStr is returned as null.
    if (Helpful.isEmptyString(newStr)) {
      return oldStr;
    } else {
      return newStr;
    }
  }

  public static String getRequestParamStrSafe(String key, HttpServletRequest request) {
    return Helpful.toStringSafe(request.getParameter(key));
  }

  public static Integer getRequestParamIntSafe(String key, HttpServletRequest request) {
    return Helpful.toIntSafe(request.getParameter(key));
  }

  /*
   * Decodes the sent parameter string with Base64 decoding protocol
   */
  public static byte[] getDecodedRequestParam(String key, HttpServletRequest request) {
    // A missing parameter becomes "", so this yields an empty array rather than null.
    return Base64.decodeBase64(getRequestParamStrSafe(key, request).getBytes());
  }

  /*
   * Decodes the sent bytes with Base64 decoding protocol
   */
  public static byte[] decodeBytes(byte[] bytes) {
    return Base64.decodeBase64(bytes);
  }

  /*
   * Encodes the sent bytes with Base64 encoding protocol
   */
  public static byte[] encodeBytes(byte[] bytes) {
    return Base64.encodeBase64(bytes);
  }

  public static String encodeStringToBase64(String str) {
    if (str != null) {
      return Base64.encodeBase64String(str.getBytes());
    }
    return str;
  }

  public static String getDecodedRequestParamStrSafe(String key, HttpServletRequest request) {
    return Helpful.base64UrlDecode(getRequestParamStrSafe(key, request));
  }

  /**
   * Decodes the sent URL-safe Base64 string
   *
   * @param input the URL-safe Base64 string to decode
   * @return the decoded string
   */
  public static String base64UrlDecode(String input) {
    // The true flag selects the URL-safe alphabet, which uses '-' and '_' in place of '+' and '/'.
    Base64 decoder = new Base64(true);
    byte[] decodedBytes = decoder.decode(input);
    // The bytes are turned into text with the platform default charset.
    return new String(decodedBytes);
  }

  public static boolean isUserLoggedIn(HttpServletRequest request) {
    // getSession() with no argument creates a session if none exists, so this check can start one.
    return request.getSession().getAttribute("user") != null;
  }

  public static Object getUser(HttpServletRequest request) {
    return request.getSession().getAttribute("user");
  }

  /**
   * The writer is closed after writing, which ends the response body. Nothing more can be written
   * to this response afterwards.
   */
  public static void writeToResponse(HttpServletResponse response, String message) {
    try {
      response.getWriter().write(message);
      response.getWriter().flush();
      response.getWriter().close();
    } catch (IOException ex) {
      Logger.getLogger(Helpful.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  /**
   * The stream is flushed and closed in finally, so the response is committed even when the write
   * fails.
   */
  public static void writeBytesToResponse(HttpServletResponse response, byte[] bytes) {
    OutputStream os = null;
    try {
      os = response.getOutputStream();
      os.write(bytes);
    } catch (IOException ex) {
      Logger.getLogger(Helpful.class.getName()).log(Level.SEVERE, null, ex);
    } finally {
      if (os != null) {
        try {
          os.flush();
          os.close();
        } catch (IOException ex) {
          Logger.getLogger(Helpful.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    }
  }

  public static boolean isValidEmailAddress(String email) {
    boolean result = true;
    try {
      // The constructor and validate() both throw AddressException, so a parse failure and a
      // validation failure both give false.
      InternetAddress emailAddr = new InternetAddress(email);
      emailAddr.validate();
    } catch (AddressException ex) {
      result = false;
    }
    return result;
  }

  public static String removeExtension(String fileName) {
    if (fileName != null) {
      int dotIndex = fileName.indexOf(".");
      if (dotIndex < 0) {
        return fileName;
      }
      return fileName.substring(0, dotIndex);
    }
    return fileName;
  }

  /**
   * Only the first failing check is reported, in the order shown. A null return means the input
   * passed. A null password throws NullPointerException.
   */
  public static String validateEmailPasswordLogin(String email, String password) {
    String error = null;
    if (password.length() == 0) {
      error = "Please enter a password";
    } else if (password.length() > 20) {
      error = "Password cannot be more than 20 characters";
    } else if (password.length() < 6) {
      error = "Password cannot be less than 6 characters";
    } else if (!isValidEmailAddress(email)) {
      error = "Please enter a valid email address";
    }
    return error;
  }

  /*
   * Method for the basic signup validation TODO: add in more validations!
   */
  public static String validateBasicSignUp(String email, String userName, String password,
      String confirmPassword) {
    // The checks run in a fixed order and only the first error is returned. Null means every check
    // passed. Passwords must be 6 to 20 characters and equal to the confirmation.
    String error = null;
    if (userName.length() == 0) {
      error = "Please enter a user name";
    } else if (userName.length() > 20) {
      error = "Please enter a valid user name";
    } else if (password.length() == 0) {
      error = "Please enter a password";
    } else if (password.length() > 20) {
      error = "Password cannot be more than 20 characters";
    } else if (password.length() < 6) {
      error = "Password cannot be less than 6 characters";
    } else if (!password.equals(confirmPassword)) {
      error = "Password does not match the Password Confirmation";
    } else if (!isValidEmailAddress(email)) {
      error = "Please enter a valid email address";
    }
    return error;
  }

  /**
   * Checks if date param1 is before zeroDate, in most cases checks if Date is in the past
   *
   * @param date1 date entity to check
   * @param zeroDate date to check against
   * @return true if the date1 is before zero date, false otherwise
   */
  public static boolean isDateBefore(Date date1, Date zeroDate) {
    // A null on either side gives false rather than throwing.
    if (date1 != null && zeroDate != null) {
      return date1.compareTo(zeroDate) < 0 ? true : false;
    }
    return false;
  }

  /**
   * Checks if date param1 is after zeroDate, in most cases checks if Date is in the future
   *
   * @param date1 date entity to check
   * @param zeroDate date to check against
   * @return true if the date1 is after zero date, false otherwise
   */
  public static boolean isDateAfter(Date date1, Date zeroDate) {
    // A null on either side gives false. Equal dates are neither before nor after.
    if (date1 != null && zeroDate != null) {
      return date1.compareTo(zeroDate) > 0 ? true : false;
    }
    return false;
  }

  public static String paraphrase(String str, int cutOff) {
    if (str == null) {
      return "";
    }
    // The pre tags are stripped first, so cutOff counts only the remaining text.
    str = str.replace("<pre>", "")
        .replace("<pre class=\"prettyprint\">","")
        .replace("</pre>", "");
    // For example, "abcdef" with cutOff 3 gives "abc...". Text no longer than cutOff is returned
    // without the ellipsis.
    return str.length() <= cutOff ? str : str.substring(0, cutOff) + "...";
  }

  public static String prettify(String text) {
    if (text == null) {
      return text;
    }
    // Every opening pre tag gets the prettyprint class. When there is no closing tag, one is
    // appended at the end.
    if (text.contains("<pre>") && text.contains("</pre>")) {
      return text.replace("<pre>", "<pre class=\"prettyprint\">");
    } else if (text.contains("<pre>") && !text.contains("</pre>")) {
      return text.replace("<pre>", "<pre class=\"prettyprint\">") + "</pre>";
    } else {
      return text;
    }
  }
  
  /*
  Checks to see if the attribute is in session.
  */
  public static boolean isInSession(HttpServletRequest request,String attr) {
      // A null request or name gives false without touching the session.
      if(request != null && attr!= null){
          return request.getSession().getAttribute(attr) != null;
      }
      return false;
  }
  
  /*
  Gets an object from session via a key.
  */
  public static Object getObjFromSession(HttpServletRequest request,String key){
      if(request != null && key != null){
          return  request.getSession().getAttribute(key);
      }
      return null;
  }
  
  /*
  Set an object and key into session, return false if it was not set correctly
  */
  public static boolean setObjInSession(HttpServletRequest request, String key, Object obj) {
    if (request != null && key != null) {
      request.getSession().setAttribute(key, obj);
      // The read-back gives false when obj is null, because setting a null attribute removes it.
      return Helpful.isInSession(request, key);
    }
    return false;
  }
  
  /*
  Removes a key from the Session scope, return true if the key was successfully removed.
  */
  public static boolean removeObjFromSession(HttpServletRequest request, String key) {
    if (request != null && key != null) {
      request.getSession().removeAttribute(key);
      // Removing a key that was never present still returns true.
      return !isInSession(request, key);
    }
    return false;
  }  
  
  /*
  Gets the Map out of a string who's content is formatted as
  a=b&c=d...etc.
  */
  public static Map createParamMap(String params, String delimiter) {
    // An empty map is returned when params is null or empty, or when it lacks the delimiter.
    Map paramMap = new HashMap();
    if (params != null
        && !(Helpful.isEmpty(params))
        && params.contains(delimiter)) {

      // The delimiter is treated as a regular expression by split.
      String[] nameValuePairs = params.split(delimiter);
      for (String str : nameValuePairs) {
        String[] keyPairArray = str.split("=");
        // A pair with no value, or with no '=', maps its name to "".
        paramMap.put(keyPairArray[0], keyPairArray.length > 1 ? keyPairArray[1] : "");
      }
    }
    return paramMap;
  }


  /*
  Traverses the request paramater string values and 
  returns a loaded map.
  NOTE: currently only retrieves string values
  TODO: Make it so you can extract the default object
  in the paramater
  */
  public static Map<String, String> getStringParamsFromRequest(HttpServletRequest request) {
    Map<String, String> paramMap = new HashMap<String, String>();
    if (request != null) {
      // Only the first value of a multi-valued parameter is kept.
      Enumeration e = request.getParameterNames();
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        paramMap.put(name, request.getParameter(name));
      }
    }
    return paramMap;
  }  

  /*
  Breaks down a comma separated string into a list of paramaters
  */
  public static List delimitStringIntoList(String str) {
    List<String> strList = new ArrayList<String>();
    // String.split drops trailing empty entries, so "a,b,," yields [a, b]. Null input throws
    // NullPointerException.
    String[] strArray = str.split(",");
    for (String word : strArray) {
      strList.add(word);
    }
    return strList;
  }

  /*
   * Converts the list into a string delimited by the delimiter
   */
  public static String convertListToDelimitedString(List list, String delimiter) {
    StringBuilder sb = new StringBuilder();
    for (Object obj : list) {
      sb.append(String.valueOf(obj)).append(delimiter);
    }
    // This removes the delimiter that follows the last element. An empty list gives "".
    if (sb.length() > 0) {
      sb.setLength(sb.length() - delimiter.length());
    }
    return sb.toString();
  }

  /*
   * Converts the sent list into a delimited string
   * with each value surrounded by quotes
   * Example list containing 2, 4, 5 would return "2","4","5"
   */
  public static String convertListToDelimitedStringWithQoutes(List list, String delimiter) {
    StringBuilder sb = new StringBuilder();
    for (Object obj : list) {
      sb.append("\"").append(String.valueOf(obj)).append("\"").append(delimiter);
    }
    // This removes the delimiter after the last quoted value. An empty list gives "".
    if (sb.length() > 0) {
      sb.setLength(sb.length() - delimiter.length());
    }
    return sb.toString();
  }

  /*
   * Converts the sent list into a delimited string
   * with each value surrounded by the binder
   * Example list containing 2, 4, 5 with binder=' would return '2','4','5'
   */
  public static String convertListToDelimitedStringWithBinders(List list, String delimiter,
      String binder) {
    // For example, [2, 4] with binder "'" gives '2','4'.
    StringBuilder sb = new StringBuilder();
    for (Object obj : list) {
      sb.append(binder)
          .append(String.valueOf(obj))
          .append(binder)
          .append(delimiter);
    }
    if (sb.length() > 0) {
      sb.setLength(sb.length() - delimiter.length());
    }
    return sb.toString();
  }

  public static String convertStringListToDelimitedStringWithSingleQoutes(String strList, String
      delimiter) {
    StringBuilder sb = new StringBuilder();
    // Null or empty input returns "" before splitting.
    if (Helpful.isEmpty(strList)) {
      return "";
    }
    // The delimiter is a regular expression, and the output is always joined with commas. For
    // example, "a;b" with ";" gives 'a','b'.
    String[] strArray = strList.split(delimiter);
    for (String str : strArray) {
      sb.append("'").append(str).append("'").append(',');
    }
    if (sb.length() > 0) {
      sb.deleteCharAt(sb.length() - 1);
    }
    return sb.toString();
  }

  /*
   * Checks if the list is valid, returns true if it is not null or empty
   */
  public static boolean isListValid(List list) {
    return list != null && !list.isEmpty();
  }

  /*
   * Removes the white spaces from a given string and returns the string,
   * handles nulls or empty strings safely
   */
  public static String removeWhiteSpacesSafe(String str) {
    if (Helpful.isEmpty(str)) {
      return "";
    }
    // The pattern \s matches spaces, tabs and line breaks, so all of them are removed.
    return str.replaceAll("\\s", "");
  }

  public static String removeSpecialCharacters(String str) {
    if (Helpful.isEmpty(str)) {
      return "";
    }
    // Whitespace and single quotes are removed. All other characters are kept.
    return str.replaceAll("\\s", "").replaceAll("'","");
  }  
  
  /*
   * Checks if all the characters in the string are numerical digits valid for a CC
   */
  public static boolean isValidCreditCardNumber(String str) {
    // An empty string passes this check, because there are no characters to reject. Null throws
    // NullPointerException.
    for (char c : str.toCharArray()) {
      if (!Character.isDigit(c)) {
        return false;
      }
    }
    return true;
  }

  /*
   * Returns the property from a given property file (properties)
   */
  public static String getProperty(HttpServletRequest request, String propertiesFileName, String
      propertyName) {
    Properties prop = new Properties();
    // The context init parameter holds the resource path, and propertiesFileName is that
    // parameter's name.
    String path = request.getServletContext().getInitParameter(propertiesFileName);
    InputStream is = request.getServletContext().getResourceAsStream(path);
    String property = null;
    try {
      prop.load(is);
      property = prop.getProperty(propertyName);
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return property;
  }


  public static void setProperty(HttpServletRequest request, String propertiesFileName, String
      propertyName, String propertyValue) {
    Properties prop = new Properties();
    String path = request.getServletContext().getInitParameter(propertiesFileName);
    InputStream is = request.getServletContext().getResourceAsStream(path);
    try {
      prop.load(is);
      prop.setProperty(propertyName, propertyValue);
      try (OutputStream os = new FileOutputStream(request.getServletContext().getRealPath(path))) {
        prop.store(os, null);
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public static Object deserializeObject(File file) throws FileNotFoundException,
      IOException, ClassNotFoundException {
    ObjectInputStream objectinputstream = null;
    FileInputStream streamIn = null;
    Object obj = null;

    streamIn = new FileInputStream(file);
    try {
      // The object stream reads a header from the file on construction, so an empty file fails
      // here.
      objectinputstream = new ObjectInputStream(streamIn);
      obj = objectinputstream.readObject();
      // Closing the object stream also closes the underlying file stream.
      objectinputstream.close(); //Close the IO resource.
    } finally {
      // The file is closed even when reading fails.
      streamIn.close();
    }

    return obj;
  }

  public static void serializeObject(File file, Object obj) throws IOException {

    ObjectOutputStream oos = null;
    FileOutputStream fout = null;

    fout = new FileOutputStream(file);
    try {
      // Constructing the object stream writes a stream header before the object.
      oos = new ObjectOutputStream(fout);
      oos.writeObject(obj);
      // Closing the object stream also closes the file stream.
      oos.close();//Close the IO resource.
    } finally {
      // The file is closed even when writing fails.
      fout.close();
    }
  }

  public static String upperCaseFirstLetter(String str) {
    // Null or "" gives "". Only the first character is uppercased and the rest are left as they
    // are.
    return !isEmpty(str) ? str.substring(0, 1).toUpperCase() + str.substring(1) : "";
  }

  public static String getProperName(String firstName, String lastName) {
    // Both names must be non-empty, or the result is "". Each name is lowercased first, so
    // "mCDONALD" becomes "Mcdonald".
    return (!(Helpful.isEmpty(firstName)) && !(Helpful.isEmpty(lastName))) ? Helpful
        .upperCaseFirstLetter(firstName.toLowerCase()) + " " + Helpful
        .upperCaseFirstLetter(lastName.toLowerCase()) : "";
  }

}
