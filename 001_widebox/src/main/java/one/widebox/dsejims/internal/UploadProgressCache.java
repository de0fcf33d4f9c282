/*
 * Keeps one UploadProgress per session id in a static map shared by all callers, with every access
 * synchronized on the class. An entry lives from createUploadProgress until removeUploadProgress.
 */
package one.widebox.dsejims.internal;

import java.util.HashMap;
import java.util.Map;

public class UploadProgressCache {

    private final static Map<String,UploadProgress> map=new HashMap<>();

    /**
     * Starts with uploading set to true and replaces any earlier entry for the same session.
     */
    public static synchronized UploadProgress createUploadProgress(String sessionId){
        UploadProgress uploadProgress=new UploadProgress();
        uploadProgress.setUploading(true);
        map.put(sessionId,uploadProgress);
        return uploadProgress;
    }

    public static synchronized UploadProgress getUploadProgress(String sessionId){
        // An unknown session gets a new object that is not stored and whose uploading flag is
        // false, so this never returns null.
        return map.containsKey(sessionId)?map.get(sessionId):new UploadProgress();
    }

    public static synchronized void removeUploadProgress(String sessionId){
        map.remove(sessionId);
    }
}
