/*
 * Wraps one Apache Commons Net FTPClient, built with fixed timeouts and the host and credentials
 * given at construction, to fetch and send files and folders over FTP. The two array downloads,
 * the existence check and the progress download call openConnect themselves and closeConnect at
 * the end, while download, uploading and listFiles expect the caller to have opened the connection
 * first. Recursive folder transfers share the mutable currentPath and the byte tally response,
 * which download and uploading reset and then wrap into a Result with the elapsed time. The
 * progress download reports to an optional ProcessListener, and clearing the volatile isWorking
 * flag stops it between chunks.
 */
package com.lorrimex.android.kone.util;

import com.lorrimex.android.kone.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPHelper {
    
    /**
     * Outcome returned by download and uploading: whether every transfer succeeded, the elapsed
     * time formatted by ToolUtil, and the byte total of the transfer formatted by ToolUtil.
     */
    public class Result {
        private boolean succeed;
        private String time;
        private String response;
        public Result(){}
        public Result(String response) {
            this.response=response;
        }
        public Result(boolean succeed, String time, String response) {
            this.succeed = succeed;
            this.time = time;
            this.response = response;
        }
        public String getResponse() {
            return response;
        }
        public void setResponse(String response) {
            this.response = response;
        }
        public boolean isSucceed() {
            return succeed;
        }
        public void setSucceed(boolean succeed) {
            this.succeed = succeed;
        }
        public String getTime() {
            return time;
        }
        public void setTime(String time) {
            this.time = time;
        }
    }
    
    /**
     * Callbacks used only by downloadSingleFileHaveProgress; onProgress gets a whole percentage
     * only when it changes and is above zero, and onError gets one of the codes declared below.
     */
    public interface ProcessListener {
        /*****
         * set progress
         * @param progress
         */
        public void onProgress(int progress);
        
        /****
         *
         * @param errorCode 100:error in download
         *                  101:file exist
         *                  102:remote file null
         *                  103:is not working
         */
        public void onError(int errorCode);
    }
    /**
     * A single backslash, used both as the remote root that uploading starts from and as the
     * separator that downloadMany and uploadingMany put between folder names in currentPath.
     */
    public static final String REMOTE_PATH = "\\";
    /****
     * error in download
     */
    public static final int ERROR_DOWNLOAD = 100;
    /****
     * file exist
     */
    public static final int ERROR_FILE_EXIST = 101;
    /****
     * remote file null
     */
    public static final int ERROR_REMOTE_FILE_NULL = 102;
    /****
     * is not working
     */
    public static final int ERROR_IS_WORKING_FALSE = 103;
    /**
     * Remote folder being walked by the recursive transfers; each level saves it, appends its own
     * name and restores it before returning.
     */
    private String currentPath = "";
    /**
     * Running byte total of the current download or uploading call, reset to zero at its start and
     * added to by downloadSingle and uploadingSingle.
     */
    private double response;
    private String hostName;
    private String userName;
    private String password;
    private FTPClient ftpClient;
    /**
     * One list reused by every listFiles call, so a new call clears and refills the list an
     * earlier caller got back.
     */
    private List<FTPFile> list;
    /**
     * Read before the progress download starts and again before each chunk it writes; setting it
     * false from another thread stops that loop.
     */
    private volatile boolean isWorking = true;

    public boolean isWorking() {
        return isWorking;
    }

    public boolean isConnected() {
        return ftpClient.isConnected();
    }

    public void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
    }

    /**
     * FTPHelper
     * @param hostName
     * @param userName
     * @param password
     */
    public FTPHelper(String hostName, String userName, String password) {
        this.hostName = hostName;
        this.userName = userName;
        this.password = password;
        ftpClient = new FTPClient();
        // TimeOutMS is declared at the end of the class, but instance field initializers run
        // before this body, so both timeouts get 25000 ms here.
        ftpClient.setDefaultTimeout(TimeOutMS);
        ftpClient.setConnectTimeout(TimeOutMS);
        list = new ArrayList<FTPFile>();
    }

    /**
     * getlist
     * @param child
     * @return
     * @throws IOException
     */
    public List<FTPFile> listFiles(String child) throws IOException {
        // Lists against the server's current working directory on the already open connection.
        FTPFile[] files = ftpClient.listFiles(child);
        // Clearing the shared list before refilling it keeps earlier results from piling up.
        list.clear();
        for (FTPFile file : files) {
            list.add(file);
        }
        return list;
    }

    private ProcessListener processListener;

    public void setProcessListener(ProcessListener processListener) {
        this.processListener = processListener;
    }

    /**
     * Needs an open connection. Moves into remotePath, finds the listing entry named fileName and
     * copies it to localDirectory/fileName, recursing through downloadMany when it is a folder;
     * returns null when no entry matches.
     */
    public Result download(String remotePath, String fileName, String localDirectory) throws IOException {
        // Seeds the path that downloadMany extends, e.g. remotePath "\\" and folder "docs" give
        // "\\docs".
        currentPath = remotePath;
        response = 0;
        ftpClient.changeWorkingDirectory(remotePath);
        Result result = null;
        for (FTPFile file : ftpClient.listFiles()) {
            if (file.getName().equals(fileName)) {
                System.out.println("download...");
                boolean flag = true;
                File childfile = new File(localDirectory + "/" + fileName);
                Date date1 = new Date();
                if (file.isDirectory()) {
                    flag = downloadMany(childfile);
                } else {
                    flag = downloadSingle(childfile, file);
                }
                // The two Date readings bracket only the transfer, so the listing time is not
                // included in the Result.
                Date date2 = new Date();

                // Elapsed milliseconds and the summed remote sizes are turned into display strings
                // here; if the name matched more than one entry, the last match decides the
                // Result.
                result = new Result(flag, ToolUtil.getFormatTime(date2.getTime() - date1.getTime()),
                        ToolUtil.getFormatSize(response));
            }
        }
        return result;
    }
    /** 
    * 直接下载服务器上的文件 
    *  
    * @param fileName 
    *            文件名列表 
    * @param localpath 
    *            本地路径 
    * @throws Exception 
    */  
    public void directDownloadFileForStrict(String[] fileName, String localpath) throws Exception {  
        // The local folder is created first so the FileOutputStream below can open files in it.
        FileUtil.MakeDir(localpath);
        InputStream is = null;  
        FileOutputStream fos = null;  
        try {  
            // Opens its own session; the finally block closes it whether or not every file
            // arrived.
            openConnect();
            File localFile;
            for (int i=0,j=fileName.length;i<j;i++) {
            	fos = null;	
            	String tmpfilename = fileName[i];
            	// The local path is plain concatenation, so localpath needs a trailing separator:
            	// "/sdcard/db/" with "a.db" gives "/sdcard/db/a.db", but "/sdcard/db" would give
            	// "/sdcard/dba.db".
            	localFile = new File(localpath+tmpfilename);
            	// Any older local copy is removed so the file is written fresh.
            	if(localFile.exists()) 
            		localFile.delete();
                fos = new FileOutputStream(localFile);  
                is = ftpClient.retrieveFileStream(localFile.getName());
                // A null stream means the server did not open a data transfer for the name; the
                // server's reply text is carried in the exception.
                if (is == null) {
                    throw new IOException("remote file unavailable: " + ftpClient.getReplyString());
                }
                byte[] bytes = new byte[4096];  
                int c;  
                while ((c = is.read(bytes)) != -1) {  
                    fos.write(bytes, 0, c);  
                }  
                fos.flush();
                if(fos!=null)fos.close();
                is.close();
                // Reads the server's end-of-transfer reply so the next file in the loop starts
                // from a clean command state.
                ftpClient.getReply(); 
            }
        } catch (IOException e) {  
        	// The error is logged and rethrown, so the caller sees the first file that failed and
        	// later names are not tried.
        	Logger.e("ftp down sql localFile.getName()="+e.getMessage());
            throw e;
        } finally {  
            // Cleanup errors are only printed, so they never hide the exception rethrown above.
            try {  
                if(is!=null) {
                	is.close();
                }
                if(fos!=null)fos.close();
                closeConnect();  
            } catch (Exception e2) {  
                e2.printStackTrace();  
            }  
        }  
    }
    /** 
     * 检查服务器上是否存在该文件 
     *  
     * @param fileName 
     *            远程文件名 
     * @return 是否存在 
     */  
     public boolean HaveTopsinger(String fileName) {
     	// Stays false on any IOException, so a failed connection and a missing file look the same
     	// to the caller.
     	boolean result = false;
         InputStream is = null;  
         try {  
             openConnect();
             is = ftpClient.retrieveFileStream(fileName);
             // Existence is judged by whether the server opened a data stream for the name; the
             // stream is closed at once without reading it.
             if(is!=null) is.close();
             if(is!=null && is != null) {
            	 result = true;  
             } 
             // Reads the reply that ends the transfer started above before logging out.
             ftpClient.getReply(); 
         } catch (IOException e) {  
         	e.printStackTrace();  
         }  
         // Runs after the try block either way, so the session opened above is always closed here.
         try {
             closeConnect();
         } catch (IOException e) {
             e.printStackTrace();
         }
         return result;
     }
     /** 
      * 下载服务器上 hda/linux/config/ 目录中的文件 
      *  
      * @param fileName 
      *            文件名列表 
      * @param localpath 
      *            本地路径 
      * @throws Exception 
      */  
      public void IndirectDownloadFileForStrict(String[] fileName, String localpath) throws Exception {  
    	// Same flow as directDownloadFileForStrict, except each remote name is fetched under
    	// "hda/linux/config/" relative to the login folder and errors are logged at debug level.
    	FileUtil.MakeDir(localpath);
         InputStream is = null;  
         FileOutputStream fos = null;  
         try {  
        	 openConnect();
        	 File localFile;
             for (int i=0,j=fileName.length;i<j;i++) {
             	fos = null;	
             	String tmpfilename = fileName[i];
             	// Again localpath must end with a separator; the remote name is the last segment
             	// of this concatenated path.
             	localFile = new File(localpath+tmpfilename);
             	if(localFile.exists()) 
             		localFile.delete();
                 fos = new FileOutputStream(localFile);  
                 is = ftpClient.retrieveFileStream("hda/linux/config/"+localFile.getName());
                 if (is == null) {
                     throw new IOException("remote file unavailable: " + ftpClient.getReplyString());
                 }
                 byte[] bytes = new byte[4096];  
                 int c;  
                 while ((c = is.read(bytes)) != -1) {  
                     fos.write(bytes, 0, c);  
                 } 
                 fos.flush();
                 if(fos!=null)fos.close(); 
                 is.close();
                 // Consumes the transfer's closing reply before the next name is requested.
                 ftpClient.getReply();
             }
         } catch (IOException e) {  
         	Logger.d("ftp down sql localFile.getName()="+e.getMessage());
             throw e;
         } finally {  
             try {  
                 if(is!=null) {
                 	is.close();
                 }
                 if(fos!=null)fos.close();
                 closeConnect();
             } catch (Exception e2) {  
                 e2.printStackTrace();  
             }  
         }  
     }
    /*****
     *  connect
     * @throws IOException
     */
    public void openConnect() throws IOException {
        // The control encoding has to be set before connect for it to apply to this session.
        ftpClient.setControlEncoding("UTF-8");
        try {
            // Tries the default FTP port first; only if that throws does it retry on port 2121,
            // and a second failure propagates to the caller.
            ftpClient.connect(hostName);
        } catch (IOException e) {
            ftpClient.connect(hostName, 2121);
        }
        int replyCode = ftpClient.getReplyCode();
        // A negative greeting disconnects before throwing, so the same client can connect again
        // later.
        if (!FTPReply.isPositiveCompletion(replyCode)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + replyCode);
        }

        // The boolean from login is ignored; the reply code checked next decides whether login
        // worked.
        ftpClient.login(userName, password);
        replyCode = ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(replyCode)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + replyCode);
        }
        // The first word of the system type reply picks the listing parser, e.g. "UNIX Type: L8"
        // gives "UNIX".
        String systemType = ftpClient.getSystemType().split(" ")[0];
        FTPClientConfig conf = new FTPClientConfig(systemType);
        conf.setServerLanguageCode("ISO-8859-1");
        ftpClient.configure(conf);
        // Passive mode and the file type are set after login on each connect, so every session
        // opened here transfers through passive data connections with the same type.
        ftpClient.enterLocalPassiveMode();
        ftpClient.setFileType(2);
        System.out.println("login");
    }
    
    /*****
     * close connect
     * @throws IOException
     */
    public void closeConnect() throws IOException {
        // Does nothing when the client is not connected, so calling it twice or before any connect
        // is harmless.
        if (ftpClient != null) {
            if (ftpClient.isConnected()) {
                ftpClient.logout();
                ftpClient.disconnect();
                System.out.println("logout");
            }
        }
    }
    /**
     * Whole body is skipped when isWorking is already false. Otherwise it opens a session, refuses
     * missing remote files and existing local files with listener errors, then copies in 4096-byte
     * chunks while reporting progress.
     */
    public void downloadSingleFileHaveProgress(String remoteFilePath,String localpath,String filename) throws Exception {
        InputStream is = null;
        FileOutputStream fos = null;
        if(isWorking) {
            FileUtil.MakeDir(localpath);
            try {
                openConnect();
                // getFileSize returns 0 both for an empty file and for any failed SIZE query, and
                // both take the remote-file-null path.
                int filesize = (int) getFileSize(remoteFilePath);
                if(filesize==0) {
                    if(processListener!=null) processListener.onError(ERROR_REMOTE_FILE_NULL);
                    throw new Exception("remote file null");
                
                }
                // Concatenated as in the array downloads, so localpath needs a trailing separator.
                File localFile = new File(localpath+filename);
                // Unlike the array downloads, an existing local file is not replaced; the caller
                // gets error 101 and an exception.
                if(localFile.exists()) {
                    if(processListener!=null) processListener.onError(ERROR_FILE_EXIST);
                    throw new Exception("local file exist");
                }
                fos = new FileOutputStream(localFile);
                is = ftpClient.retrieveFileStream(remoteFilePath);
                byte[] bytes = new byte[4096];
                int c;
                int cc = 0;
                int oldp = 0;
                while ((c = is.read(bytes)) != -1) {
                	// Checked before each write; on stop the listener gets 103 and the method
                	// returns, the finally block still closes both streams and the session, and
                	// the bytes already written stay in the local file.
                	if(!isWorking) {
                		if(processListener!=null) processListener.onError(ERROR_IS_WORKING_FALSE);
                		// stopped: skip flush and reply, just release resources
                		return;
                	}
                    fos.write(bytes, 0, c);
                    cc += c;
                    // Computed in long so cc * 100 cannot overflow int; with filesize 10000 the
                    // chunks give cc 4096, 8192, 10000 and percentages 40, 81, 100.
                    int perTemp = (int) ((long) cc * 100 / filesize);
                    // Zero and repeated percentages are not reported, so small files in one chunk
                    // report only 100.
                    if(perTemp > 0 && perTemp != oldp) {
                        oldp = perTemp;
                        if(processListener!=null) processListener.onProgress(oldp);
                    }
                }
                fos.flush();
                // Reads the end-of-transfer reply before closeConnect logs out.
                ftpClient.getReply();
            } catch (IOException e) {
            	Logger.d("ftp down sql localFile.getName()="+e.getMessage());
                throw e;
            } finally {
                // Runs on success, stop and failure alike, releasing the streams and then the
                // session.
                if(is!=null) is.close();
                if(fos!=null)fos.close();
                closeConnect(); 
            }
        }        
    }
    
    /**
     * Asks the server for a file's size with the SIZE command on the open connection; returns 0
     * when the reply code is not 213 or an IOException occurs.
     */
    public long getFileSize(String remotePath) {
        long i = 0;
        String server = remotePath;
        String cmd = "SIZE " + server + "\r\n";
        try {
            ftpClient.sendCommand(cmd);
            int rc = ftpClient.getReplyCode();
            if (rc == 213) {
                // Drops the three-digit reply code and surrounding spaces, e.g. "213 10240" gives
                // "10240" and then 10240.
                String str = ftpClient.getReplyString().substring(3)
                        .trim();
                i = Long.parseLong(str);
            }
            ftpClient.getReply();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Fetches the remote file with the same name as localFile from the current working directory,
     * which download or downloadMany has set.
     */
    private boolean downloadSingle(File localFile, FTPFile remoteFile) throws IOException {
        OutputStream outputStream = new FileOutputStream(localFile);
        try {
            // The size from the listing is added before the transfer, whatever its outcome.
            response += remoteFile.getSize();
            return ftpClient.retrieveFile(localFile.getName(), outputStream);
        } finally {
            outputStream.close();
        }
    }

    /**
     * Mirrors one remote folder into localFile: extends currentPath, creates the local folder,
     * moves into the remote folder, copies each entry and then moves back.
     */
    private boolean downloadMany(File localFile) throws IOException {
        String parentPath = currentPath;
        // At the root the name is appended directly ("\\" becomes "\\docs"); deeper levels get a
        // separator first ("\\docs" becomes "\\docs\\img").
        if (!currentPath.equals(REMOTE_PATH)) {
            currentPath += REMOTE_PATH + localFile.getName();
        } else {
            currentPath += localFile.getName();
        }
        localFile.mkdir();

        ftpClient.changeWorkingDirectory(currentPath);
        FTPFile[] files = ftpClient.listFiles();
        boolean flag = true;
        for (FTPFile file : files) {
            File childFile = new File(localFile.getPath() + "/" + file.getName());
            // Entries whose names would land outside localFile once resolved, such as "../x", are
            // skipped and do not affect the result.
            if (!isInsideDirectory(localFile, childFile)) {
                continue;
            }
            if (file.isDirectory()) {
                // &= keeps going after a failed entry, but any single failure makes the whole
                // folder report false.
                flag &= downloadMany(childFile);
            } else {
                flag &= downloadSingle(childFile, file);
            }
        }
        // Restoring both the path and the working directory lets the caller's loop go on in its
        // own folder.
        currentPath = parentPath;
        ftpClient.changeWorkingDirectory(parentPath);
        return flag;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, to tell whether child lies
     * under directory.
     */
    private static boolean isInsideDirectory(File directory, File child) throws IOException {
        String basePath = directory.getCanonicalPath();
        // The trailing separator stops "/a/b" from counting as a prefix of "/a/bc/x".
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return child.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Needs an open connection. Sends a single file into remotePath, or a folder tree through
     * uploadingMany, and returns the success, elapsed time and byte total as a Result.
     */
    public Result uploading(File localFile, String remotePath) throws IOException {
        currentPath = remotePath;
        response = 0;
        ftpClient.setFileType(2);
        ftpClient.enterLocalPassiveMode();
        ftpClient.setFileTransferMode(10);
        // Starts at the remote root; a folder upload builds its paths from currentPath, while a
        // single file moves into remotePath itself below.
        ftpClient.changeWorkingDirectory(REMOTE_PATH);
        boolean flag = true;
        Date date1 = new Date();
        if (localFile.isDirectory()) {
            flag = uploadingMany(localFile);
        } else {
            ftpClient.changeWorkingDirectory(remotePath);
            flag = uploadingSingle(localFile);
        }
        Date date2 = new Date();
        return new Result(flag, ToolUtil.getFormatTime(date2.getTime() - date1.getTime()), ToolUtil.getFormatSize(response));
    }
    /**
     * Stores the file under its own name in the current remote working directory.
     */
    private boolean uploadingSingle(File localFile) throws IOException {
        InputStream inputStream = new FileInputStream(localFile);
        try {
            // available() supplies the byte count from the open stream, and the division by 1.0
            // makes it a double for the running total.
            response += inputStream.available() / 1.0;
            return ftpClient.storeFile(localFile.getName(), inputStream);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Creates and enters the remote folder named after localFile under currentPath, uploads its
     * contents, then returns to the parent path.
     */
    private boolean uploadingMany(File localFile) throws IOException {
        String parentPath = currentPath;
        if (!currentPath.equals(REMOTE_PATH)) {
            currentPath += REMOTE_PATH + localFile.getName();
        } else {
            currentPath += localFile.getName();
        }
        // The result of makeDirectory is not checked, so an already existing remote folder is
        // simply entered.
        ftpClient.makeDirectory(currentPath);
        ftpClient.changeWorkingDirectory(currentPath);
        File[] files = localFile.listFiles();
        boolean flag = true;
        for (File file : files) {
            // Hidden files and folders are left out of the upload and do not affect the result.
            if (!file.isHidden()) {
                if (file.isDirectory()) {
                    flag &= uploadingMany(file);
                } else {
                    flag &= uploadingSingle(file);
                }
            }

        }
        currentPath = parentPath;
        ftpClient.changeWorkingDirectory(parentPath);
        return flag;
    }

    /**
     * Timeout in milliseconds for connecting and for the default socket timeout, applied in the
     * constructor.
     */
    private int TimeOutMS = 25000;
}
