package www;

class LogfileMain {

  private static final netrexx.lang.Rexx $1 = netrexx.lang.Rexx.toRexx("Logs");private static final String $2 = "Logfile.nrx";

  protected static final String CRLF = System.getProperty("line.separator");

  public static void LogSay(java.io.OutputStreamWriter out,netrexx.lang.Rexx zeile) {
    netrexx.lang.Rexx txt=zeile.OpCc(null,netrexx.lang.Rexx.toRexx(CRLF));
    try {
      out.write(txt.toString());
    }
    catch(java.io.IOException e) {
      netrexx.lang.RexxIO.Say("Error add(Zeile) to Logfile");
    }
  }

  public static void main(java.lang.String errstrings[]){
    Logfile lf=new Logfile(suco.basedir.OpCc(null,$1));
    java.io.OutputStreamWriter out=lf.LogStream();
    LogSay(out,netrexx.lang.Rexx.toRexx("Tom ist doof"));
    LogSay(out,netrexx.lang.Rexx.toRexx("Lino hat 'nen dicken Zahn"));
    lf.close();
  }

  private LogfileMain() {}
}
