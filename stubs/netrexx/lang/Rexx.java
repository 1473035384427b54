/*
 * Stand-in for the NetRexx runtime class netrexx.lang.Rexx (no registry serves the runtime),
 * written from the project's callers and the language's documented behaviour: a string that is
 * also a decimal number when it looks like one, with the string functions, the operators of the
 * translated code (first argument always null), and indexed strings (stems) whose unset entries
 * start with the stem's own value.
 */
package netrexx.lang;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

public class Rexx implements java.io.Serializable, Comparable<Rexx> {
  private static final long serialVersionUID = 1L;

  /** NUMERIC DIGITS of the language's default, used where a result must be rounded (division). */
  private static final MathContext DIGITS = new MathContext(9, RoundingMode.HALF_UP);

  private static final Pattern NUMBER =
      Pattern.compile(" *[+-]? *(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)? *");

  private final String value;

  private Map<String, RexxNode> nodes;

  public Rexx(String s) {
    value = s.toString();
  }

  public Rexx(String[] words) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < words.length; i++) {
      if (i > 0) {
        sb.append(' ');
      }
      sb.append(words[i]);
    }
    value = sb.toString();
  }

  public Rexx(boolean b) {
    value = b ? "1" : "0";
  }

  public Rexx(byte b) {
    value = Byte.toString(b);
  }

  public Rexx(char c) {
    value = String.valueOf(c);
  }

  public Rexx(char[] chars) {
    value = new String(chars);
  }

  public Rexx(double d) {
    value = canonical(new BigDecimal(Double.toString(d)).stripTrailingZeros());
  }

  public Rexx(int i) {
    value = Integer.toString(i);
  }

  public Rexx(long l) {
    value = Long.toString(l);
  }

  public Rexx(Rexx r) {
    value = r.value;
  }

  // ---------------------------------------------------------------- conversions

  public static Rexx toRexx(String s) {
    return s == null ? null : new Rexx(s);
  }

  public static String toString(Rexx r) {
    return r == null ? null : r.value;
  }

  public static char[] tochararray(Rexx r) {
    return r == null ? null : r.value.toCharArray();
  }

  @Override
  public String toString() {
    return value;
  }

  public char[] tochararray() {
    return value.toCharArray();
  }

  public int toint() {
    return exact(BigDecimal::intValueExact);
  }

  public long tolong() {
    return exact(BigDecimal::longValueExact);
  }

  public byte tobyte() {
    return exact(BigDecimal::byteValueExact);
  }

  /** The whole number converted to a Java type; too large for it is an error. */
  private <T> T exact(java.util.function.Function<BigDecimal, T> convert) {
    try {
      return convert.apply(whole());
    } catch (ArithmeticException e) {
      throw new NumberFormatException("Conversion overflow: " + value);
    }
  }

  public boolean toboolean() {
    BigDecimal b = num();
    if (b != null && b.signum() == 0) {
      return false;
    }
    if (b != null && b.compareTo(BigDecimal.ONE) == 0) {
      return true;
    }
    throw new NumberFormatException("Not a logical value: " + value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Rexx && ((Rexx) o).value.equals(value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public int compareTo(Rexx o) {
    return compare(o);
  }

  // ---------------------------------------------------------------- numbers

  /** The value as a number, or null when it is none. */
  private BigDecimal num() {
    if (!NUMBER.matcher(value).matches()) {
      return null;
    }
    return new BigDecimal(value.replace(" ", ""));
  }

  private BigDecimal number() {
    BigDecimal b = num();
    if (b == null) {
      throw new NumberFormatException("Not a number: " + value);
    }
    return b;
  }

  private BigDecimal whole() {
    BigDecimal b = number();
    if (b.signum() != 0 && b.stripTrailingZeros().scale() > 0) {
      throw new NumberFormatException("Decimal part non-zero: " + value);
    }
    return b.setScale(0, RoundingMode.UNNECESSARY);
  }

  private static String canonical(BigDecimal b) {
    if (b.signum() == 0) {
      return "0";
    }
    if (b.scale() < 0) {
      b = b.setScale(0);
    }
    return b.toPlainString();
  }

  private static Rexx of(BigDecimal b) {
    return new Rexx(canonical(b));
  }

  /**
   * Sums, differences and products are exact here, however many digits they have. NetRexx rounds
   * every arithmetic result to NUMERIC DIGITS (9 by default) and may show it in exponential form;
   * in this stub only division is rounded to nine digits.
   */
  public Rexx OpAdd(Object set, Rexx r) {
    return of(number().add(r.number()));
  }

  public Rexx OpSub(Object set, Rexx r) {
    return of(number().subtract(r.number()));
  }

  public Rexx OpMult(Object set, Rexx r) {
    return of(number().multiply(r.number()));
  }

  public Rexx OpDiv(Object set, Rexx r) {
    return of(number().divide(r.number(), DIGITS).stripTrailingZeros());
  }

  public Rexx OpDivI(Object set, Rexx r) {
    return of(number().divideToIntegralValue(r.number()).setScale(0, RoundingMode.DOWN));
  }

  public Rexx OpRem(Object set, Rexx r) {
    return of(number().remainder(r.number()));
  }

  public Rexx OpMinus(Object set) {
    return of(number().negate());
  }

  public Rexx OpPlus(Object set) {
    return of(number());
  }

  public Rexx max(Rexx r) {
    return number().compareTo(r.number()) >= 0 ? of(number()) : of(r.number());
  }

  public Rexx min(Rexx r) {
    return number().compareTo(r.number()) <= 0 ? of(number()) : of(r.number());
  }

  // ---------------------------------------------------------------- concatenation

  public Rexx OpCc(Object set, Rexx r) {
    return new Rexx(value + r.value);
  }

  public Rexx OpCcblank(Object set, Rexx r) {
    return new Rexx(value + " " + r.value);
  }

  // ---------------------------------------------------------------- comparison

  /**
   * Non-strict: numeric when both are numbers, else blanks stripped, the shorter padded and the
   * case of letters ignored.
   */
  private int compare(Rexx r) {
    BigDecimal a = num();
    BigDecimal b = r.num();
    if (a != null && b != null) {
      return a.compareTo(b);
    }
    String x = stripBlanks(value);
    String y = stripBlanks(r.value);
    int n = Math.max(x.length(), y.length());
    for (int i = 0; i < n; i++) {
      char cx = Character.toUpperCase(i < x.length() ? x.charAt(i) : ' ');
      char cy = Character.toUpperCase(i < y.length() ? y.charAt(i) : ' ');
      if (cx != cy) {
        return cx < cy ? -1 : 1;
      }
    }
    return 0;
  }

  private static String stripBlanks(String s) {
    int b = 0;
    int e = s.length();
    while (b < e && s.charAt(b) == ' ') {
      b++;
    }
    while (e > b && s.charAt(e - 1) == ' ') {
      e--;
    }
    return s.substring(b, e);
  }

  public boolean OpEq(Object set, Rexx r) {
    return compare(r) == 0;
  }

  public boolean OpNotEq(Object set, Rexx r) {
    return compare(r) != 0;
  }

  public boolean OpGt(Object set, Rexx r) {
    return compare(r) > 0;
  }

  public boolean OpGtEq(Object set, Rexx r) {
    return compare(r) >= 0;
  }

  public boolean OpLt(Object set, Rexx r) {
    return compare(r) < 0;
  }

  public boolean OpLtEq(Object set, Rexx r) {
    return compare(r) <= 0;
  }

  public boolean OpEqS(Object set, Rexx r) {
    return value.equals(r.value);
  }

  public boolean OpNotEqS(Object set, Rexx r) {
    return !value.equals(r.value);
  }

  public boolean OpAnd(Object set, Rexx r) {
    boolean a = toboolean();
    boolean b = r.toboolean();
    return a && b;
  }

  public boolean OpOr(Object set, Rexx r) {
    boolean a = toboolean();
    boolean b = r.toboolean();
    return a || b;
  }

  public boolean OpNot(Object set) {
    return !toboolean();
  }

  // ---------------------------------------------------------------- stems

  public synchronized RexxNode getnode(Rexx key) {
    if (nodes == null) {
      nodes = new LinkedHashMap<>();
    }
    RexxNode n = nodes.get(key.value);
    if (n == null) {
      n = new RexxNode(new Rexx(value));
      nodes.put(key.value, n);
    } else if (n.leaf == null) {
      n.leaf = new Rexx(value); // an entry set to null was dropped
    }
    return n;
  }

  /** Whether the entry exists and was not dropped by setting it to null. */
  public synchronized boolean testnode(Rexx key) {
    RexxNode n = nodes == null ? null : nodes.get(key.value);
    return n != null && n.leaf != null;
  }

  /**
   * The indexes used so far, dropped ones included (callers keep those that testnode finds), as
   * Rexx strings; a snapshot, so the stem may change meanwhile.
   */
  public synchronized Enumeration<Rexx> keys() {
    Vector<Rexx> v = new Vector<>();
    if (nodes != null) {
      for (String k : nodes.keySet()) {
        v.add(new Rexx(k));
      }
    }
    return v.elements();
  }

  // ---------------------------------------------------------------- string functions

  private static int n(Rexx r) {
    return r.toint();
  }

  private static char pad(Rexx r) {
    if (r == null || r.value.length() != 1) {
      return ' ';
    }
    return r.value.charAt(0);
  }

  public Rexx length() {
    return new Rexx(value.length());
  }

  public Rexx left(Rexx len) {
    return left(len, null);
  }

  public Rexx left(Rexx len, Rexx pad) {
    int n = n(len);
    if (n <= value.length()) {
      return new Rexx(value.substring(0, n));
    }
    return new Rexx(value + String.valueOf(pad(pad)).repeat(n - value.length()));
  }

  public Rexx right(Rexx len) {
    return right(len, null);
  }

  public Rexx right(Rexx len, Rexx pad) {
    int n = n(len);
    if (n <= value.length()) {
      return new Rexx(value.substring(value.length() - n));
    }
    return new Rexx(String.valueOf(pad(pad)).repeat(n - value.length()) + value);
  }

  public Rexx substr(Rexx start) {
    int s = n(start);
    if (s < 1) {
      throw new BadArgumentException("substr start " + s);
    }
    return new Rexx(s > value.length() ? "" : value.substring(s - 1));
  }

  public Rexx substr(Rexx start, Rexx len) {
    return substr(start, len, null);
  }

  public Rexx substr(Rexx start, Rexx len, Rexx pad) {
    int s = n(start);
    int n = n(len);
    if (s < 1 || n < 0) {
      throw new BadArgumentException("substr " + s + "," + n);
    }
    StringBuilder sb = new StringBuilder(n);
    for (int i = s - 1; i < s - 1 + n; i++) {
      sb.append(i < value.length() ? value.charAt(i) : pad(pad));
    }
    return new Rexx(sb.toString());
  }

  public Rexx pos(Rexx needle) {
    return pos(needle, new Rexx(1));
  }

  public Rexx pos(Rexx needle, Rexx start) {
    if (needle.value.isEmpty()) {
      return new Rexx(0);
    }
    return new Rexx(value.indexOf(needle.value, Math.max(0, n(start) - 1)) + 1);
  }

  public Rexx lastpos(Rexx needle) {
    if (needle.value.isEmpty()) {
      return new Rexx(0);
    }
    return new Rexx(value.lastIndexOf(needle.value) + 1);
  }

  public Rexx lastpos(Rexx needle, Rexx start) {
    if (needle.value.isEmpty()) {
      return new Rexx(0);
    }
    return new Rexx(value.lastIndexOf(needle.value, n(start) - needle.value.length()) + 1);
  }

  public Rexx lower() {
    return new Rexx(value.toLowerCase());
  }

  public Rexx upper() {
    return new Rexx(value.toUpperCase());
  }

  public Rexx strip() {
    return strip(new Rexx("B"), new Rexx(' '));
  }

  public Rexx strip(Rexx option) {
    return strip(option, new Rexx(' '));
  }

  public Rexx strip(Rexx option, Rexx ch) {
    char o = option.value.isEmpty() ? 'B' : Character.toUpperCase(option.value.charAt(0));
    char c = ch.value.charAt(0);
    int b = 0;
    int e = value.length();
    if (o == 'B' || o == 'L') {
      while (b < e && value.charAt(b) == c) {
        b++;
      }
    }
    if (o == 'B' || o == 'T') {
      while (e > b && value.charAt(e - 1) == c) {
        e--;
      }
    }
    return new Rexx(value.substring(b, e));
  }

  private String[] wordList() {
    String t = stripBlanks(value);
    return t.isEmpty() ? new String[0] : t.split(" +");
  }

  public Rexx words() {
    return new Rexx(wordList().length);
  }

  public Rexx word(Rexx n) {
    String[] w = wordList();
    int i = n(n);
    if (i < 1) {
      throw new BadArgumentException("word " + i);
    }
    return new Rexx(i <= w.length ? w[i - 1] : "");
  }

  public Rexx wordpos(Rexx phrase) {
    return wordpos(phrase, new Rexx(1));
  }

  public Rexx wordpos(Rexx phrase, Rexx start) {
    String[] w = wordList();
    String[] p = phrase.wordList();
    if (p.length == 0) {
      return new Rexx(0);
    }
    for (int i = Math.max(0, n(start) - 1); i + p.length <= w.length; i++) {
      boolean same = true;
      for (int k = 0; k < p.length && same; k++) {
        same = w[i + k].equals(p[k]);
      }
      if (same) {
        return new Rexx(i + 1);
      }
    }
    return new Rexx(0);
  }

  public Rexx space() {
    return space(new Rexx(1), new Rexx(' '));
  }

  public Rexx space(Rexx n) {
    return space(n, new Rexx(' '));
  }

  public Rexx space(Rexx n, Rexx pad) {
    return new Rexx(String.join(String.valueOf(pad(pad)).repeat(n(n)), wordList()));
  }

  public Rexx delword(Rexx n) {
    return delword(n, null);
  }

  /** Deletes len words (all when null) from word n on, keeping the blanks before word n. */
  public Rexx delword(Rexx n, Rexx len) {
    int start = n(n);
    int count = len == null ? Integer.MAX_VALUE : n(len);
    int i = 0;
    int w = 0;
    int from = -1;
    int to = value.length();
    while (i < value.length()) {
      while (i < value.length() && value.charAt(i) == ' ') {
        i++;
      }
      if (i >= value.length()) {
        break;
      }
      w++;
      if (w == start) {
        from = i;
      }
      while (i < value.length() && value.charAt(i) != ' ') {
        i++;
      }
      if (from >= 0 && w - start + 1 == count) {
        while (i < value.length() && value.charAt(i) == ' ') {
          i++;
        }
        to = i;
        break;
      }
    }
    if (from < 0 || count == 0) {
      return new Rexx(value);
    }
    return new Rexx(value.substring(0, from) + value.substring(to));
  }

  public Rexx verify(Rexx reference) {
    for (int i = 0; i < value.length(); i++) {
      if (reference.value.indexOf(value.charAt(i)) < 0) {
        return new Rexx(i + 1);
      }
    }
    return new Rexx(0);
  }

  public Rexx copies(Rexx n) {
    return new Rexx(value.repeat(n(n)));
  }

  public Rexx changestr(Rexx needle, Rexx replacement) {
    if (needle.value.isEmpty()) {
      return new Rexx(value);
    }
    return new Rexx(value.replace(needle.value, replacement.value));
  }

  public Rexx insert(Rexx s) {
    return insert(s, new Rexx(0));
  }

  /** Inserts s after the n-th character, padding with blanks when the string is shorter. */
  public Rexx insert(Rexx s, Rexx n) {
    int at = n(n);
    String base = value.length() >= at ? value : value + " ".repeat(at - value.length());
    return new Rexx(base.substring(0, at) + s.value + base.substring(at));
  }

  public Rexx overlay(Rexx s) {
    return overlay(s, new Rexx(1));
  }

  /** Writes s over the string from position n on, padding with blanks when it is shorter. */
  public Rexx overlay(Rexx s, Rexx n) {
    int at = n(n) - 1;
    StringBuilder sb = new StringBuilder(value);
    while (sb.length() < at) {
      sb.append(' ');
    }
    int end = Math.min(sb.length(), at + s.value.length());
    sb.replace(at, end, s.value);
    return new Rexx(sb.toString());
  }

  public Rexx abbrev(Rexx info) {
    return new Rexx(value.startsWith(info.value));
  }

  public Rexx abbrev(Rexx info, Rexx len) {
    return new Rexx(value.startsWith(info.value) && info.value.length() >= n(len));
  }

  public Rexx translate(Rexx tableo, Rexx tablei) {
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      int k = tablei.value.indexOf(c);
      if (k >= 0) {
        c = k < tableo.value.length() ? tableo.value.charAt(k) : ' ';
      }
      sb.append(c);
    }
    return new Rexx(sb.toString());
  }

  /** d2c: the character whose code is this whole number. */
  public Rexx d2c() {
    return new Rexx((char) toint());
  }

  /** x2c: the single character whose code the hexadecimal digits give (at most \uFFFF). */
  public Rexx x2c() {
    String h = value.replace(" ", "");
    if (!h.matches("[0-9a-fA-F]+") || Long.parseLong(h.length() > 8 ? "fffffffff" : h, 16) > 0xFFFF) {
      throw new BadArgumentException("Bad hexadecimal string: " + value);
    }
    return new Rexx((char) Integer.parseInt(h, 16));
  }

  /** datatype: 1 when the string is of the type named by the option's first letter. */
  public Rexx datatype(Rexx option) {
    char o = option.value.isEmpty() ? 'N' : Character.toUpperCase(option.value.charAt(0));
    boolean r;
    switch (o) {
      case 'N':
        r = num() != null;
        break;
      case 'W':
        BigDecimal b = num();
        r = b != null && (b.signum() == 0 || b.stripTrailingZeros().scale() <= 0);
        break;
      case 'X':
        r = value.matches("([0-9a-fA-F]+( [0-9a-fA-F]+)*)?");
        break;
      case 'D':
        r = value.matches("[0-9]+");
        break;
      case 'A':
        r = value.matches("[0-9a-zA-Z]+");
        break;
      case 'U':
        r = value.matches("[A-Z]+");
        break;
      case 'L':
        r = value.matches("[a-z]+");
        break;
      case 'M':
        r = value.matches("[a-zA-Z]+");
        break;
      // Options B (binary) and S (symbol) fall through to this error here, while NetRexx datatype
      // accepts them.
      default:
        throw new BadArgumentException("datatype option " + option.value);
    }
    return new Rexx(r);
  }

  public Rexx format(Rexx before) {
    return format(before, null);
  }

  /**
   * format: the number rounded to after decimal places (as it is when null), its integer part
   * padded with leading blanks to before characters (as needed when null).
   */
  public Rexx format(Rexx before, Rexx after) {
    BigDecimal b = number();
    String s;
    if (after != null) {
      s = b.setScale(n(after), RoundingMode.HALF_UP).toPlainString();
    } else {
      s = canonical(b);
    }
    // When the integer part is longer than before, this stub returns the string as it is, whereas
    // NetRexx format signals an error.
    if (before != null) {
      int point = s.indexOf('.');
      int intLen = point < 0 ? s.length() : point;
      int want = n(before);
      if (intLen < want) {
        s = " ".repeat(want - intLen) + s;
      }
    }
    return new Rexx(s);
  }
}
