/*
 * Any non-empty access token passes, because the stub checks no token with a server, unlike PCS,
 * which rejects a token it did not issue.
 */
package com.baidu.pcs;

import com.baidu.pcs.BaiduPCSActionInfo.PCSCommonFileInfo;
import com.baidu.pcs.BaiduPCSActionInfo.PCSFileInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSListInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A small working replacement for Baidu's PCS cloud client, which no registry serves: the cloud
 * is a local folder, named by the system property baidu.pcs.dir (java.io.tmpdir/baidu-pcs by
 * default), and a cloud path such as /apps/x/f is the file apps/x/f in it.
 */
public class BaiduPCSClient {

    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    private static File cloud(String path) {
        return new File(System.getProperty("baidu.pcs.dir",
                new File(System.getProperty("java.io.tmpdir"), "baidu-pcs").getPath()), path);
    }

    private PCSSimplefiedResponse status(int errorCode) {
        PCSSimplefiedResponse status = new PCSSimplefiedResponse();
        status.errorCode = accessToken == null || accessToken.isEmpty() ? 110 : errorCode;
        return status;
    }

    /**
     * The files of a cloud folder, sorted by "name" or "size", "asc" or "desc"; a missing folder
     * lists empty.
     */
    public PCSListInfoResponse list(String path, String by, final String order) {
        PCSListInfoResponse response = new PCSListInfoResponse();
        response.status = status(0);
        if (response.status.errorCode != 0) {
            return response;
        }
        List<PCSCommonFileInfo> list = new ArrayList<PCSCommonFileInfo>();
        File[] files = cloud(path).listFiles();
        if (files != null) {
            for (File file : files) {
                PCSCommonFileInfo info = new PCSCommonFileInfo();
                info.path = path + "/" + file.getName();
                info.size = file.length();
                list.add(info);
            }
        }
        final String key = by;
        Collections.sort(list, new Comparator<PCSCommonFileInfo>() {
            @Override
            public int compare(PCSCommonFileInfo a, PCSCommonFileInfo b) {
                // Any by other than "size" sorts by path, so the "time" ordering that PCS offers,
                // by modification time, falls back to path order here.
                int result = "size".equals(key) ? Long.compare(a.size, b.size) : a.path.compareTo(b.path);
                return "desc".equals(order) ? -result : result;
            }
        });
        response.list = list;
        return response;
    }

    public PCSFileInfoResponse uploadFile(String localPath, String cloudPath, BaiduPCSStatusListener listener) {
        PCSFileInfoResponse response = new PCSFileInfoResponse();
        response.status = copy(new File(localPath), cloud(cloudPath));
        return response;
    }

    public PCSSimplefiedResponse downloadFileFromStream(String cloudPath, String localPath, BaiduPCSStatusListener listener) {
        return copy(cloud(cloudPath), new File(localPath));
    }

    public PCSSimplefiedResponse deleteFiles(List<String> cloudPaths) {
        PCSSimplefiedResponse status = status(0);
        if (status.errorCode == 0) {
            for (String path : cloudPaths) {
                if (!cloud(path).delete()) {
                    return status(31066);
                }
            }
        }
        return status;
    }

    private PCSSimplefiedResponse copy(File from, File to) {
        PCSSimplefiedResponse status = status(0);
        if (status.errorCode != 0) {
            return status;
        }
        if (!from.isFile()) {
            return status(31066);
        }
        try {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return status;
        } catch (IOException e) {
            return status(31021);
        }
    }
}
