/*
 * Command-line runner that loads a servlet class from the IxvaNo package by the name given
 * as arguments, initialises it and lets it write its response to standard output.
 */
import IxvaNo.SucoServlet;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

public class RunServlet { 

private static final Rexx EMPTY = Rexx.toRexx("");

public static void main(String argv[] ) {

Rexx servlet = null;
Rexx servletpath = null;
PrintWriter out = null; // Result of calling servlet
SucoServlet inst = null;
Class inst_cls;

    // All arguments are joined into one string; with none, the usage text is printed and the
    // program exits.
    if ((servlet = new Rexx(argv)).OpEq(null,EMPTY)) 	Help();
    out = new PrintWriter(new OutputStreamWriter(System.out));
    servletpath = Rexx.toRexx("IxvaNo.").OpCc(null,servlet);

try {

   inst_cls = Class.forName(servletpath.toString());
   // The class needs a public no-argument constructor; a class that is not a SucoServlet fails the
   // cast and is reported below.
   inst = (SucoServlet) inst_cls.newInstance();
   inst.init();
   // An empty header string is passed because there is no request.
   inst.service(out,Rexx.toRexx("")); // no request header

 }catch (ClassCastException e) {
   RexxIO.Say(new Rexx("\t").OpCc(null,servlet).OpCcblank(null,Rexx.toRexx("could not be used" )));
 } catch (Exception e) {
   RexxIO.Say(new Rexx("\t").OpCc(null,new Rexx(e+"")));
  }

return ;
}

public static void Help()	{
	RexxIO.Say("");
	RexxIO.Say("Usage: java RunServlet ServletName (i.e. DynaPage)");
	RexxIO.Say("");
	System.exit(0);
}

private RunServlet() {}
}//Main
