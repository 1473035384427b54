/*
 * Checked exception that holds only a message string passed to Exception.
 */
package www;




public class Base64FormatException extends Exception{





	public  Base64FormatException(String msg){super(msg);}

}
