import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileInteract {
    public Frame parent; //probably rarely used
    public String title; //with the file dialogue
    //this stores the last action
    public String FIfilename;
    public String FIdir;

    //constructor
    public FileInteract(Frame p,String s) {
        parent=p;
        title=s;
    }

    //Popup and load
    public String popupFIload() {
        //a dialogue for load selection pops up with default embedding
        FileDialog fd=new FileDialog(parent, title, FileDialog.LOAD);
        fd.show();
        System.out.println("load selected "+fd.getDirectory()+" "+fd.getFile());
        // On cancel getFile is null, FIfilename and FIdir keep the last successful choice, and ""
        // is returned.
        if(fd.getFile()!=null && fd.getDirectory()!=null) {
            FIfilename=fd.getFile();
            FIdir=fd.getDirectory();
            return getFileContentAsURL(fd.getDirectory(),fd.getFile());//load the selected file
        } else {
            return "";//return an empty string if nothing got loaded
        }
    }

    //Popup and save some stuff
    public void popupFIsave(String content) {
        //a dialogue for save selection pops up with default embedding
        FileDialog fd=new FileDialog(parent, title, FileDialog.SAVE);
        fd.show();
        System.out.println("save selected "+fd.getDirectory()+" "+fd.getFile());
        if(fd.getFile()!=null && fd.getDirectory()!=null) {
            setFileContent(fd.getDirectory(),fd.getFile(),content);//save what ever string into the selected file
            FIfilename=fd.getFile();
            FIdir=fd.getDirectory();
        } else System.out.println("save error");
    }

    //following routines are split approach: passing out the fd allows pass
    //in of multiple strings for the same file,
    //so that the same file by the FD reference can be reused on multiple outputs.
    public FileDialog popupFIsaveA() {
        //a dialogue for save selection pops up with default embedding
        FileDialog fd=new FileDialog(parent, title, FileDialog.SAVE);
        fd.show();
        System.out.println("save selected "+fd.getDirectory()+" "+fd.getFile());
        // Unlike popupFIsave, this records the names even on cancel, so they can become null.
        FIfilename=fd.getFile();
        FIdir=fd.getDirectory();
        return fd;
    }

    //again this passes in the file dialog created by popupFIsaveA()
    public void popupFIsaveB(String content,FileDialog fd) {
        // After a cancelled dialog the file name is null and setFileContent writes nothing.
        setFileContent(fd.getDirectory(),fd.getFile(),content);//save what ever string into the selected file
    }
    //Interpreter Language

    public static String getFileContentAsURL(String path,String filename) {
        String content="";
        String s;

        // A bad file name returns " ", while a read failure returns "".
        if(filename==null || filename.length() == 0) return " ";//file name not valid
        // The file's own URI, so drive letters, backslashes and characters such as '#' stay in the
        // path.
        String fullName=new File(path,filename).toURI().toString();
        System.out.println("URL:"+fullName);
        try {
            //bufferedReads lines until null returned at end

            URL location=new URL(fullName);

            BufferedReader r=new BufferedReader(new InputStreamReader(location.openStream()));

            while((s=r.readLine())!=null) {
                // Every line, including the last, ends with "\n" whatever line endings the file
                // used.
                content=content+s+"\n";
            }
            r.close();
            return content;
        } catch (Exception e) {
            System.out.println("error"+e.toString());
            return"";
        }
    }

    public static String getFileContent(String path,String filename) {
        if(filename==null || filename.length() == 0) return " ";
        FileReader f=null;
        try {
            File file=new File(path,filename);
            f=new FileReader(file);
            //allocate array of right size
            int size=(int)file.length();
            char chars[]=new char[size];
            //read the chars; a multi-byte character gives fewer chars than bytes, so stop at the end
            int i=0;
            for(int n;i < size && (n=f.read(chars,i,size-i)) >= 0; ) {
                i+=n;
            }
            return new String(chars,0,i);
        } catch (IOException e) {
            System.out.println("file read error: "+path+" "+filename);
            return " ";
        } finally {
            try {
                if(f!= null) f.close();
            } catch (IOException ignored) {}
        }
    }

    public void setFileContent(String path,String filename,String content) {
        if(filename==null || filename.length() == 0) return;
        FileWriter f=null;
        try {
            File file=new File(path,filename);
            // FileWriter replaces any existing content of the file. Closing it in finally flushes
            // what was written.
            f=new FileWriter(file);
            f.write(content,0,content.length());
            return;
        } catch (IOException e) {
            System.out.println("file write error: "+path+" "+filename);
            return;
        } finally {
            try {
                if(f!= null) f.close();
            } catch (IOException ignored) {}
        }
    }

    //static methods for low level parsing below here
    public static boolean isContextDefining (String s) {
        if(s.equals("constant")) return true;
        return false;
    }

    public static boolean isUnaryReln(String s) {
        if(s.equals("constant")) return true;
        return false;
    }


    public static boolean isBinaryReln(String s) {
        if(s.equals("comment")) return true;
        if(s.equals("superclass")) return true;//concept <c1> ?superclass <c2>
        if(s.equals("isa")) return true;
        if(s.equals("term")) return true;
        if(s.equals("termcontext")) return true;//term <t> ?termcontext <c>
        if(s.equals("partof")) return true;
        return false;
    }

    //split on double quotes; quoted parts are kept whole
    public static Vector tokeniseStringToVector(String s) {
        Vector v1=new Vector();
        StringTokenizer st;
        boolean quote=false;//in comments split over several lines, thus also  spaces
        st=new StringTokenizer(s,"\"",true);
        while (st.hasMoreElements()) {
            String t=st.nextToken();
            if(t.equals("\"")) quote=swapTF(quote);
            else if(!quote) addTokens(v1,t);
            else v1.addElement(t);
        }
        return v1;
    }

    //as above, splitting unquoted parts on the given delimiters
    public static Vector tokeniseStringToVector(String s,String tok) {
        Vector v1=new Vector();
        StringTokenizer st;
        boolean quote=false;//in comments split over several lines, thus also spaces
        st=new StringTokenizer(s,"\"",true);
        while (st.hasMoreElements()) {
            String t=st.nextToken();
            if(t.equals("\"")) quote=swapTF(quote);
            else if(!quote) addTokens(v1,t,tok);
            else v1.addElement(t);
        }
        return v1;
    }

    //split on spaces and newlines
    public static void addTokens(Vector v1,String s) {
        // Tabs are not separators here.
        StringTokenizer st=new StringTokenizer(s," \n");
        while (st.hasMoreElements()) {
            v1.addElement(st.nextToken());
        }
    }

    //split on the given delimiters
    public static void addTokens(Vector v1,String s,String tok) {
        StringTokenizer st=new StringTokenizer(s,tok);
        while (st.hasMoreElements()) {
            v1.addElement(st.nextToken());
        }
    }

    /**
     * This returns the same as !b.
     */
    public static boolean swapTF(boolean b) {
        if(b) return false;
        return true;
    }

    public static void printvec(Vector v) {
        for(int i=0;i<v.size();i++) {
            System.out.println(v.elementAt(i));
        }
    }

}
