package mos;

import io.file.ReadDir;
import io.file.ReadFile;

import java.awt.EventQueue;
import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import setup.gui;

import sso.SSOLogin;

/**
 * The MOS GUI, it links the gui screens to the MOS settings, queues and jobs.
 * 
 *            The gui methods are : <br>
 * <br>
 *            isRefreshDigit - validates numbers passed from the gui. <br>
 * <br>
 *            userChanged - saves the user.<br>
 * <br>
 *            passChanged - saves the password.<br>
 * <br>
 *            passServerChanged - saves the server password.<br>
 * <br>
 *            bdeProductChanged - sets up the filters for bde fields.<br>
 * <br>
 *            getMailEnabled - is mail enabled.<br>
 * <br>
 *            setMailEnabled - sets enable mail to a boolean value.<br>
 * <br>
 *            queueInit - sets up the queue list.<br>
 * <br>
 *            updateSelectedQueue - updates the screen with the queue in gui view.<br>
 * <br>
 *            queueUpdate - writes the queue to the queue file.<br>
 */
public class MOSGui extends gui {

    public final MOS  m;
    int     debug = 0;

    MOSGui(MOS m) {
        this.m = m;
        this.debug = m.debug;
        // The gui stays disabled while the fields are filled and the task manager is started, and
        // is enabled only at the end of init.
        setEnabled(false);
        init();
    }

    private void init() {
        super.setMGui(this);
        setjDir(m.getUserDir());
        setUser(m.getUser());
        setUnixUser(m.getUNIXUser());
        setPassword(m.getPassword());
        setServerPassword(m.getServerPassword());
        // Each set*Enabled call re-checks the stored flag against the current user, so a flag
        // saved as true comes back false when the user is no longer valid.
        setMailEnabled(getMailEnabled());
        setSSHEnabled(getSSHEnabled());
        setBDEField(m.bdeProducts);
        setBDEEnabled(getBDEEnabled());
        queueInit();

        guiInit();
        mtask = new MOSGuiTaskManager(this);
        mtask.start();
        setEnabled(true);

    }

    /**
     * show the gui screen on the event thread and wait until it is closed.
     */
    public void display() {
        // The window is shown on the Swing event thread while the calling thread polls once a
        // second, so display() blocks the caller until the gui reports it is closed.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                setVisible(true);
            }
        });

        while (!isClosed()) {
            sleep(1000);
        }

    }

    /**
     * save the current gui data to the config pack file.
     * the file is the alternate config pack file when one was given,
     * otherwise config/config.pack in the work directory.
     */

    public void updateConfig() {
        // An alternate config pack file, when set, wins over the default path under the work
        // directory.
        String f = m.configPackFile == null ? getjDir() + File.separator + "config" + File.separator + "config.pack" : m.configPackFile;
        StringBuilder sw = new StringBuilder();
        sw.append("WORKDIR=").append(getjDir()).append("\n");
        sw.append("USERNAME=").append(getUser()).append("\n");
        sw.append("PASSWORD=").append(getPassword()).append("\n");
        sw.append("SERVERPASSWORD=").append(getServerPassword()).append("\n");
        // QMAP is always written as the relative path config/qmap, not the work directory path.
        sw.append("QMAP=").append("config" + File.separator + "qmap").append("\n");
        sw.append("MAILEnabled=").append(m.mailEnabled).append("\n");
        sw.append("CHATEnabled=").append(m.chatEnabled).append("\n");
        sw.append("SSHEnabled=").append(m.sshEnabled).append("\n");
        sw.append("BDEEnabled=").append(m.bdeEnabled).append("\n");
        sw.append("BDEProducts=").append(m.bdeProducts).append("\n");
        sw.append("QUEUEActive=").append(m.getActiveQueues()).append("\n");
        m.storeConfigPack(f, sw.toString());
    }

    /**
     * saves the user name passed from the UI.
     */
    public synchronized void userChanged() {
        m.setUser(getUser());
    }

    /**
     * saves the password passed from the UI.
     */
    public synchronized void passChanged() {
        m.setPassword(getPassword());
    }

    /**
     * saves the server password passed from the UI.
     */
    public synchronized void passServerChanged() {
        m.setServerPassword(getServerPassword());
    }

    /**
     * detect if the mail is enabled.
     * 
     * @return true if mail is enabled.
     */
    public boolean getMailEnabled() {
        return m.mailEnabled;
    }

    /**
     * check to see if the mail can be enabled.
     * needs to be valid user and password for SSO.
     * sets the ui and validates the check box.
     * 
     * @param check - wanted state.
     * @return false if mail could not be enabled.
     */
    public boolean setMailEnabled(boolean check) {
        boolean b = true;
        if (check) {
            // Enabling needs both a valid user and the gui user name matching the stored one; a
            // user typed but not yet saved through userChanged keeps the feature off.
            if (m.validUser() && m.getUser().equals(getUser())) {
                m.mailEnabled = check;
            } else {
                m.mailEnabled = false;
                b = false;
            }
        } else {
            m.mailEnabled = check;
        }
        // The check box is updated from the stored flag, not from the wanted state, so a refused
        // enable unticks the box.
        super.updateMailCheck(m.mailEnabled);
        if (m.debug > 1) {
            println("INFO: MAIL enabled " + (m.mailEnabled ? "YES" : "NO"));
        }
        return b;
    }

    public boolean getChatEnabled() {
        return m.chatEnabled;
    }

    public boolean setChatEnabled(boolean check) {
        boolean b = true;
        if (check) {
            if (m.validUser() && m.getUser().equals(getUser())) {
                m.chatEnabled = check;
            } else {
                m.chatEnabled = false;
                b = false;
            }
        } else {
            m.chatEnabled = check;
        }
        super.updateChatCheck(m.chatEnabled);
        if (m.debug > 1) {
            println("INFO: CHAT enabled " + (m.chatEnabled ? "YES" : "NO"));
        }
        return b;
    }

    /**
     * determine if the SSH to the server is enabled.
     * 
     * @return true if SSH is enabled.
     */
    public boolean getSSHEnabled() {
        return m.sshEnabled;
    }

    /**
     * check if the server user is valid and enabled.
     * update login to false if not.
     * 
     * @param check - wanted state.
     * @return false if SSH could not be enabled.
     */
    public boolean setSSHEnabled(boolean check) {
        boolean b = true;
        if (check) {
            // SSH checks the server user rather than the SSO user, but still requires the gui user
            // name to match the stored one.
            if (m.validServerUser() && m.getUser().equals(getUser())) {
                m.sshEnabled = check;
            } else {
                b = false;
                m.sshEnabled = b;
            }
        } else {
            m.sshEnabled = check;
        }
        super.updateSSHCheck(m.sshEnabled);
        if (m.debug > 0) {
            println("INFO: SSH enabled " + (m.sshEnabled ? "YES" : "NO"));
        }
        return b;
    }
    
    /**
     * is the BDE pulls enable and active.
     */
    public boolean getBDEEnabled() {
        return m.bdeEnabled;
    }
    
    /**
     * enable the BDE pulls when the server user is valid.
     */  
    public boolean setBDEEnabled(boolean check) {
        boolean b = true;
        if (check) {
            // BDE uses the same server user rule as SSH.
            if (m.validServerUser() && m.getUser().equals(getUser())) {
                m.bdeEnabled = check;
            } else {
                b = false;
                m.bdeEnabled = b;
            }
        } else {
            m.bdeEnabled = check;
        }
        super.updateBDECheck(m.bdeEnabled);
        if (m.debug > 1) {
            println("INFO: BDE enabled " + (m.bdeEnabled ? "YES" : "NO"));
        }
        return b;        
    }

    /**
     * the BDE product change with validation to numeric.
     * entries of the list that are not numeric are dropped.
     */
    public void bdeProductChanged() {
        if (m.debug > 0) {
            println("INFO: BDE product list : " + getBDEField());
        }
        StringBuilder sw = new StringBuilder();
        // Each comma separated entry is kept only if Integer.parseInt accepts it, so "12, 34,x"
        // becomes "12", because " 34" has a leading space and "x" is not a number.
        String[] sp = getBDEField().split(",");
        for (int i = 0; i < sp.length; i++) {
            try {
                Integer.parseInt(sp[i]);
                if (sw.length() > 0) {
                    sw.append(",");
                }
                sw.append(sp[i]);
            } catch (Exception e) {
            }
        }
        // An empty field or one with no numeric entries stores an empty product list.
        m.bdeProducts = sw.toString();
    }

    /**
     * get the queue data from the map storage.
     * format it for gui using, format is
     * queue number - name
     */
    public void queueInit() {
        // The first two slots are fixed entries, so queue i sits at index i + 2 and its title
        // starts with i; updateSelectedQueue parses that leading number back to find the queue.
        String[] qTitles = new String[m.sqlque.size() + 2];
        for (int i = 0; i < m.sqlque.size(); i++) {
            String[] sp = m.sqlque.get(i).split(":");
            if (m.debug > 2) {
                println("queue:" + sp[0]);
            }
            // Each stored queue is "name:qid:sql", and only the name is shown.
            qTitles[i + 2] = i + " - " + sp[0];
        }
        qTitles[0] = "select one";
        qTitles[1] = "create new";
        setQueueList(qTitles);
    }
    
    /**
     * verify the int between 15 to 460.
     * the value is changed to the set value, 120 if no number is found.
     * 
     * @param t - numeric string.
     * @return string - valid number.
     */
    public synchronized String isRefreshDigit(String t) {
        // Values are clamped into 15..460, for example 500 gives 460 and 3 gives 15.
        try {
            int i = Integer.parseInt(t);
            if (i > 460) {
                i = 460;
            }
            if (i < 15) {
                i = 15;
            }
            return i + "";
        } catch (Exception e) {
            StringBuilder sw = new StringBuilder();
            // When the text is not a plain integer, its digits are pulled out and joined, so
            // "1a2b0" becomes 120; no digits at all, or too many to fit an int, gives the default
            // 120.
            for (int i = 0; i < t.length(); i++) {
                if (Character.isDigit(t.charAt(i))) {
                    sw.append(t.charAt(i));
                }
            }
            try {
                int i = Integer.parseInt(sw.toString());
                if (i > 460) {
                    i = 460;
                }
                if (i < 15) {
                    i = 15;
                }
                sw.replace(0, sw.length(), i + "");
            } catch (Exception e1) {
                sw.replace(0, sw.length(), "120");
            }
            return sw.toString();
        }
    }

    private SecureRandom random = new SecureRandom();
    MOSGuiTaskManager    mtask;

    /**
     * shows the selected queue in the gui, a generated name for a new queue
     * or an empty view when nothing is selected.
     * 
     * @param queName
     */
    public void updateSelectedQueue(String queName) {
        String n = "";
        String s = "";
        String sql = "";
        if (m.debug > 1) {
            printerr("MOSGui::updateSelectedQueue(String queName) - Queue:" + queName + ": selected");
        }
        switch (queName) {
        case "select one":
            n = null;
            break;
        case "create new":
            // A 130 bit random number in octal is long enough that the 11 character cut always has
            // room, giving "NEW-" plus seven octal digits.
            n = ("NEW-" + new BigInteger(130, random).toString(8)).substring(0, 11);
            break;
        default:
            // The selection is "index - name", so the number before the first space is the index
            // into sqlque.
            String[] sp = queName.split(" ");
            int i = Integer.parseInt(sp[0]);
            String f = m.sqlque.get(i);
            sp = f.split(":");
            n = sp[0];
            s = sp[1];
            // The sql is everything after "name:qid:", so colons inside the sql are kept.
            sql = f.substring(n.length() + s.length() + 2);
        }
        if (m.debug > 1) {
            printerr("MOSGui::updateSelectedQueue(String queName) - name=" + (n == null ? "NULL" : n) + "| qid=" + s + "|  sql=" + sql + "|");
        }
        boolean b;
        // "select one" clears all fields and passes false so the view shows no editable queue.
        if (n == null) {
            b = false;
            sql = "";
            s = "";
            n = "";
        } else {
            b = true;
        }
        super.updateQueue(n, s, sql, b);
    }

    public void runLogin() {
        boolean b = false;
        try {
            // Logging in runs the home command first and then reads the SSO state; the connection
            // is dropped afterwards whether login worked or threw.
            m.home("mos".split(" "));
            b = SSOLogin.isLogin();

            if (b) {
                showOKMsg("SSO successful", b);
            } else {
                showOKMsg("SSO failed", b);
            }
        } catch (Exception e) {
            showOKMsg("SSO failed with Exception - " + e.getMessage(), b);
        }
        m.disconnect();
    }

    /**
     * update the queue object file in the user directory.
     * 
     * @param u - is update to queue exists.
     * @param oldName - if name change is made, old name is passed.
     * @param name - new queue name to add
     * @param qid - queue id.
     * @param sql - sql.
     * @param active - is queue active on display.
     * @param refresh - update interval.
     */

    public void queueUpdate(boolean u, String oldName, String name, String qid, String sql, boolean active, String refresh) {
        // The refresh text is cleaned as isRefreshDigit says; empty text gives 120.
        refresh = isRefreshDigit(refresh);
        int i = Integer.parseInt(refresh);
        if (i < 15) {
            i = 15;
        } else if (i > 460) {
            i = 460;
        }
        println("MOSGui::queueUpdate - update queue - name=" + name + "/" + oldName + " qid=" + qid + " sql=" + sql + " active=" + active + " refresh=" + refresh + "/" + i);
        m.updateQueueFile(u, oldName, name, qid, sql, active, refresh);
    }

    /**
     * set the queue as active or inactive with its refresh.
     * 
     * @param oldName - old queue name.
     * @param name - new queue name.
     * @param qid - queue id.
     * @param sql - sql.
     * @param active - is active.
     * @param refresh - refresh to apply.
     */
    public void setActiveQueue(String oldName, String name, String qid, String sql, boolean active, String refresh) {
        refresh = isRefreshDigit(refresh);
        int i = Integer.parseInt(refresh);
        if (i < 15) {
            i = 15;
        } else if (i > 460) {
            i = 460;
        }
        if (m.debug > 2) {
            println("MOSGui::setActiveQueue - name=" + name + "/" + oldName + " qid=" + qid + " sql=" + sql + " active=" + active + " refresh=" + refresh + "/" + i);
        }
        // The active queue key is "name:refresh" with refresh clamped to 15..460, for example
        // "q1:460" for an input of 900.
        m.setQueueActive(name + ":" + i, active);
    }

    void showOKMsg(String msg, boolean OK) {
        if (OK) {
            JOptionPane.showMessageDialog(this, msg);
        } else {
            JOptionPane.showMessageDialog(this, msg, "Inane error", JOptionPane.ERROR_MESSAGE);
        }
    }
    

    public void verifyMyQueue() {
        if (mtask.hasJob("MYQUEUE")) {
            mtask.getJob("MYQUEUE");
        }
        if (debug > 1) {
            System.out.println("ACTIVE:" + m.getActiveQueues());
        }
        // One repeating job is added per active queue, named "MYQUEUE-" plus the queue entry; an
        // existing job is left as it is, so calling this again never adds duplicates.
        if (!m.getActiveQueues().isEmpty()) {
            String[] sp1 = m.getActiveQueues().split(",");
            for (String sp : sp1) {
                if (debug > 0) {
                    System.out.println("ACTIVE QUEUE:" + sp);
                }
                if (!sp.isEmpty()) {
                    if (!mtask.hasJob("MYQUEUE-" + sp)) {
                        // Time -1 and repeat 120 are passed to the Job; the command runs "mos
                        // MYQUEUE" with the queue name of the entry as argument.
                        mtask.addJob("MYQUEUE-" + sp, -1, 120, "mos MYQUEUE " + sp.split(":")[0]);
                    } else {
                        mtask.getJob("MYQUEUE-" + sp);
                    }
                }
            }
        }
        myQueRefresh();
    }

    /**
     * reads the cached BDE files and updates the assigned and own tables.
     */
    public void verifyBDE() {
        if (mtask.hasJob("BDE")) {
            mtask.getJob("BDE");
        }
        HashMap<String, String> head = new HashMap<String, String>();
        HashMap<String, String> mh = new HashMap<String, String>();
        HashMap<String, HashMap<String, String>> ar = new HashMap<String, HashMap<String, String>>();
        
        ReadDir d = new ReadDir("cache/");
        // Numbered bdeOIM files are read before the plain bdeOIM file, and bdeIDFiles last, so
        // later files overwrite fields of the same id and the ID file only adds to ids already
        // seen.
        for (String s : d.getFiles("bdeOIM[0-9]")) {
            if (m.debug > 2) {
                println("file:" + s + ":");
            }
            bdeRead(head, ar, new ReadFile("cache/" + s).readOut().toString().split("\n"));
        }
        bdeRead(head, ar, new ReadFile("cache/bdeOIM").readOut().toString().split("\n"));
        // The column set comes from the first "id" header line met; later headers do not add
        // columns.
        bdeRead(ar, new ReadFile("cache/bdeIDFiles").readOut().toString());
        
        Vector<String> columnNames = new Vector<String>();
        Iterator<String> itter = head.keySet().iterator();
        while (itter.hasNext()) {
            columnNames.addElement(itter.next());
        }
        Vector<Vector> assData = new Vector<Vector>();
        Vector<Vector> ownData = new Vector<Vector>();
        itter = ar.keySet().iterator();
        String te;
        String u = m.getUser().toLowerCase();
        while (itter.hasNext()) {
            mh = ar.get(itter.next());
             Vector<String> row = new Vector<String>();
             boolean b = false;
             te = mh.get("assigned");
             String sup = mh.get("SupRep");
             if (sup == null) {
                 sup = "";
             }
             String po = mh.get("product");
             if (te != null) {
                 // A record assigned to a REP or _SURP holder with status 16 is listed as assigned
                 // when its product is in the BDE product list or its severity is 1, and as own
                 // too when it belongs to the user.
                 if ((te.endsWith("REP") || te.endsWith("_SURP")) && mh.get("status").matches("16")) {
                     if (Arrays.asList(m.bdeProducts.split(",")).contains(po) || mh.get("severity").matches("1")) {
                     assData.add(row);
                     b = true;
                     if (te.matches(m.getUNIXUser()) || sup.matches(u)) {
                         ownData.add(row);
                     }
                 }
                } else if (te.matches(m.getUNIXUser()) || sup.matches(u)) {
                    ownData.add(row);
                    b = true;
                }
            }
            // The row object is already added to the tables, so it is filled here in the header
            // key order, the same order as the column names.
            if (b) {
            Iterator<String> it = head.keySet().iterator();
                while (it.hasNext()) {
                    row.addElement(mh.get(it.next()));
                }
            }
        }
        updateBDE(assData, ownData, columnNames);
    }
    
    /**
     * Each line is "id:field:" followed by a separator character and the value; the value starts
     * three characters past the id and field, and lines for ids not yet read are ignored.
     */
    private void bdeRead(HashMap<String, HashMap<String, String>> ar, String msg) {
        for (String s : msg.split("\n")) {
            if (m.debug > 4) {
                println("MOSGUI::bdeRead - line:" + s);
            }
            String[] sp = s.split(":");
            HashMap<String,String> mh = ar.get(sp[0]);
            if (mh != null) {
                mh.put(sp[1], s.substring(sp[0].length()+sp[1].length()+3));
                if (m.debug > 3) {
                    println("MOSGUI::bdeRead - " + sp[0]+" =>" + sp[1] + "=" + mh.get(sp[1]) + "|");
                }
            }
        }
    }
    private void bdeRead(HashMap<String,String> he, HashMap<String, HashMap<String, String>> ar, String[] lines) {
        String[] head = null;
        boolean internal = false;
        for (String line : lines) {
            // Fields are split on the literal separator "|_@_|".
            String[] l = line.split("\\|_\\@_\\|");
            if (m.debug > 3) {
                println("INFO: line |" + line + "|  =>" + l.length);
            }
            if (l[0].isEmpty()) {
                continue;
            }
            // A line starting with "id" is a header whose fields name the columns of the lines
            // after it.
            if (l[0].matches("id")) {
                if (he.isEmpty()) {
                    for (String f : l) {
                        he.put(f, f);
                    }
                }
                head = l;
                continue;
            } else if (l[0].matches("ABS")) {
                head = new String[l.length];
                internal = true;
                for (int i = 0; i < l.length; i++) {
                    if (l[i].matches("ABS")) {
                        head[i] = "summary";
                    } else if (l[i].matches("PLAT")) {
                        head[i] = "platform";
                    } else if (l[i].matches("STAT")) {
                        head[i] = "status";
                    } else if (l[i].matches("ASG")) {
                        head[i] = "assigned";
                    } else if (l[i].matches("SUBCOMP")) {
                        head[i] = "subcomponent";
                    } else if (l[i].matches("BSEV")) {
                        head[i] = "bugseverity";
                    } else if (l[i].matches("PSET")) {
                        head[i] = "bugarea";
                    } else if (l[i].matches("PROD")) {
                        head[i] = "product";
                    } else if (l[i].matches("SITE")) {
                        head[i] = "country";
                    } else if (l[i].matches("SEV")) {
                        head[i] = "severity";
                    } else if (l[i].matches("COMP")) {
                        head[i] = "component";
                    } else if (l[i].matches("CRE")) {
                        head[i] = "reported";
                    } else if (l[i].matches("ID")) {
                        head[i] = "id";
                    } else {
                        head[i] = l[i];
                    }
                }
                continue;
            } else if (l[0].isEmpty()) {
                continue;
            } else {
                String id = internal ? l[l.length-2] : l[0];
                HashMap<String, String> mh = ar.get(id);
                if (mh == null) {
                    mh = new HashMap<String, String>();
                    ar.put(id, mh);
                }
                for (int i = 0; i < l.length; i++) {
                    // Data fields past the end of the header throw, and fields whose header slot
                    // is null are skipped.
                    if (head[i] != null) {
                        if (m.debug > 0) {
                            println("MOSGui::bdeRead " + id + " =>" + head[i] + "=" + l[i]);
                        }
                        mh.put(head[i], l[i]);
                    }
                }
            }
        }
    }

    void close() {
        mtask.stop();
        m.disconnect();
    }
    
    HashMap<String, ArrayList<HashMap<String,String>>> myqueue = new HashMap<String, ArrayList<HashMap<String, String>>>();
    void addMyQueue(String qid, String que, ArrayList<HashMap<String, String>> myQueScan, boolean b) {
        ArrayList<HashMap<String,String>> map = myqueue.get(que);
        // With b set, or on the first scan of a queue, the scan replaces the stored list;
        // otherwise its entries are moved onto the stored list and myQueScan is left empty.
        if (b || map == null) {
            myqueue.put(que, myQueScan);
        } else {
            while (myQueScan.size() > 0) {
                map.add(myQueScan.remove(0));
            }
        }
    }
    /**
     * fills the MyQueue table with the SRs of the scanned queues.
     */
    void myQueRefresh() {
        Vector<String> col = new Vector<String>(Arrays.asList("Queue", "SRNumber", "severity", "sub-Status", "NRD", "UPD", "MAIL", "summary"));
        Vector<Vector> data = new Vector<Vector>();
        for (String que : myqueue.keySet()) {
            for (HashMap<String, String> sr : myqueue.get(que)) {
                Vector<String> row = new Vector<String>();
                row.add(que);
                for (int i = 1; i < col.size(); i++) {
                    row.add(sr.get(col.get(i)));
                }
                data.add(row);
            }
        }
        updateMyQueue(data, col);
    }
}
