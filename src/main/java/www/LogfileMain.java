/*
 * Runs Logfile end to end: it opens today's log in the Logs directory under suco.basedir, writes
 * two sample lines with LogSay and closes the file.
 */
package www;

class LogfileMain {

  private static final netrexx.lang.Rexx LOGS = netrexx.lang.Rexx.toRexx("Logs");

  protected static final String CRLF = System.getProperty("line.separator");

  public static void LogSay(java.io.OutputStreamWriter out,netrexx.lang.Rexx zeile) {
    // Each line ends with the platform line separator; a write error is printed to the console and
    // not rethrown.
    netrexx.lang.Rexx txt=zeile.OpCc(null,netrexx.lang.Rexx.toRexx(CRLF));
    try {
      out.write(txt.toString());
    }
    catch(java.io.IOException e) {
      netrexx.lang.RexxIO.Say("Error add(Zeile) to Logfile");
    }
  }

  public static void main(java.lang.String errstrings[]){
    Logfile lf=new Logfile(suco.basedir.OpCc(null,LOGS));
    java.io.OutputStreamWriter out=lf.LogStream();
    LogSay(out,netrexx.lang.Rexx.toRexx("Tom ist doof"));
    LogSay(out,netrexx.lang.Rexx.toRexx("Lino hat 'nen dicken Zahn"));
    lf.close();
  }

  private LogfileMain() {}
}
