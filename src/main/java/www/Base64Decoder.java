/*
 * Decodes a Base64 text, such as the credentials of a Basic Authorization header, handing on to
 * java.util.Base64; bytes become characters one to one (ISO-8859-1).
 */
package www;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Decoder {
  private final String text;

  public Base64Decoder(String text) {
    this.text = text;
  }

  public String processString() throws Base64FormatException {
    try {
      return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.ISO_8859_1);
    } catch (IllegalArgumentException e) {
      throw new Base64FormatException(e.getMessage());
    }
  }
}
