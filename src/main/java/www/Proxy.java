/*
 * Serves a proxied resource from a local cache directory. Dienst builds the cache path with
 * StoreName from the request and lets the server thread answer parameter requests first. It sends
 * the cached file when one exists. On a miss with OnlineMode 1, BlockAnlegen points block 0 at the
 * URL and runs its selection, then Dienst polls for the file. Offline misses return 204 with
 * nothing sent.
 */
package www;

import java.io.File;

import netrexx.lang.Rexx;

import remo.GlobsManager;
import remo.Lager;
import remo.Misc;
import remo.StoreName;


public class Proxy{

  private static final Rexx FTP_SCHEME = Rexx.toRexx("FTP");
  private static final Rexx CONTINUE_CODE = new Rexx(100);
  private static final Rexx ONLINE_MODE_VALUE = new Rexx(1);
  private static final Rexx SCHEME_SEPARATOR = Rexx.toRexx("://");
  private static final Rexx RETRY_COUNT = new Rexx(10);
  private static final Rexx ZERO = new Rexx(0);
  private static final Rexx HEAD_METHOD = Rexx.toRexx("HEAD");


  private ServerThread st;

  public Proxy(ServerThread myServerThread){
    st=myServerThread;
  }

  public Rexx Dienst(Rexx sch,Rexx adr,Rexx fil){
    int i=0;
    Rexx h=null,h1=null,ad=null;
    java.io.File f;
     Rexx zf=sch.OpCc(null,SCHEME_SEPARATOR);
     Rexx lz=adr.OpCc(null,fil);

		 // FTP requests pass 0 to StoreName; other schemes use block 0's AllInOneDir setting.
		 if(sch.OpEq(null,FTP_SCHEME))
			h1=new Rexx(0);
                else
                	h1 = Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("AllInOneDir")).leaf;

		h=adr;
		ad=Lager.Global.getnode(Rexx.toRexx("DirIndex")).leaf;
		Rexx sd=Lager.Global.getnode(Rexx.toRexx("StoreDir")).leaf.changestr(Rexx.toRexx("*Host"),adr);
                StoreName SN=new StoreName(lz,h1,h,ad,sd);

		Misc.eigen_mkdirs(SN.Basis);

		f=new File(Rexx.toString(SN.full));
                h=st.FallsParameter(f);

                // Any status other than 100 means FallsParameter already answered the request, so
                // that status is returned as is.
                if(h.OpNotEq(null,CONTINUE_CODE)) return h;

		if(f.exists()){
                    h=CacheDatVerschicken(f,adr,fil);
                }
                else{
                    if(Lager.Global.getnode(Rexx.toRexx("OnlineMode")).leaf.OpEq(null,ONLINE_MODE_VALUE)){
			BlockAnlegen(zf.OpCc(null,adr).OpCc(null,fil));
			// wait for the fetched file to appear in the cache
			try{
				// RETRY_COUNT plus zero gives 10 checks two seconds apart, about 20 seconds at
				// most; an interrupt stops the waiting early.
				for(i=RETRY_COUNT.OpAdd(null,ZERO).toint();i>0;i--){
                                	Thread.sleep(2000); 
					if(f.exists())break;
				}
			}
			catch(InterruptedException ie){

			}
                        if(f.exists()) h=CacheDatVerschicken(f,adr,fil);
                        else{ st.sendError(Rexx.toRexx("404"),Rexx.toRexx("Not Found")); h=new Rexx(404); }  // not fetched in time
                    }
		    else{
		    h=new Rexx(204);
		    }
                }
	return h;
  }

  private Rexx CacheDatVerschicken(java.io.File f,Rexx adr,Rexx fil){
  Rexx h=null;
  HTTPHeader mHTTPHeader
	=new HTTPHeader(st.WebRead,st.WebWrite);
     mHTTPHeader.ContentLength=new Rexx(f.length());
     mHTTPHeader.ContentType=mHTTPHeader.Ext2Mime(mHTTPHeader.getExtension(fil));
     mHTTPHeader.writeHeader(Rexx.toRexx("Response")); 
     // For HEAD only the header is written and h stays null, which is what the method returns.
     if(mHTTPHeader.HTTPMethod.OpNotEq(null,HEAD_METHOD))
      h=st.sendContent(f);
   return h;
}

private void BlockAnlegen(Rexx Adr){
	GlobsManager Globs=new GlobsManager();

	Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("URL")).leaf=Adr;
	// The target host of block 0 replaces *Host in the StoreDir template.
	Rexx Host=Globs.getZielHost(ZERO);
	// from the global template, where Dienst looks for the file: block 0 serves every host
	Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("StoreDir")).leaf=
					Lager.Global.getnode(Rexx.toRexx("StoreDir")).leaf.changestr(Rexx.toRexx("*Host"),Host);
        Globs.RunSelection(ZERO);
}

}
