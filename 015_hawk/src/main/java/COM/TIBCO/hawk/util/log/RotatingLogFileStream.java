/*
 * OutputStream that appends to logDir/prefix.suffix. When that file reaches MAX_LOGFILE_SIZE, it
 * shifts the numbered backups prefix1.suffix through prefixN.suffix up by one, deleting the
 * highest, moves the current file to prefix1.suffix and starts it over empty. The existingLogs
 * flags record which numbered backups exist: initialize seeds them by scanning the directory, and
 * verifyLength keeps them in step while rotating. Rotation runs only from the synchronized write
 * methods, so it cannot interleave with a write.
 */
package COM.TIBCO.hawk.util.log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RotatingLogFileStream extends OutputStream {
    RandomAccessFile log;
    public String logFilePrefix = "hawk";
    public String logFileSuffix = "log";
    /**
     * Byte limit checked before each write, so a file can exceed it by the size of one write;
     * non-positive constructor values keep this default.
     */
    public long MAX_LOGFILE_SIZE = 10000000; //10MB
    public int  MAX_NUMBER_OF_LOGFILES = 4;
    public String logDir = "logs" + File.separatorChar;
    /**
     * Index i marks that backup number i+1 exists, e.g. existingLogs[0] for prefix1.suffix.
     */
    boolean[] existingLogs;
    private boolean initialized = false;
    
    public RotatingLogFileStream() throws IOException {
        this(null,null,null,-1,-1);
    }
    
    public RotatingLogFileStream(String _logDir,
                                 String _logFilePrefix,
                                 String _logFileSuffix,
                                 long   maxSize,
                                 int    maxNum)
        throws IOException {
      if(_logDir != null) 
        logDir = _logDir.endsWith(File.separator) ? _logDir : _logDir + File.separatorChar;
      if(_logFilePrefix != null) logFilePrefix = _logFilePrefix;
      if(_logFileSuffix != null) logFileSuffix = _logFileSuffix;
      if(maxSize > 0) MAX_LOGFILE_SIZE = maxSize;
      if(maxNum > 0) MAX_NUMBER_OF_LOGFILES = maxNum;
      // initialized is false on every new instance, so each construction opens the file.
      if(!initialized) initialize();
      initialized = true;
    }

    private synchronized void initialize() throws IOException {
      existingLogs = new boolean[MAX_NUMBER_OF_LOGFILES];
      for(int i=0; i<MAX_NUMBER_OF_LOGFILES; i++){
          existingLogs[i] = false;
      }
      logDir = logDir.endsWith(File.separator) ?  logDir : logDir + File.separatorChar;
      File logDirectory = new File(logDir);
      if(!logDirectory.exists()){
        System.out.println("The directory " + logDir + " does not exist. Attempting to create it.");            
        if (! logDirectory.mkdirs()) {
            System.out.println("Creation of " + logDir + " failed.");            
            throw new IOException("Creation of " + logDir + " failed.");            
        }
        System.out.println("Creation of " + logDir + " successful.");            
      } else {
        // Example with prefix hawk and suffix log: hawk3.log gives start 4, end 5 and number 3,
        // marking existingLogs[2]. hawk.log gives start and end both 4 and is skipped. Numbers
        // outside 1 to MAX_NUMBER_OF_LOGFILES are ignored.
        String[] allFiles = logDirectory.list();
        for(int i=0; i<allFiles.length; i++){
          if(allFiles[i].startsWith(logFilePrefix) && allFiles[i].endsWith(logFileSuffix)){
            int start = allFiles[i].lastIndexOf(logFilePrefix);
            start += logFilePrefix.length();
            int end = allFiles[i].indexOf("." + logFileSuffix);
            if(start < end) {
               String inbetween = allFiles[i].substring(start, end);  
               try {
                 int logNumber = Integer.parseInt(inbetween);
                 if( logNumber >= 1 && logNumber <= MAX_NUMBER_OF_LOGFILES){
                    existingLogs[logNumber-1] = true;
                 }
               } catch (NumberFormatException nfe){
                 //ignore
               }
            }
          }
        }
      }
      log = new RandomAccessFile(logDir + logFilePrefix + "." + logFileSuffix, "rw");
      // Positions at the end so an existing log is appended to, not overwritten.
      log.seek(log.length());
    }

    public synchronized void write(int b) throws IOException {
        verifyLength();
        synchronized (log) {
          log.write(b);
        }
    }

    public synchronized void write(byte raw[]) throws IOException {
        verifyLength();
        synchronized (log) {
          log.write(raw);
        }
    }

    public void close() throws IOException {
        log.close();
    }
    
    private void verifyLength() throws IOException {
        synchronized (log) {
          // Rotation happens only once the current file has reached the limit.
          if(log.length() < MAX_LOGFILE_SIZE) return;
          //Try to move the older log files and then free up space
          for(int lastLog=MAX_NUMBER_OF_LOGFILES-1; lastLog >= 0; lastLog--){            
            if(existingLogs[lastLog]){
                if(lastLog == MAX_NUMBER_OF_LOGFILES-1){
                  File last = new File(logDir + logFilePrefix + MAX_NUMBER_OF_LOGFILES + 
                                           "." + logFileSuffix);
                  System.out.println("INFO : HawkLogService - Deleting " + last);
                  last.delete();
                  existingLogs[lastLog] = false;
                } else {
                  File file = new File(logDir + logFilePrefix + (lastLog+1) + 
                                       "." + logFileSuffix);  
                  File backup = 
                    new File(logDir + logFilePrefix + (lastLog+2) + "." + logFileSuffix);
                  System.out.println("INFO : HawkLogService - Renaming " + file + " to " + backup);
                  if( ! file.renameTo(backup)){
                    System.out.println("ERROR : HawkLogService - Could not rename " + 
                       file + " to " + backup);
                  }
                  // The flags move even when the rename failed.
                  existingLogs[lastLog+1] = true;
                  existingLogs[lastLog] = false;
                }              
            }
          }
          //finally move current file into first log
          log.close();
          log = null;

          File file = new File(logDir + logFilePrefix + "." + logFileSuffix);
          File backup = new File(logDir + logFilePrefix + "1" + "." + logFileSuffix);
          System.out.println("INFO : HawkLogService - Renaming " + file + " to " + backup);
          if( ! file.renameTo(backup)){
           System.out.println("ERROR : HawkLogService - Could not rename " + 
                       file + " to " + backup);
           // The content is copied to the backup instead, so emptying the file below loses nothing.
           java.nio.file.Files.copy(file.toPath(), backup.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
          }
          existingLogs[0] = true;
          file = null;
          log = new RandomAccessFile(logDir + logFilePrefix + "." + logFileSuffix, "rw");
          // Emptied, so a file left by a failed rename is written afresh from the start.
          log.setLength(0);
          log.seek(0);
        }    
    }
}
