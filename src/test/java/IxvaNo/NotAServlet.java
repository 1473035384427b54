package IxvaNo;

/** A class in the servlet package that is no SucoServlet, for RunServlet's refusal. */
public class NotAServlet {
}
