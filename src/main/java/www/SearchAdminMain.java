package www;

import netrexx.lang.Rexx;


class SearchAdminMain{
	private static final String SOURCE_NAME="SearchAdmin.nrx";

	public static void main(String args[]) {
		Rexx doof = Rexx.toRexx("");
		doof.getnode(Rexx.toRexx("anna")).leaf = Rexx.toRexx("Doof");
		
		java.io.PrintWriter myout = 
			new java.io.PrintWriter(new java.io.OutputStreamWriter(System.out));
		SearchAdmin h = new SearchAdmin(myout,doof);
		h.Ausgabe();
	}

	private SearchAdminMain() {}
}
