/*
 * Runs on a worker thread to fill one game's configuration directory. It looks the game up by
 * exact name in GameManager.allGames, downloads the three config files named after its configId
 * plus the QR image, then asks the floating window to refresh.
 */
package com.android.motionelf;

import android.os.Message;

// Helper class to download configuration files in background
class ConfigDownloadTask implements Runnable {
    private final String gameName;
    private final String configDir;
    
    ConfigDownloadTask(String gameName, String configDir) {
        this.gameName = gameName;
        this.configDir = configDir;
    }
    
    @Override
    public void run() {
        for (int i = 0; i < GameManager.allGames.size(); i++) {
            final GameInfo objGameInfo = GameManager.allGames.get(i);
            // Only the first entry with a matching name is handled, because the break stops the
            // scan. If no entry matches, nothing is downloaded or refreshed.
            if (objGameInfo.name.equals(gameName)) {
                
                if (!objGameInfo.x9Url.equals("")) {
                    FloatingWindow.instance.showToast("开始从服务器下载游戏配置");
                }
                
                GameManager.downloadFile(objGameInfo.m3Url, AppPaths.tempDir, configDir,
                        objGameInfo.configId + ".m3.cfg");
                GameManager.downloadFile(objGameInfo.x9Url, AppPaths.tempDir, configDir,
                        objGameInfo.configId + ".x9.cfg");
                GameManager.downloadFile(objGameInfo.deUrl, AppPaths.tempDir, configDir,
                        objGameInfo.configId + ".de.cfg");
                GameManager.downloadFile(objGameInfo.qrUrl, AppPaths.tempDir, configDir, "ewm.png");
                
                // The refresh message with what = 1 is sent after all four downloads return,
                // whether or not they succeeded.
                Message refreshMsg = new Message();
                refreshMsg.what = 1;
                FloatingWindow.instance.refreshHandler.sendMessage(refreshMsg);
                break;
            }
        }
    }
}
