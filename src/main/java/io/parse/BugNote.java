/*
 * Parses one bug note, given as lines of HTML, into header fields (Date, User, Email), a public
 * flag and a body, then renders the note as an HTML table. parse walks the lines once. It mines
 * header lines until a Date piece is found or a marker line starts the body, and joins all later
 * lines into the body. toString builds the table from the header map and from getBody, which
 * rewrites the stored body on every call.
 */
package io.parse;

import java.net.URLDecoder;
import java.util.HashMap;

public class BugNote
{

  /**
   * Any value above zero makes parse print each line, each header piece and the finished note to
   * standard output.
   */
  static int debug=0;
  private boolean pub=false;
  private StringBuilder body=new StringBuilder();
  private HashMap<String,String> head= new HashMap();


  private BugNote(){

  }

  // Relative links in the note body are made absolute against the bug tracker host
  public String getBody()
  {
    try{
      // Newlines become <br/> before decoding; URLDecoder also turns + into a space and throws on
      // a malformed % escape, which lands in the catch and returns the same text undecoded.
      return(URLDecoder.decode(body.toString()
                                   .replaceAll("\n","<br/>\n")
                                   .replaceAll("href=\"\\/pls\\/","href=\"https://bugtracker.example/pls/"),"UTF-8"));
    }
    catch  (Exception e) {
        return(body.toString()
                        .replaceAll("\n","<br/>\n")
                        .replaceAll("href=\"\\/pls\\/","href=\"https://bugtracker.example/pls/"));
    }

  }

  public String  toString()
  {
    StringBuilder sb=new StringBuilder();
    sb.append("<table width=\"100%\" >\n");
    // The header row appears when at least one of the three keys was found; a missing one shows as
    // a single space.
    if(!head.isEmpty())
    {
      sb.append("<tr width=\"100%\" >");
      String[] mp1={"Date","User","Email"};
      for ( String mp : mp1)
      {
        sb.append ("  <th bgcolor=\"").append(pub?"yellow":"grey").append("\" align=\"left\" >").append(mp).append("</th>\n");
        sb.append ("  <th bgcolor=\"").append(pub?"yellow":"grey").append("\" align=\"left\" >").append( (head.get(mp)==null?" ":escapeText(head.get(mp)))).append("</th>\n");
      }
      sb.append("</tr>\n");
    }
    // Public notes keep the default background; other notes get light grey.
    sb.append("<tr width=\"100%\" ><th colspan=6 width=\"100%\" align=\"left\" style=\"border:1px\" ").append( (pub?"":" bgcolor=\"lightgrey\" ") )
      .append(">").append(getBody()).append(" </th></tr>\n");

    sb.append("</table>\n");
    return(sb.toString());

  }



  private static String escapeText(String s)
  {
    StringBuilder sb=new StringBuilder(s.length());
    for (int i=0;i<s.length();i++)
    {
      char ch=s.charAt(i);
      switch (ch)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return(sb.toString());
  }

  public static BugNote parse(String info)
  {
     BugNote b=new BugNote();
     String[] sp=info.split("\n");
     int i=-1;
     boolean body=false;
     // Set when the Date piece is seen; the body then starts on the next line, so the Date line
     // itself is never stored.
     boolean brequest=false;

     for (String sp1 : sp)
     {
       i++;
       if (brequest)
       {
         body=true;
       }
       if (debug>0)
       {
         System.out.println("LINE[" + i + "] =>|"+sp1+"|<=");
       }
       if (sp1.startsWith("<FONT COLOR=RED>"))
       {
         // The last marker line decides the flag: red text makes the note public, and the italic
         // and bold @ markers make it non-public.
         b.pub=true;
         body=true;
         sp1=sp1.replaceAll("^<FONT COLOR=RED>","").replaceAll("<\\/FONT>$","");
       }
       else if (sp1.startsWith("<i>@"))
       {
         b.pub=false;
         body=true;
         sp1=sp1.replaceAll("^<i>","").replaceAll("^@","").replaceAll("<\\/i>$","");
       }
       else if (sp1.startsWith("<b>@"))
       {
         b.pub=false;
         sp1=sp1.replaceFirst("@","");
         body=true;
       }
       else if ( !body )
       {
          // Splitting on > breaks tags into pieces, e.g. a piece ending in p_username=abc" yields
          // User abc, and a piece holding mailto:a@b?x yields Email a@b.
          String[] fp=sp1.split(">");
          int c=0;
          for (   String fp1 : fp )
          {
            c++;
            if (debug>0)
            {
              System.out.println("LINE[" + i + "/" + c+"]  =>|"+fp1+"|<=");
            }
            if (fp1.contains("User_Profile?p_username="))
            {
                  String[] mp = fp1.split("=");
                  b.head.put("User",mp[mp.length-1].replaceAll("\"$",""));
            }
            else if (fp1.contains("mailto:"))
            {
                  String[] mp = fp1.split(":");
                  mp=mp[1].split("\\?");
                  b.head.put("Email",mp[0]);
            }
            else if (fp1.endsWith(" ***</b"))
            {
                  // Drops the first character and the trailing " ***</b" marker.
                  b.head.put("Date",fp1.substring(1,fp1.length()-" ***</b".length()));
                  brequest=true;
            }
          }
       }
       else
       {
           if (debug>0)
           {
             System.out.println("NOT HANDLED BODY LINE[" + i + "] =>|"+sp1+"|<=");
           }
       }
       if ( body  )
       {
          // Lines that are exactly <br /> are skipped, and a line that is exactly one dot becomes
          // an extra line break; kept lines are joined with newlines.
          if ( ! sp1.matches("<br \\/>") )
          {
              if ( sp1.matches("\\.") )
              {
                 sp1="\n";
              }
              if (b.body.length() > 0)
              {
                b.body.append("\n");
              }
              b.body.append(sp1);
          }
       }
     }

     if (debug>0)
     {
       System.out.println("NOTE PARSE\n"+info+"\nNOTE BEGIN:\n"+b.toString()+"\nNOTE END");
     }
     return(b);
  }



  /**
   * Treats each argument as a whole note and prints its HTML.
   */
  public static void main(String[] args)
  {
   for (int i=0;i< args.length  ;i++ )
   {
       System.out.println(parse(args[i]).toString());
   }
  }

}
