/*
 * Writes SearchAdmin's page to standard output with one unrelated form value; no Knopf value
 * matches, so nothing is indexed or stored.
 */
package www;

import netrexx.lang.Rexx;


class SearchAdminMain{

	public static void main(String args[]) {
		Rexx Werte = Rexx.toRexx("");
		Werte.getnode(Rexx.toRexx("anna")).leaf = Rexx.toRexx("Doof");
		
		java.io.PrintWriter myout = 
			new java.io.PrintWriter(new java.io.OutputStreamWriter(System.out));
		SearchAdmin h = new SearchAdmin(myout,Werte);
		h.Ausgabe();
	}

	private SearchAdminMain() {}
}
