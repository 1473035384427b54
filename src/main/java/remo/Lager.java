/*
 * Holds static state shared across the package and cannot be instantiated. It holds the accepted
 * protocol names, the word lists naming the variables allowed in the global, block, proxy, ftp and
 * news settings, a shared date format and logger, the proxy mode, the Global and Block settings
 * trees read by MainIndex, and a table of URLParse objects.
 */
package remo;

public class Lager{

  

  public static final netrexx.lang.Rexx protos=netrexx.lang.Rexx.toRexx("http ftp news");
  /**
   * OpCcblank joins the three lists with one blank, giving a single blank-separated word list.
   */
  public static final netrexx.lang.Rexx Glob_vars=netrexx.lang.Rexx.toRexx("OnlineMode UserAgent Email RunPeriod RunMaxTimes SlowPage RunFromTime RunUntilTime").OpCcblank(null,netrexx.lang.Rexx.toRexx("BlockDelay StoreDir DirIndex AllInOneDir OnlyBelowPath MaxFile Depth HeaderOnly")).OpCcblank(null,netrexx.lang.Rexx.toRexx("ParseList YesList NoList Debug ServerDebug SearchMark EmailConfirm"));
  public static final netrexx.lang.Rexx Block_vars=netrexx.lang.Rexx.toRexx("URL StoreDir DirIndex AllInOneDir OnlyBelowPath MaxFile Depth HeaderOnly HostList").OpCcblank(null,netrexx.lang.Rexx.toRexx("ParseList YesList NoList Debug ArchiveName Upload SearchFor SearchMark")).OpCcblank(null,netrexx.lang.Rexx.toRexx("Authorization SlowPage RunPeriod EmailConfirm"));
  public static final netrexx.lang.Rexx Proxy_vars=netrexx.lang.Rexx.toRexx("ProxyMode Depth DirIndex AllInOneDir OnlyBelowPath MaxFile").OpCcblank(null,netrexx.lang.Rexx.toRexx("ParseList YesList NoList Debug SlowPage Authorization"));
  public static final netrexx.lang.Rexx Ftp_vars=netrexx.lang.Rexx.toRexx("URL Depth Debug MaxFile StoreDir SlowPage Authorization Upload");
  public static final netrexx.lang.Rexx News_vars=netrexx.lang.Rexx.toRexx("URL Debug MaxFile StoreDir SlowPage SearchFor SearchMark");

  public static java.text.SimpleDateFormat DatumsFormat;
  public static www.Logger Proxy0Log;
  /**
   * Starts at 0 until it is set elsewhere.
   */
  public static netrexx.lang.Rexx ProxyMode=new netrexx.lang.Rexx(0);

  /**
   * MainIndex reads the "DirIndex" leaf of this tree as the name of the frame index file.
   */
  public static netrexx.lang.Rexx Global=netrexx.lang.Rexx.toRexx("");
  /**
   * MainIndex reads the "DirIndex" leaf under the "global" node of this tree to skip the index
   * file in the table of contents.
   */
  public static netrexx.lang.Rexx Block=netrexx.lang.Rexx.toRexx("");

  /**
   * All 25 slots start as null.
   */
  public static URLParse U[]=new URLParse[25];

private Lager(){//private constructor if no constructor defined
  return;
  }

}
