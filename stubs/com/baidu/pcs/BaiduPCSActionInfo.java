package com.baidu.pcs;

import java.util.List;

/**
 * The answers of the replacement BaiduPCSClient, with the fields the app reads.
 */
public class BaiduPCSActionInfo {

    /** errorCode 0 is success; 110 is a missing token, 31066 a missing file, 31021 a failed copy. */
    public static class PCSSimplefiedResponse {
        public int errorCode;
    }

    public static class PCSCommonFileInfo {
        public String path;
        public long size;
    }

    public static class PCSListInfoResponse {
        public PCSSimplefiedResponse status;
        public List<PCSCommonFileInfo> list;
    }

    public static class PCSFileInfoResponse {
        public PCSSimplefiedResponse status;
    }
}
