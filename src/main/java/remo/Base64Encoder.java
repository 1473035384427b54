/*
 * Encodes a text in Base64, such as "user:password" for a Basic Authorization header, handing on
 * to java.util.Base64; characters become bytes one to one (ISO-8859-1).
 */
package remo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Encoder {
  private final String text;

  public Base64Encoder(String text) {
    this.text = text;
  }

  public String processString() {
    return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.ISO_8859_1));
  }
}
