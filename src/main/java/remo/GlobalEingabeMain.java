/*
 * Builds a sample settings tree with four values and no button, then renders the global settings
 * form to standard output, so nothing is changed or stored.
 */
package remo;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import netrexx.lang.Rexx;

class GlobalEingabeMain {

    public static void main(String[] args) {
        Rexx config;
        PrintWriter out;

        config = Rexx.toRexx("");
        config.getnode(Rexx.toRexx("URL")).leaf = Rexx.toRexx("http://www.sdr.de");
        config.getnode(Rexx.toRexx("Depth")).leaf = new Rexx(2);
        config.getnode(Rexx.toRexx("AllInOneDir")).leaf = new Rexx(1);
        config.getnode(Rexx.toRexx("Debug")).leaf = new Rexx(1);
        // Output goes through a PrintWriter that wraps standard output.
        out = new PrintWriter(new OutputStreamWriter(System.out));
        new GlobalEingabe(out, config).Ausgabe();
    }

    /**
     * The private constructor prevents instances, since the class only provides main.
     */
    private GlobalEingabeMain() {}
}
