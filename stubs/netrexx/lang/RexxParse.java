/*
 * Stand-in for the NetRexx runtime class netrexx.lang.RexxParse (no registry serves the runtime):
 * carries out a compiled PARSE template on a string.
 *
 * A template is a run of triggers, each optionally followed by a variable list, ending in 0.
 * Triggers: 0 end of template, 1 end of data, 2 len chars.. literal pattern, 3 1 n absolute
 * column, 4 1 n relative +n, 6 slot pattern from vars[slot], 7 slot column from vars[slot],
 * 8 slot relative +vars[slot]. A list (10 count slot..) takes the text between the previous
 * trigger and its own: one variable takes it unchanged, several take a blank-delimited word
 * each and the last the rest.
 */
package netrexx.lang;

public class RexxParse {
  private RexxParse() {
  }

  public static void parse(Rexx source, char[] template, Rexx[] vars) {
    String s = source == null ? "" : source.toString();
    int len = s.length();
    int sect = 0; // where the text for the next variable list begins
    int last = 0; // start of the last match, the base of relative positions
    int i = 0;
    while (i < template.length) {
      int trigger = template[i++];
      if (trigger == 0) {
        return;
      }
      int end;
      int next;
      if (trigger == 1) {
        end = len;
        next = len;
      } else if (trigger == 2 || trigger == 6) {
        String pattern;
        if (trigger == 2) {
          int n = template[i++];
          pattern = new String(template, i, n);
          i += n;
        } else {
          pattern = String.valueOf(vars[template[i++]]);
        }
        int p = pattern.isEmpty() ? -1 : s.indexOf(pattern, sect);
        if (p < 0) {
          end = len;
          next = len;
        } else {
          end = p;
          next = p + pattern.length();
        }
        last = end;
      } else if (trigger == 3 || trigger == 4 || trigger == 7 || trigger == 8) {
        long n;
        if (trigger == 3 || trigger == 4) {
          int count = template[i++];
          n = 0;
          for (int k = 0; k < count; k++) {
            n = n * 65536 + template[i++];
          }
        } else {
          n = vars[template[i++]].tolong();
        }
        long target = (trigger == 3 || trigger == 7) ? n - 1 : last + n;
        target = Math.max(0, Math.min(len, target));
        // a position at or left of the current one ends the section at the end of the data
        end = target > sect ? (int) target : len;
        next = (int) target;
        last = next;
      } else {
        throw new BadArgumentException("bad parse template at " + (i - 1));
      }
      if (i < template.length && template[i] == 10) {
        int count = template[i + 1];
        assign(s.substring(Math.min(sect, end), end), template, i + 2, count, vars);
        i += 2 + count;
      }
      sect = next;
    }
  }

  /** One variable takes the text as it is; several take a word each and the last the rest. */
  private static void assign(String text, char[] template, int at, int count, Rexx[] vars) {
    int p = 0;
    int n = text.length();
    for (int k = 0; k < count - 1; k++) {
      while (p < n && text.charAt(p) == ' ') {
        p++;
      }
      int e = text.indexOf(' ', p);
      if (e < 0) {
        e = n;
      }
      vars[template[at + k]] = new Rexx(text.substring(p, e));
      p = Math.min(n, e + 1);
    }
    vars[template[at + count - 1]] = new Rexx(text.substring(p));
  }
}
