/*
 * Describes one attachment by its name and file details, which keep their defaults until the
 * setters run. It builds either a remote download URL from an id, the name and a doc type, or a
 * local path.
 */
package io.parse;

public class KMAttach
{
  public final String name;
  public KMAttach(String name) {  this.name=name; }
  public String desc="unknown";
          public void setDescription(String value){desc=value;}
  public String filename="unknown";
          public void setFileName(String value){filename=value;}
  public String filesize="0";
          public void setFileSize(String value){filesize=value;}
  public String mimeType="text/plain";
          public void setMime(String value){mimeType=value;}

  /**
   * %3A is an encoded colon joining the id and the attachment name.
   */
  public String getDownloadlink(String id, String typ){ return ("https://support.example/epmos/main/downloadattachmentprocessor?attachid="+id+"%3A"+name+"&docType="+typ+"&action=download");}

  /**
   * E.g. id 5 and filename a.txt give ./NOTE5_files/a.txt.
   */
  public String getLocalLink(String id) {return ("./NOTE"+id+"_files/"+filename);}

}
