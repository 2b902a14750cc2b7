/*
 * Keeps the server's game lists in two static lists and keeps the per-game files under the app's
 * files directory in step with them. initDirs sets AppPaths.tempDir, which every download here
 * uses as its staging directory. downloadGameList and downloadReGameList fetch JSON from the
 * service, turn it into GameInfo entries with parseGameList, replace the static lists and then
 * fetch files through downloadFile. downloadFile writes into a temp file and renames it into place
 * only after a complete transfer. downloadConfigIfEmpty starts a ConfigDownloadTask thread that
 * searches allGames, so it finds nothing until the list has been loaded.
 */
package com.android.motionelf;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameManager {
    /**
     * downloadGameList replaces this list as a whole rather than editing it in place.
     * ConfigDownloadTask reads it from its own thread.
     */
    public static ArrayList<GameInfo> allGames = new ArrayList<GameInfo>();
    /**
     * Filled by downloadReGameList from the get_re_games reply.
     */
    public static ArrayList<GameInfo> reGames = new ArrayList<GameInfo>();
    
    /**
     * Sends sAppName as the devstr field of a JSON object, URL-encoded into the query string, and
     * returns the raw reply body. An empty string comes back if building the JSON fails, and also
     * if the fetch throws, since result keeps its initial value.
     */
    public static String getAllGames(String sAppName) {
        JSONObject jOpt = new JSONObject();
        try {
            jOpt.put("devstr", sAppName);
        } catch (JSONException e) {
            Log.e("AppInterface.getAllGames", e.toString());
            return "";
        }
        String sData = "http://www.gamepad-service.example/apiv2.php?action=get_all_games&data=" + URLEncoder.encode(jOpt.toString());
        String result = "";
        try {
            result = HttpUtil.fetch(sData);
        } catch (Exception e) {
            Log.e("AppInterface.getAllGames", e.toString());
        }
        return result;
    }
    
    /**
     * Sets the temp and repic paths in AppPaths and creates the temp, cfg and repic folders under
     * the files directory when they are missing. A failed mkdirs is only logged, so later writes
     * into that folder can still fail.
     */
    public static void initDirs(final Context context) {
        AppPaths.tempDir = context.getFilesDir().getAbsolutePath() + "/temp/";
        AppPaths.repicDir = context.getFilesDir().getAbsolutePath() + "/repic/";
        final File tempDir = new File(AppPaths.tempDir);
        if (!tempDir.exists()) {
            Log.i("InitDir: ", "create dir:" + tempDir);
            if (!tempDir.mkdirs()) {
                Log.e("InitDir: ", "mWorkingPath.mkdirs");
            }
        }
        final File cfgDir = new File(context.getFilesDir().getAbsolutePath() + "/cfg/");
        if (!cfgDir.exists()) {
            Log.i("InitDir: ", "create dir:" + cfgDir);
            if (!cfgDir.mkdirs()) {
                Log.e("InitDir: ", "mWorkingPath.mkdirs");
            }
        }
        final File repicDir = new File(context.getFilesDir().getAbsolutePath() + "/repic/");
        if (!repicDir.exists()) {
            Log.i("InitDir: ", "create dir:" + repicDir);
            if (!repicDir.mkdirs()) {
                Log.e("InitDir: ", "mWorkingPath.mkdirs");
            }
        }
    }
    
    /**
     * The background download starts only when cfg/<gameName> already exists and holds no files. A
     * missing directory or any existing file means nothing is fetched.
     */
    public static void downloadConfigIfEmpty(final String gameName, final Context context) {
        final String configDir = context.getFilesDir().getAbsolutePath() + "/cfg/" + gameName;
        File cfgDir = new File(configDir);
        if (!cfgDir.exists()) {
            return;
        }
        if (cfgDir.listFiles().length != 0) {
            return;
        }
        // The work runs on a new thread so the caller returns at once. Completion is reported
        // through the floating window's handler, not through a return value here.
        Runnable configDownloader = new ConfigDownloadTask(gameName, configDir);
        new Thread(configDownloader).start();
    }
    
    // Downloads into the temp dir first and moves the file into place only when it is complete
    public static boolean downloadFile(final String pUrl, final String sTmpDir, final String sDir, final String sFileName) {
        // Returns true when the file already exists in sDir, or when it was fully downloaded and
        // renamed. Returns false for an empty name or URL, a name that escapes either directory,
        // or any failed transfer.
        boolean result = false;
        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection urlConn = null;
        if (!sFileName.equals("") && !pUrl.equals("")) {
            final File fNewFile = new File(sDir, sFileName);
            // Both the target path and the staging path are checked with isWithin. A name such as
            // ../x that resolves outside sDir or sTmpDir is refused before anything is created.
            if (!isWithin(new File(sDir), fNewFile) || !isWithin(new File(sTmpDir), new File(sTmpDir, sFileName))) {
                Log.e("ConfigUpdate_downloadFile", "invalid file name: " + sFileName);
                return false;
            }
            // An existing target is never downloaded again. The else branch reports success
            // without touching the network.
            if (!fNewFile.exists()) {
                boolean downloadSuccess = false;
                final File fTempFile = new File(sTmpDir, sFileName);
                if (!fTempFile.exists()) {
                    try {
                        fTempFile.createNewFile();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (Globals.debug) {
                    Log.d(fNewFile.getPath(), "downloadFile_pUrl = " + pUrl);
                }
                try {
                    final URL url = new URL(pUrl);
                    urlConn = (HttpURLConnection)url.openConnection();
                    // Identity encoding keeps the body uncompressed, so the Content-Length header
                    // counts the same bytes that the read loop adds up for the completeness check
                    // below.
                    urlConn.setRequestProperty("Accept-Encoding", "identity");
                    urlConn.setConnectTimeout(10000);
                    urlConn.setRequestMethod("GET");
                    final int fileLength = urlConn.getContentLength();
                    in = urlConn.getInputStream();
                    final int httpStatus = urlConn.getResponseCode();
                    // A missing Content-Length (getContentLength gives -1 when it is unknown) or a
                    // zero length makes the transfer count as failed, so the temp file is deleted.
                    if (in != null && fileLength > 0 && httpStatus == HttpURLConnection.HTTP_OK) {
                        out = new FileOutputStream(fTempFile);
                        final byte[] fileBuffer = new byte[4096];
                        int received = 0;
                        while (true) {
                            final int length = in.read(fileBuffer);
                            if (length <= 0) {
                                break;
                            }
                            out.write(fileBuffer, 0, length);
                            received += length;
                        }
                        // Example: a header of 10240 bytes needs received to reach 10240 across
                        // reads of 4096, 4096 and 2048 bytes. A shorter stream leaves
                        // downloadSuccess false.
                        if (fileLength == received) {
                            downloadSuccess = true;
                        }
                    }
                }
                catch (Exception ex) {
                    Log.d("ConfigUpdate_downloadFile", ex.toString());
                }
                finally {
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        }
                        catch (Exception ex2) {
                            // A failure while flushing or closing the output discards the
                            // download, even if every byte was counted.
                            downloadSuccess = false;
                        }
                    }
                    if (urlConn != null) {
                        try {
                            urlConn.disconnect();
                        }
                        catch (Exception ex3) {}
                    }
                    if (in != null) {
                        try {
                            in.close();
                        }
                        catch (Exception ex5) {}
                    }
                }
                // Only a complete download is renamed into sDir, so a partial file never appears
                // there. In every other case the staging copy is removed.
                if (downloadSuccess) {
                    fTempFile.renameTo(fNewFile);
                    result = true;
                }
                else {
                    fTempFile.delete();
                }
            }
            else {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Uses the same request and error handling as getAllGames, but for the get_re_games action.
     */
    public static String getReGames(String sAppName) {
        JSONObject jOpt = new JSONObject();
        try {
            jOpt.put("devstr", sAppName);
        } catch (JSONException e) {
            Log.e("AppInterface.getAllGames", e.toString());
            return "";
        }
        String sData = "http://www.gamepad-service.example/apiv2.php?action=get_re_games&data=" + URLEncoder.encode(jOpt.toString());
        String result = "";
        try {
            result = HttpUtil.fetch(sData);
        } catch (Exception e) {
            Log.e("AppInterface.getReGames", e.toString());
        }
        return result;
    }
    
    /**
     * Fetches the full game list with an empty devstr. Returns false on a non-zero err field or
     * JSON that cannot be parsed. A reply whose action is not get_all_games still returns true but
     * leaves allGames unchanged.
     */
    public static boolean downloadGameList(final Context context) {
        String data = getAllGames("");
        try {
            final JSONObject obj = new JSONObject(data);
            int err = obj.getInt("err");
            if (err != 0) {
                Log.e("get_all_games", String.valueOf(err));
                return false;
            } else {
                String stringValue = obj.getString("action");
                if (stringValue.equals("get_all_games")) {
                    String result = obj.getString("result");
                    if (Globals.debug) {
                        Log.i("----GameListInfo----", result);
                    }
                    // Assigned before the loop, so allGames is replaced even if later downloads
                    // fail.
                    allGames = parseGameList(result);
                    for (int i = 0; i < allGames.size(); ++i) {
                        final GameInfo objGameInfo = allGames.get(i);
                        // Names containing both vid and _pid get a single .cfg file from deUrl on
                        // external storage, fetched only when absent. All other names get a
                        // per-game config directory under cfg.
                        if (objGameInfo.name.contains("vid") && objGameInfo.name.contains("_pid")) {
                            String savePath = Environment.getExternalStorageDirectory() + "/Android/data/com.android.motionelf/" + "gpad/" + objGameInfo.name + ".cfg";
                            if (!new File(savePath).exists()) {
                                String savedir = Environment.getExternalStorageDirectory() + "/Android/data/com.android.motionelf/" + "gpad/";
                                String tempdir = Environment.getExternalStorageDirectory() + "/Android/data/com.android.motionelf/";
                                String fileName = objGameInfo.name + ".cfg";
                                String url = objGameInfo.deUrl;
                                downloadFile(url, tempdir, savedir, fileName);
                            }
                        } else {
                            final String configDir = context.getFilesDir().getAbsolutePath() + "/cfg/" + objGameInfo.name + "/";
                            final File dir = new File(configDir);
                            // A name that resolves outside cfg, for example one containing ../, is
                            // logged and skipped.
                            if (!isWithin(new File(context.getFilesDir(), "cfg"), dir)) {
                                Log.e("get_all_games", "invalid game name: " + objGameInfo.name);
                                continue;
                            }
                            if (!dir.exists() && !dir.mkdirs()) {
                                Log.e("copyAssetsToSD: ", "mWorkingPath.mkdirs");
                            }
                            // The installed configId is taken from the first file found with the
                            // .x9 extension, then .m3, then .de. The string null means no such
                            // file was found.
                            String originalConfigId = FileNameUtil.findByExtension(configDir, ".x9.cfg");
                            if (originalConfigId.equals("null")) {
                                originalConfigId = FileNameUtil.findByExtension(configDir, ".m3.cfg");
                            }
                            if (originalConfigId.equals("null")) {
                                originalConfigId = FileNameUtil.findByExtension(configDir, ".de.cfg");
                            }
                            // An installed set is replaced only when it exists and its configId
                            // differs: the old three configs and the QR image are deleted, and the
                            // new set is fetched. An empty directory is left empty here;
                            // downloadConfigIfEmpty is what fills it.
                            if (!originalConfigId.equals("null") && !originalConfigId.equals(objGameInfo.configId)) {
                                deleteFile(configDir + originalConfigId + ".m3.cfg");
                                deleteFile(configDir + originalConfigId + ".x9.cfg");
                                deleteFile(configDir + originalConfigId + ".de.cfg");
                                deleteFile(configDir + "ewm.png");
                                downloadFile(objGameInfo.m3Url, AppPaths.tempDir, configDir, objGameInfo.configId + ".m3.cfg");
                                downloadFile(objGameInfo.x9Url, AppPaths.tempDir, configDir, objGameInfo.configId + ".x9.cfg");
                                downloadFile(objGameInfo.deUrl, AppPaths.tempDir, configDir, objGameInfo.configId + ".de.cfg");
                                downloadFile(objGameInfo.qrUrl, AppPaths.tempDir, configDir, "ewm.png");
                            }
                        }
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            Log.e(".callDownloadGameList", e.toString());
            return false;
        }
    }
    
    /**
     * Builds one GameInfo per array element from that element's JSON text. On a JSON error, such
     * as a string that is not an array, the entries parsed so far are returned, so an empty list
     * can mean bad input.
     */
    public static ArrayList<GameInfo> parseGameList(String str) {
        ArrayList<GameInfo> clGameList = new ArrayList<GameInfo>();
        try {
            final JSONArray obj = new JSONArray(str);
            for (int i = 0; i < obj.length(); ++i) {
                final JSONObject val = obj.getJSONObject(i);
                GameInfo objGameInfo = new GameInfo(val.toString());
                clGameList.add(objGameInfo);
            }
        }
        catch (JSONException e) {
            Log.e("AppManager.analyzeGameList", e.toString());
        }
        return clGameList;
    }
    
    /**
     * Mirrors downloadGameList for the get_re_games reply and replaces reGames. Only entries whose
     * name contains tormeren.ads get an icon.
     */
    public static boolean downloadReGameList(Context context) {
        
        String data = getReGames("");
        try {
            final JSONObject obj = new JSONObject(data);
            int err = obj.getInt("err");
            if (err != 0) {
                Log.e("get_all_games", String.valueOf(err));
                return false;
            } else {
                String stringValue = obj.getString("action");
                if (stringValue.equals("get_re_games")) {
                    String result = obj.getString("result");
                    if (Globals.debug) {
                        Log.i("----ReGameListInfo----", result);
                    }
                    reGames = parseGameList(result);
                    for (int i = 0; i < reGames.size(); ++i) {
                        final GameInfo objGameInfo = reGames.get(i);
                        if (objGameInfo.name.contains("tormeren.ads")) {
                        	String savePath = context.getFilesDir().getAbsolutePath() + "/repic/" + objGameInfo.name + ".png";
                            // When this entry's icon is absent, every file in repic is deleted
                            // before the new icon is fetched, so icons left from earlier entries
                            // are removed first.
                            if (!new File(savePath).exists()) {
                                String rePicDir = context.getFilesDir().getAbsolutePath() + "/repic/";
                                File dir = new File(rePicDir);
                                File[] files = dir.listFiles();
                                for(int j = 0; j < files.length; j++) {
                                	deleteFile(rePicDir + files[j].getName());
                                }
                                downloadFile(objGameInfo.iconUrl, AppPaths.tempDir, rePicDir, objGameInfo.name + ".png");
                            }
                        }
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            Log.e(".callDownloadGameList", e.toString());
            return false;
        }
    }
    
    /**
     * Compares canonical paths, which resolve .. and symbolic links. The appended separator keeps
     * /a/cfg2 from counting as inside /a/cfg, and the base itself also fails the test. An
     * IOException counts as outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Returns true only when a regular file was present and delete was called. The result of
     * delete itself is ignored, and a missing path or a directory gives false.
     */
    public static boolean deleteFile(String fullFileName) {
        try {
            final File file = new File(fullFileName);
            if (file.isFile() && file.exists()) {
                file.delete();
                return true;
            }
        }
        catch (Exception e) {
            Log.e("ConfigUpdate_.deleteFile", e.toString());
        }
        return false;
    }
}
