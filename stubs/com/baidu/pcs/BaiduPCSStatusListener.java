package com.baidu.pcs;

/**
 * Progress of a transfer in Baidu's PCS SDK; the app passes none and the replacement client
 * reports none.
 */
public interface BaiduPCSStatusListener {
}
